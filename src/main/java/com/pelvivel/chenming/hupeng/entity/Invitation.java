/*
 * Holds five String values for one invitation entry, each with an unchecked getter and setter;
 * every field is null until set.
 */
package com.pelvivel.chenming.hupeng.entity;

public class Invitation {
    private String avatarUrl;
    /**
     * avatarUrlAudit is stored apart from avatarUrl, and this class does not pick between them.
     */
    private String avatarUrlAudit;
    private String id;
    /**
     * invitationState is free text here, so its allowed values are not enforced by this class.
     */
    private String invitationState;
    private String nickName;

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getAvatarUrlAudit() {
        return avatarUrlAudit;
    }

    public void setAvatarUrlAudit(String avatarUrlAudit) {
        this.avatarUrlAudit = avatarUrlAudit;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getInvitationState() {
        return invitationState;
    }

    public void setInvitationState(String invitationState) {
        this.invitationState = invitationState;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
}
