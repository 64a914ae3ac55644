/*
 * Plain bean for one moment row: its id, the poster's avatar and nickname, a text remark and its
 * pictures. Every field is a String with a getter and setter and no checks, so an unset field
 * stays null.
 */
package com.pelvivel.chenming.hupeng.entity;

/**
 * One activity moment in a user's or a group's list. photoWall holds ";"-separated picture
 * URLs, createTime epoch milliseconds.
 */
public class FunList {
    private String id;
    /**
     * One string; splitting on ";" gives the pictures, e.g. "a.jpg;b.jpg" yields two entries.
     */
    private String photoWall;
    /**
     * Milliseconds as text, so convert with Long.parseLong before building a Date; non-numeric
     * text throws NumberFormatException.
     */
    private String createTime;
    private String remark;
    private String userAvatarUrl;
    /**
     * Capital K: the bean property is userNicKName.
     */
    private String userNicKName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPhotoWall() {
        return photoWall;
    }

    public void setPhotoWall(String photoWall) {
        this.photoWall = photoWall;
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

    public String getUserAvatarUrl() {
        return userAvatarUrl;
    }

    public void setUserAvatarUrl(String userAvatarUrl) {
        this.userAvatarUrl = userAvatarUrl;
    }

    public String getUserNicKName() {
        return userNicKName;
    }

    public void setUserNicKName(String userNicKName) {
        this.userNicKName = userNicKName;
    }
}
