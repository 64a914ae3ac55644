/*
 * Holds one project's record as mutable String properties: identifiers, titles, type codes, policy
 * texts, picture values, sold-out data and flags. Each field has a plain getter and setter with no
 * checks or conversion, every value starts as null, and no field is derived from another. The same
 * names recur in Service, ProjiectList and WishGoList, so values copied between those types by
 * matching name line up only where the spellings agree.
 */
package com.pelvivel.chenming.hupeng.entity;

public class Project {
    /**
     * companyPolicy, securityPolicy, unsubscribePolicy and contentPicture share their names with
     * fields in Service, but each class keeps its own fields, and nothing here syncs them.
     */
    private String companyPolicy;
    private String contentPicture;
    /**
     * Separate from projectId; the two are independent strings and nothing keeps them equal, so
     * code must pick the one it means.
     */
    private String id;
    private String locationPicture;
    private String projectIdentifying;
    private String projectPicture;
    private String projectType;
    private String routeIntroduce;
    private String routeTitle;
    private String routeType;
    private String securityPolicy;
    private String sharePicture;
    private String travelType;
    private String unsubscribePolicy;
    /**
     * Flag text with no default; null means the setter was never called.
     */
    private String isWantGo;
    private String routePicture;
    /**
     * Stored as text, not as a boolean, with soldoutPicture as a separate value; setting one never
     * changes the other.
     */
    private String soldout;
    private String soldoutPicture;
    private String projectId;
    /**
     * Same name as the field in OrderDetail, but the two are unrelated; nothing copies one into
     * the other.
     */
    private String isCompanion;
    /**
     * Kept apart from routeTitle, and neither falls back to the other when null.
     */
    private String routeOtherTitle;

    public String getCompanyPolicy() {
        return companyPolicy;
    }

    public void setCompanyPolicy(String companyPolicy) {
        this.companyPolicy = companyPolicy;
    }

    public String getContentPicture() {
        return contentPicture;
    }

    public void setContentPicture(String contentPicture) {
        this.contentPicture = contentPicture;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getLocationPicture() {
        return locationPicture;
    }

    public void setLocationPicture(String locationPicture) {
        this.locationPicture = locationPicture;
    }

    public String getProjectIdentifying() {
        return projectIdentifying;
    }

    public void setProjectIdentifying(String projectIdentifying) {
        this.projectIdentifying = projectIdentifying;
    }

    public String getProjectPicture() {
        return projectPicture;
    }

    public void setProjectPicture(String projectPicture) {
        this.projectPicture = projectPicture;
    }

    public String getProjectType() {
        return projectType;
    }

    public void setProjectType(String projectType) {
        this.projectType = projectType;
    }

    public String getRouteIntroduce() {
        return routeIntroduce;
    }

    public void setRouteIntroduce(String routeIntroduce) {
        this.routeIntroduce = routeIntroduce;
    }

    public String getRouteTitle() {
        return routeTitle;
    }

    public void setRouteTitle(String routeTitle) {
        this.routeTitle = routeTitle;
    }

    public String getRouteType() {
        return routeType;
    }

    public void setRouteType(String routeType) {
        this.routeType = routeType;
    }

    public String getSecurityPolicy() {
        return securityPolicy;
    }

    public void setSecurityPolicy(String securityPolicy) {
        this.securityPolicy = securityPolicy;
    }

    public String getSharePicture() {
        return sharePicture;
    }

    public void setSharePicture(String sharePicture) {
        this.sharePicture = sharePicture;
    }

    public String getTravelType() {
        return travelType;
    }

    public void setTravelType(String travelType) {
        this.travelType = travelType;
    }

    public String getUnsubscribePolicy() {
        return unsubscribePolicy;
    }

    public void setUnsubscribePolicy(String unsubscribePolicy) {
        this.unsubscribePolicy = unsubscribePolicy;
    }

    public String getIsWantGo() {
        return isWantGo;
    }

    public void setIsWantGo(String isWantGo) {
        this.isWantGo = isWantGo;
    }

    public String getRoutePicture() {
        return routePicture;
    }

    public void setRoutePicture(String routePicture) {
        this.routePicture = routePicture;
    }

    public String getSoldout() {
        return soldout;
    }

    public void setSoldout(String soldout) {
        this.soldout = soldout;
    }

    public String getSoldoutPicture() {
        return soldoutPicture;
    }

    public void setSoldoutPicture(String soldoutPicture) {
        this.soldoutPicture = soldoutPicture;
    }

    public String getIsCompanion() {
        return isCompanion;
    }

    public void setIsCompanion(String isCompanion) {
        this.isCompanion = isCompanion;
    }

    public String getRouteOtherTitle() {
        return routeOtherTitle;
    }

    public void setRouteOtherTitle(String routeOtherTitle) {
        this.routeOtherTitle = routeOtherTitle;
    }
}
