/*
 * Holds one city entry of five String values and a list of ProjiectList items, each with plain
 * getters and setters and no validation.
 */
package com.pelvivel.chenming.hupeng.entity;

import java.util.List;

public class Main {
    private String cityId;
    private String cityName;
    private String soldoutPicture;
    /**
     * sort and soldout are Strings, so any numeric or true or false reading of them happens
     * outside this class.
     */
    private String sort;
    private String soldout;
    private List<ProjiectList> projiectList;

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    /**
     * Returns the stored list itself rather than a copy, so edits made by the caller change this
     * object.
     */
    public List<ProjiectList> getProjiectList() {
        return projiectList;
    }

    public void setProjiectList(List<ProjiectList> projiectList) {
        this.projiectList = projiectList;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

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
}
