package com.pelvivel.chenming.hupeng.entity;

/**
 * A specification of a project: id is the specificationsId, number the people count.
 */
public class Launch {
    private String id;
    private String number;
    private String totalFee;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getTotalFee() {
        return totalFee;
    }

    public void setTotalFee(String totalFee) {
        this.totalFee = totalFee;
    }
}
