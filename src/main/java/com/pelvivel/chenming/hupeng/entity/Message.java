/*
 * Holds a systemTime string with a list of MessageNoticesList items, each behind a plain getter
 * and setter.
 */
package com.pelvivel.chenming.hupeng.entity;

import java.util.List;

public class Message {
    private String systemTime;
    private List<MessageNoticesList> messageNoticesList;

    /**
     * The list is returned as stored, not copied.
     */
    public List<MessageNoticesList> getMessageNoticesList() {
        return messageNoticesList;
    }

    public void setMessageNoticesList(List<MessageNoticesList> messageNoticesList) {
        this.messageNoticesList = messageNoticesList;
    }

    public String getSystemTime() {
        return systemTime;
    }

    public void setSystemTime(String systemTime) {
        this.systemTime = systemTime;
    }
}
