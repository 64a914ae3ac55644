/*
 * One incoming friend request as plain string fields: the requester's id, nickname, avatar and
 * sex, the attached message and the audit state. No logic beyond accessors.
 */
package com.pelvivel.chenming.hupeng.entity;

/**
 * A friend request. auditState is "toaudit", "approved" or "reject".
 */
public class NewFriends {
    private String id;
    private String nickName;
    private String avatarUrl;
    private String sex;
    private String message;
    /**
     * Compare against the three literals with equals; any other value, null included, matches none
     * of them.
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

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getAuditState() {
        return auditState;
    }

    public void setAuditState(String auditState) {
        this.auditState = auditState;
    }
}
