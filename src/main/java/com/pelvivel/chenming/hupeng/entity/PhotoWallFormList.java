/*
 * Holds the same auditState and phptoWall strings as PhotoWall but without isLoc, and implements
 * Serializable; no code here converts between the two types.
 */
package com.pelvivel.chenming.hupeng.entity;

import java.io.Serializable;

public class PhotoWallFormList implements Serializable{
    private String  auditState;
    private String  phptoWall;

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
}
