/*
 * Holds what a user's home page shows: names, avatars, sex, city, credit score, signature,
 * birthday, the friendship flag and the photo wall entries. The fields are strings except the
 * photo list. Implementing Serializable lets the whole object, list included, be written as one
 * value.
 */
package com.pelvivel.chenming.hupeng.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A user's home page. Serializable so it can travel in a Bundle to the credit screen.
 */
public class UserHomePage implements Serializable {
    private String nickName;
    private String avatarUrl;
    private String avatarUrlAudit;
    private String sex;
    private String cityName;
    /**
     * Score as text, e.g. "85"; parse it before comparing, since as strings "100" sorts before
     * "85".
     */
    private String creditScore;
    private String signature;
    private String birthday;
    /**
     * "y" or "n".
     */
    private String isFriends;
    /**
     * Serializing this object also writes each PhotoWallFormList element, so that type must
     * implement Serializable too, or serialization fails with NotSerializableException.
     */
    private List<PhotoWallFormList> photoWallFormList;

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

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getCreditScore() {
        return creditScore;
    }

    public void setCreditScore(String creditScore) {
        this.creditScore = creditScore;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    /**
     * Compare with "y".equals(...) so that a null flag reads as not friends.
     */
    public String getIsFriends() {
        return isFriends;
    }

    public void setIsFriends(String isFriends) {
        this.isFriends = isFriends;
    }

    public List<PhotoWallFormList> getPhotoWallFormList() {
        return photoWallFormList;
    }

    public void setPhotoWallFormList(List<PhotoWallFormList> photoWallFormList) {
        this.photoWallFormList = photoWallFormList;
    }
}
