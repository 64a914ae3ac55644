/*
 * Bean for one row of the system notice list: its own id, the id of what it refers to, a
 * NoticeType value, a read flag, the text and the creation time. It has accessors only.
 */
package com.pelvivel.chenming.hupeng.entity;

import com.pelvivel.chenming.hupeng.enums.NoticeType;

/**
 * A system notice. noticeId is the group or order it is about; isRead is "y" once read.
 */
public class MessageNoticesList {
    private String id;
    private String noticeId;
    /**
     * Typed as the NoticeType enum, so only its constants or null can be stored here.
     */
    private NoticeType noticeType;
    /**
     * Compare with "y".equals(isRead) so that a null flag reads as unread instead of throwing.
     */
    private String isRead;
    private String content;
    private String createTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNoticeId() {
        return noticeId;
    }

    public void setNoticeId(String noticeId) {
        this.noticeId = noticeId;
    }

    public NoticeType getNoticeType() {
        return noticeType;
    }

    public void setNoticeType(NoticeType noticeType) {
        this.noticeType = noticeType;
    }

    public String getIsRead() {
        return isRead;
    }

    public void setIsRead(String isRead) {
        this.isRead = isRead;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
