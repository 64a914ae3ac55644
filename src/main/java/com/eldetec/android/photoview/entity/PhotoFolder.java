/*
 * Groups photos under a folder id and name, with one Photo as cover and the full list of photos.
 * Unlike Photo it is not Serializable, so it cannot be put into an Intent as a Serializable extra.
 */
package com.eldetec.android.photoview.entity;

import java.util.List;

/**
 * 图片文件夹
 */
public class PhotoFolder {

    private int folderId;
    private String folderName;
    private Photo coverPhoto;
    private List<Photo> photoList;

    public void setFolderId(int folderId) {
        this.folderId = folderId;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public Photo getCoverPhoto() {
        return coverPhoto;
    }

    public void setCoverPhoto(Photo coverPhoto) {
        this.coverPhoto = coverPhoto;
    }

    public List<Photo> getPhotoList() {
        return photoList;
    }

    public void setPhotoList(List<Photo> photoList) {
        this.photoList = photoList;
    }
}
