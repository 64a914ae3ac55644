/*
 * Bean for one recommended user: id, nickname, avatar URL, one photo wall picture and sex. All are
 * strings with plain accessors.
 */
package com.pelvivel.chenming.hupeng.entity;

/**
 * A user recommended by the system. photoWall is a single picture URL.
 */
public class SystemFriend {
    private String id;
    private String nickName;
    private String avatarUrl;
    /**
     * Holds one URL and needs no splitting, unlike the ";"-joined photoWall of FunList.
     */
    private String photoWall;
    private String sex;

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

    public String getPhotoWall() {
        return photoWall;
    }

    public void setPhotoWall(String photoWall) {
        this.photoWall = photoWall;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }
}
