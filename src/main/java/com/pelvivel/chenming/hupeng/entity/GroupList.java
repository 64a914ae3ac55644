/*
 * Holds one list entry of nine String values, a list of UserList entries, and two enum values,
 * type as Progress and routeType as RouteType. All members are plain getter and setter pairs with
 * no checks, and each field is null until set.
 */
package com.pelvivel.chenming.hupeng.entity;

import com.pelvivel.chenming.hupeng.enums.Progress;
import com.pelvivel.chenming.hupeng.enums.RouteType;

import java.util.List;

public class GroupList {
    private String avatarUrl;
    /**
     * avatarUrlAudit is a separate avatar string; nothing here chooses between it and avatarUrl.
     */
    private String avatarUrlAudit;
    private String companionId;
    /**
     * Typed as the Progress enum, so only its constants or null can be stored, unlike Group where
     * type is a String.
     */
    private Progress type;
    private String companionSlogan;
    /**
     * endTime and startTime are raw text, so their order is not checked here.
     */
    private String endTime;
    private String routePicture;
    private String routeTitle;
    private String startTime;
    private String userId;
    private RouteType routeType;
    private List<UserList> userList;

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

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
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

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Returns the stored list, not a copy, so the caller's edits affect this object.
     */
    public List<UserList> getUserList() {
        return userList;
    }

    public void setUserList(List<UserList> userList) {
        this.userList = userList;
    }

    public RouteType getRouteType() {
        return routeType;
    }

    public void setRouteType(RouteType routeType) {
        this.routeType = routeType;
    }

    public Progress getType() {
        return type;
    }

    public void setType(Progress type) {
        this.type = type;
    }
}
