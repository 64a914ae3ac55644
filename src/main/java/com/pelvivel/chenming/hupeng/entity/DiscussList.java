/*
 * Holds one message of a group's discussion: who wrote it, when, and what, plus the quoted content
 * and nickname when it replies to another message. Each field has a getter and setter; nothing is
 * checked or converted.
 */
package com.pelvivel.chenming.hupeng.entity;

/**
 * One discussion entry of a group; toContent and toUserNickName are set on replies.
 */
public class DiscussList {
    private String id;
    /**
     * The writer's user id, kept apart from the nickname so entries can be matched to a user even
     * when two users share a nickname.
     */
    private String fromUserId;
    private String avatarUrl;
    private String userNickName;
    private String createTime;
    private String content;
    /**
     * Stays null on an entry that is not a reply, so display code must check it before showing a
     * quoted line.
     */
    private String toContent;
    /**
     * Null together with toContent on an entry that is not a reply; on a reply both are set.
     */
    private String toUserNickName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getUserNickName() {
        return userNickName;
    }

    public void setUserNickName(String userNickName) {
        this.userNickName = userNickName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getToContent() {
        return toContent;
    }

    public void setToContent(String toContent) {
        this.toContent = toContent;
    }

    public String getToUserNickName() {
        return toUserNickName;
    }

    public void setToUserNickName(String toUserNickName) {
        this.toUserNickName = toUserNickName;
    }
}
