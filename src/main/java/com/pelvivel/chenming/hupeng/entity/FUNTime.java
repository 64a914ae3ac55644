/*
 * Holds one shared moment of a project: the photos, the author's avatar and nickname, time and
 * remark, each with a getter and setter and no conversion.
 */
package com.pelvivel.chenming.hupeng.entity;

/**
 * One shared activity moment of a project. photoWall holds ";"-separated picture URLs,
 * createTime epoch milliseconds.
 */
public class FUNTime {
    /**
     * Split on ";" to get the URLs: "a;b" gives two entries, and String.split drops a trailing
     * empty entry, so "a;b;" also gives two.
     */
    private String photoWall;
    private String userAvatarUrl;
    /**
     * Capital K: the bean property is userNicKName.
     */
    private String userNicKName;
    /**
     * Text of epoch milliseconds, so it needs Long.parseLong before it can be formatted.
     */
    private String createTime;
    private String remark;

    public String getPhotoWall() {
        return photoWall;
    }

    public void setPhotoWall(String photoWall) {
        this.photoWall = photoWall;
    }

    public String getUserAvatarUrl() {
        return userAvatarUrl;
    }

    public void setUserAvatarUrl(String userAvatarUrl) {
        this.userAvatarUrl = userAvatarUrl;
    }

    public String getUserNicKName() {
        return userNicKName;
    }

    /**
     * The setter keeps the capital K as well, so the getter and setter name the same bean property
     * as the field.
     */
    public void setUserNicKName(String userNicKName) {
        this.userNicKName = userNicKName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
