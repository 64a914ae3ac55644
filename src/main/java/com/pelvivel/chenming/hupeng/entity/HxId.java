/*
 * Wraps a single hxId String with a getter and setter.
 */
package com.pelvivel.chenming.hupeng.entity;

public class HxId {
    private String hxId;

    public String getHxId() {
        return hxId;
    }

    public void setHxId(String hxId) {
        this.hxId = hxId;
    }
}
