package com.pelvivel.chenming.hupeng.entity;

/**
 * A time slot of a specification on a day: id is the inventoryId, timeQuantum "HH:mm:ss".
 */
public class Time {
    private String id;
    private String timeQuantum;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTimeQuantum() {
        return timeQuantum;
    }

    public void setTimeQuantum(String timeQuantum) {
        this.timeQuantum = timeQuantum;
    }
}
