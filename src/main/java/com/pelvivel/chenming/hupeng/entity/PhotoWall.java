/*
 * Holds an audit state, a phptoWall string and a boolean isLoc, and implements Serializable; all
 * its fields are Strings or a boolean.
 */
package com.pelvivel.chenming.hupeng.entity;

import java.io.Serializable;

public class PhotoWall implements Serializable{
    private String  auditState;
    private String  phptoWall;
    private boolean isLoc;

    public String getAuditState() {
        return auditState;
    }

    public void setAuditState(String auditState) {
        this.auditState = auditState;
    }

    public String getPhptoWall() {
        return phptoWall;
    }

    public void setPhptoWall(String phptoWall) {
        this.phptoWall = phptoWall;
    }

    public boolean isLoc() {
        return isLoc;
    }

    /**
     * Bean property name is loc, from isLoc() and setLoc; the field defaults to false.
     */
    public void setLoc(boolean loc) {
        isLoc = loc;
    }
}
