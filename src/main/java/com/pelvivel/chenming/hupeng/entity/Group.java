/*
 * Carries one record of nineteen String values and a list of UserList entries, each behind a plain
 * getter and setter with no checks, conversion or defaults. Every field starts as null and stays
 * so until its setter assigns it, so readers must expect null for any value.
 */
package com.pelvivel.chenming.hupeng.entity;

import java.util.List;

public class Group {
    /**
     * applyNum, number and membersNumber are plain Strings, so comparing or adding them needs
     * parsing first, and a non-numeric value is not rejected here.
     */
    private String applyNum;
    private String avatarUrl;
    /**
     * companionApplyId, companionId, projectId and userId are separate identifiers; nothing here
     * ties them together or checks that they match.
     */
    private String companionApplyId;
    private String companionId;
    private String companionSlogan;
    private String number;
    private String projectId;
    private String routePicture;
    private String routeTitle;
    /**
     * systemTime, activityTime and timeQuantum are kept as raw text; no date format is applied or
     * checked in this class.
     */
    private String systemTime;
    private String title;
    private String userId;
    private String membersNumber;
    private String nickName;
    private String sharePicture;
    private String participateState;
    /**
     * type is a String here, while GroupList keeps its type as the Progress enum, so moving values
     * between the two needs conversion.
     */
    private String type;
    private String activityTime;
    private String timeQuantum;
    private List<UserList> userList;

    public String getApplyNum() {
        return applyNum;
    }

    public void setApplyNum(String applyNum) {
        this.applyNum = applyNum;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getCompanionApplyId() {
        return companionApplyId;
    }

    public void setCompanionApplyId(String companionApplyId) {
        this.companionApplyId = companionApplyId;
    }

    public String getCompanionId() {
        return companionId;
    }

    public void setCompanionId(String companionId) {
        this.companionId = companionId;
    }

    public String getCompanionSlogan() {
        return companionSlogan;
    }

    public void setCompanionSlogan(String companionSlogan) {
        this.companionSlogan = companionSlogan;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getRoutePicture() {
        return routePicture;
    }

    public void setRoutePicture(String routePicture) {
        this.routePicture = routePicture;
    }

    public String getRouteTitle() {
        return routeTitle;
    }

    public void setRouteTitle(String routeTitle) {
        this.routeTitle = routeTitle;
    }

    public String getSystemTime() {
        return systemTime;
    }

    public void setSystemTime(String systemTime) {
        this.systemTime = systemTime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Returns the stored list itself, not a copy, so edits by the caller change this object's
     * list.
     */
    public List<UserList> getUserList() {
        return userList;
    }

    /**
     * Stores the given list without copying, so later changes to it by the caller also show up
     * here.
     */
    public void setUserList(List<UserList> userList) {
        this.userList = userList;
    }

    public String getMembersNumber() {
        return membersNumber;
    }

    public void setMembersNumber(String membersNumber) {
        this.membersNumber = membersNumber;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getSharePicture() {
        return sharePicture;
    }

    public void setSharePicture(String sharePicture) {
        this.sharePicture = sharePicture;
    }

    public String getParticipateState() {
        return participateState;
    }

    public void setParticipateState(String participateState) {
        this.participateState = participateState;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getActivityTime() {
        return activityTime;
    }

    public void setActivityTime(String activityTime) {
        this.activityTime = activityTime;
    }

    public String getTimeQuantum() {
        return timeQuantum;
    }

    public void setTimeQuantum(String timeQuantum) {
        this.timeQuantum = timeQuantum;
    }
}
