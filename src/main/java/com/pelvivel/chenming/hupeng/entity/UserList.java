/*
 * One user row shared by group, friend and blacklist lists: id, nickname, avatar, signature and
 * blacklist time. A field that is not set stays null.
 */
package com.pelvivel.chenming.hupeng.entity;

/**
 * A user in a group, friend or blacklist list. blacklistTime is display text.
 */
public class UserList {
    private String id;
    private String nickName;
    private String avatarUrl;
    private String signature;
    /**
     * Text to display as is; unlike the epoch-millisecond fields elsewhere, it needs no
     * conversion.
     */
    private String blacklistTime;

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

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getBlacklistTime() {
        return blacklistTime;
    }

    public void setBlacklistTime(String blacklistTime) {
        this.blacklistTime = blacklistTime;
    }
}
