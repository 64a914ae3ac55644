package com.pelvivel.chenming.hupeng.entity;

/**
 * The moment posted for an order's activity. photoWall holds ";"-separated picture URLs,
 * releaseTime epoch milliseconds.
 */
public class FunActivity {
    private String photoWall;
    private String releaseTime;
    private String remark;

    public String getPhotoWall() {
        return photoWall;
    }

    public void setPhotoWall(String photoWall) {
        this.photoWall = photoWall;
    }

    public String getReleaseTime() {
        return releaseTime;
    }

    public void setReleaseTime(String releaseTime) {
        this.releaseTime = releaseTime;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
