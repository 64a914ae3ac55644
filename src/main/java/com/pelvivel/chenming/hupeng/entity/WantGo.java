package com.pelvivel.chenming.hupeng.entity;

/**
 * A user who wants to go on the same route.
 */
public class WantGo {
    private String avatarUrl;

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }
}
