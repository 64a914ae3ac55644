/*
 * Holds one city of the city picker as plain strings, each with a getter and setter; nothing is
 * checked or converted.
 */
package com.pelvivel.chenming.hupeng.entity;

/**
 * A city of the city picker; longitude and latitude are strings.
 */
public class City {
    private String name;
    private String content;
    private String picture;
    private String bgPicture;
    /**
     * Text, not a number: map code needs Double.parseDouble first, and that throws on a null or
     * malformed value.
     */
    private String longitude;
    /**
     * Same as longitude: parse with Double.parseDouble, which fails on null or non-numeric text.
     */
    private String latitude;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getBgPicture() {
        return bgPicture;
    }

    public void setBgPicture(String bgPicture) {
        this.bgPicture = bgPicture;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }
}
