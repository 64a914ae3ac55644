/*
 * Carries one new-activity notice as string fields: the notice and project ids, two theme texts, a
 * share value, a photo, the release time and a recommended value. Only getters and setters, with
 * no validation.
 */
package com.pelvivel.chenming.hupeng.entity;

/**
 * A new-activity notice. releaseTime is epoch milliseconds as a string.
 */
public class NewAct {
    private String id;
    /**
     * Id of the project the activity belongs to, kept apart from id, which identifies the notice
     * itself.
     */
    private String projectId;
    private String theme;
    private String share;
    private String otherTheme;
    private String photo;
    /**
     * Parse with Long.parseLong before building a Date; e.g. "60000" is one minute after the
     * epoch.
     */
    private String releaseTime;
    private String recommended;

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

    public String getTheme() {
        return theme;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public String getShare() {
        return share;
    }

    public void setShare(String share) {
        this.share = share;
    }

    public String getOtherTheme() {
        return otherTheme;
    }

    public void setOtherTheme(String otherTheme) {
        this.otherTheme = otherTheme;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getReleaseTime() {
        return releaseTime;
    }

    public void setReleaseTime(String releaseTime) {
        this.releaseTime = releaseTime;
    }

    public String getRecommended() {
        return recommended;
    }

    public void setRecommended(String recommended) {
        this.recommended = recommended;
    }
}
