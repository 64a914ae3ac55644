/*
 * Lists three route categories. Each has a key string equal to its name, a Chinese label and a
 * mipmap background image id. The keys match three of CompanionType's four keys.
 */
package com.pelvivel.chenming.hupeng.enums;

import com.pelvivel.chenming.hupeng.R;

public enum RouteType {
    ocean("ocean", "海洋", R.mipmap.ocean_bg),//海洋
    flight("flight","飞行",R.mipmap.flight_bg),//飞行
    camp("camp","营地",R.mipmap.land_bg);//营地
    /**
     * The setters change the single shared constant, which affects every reader.
     */
    private String routeType;
    private String text;
    private int icoId;

    private RouteType(String routeType, String text, int icoId)
    {
        this.routeType = routeType;
        this.text = text;
        this.icoId = icoId;
    }

    public String getRouteType() {
        return routeType;
    }

    public void setRouteType(String routeType) {
        this.routeType = routeType;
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
}
