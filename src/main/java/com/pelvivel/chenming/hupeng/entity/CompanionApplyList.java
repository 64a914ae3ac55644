/*
 * Holds a list of ApplyList entries with a remainingNumber string; the getter returns the stored
 * list itself, so changes a caller makes to it are seen by this object.
 */
package com.pelvivel.chenming.hupeng.entity;

import java.util.List;

public class CompanionApplyList {
    private List<ApplyList> companionApplyList;
    private String remainingNumber;

    public List<ApplyList> getCompanionApplyList() {
        return companionApplyList;
    }

    public void setCompanionApplyList(List<ApplyList> companionApplyList) {
        this.companionApplyList = companionApplyList;
    }

    public String getRemainingNumber() {
        return remainingNumber;
    }

    public void setRemainingNumber(String remainingNumber) {
        this.remainingNumber = remainingNumber;
    }
}
