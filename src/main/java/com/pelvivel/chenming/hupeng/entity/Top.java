/*
 * Describes one companion group for the top list: its cid, a user avatar and nickname, the route
 * title, the places left and the member rows. Accessors only.
 */
package com.pelvivel.chenming.hupeng.entity;

import java.util.List;

/**
 * A companion group in the top list.
 */
public class Top {
    private String cid;
    private String userAvatarUrl;
    private String routeTitle;
    /**
     * A count as text, e.g. "3"; parse it before any arithmetic, since Integer.parseInt throws on
     * null or non-numeric text.
     */
    private String remainingNumber;
    private String userNickName;
    /**
     * Members as UserList rows, the same row type that Friends holds.
     */
    private List<UserList> userList;

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getUserAvatarUrl() {
        return userAvatarUrl;
    }

    public void setUserAvatarUrl(String userAvatarUrl) {
        this.userAvatarUrl = userAvatarUrl;
    }

    public String getRouteTitle() {
        return routeTitle;
    }

    public void setRouteTitle(String routeTitle) {
        this.routeTitle = routeTitle;
    }

    public String getRemainingNumber() {
        return remainingNumber;
    }

    public void setRemainingNumber(String remainingNumber) {
        this.remainingNumber = remainingNumber;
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
        this.userList = userList;
    }
}
