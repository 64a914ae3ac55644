/*
 * Maps each notice kind to a key string and a bracketed Chinese default title. The key always
 * equals the constant's own name.
 */
package com.pelvivel.chenming.hupeng.enums;

/**
 *通知类型，noticeType为通知类型标签，title为默认标题
 */
public enum NoticeType
{
    apply("apply","[申请]"),
    applyreply("applyreply","[申请回复]"),
    invitation("invitation","[邀请]"),
    publishinvitation("publishinvitation","[发布方邀请]"),
    orderrefund("orderrefund","[订单退款]"),
    ordercancel("ordercancel","[订单取消]");

    /**
     * The setters overwrite these values on the shared constant, so a changed title applies to
     * every later notice of that kind.
     */
    private String noticeType;
    private String title;
    private NoticeType(String noticeType ,String title){
        this.noticeType = noticeType;
        this.title = title;
    }

    public String getNoticeType() {
        return noticeType;
    }

    public void setNoticeType(String noticeType) {
        this.noticeType = noticeType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
