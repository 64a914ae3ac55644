/*
 * Serializable image record with an id, a full path, a thumbnail path and the date taken, so it
 * can travel as an Intent extra; the picker returns one under "PHOTO".
 */
package com.eldetec.android.photoview.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * 图片
 */
public class Photo implements Serializable {

    private int photoId;
    private String photoPath;
    private String thumbPath;
    /**
     * Date is Serializable, so it is written along with the rest.
     */
    private Date dateTaken;

    public void setPhotoId(int photoId) {
        this.photoId = photoId;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public Date getDateTaken() {
        return dateTaken;
    }

    public void setDateTaken(Date dateTaken) {
        this.dateTaken = dateTaken;
    }
}
