/*
 * Holds one project entry as eight String properties: cityName plus seven names shared with
 * Project, each with a plain getter and setter and no checks. It has no id field, so projectId is
 * the only identifier it carries.
 */
package com.pelvivel.chenming.hupeng.entity;

public class ProjiectList {
    /**
     * The only field not found in Project, so values built from a Project need it filled from
     * another source.
     */
    private String cityName;
    private String projectId;
    private String projectPicture;
    private String routePicture;
    private String sharePicture;
    private String routeIntroduce;
    /**
     * Text rather than a boolean; soldoutPicture is set on its own and does not follow this value.
     */
    private String soldout;
    private String soldoutPicture;

    public String getSoldoutPicture() {
        return soldoutPicture;
    }

    public void setSoldoutPicture(String soldoutPicture) {
        this.soldoutPicture = soldoutPicture;
    }

    public String getSoldout() {
        return soldout;
    }

    public void setSoldout(String soldout) {
        this.soldout = soldout;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getProjectPicture() {
        return projectPicture;
    }

    public void setProjectPicture(String projectPicture) {
        this.projectPicture = projectPicture;
    }

    public String getRoutePicture() {
        return routePicture;
    }

    public void setRoutePicture(String routePicture) {
        this.routePicture = routePicture;
    }

    public String getSharePicture() {
        return sharePicture;
    }

    public void setSharePicture(String sharePicture) {
        this.sharePicture = sharePicture;
    }

    public String getRouteIntroduce() {
        return routeIntroduce;
    }

    public void setRouteIntroduce(String routeIntroduce) {
        this.routeIntroduce = routeIntroduce;
    }
}
