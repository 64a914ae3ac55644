/*
 * Holds one entry as six String properties with plain getters and setters: isShelves plus five
 * names also found in Project and ProjiectList. Values are stored as given, with no checks, and
 * start as null.
 */
package com.pelvivel.chenming.hupeng.entity;

public class WishGoList {
    /**
     * Flag kept as text and independent of soldout; an entry can carry any mix of the two.
     */
    private String isShelves;
    private String projectId;
    private String projectPicture;
    private String routePicture;
    private String soldout;
    private String soldoutPicture;

    public String getIsShelves() {
        return isShelves;
    }

    public void setIsShelves(String isShelves) {
        this.isShelves = isShelves;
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
}
