/*
 * Holds two Strings, friendMessage and noticeMessage, with plain getters and setters; both stay
 * null until set, and nothing checks their format.
 */
package com.pelvivel.chenming.hupeng.entity;

public class MessagePonit {
    private String friendMessage;
    private String noticeMessage;

    public String getFriendMessage() {
        return friendMessage;
    }

    public void setFriendMessage(String friendMessage) {
        this.friendMessage = friendMessage;
    }

    public String getNoticeMessage() {
        return noticeMessage;
    }

    public void setNoticeMessage(String noticeMessage) {
        this.noticeMessage = noticeMessage;
    }
}
