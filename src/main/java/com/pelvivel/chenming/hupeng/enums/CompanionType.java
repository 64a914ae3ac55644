/*
 * Lists four companion categories. Each one pairs a key string with a Chinese display label and a
 * mipmap icon resource id, so a single constant supplies both the text and the picture for one
 * category.
 */
package com.pelvivel.chenming.hupeng.enums;

import com.pelvivel.chenming.hupeng.R;

public enum CompanionType {
    ocean("ocean", "海洋", R.mipmap.ic_ocean2),//海洋
    flight("flight", "飞行", R.mipmap.ic_fly2),//飞行
    camp("camp", "营地", R.mipmap.ic_camp2),//营地
    other("other", "其它", R.mipmap.ic_less2);//其它
    /**
     * The setters can change all three fields. Each constant is one shared instance, so a change
     * made through a setter is seen everywhere that constant is used afterward.
     */
    private String companionType;
    private String text;
    private int icoId;

    private CompanionType(String companionType, String text, int icoId) {
        this.companionType = companionType;
        this.text = text;
        this.icoId = icoId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getIcoId() {
        return icoId;
    }

    public void setIcoId(int icoId) {
        this.icoId = icoId;
    }

    public String getCompanionType() {
        return companionType;
    }

    public void setCompanionType(String companionType) {
        this.companionType = companionType;
    }
}
