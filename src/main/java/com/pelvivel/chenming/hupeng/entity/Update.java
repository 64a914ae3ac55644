/*
 * Carries the latest version name, a title and body for the update prompt, and the download link,
 * all as plain string accessors.
 */
package com.pelvivel.chenming.hupeng.entity;

/**
 * The latest app version and where to download it.
 */
public class Update {
    /**
     * Version text, comparable with CommUtils.getVersionName, which returns "" when the package
     * cannot be read.
     */
    private String version;
    private String updateTitle;
    private String updateContent;
    /**
     * Opened with new URL(...) by UpdateService, so a malformed value makes the download fail and
     * only be logged.
     */
    private String downloadUrl;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getUpdateTitle() {
        return updateTitle;
    }

    public void setUpdateTitle(String updateTitle) {
        this.updateTitle = updateTitle;
    }

    public String getUpdateContent() {
        return updateContent;
    }

    public void setUpdateContent(String updateContent) {
        this.updateContent = updateContent;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }
}
