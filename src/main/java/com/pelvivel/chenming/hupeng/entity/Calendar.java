/*
 * Plain holder for three String values behind getters and setters, with no validation or
 * conversion.
 */
package com.pelvivel.chenming.hupeng.entity;

/**
 * Inside this package the simple name Calendar means this class, so code here that needs
 * java.util.Calendar must import or qualify it.
 */
public class Calendar {
    private String inventoryTime;
    private String remained;
    private String specificationsId;

    public String getInventoryTime() {
        return inventoryTime;
    }

    public void setInventoryTime(String inventoryTime) {
        this.inventoryTime = inventoryTime;
    }

    public String getRemained() {
        return remained;
    }

    public void setRemained(String remained) {
        this.remained = remained;
    }

    public String getSpecificationsId() {
        return specificationsId;
    }

    public void setSpecificationsId(String specificationsId) {
        this.specificationsId = specificationsId;
    }
}
