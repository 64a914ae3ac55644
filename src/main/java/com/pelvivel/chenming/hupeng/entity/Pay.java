/*
 * Groups four String values, total fee, number, route title and activity time, each with a plain
 * getter and setter; nothing is checked or converted, and each starts as null.
 */
package com.pelvivel.chenming.hupeng.entity;

public class Pay {
    /**
     * Text, so callers parse it before any arithmetic.
     */
    private String totalFee;
    private String number;
    private String routeTitle;
    private String activityTime;

    public String getActivityTime() {
        return activityTime;
    }

    public void setActivityTime(String activityTime) {
        this.activityTime = activityTime;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getRouteTitle() {
        return routeTitle;
    }

    public void setRouteTitle(String routeTitle) {
        this.routeTitle = routeTitle;
    }

    public String getTotalFee() {
        return totalFee;
    }

    public void setTotalFee(String totalFee) {
        this.totalFee = totalFee;
    }
}
