/*
 * Holds one companion group of a project: its cid, number, the group owner's avatar and nickname,
 * and the member list, each with a getter and setter.
 */
package com.pelvivel.chenming.hupeng.entity;

import java.util.List;

/**
 * A companion group shown on a project.
 */
public class CompanionForm {
    private String cid;
    /**
     * Text, so it needs Integer.parseInt before any arithmetic or comparison.
     */
    private String number;
    private String userAvatarUrl;
    private String userNickName;
    private List<UserList> userList;

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getUserAvatarUrl() {
        return userAvatarUrl;
    }

    public void setUserAvatarUrl(String userAvatarUrl) {
        this.userAvatarUrl = userAvatarUrl;
    }

    public String getUserNickName() {
        return userNickName;
    }

    public void setUserNickName(String userNickName) {
        this.userNickName = userNickName;
    }

    public List<UserList> getUserList() {
        return userList;
    }

    public void setUserList(List<UserList> userList) {
        // The list is stored and returned as the same instance, so a change made through
        // getUserList changes this object; it stays null if never set.
        this.userList = userList;
    }
}
