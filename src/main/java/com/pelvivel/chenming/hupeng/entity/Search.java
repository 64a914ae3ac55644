/*
 * One friend-search hit as three strings: the user's id, nickname and avatar URL. Getters and
 * setters only, with no checks, so unset fields stay null.
 */
package com.pelvivel.chenming.hupeng.entity;

/**
 * A user found by the friend search.
 */
public class Search {
    private String id;
    private String nickName;
    private String avatarUrl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }
}
