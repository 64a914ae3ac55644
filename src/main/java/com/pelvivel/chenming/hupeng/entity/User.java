/*
 * Bean for the signed-in user's profile and session values: access token, ids, nickname, avatar
 * and its audit copy, sex, registration state, birthday, signature and a wish-go flag. Every field
 * is a String with a getter and setter and no checks.
 */
package com.pelvivel.chenming.hupeng.entity;

/**
 * Signed-in user, kept in UserCache. Every value is a string; sex is "male" or "female",
 * registerState "normal" once the profile is complete.
 */
public class User {
    private String accessToken;
    private String id;
    private String nickName;
    private String avatarUrl;
    /**
     * Separate from avatarUrl, so setting one never changes the other.
     */
    private String avatarUrlAudit;
    /**
     * Only "male" and "female" are expected, but the setter accepts any string, null included.
     */
    private String sex;
    /**
     * Test with "normal".equals(registerState) so that a null state counts as incomplete instead
     * of throwing.
     */
    private String registerState;
    /**
     * Stored apart from id; neither value is derived from the other here.
     */
    private String hxId;
    /**
     * "y" once the wish-go confirmation has been seen; empty before.
     */
    private String isReadWishGo;
    private String birthday;
    private String signature;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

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

    public String getAvatarUrlAudit() {
        return avatarUrlAudit;
    }

    public void setAvatarUrlAudit(String avatarUrlAudit) {
        this.avatarUrlAudit = avatarUrlAudit;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getRegisterState() {
        return registerState;
    }

    public void setRegisterState(String registerState) {
        this.registerState = registerState;
    }

    public String getHxId() {
        return hxId;
    }

    public void setHxId(String hxId) {
        this.hxId = hxId;
    }

    /**
     * Compare with "y".equals(...) so that both the empty value and null read as not yet seen.
     */
    public String getIsReadWishGo() {
        return isReadWishGo;
    }

    public void setIsReadWishGo(String isReadWishGo) {
        this.isReadWishGo = isReadWishGo;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }
}
