/*
 * Holds one application to join a group as plain strings, each with a getter and setter; nothing
 * is checked or converted.
 */
package com.pelvivel.chenming.hupeng.entity;

/**
 * An application to join a group. auditState is "toaudit", "approved" or "reject";
 * createTime is epoch milliseconds.
 */
public class ApplyList {
    private String id;
    private String nickName;
    private String avatarUrl;
    private String sex;
    /**
     * Kept as text, so it needs Long.parseLong before it can be formatted as a date.
     */
    private String createTime;
    /**
     * Compare with equals on the string values; a value outside the three listed states is stored
     * as given.
     */
    private String auditState;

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

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getAuditState() {
        return auditState;
    }

    public void setAuditState(String auditState) {
        this.auditState = auditState;
    }
}
