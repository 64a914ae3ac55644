package com.pelvivel.chenming.hupeng.entity;

/**
 * Share texts: theme is the title, otherTheme the content, share the picture URL.
 */
public class ShareMessage {
    private String theme;
    private String otherTheme;
    private String share;

    public String getTheme() {
        return theme;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public String getOtherTheme() {
        return otherTheme;
    }

    public void setOtherTheme(String otherTheme) {
        this.otherTheme = otherTheme;
    }

    public String getShare() {
        return share;
    }

    public void setShare(String share) {
        this.share = share;
    }
}
