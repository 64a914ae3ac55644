/*
 * Holds the user's notification switches as "y"/"n" strings, plus a guide flag. The setters accept
 * any string, so nothing here enforces those two values.
 */
package com.pelvivel.chenming.hupeng.entity;

/**
 * Notification settings, cached in UserCache. Each flag is "y" (on) or "n" (off).
 */
public class Notification {
    /**
     * Master switch stored next to the per-kind flags isChat, isOfficial, isFriends and
     * isRecommended. The bean does not combine it with them; each value is read on its own.
     */
    private String mainSwitch;
    /**
     * Test with "y".equals(isChat) so that a null flag reads as off rather than throwing.
     */
    private String isChat;
    private String isOfficial;
    private String isFriends;
    private String isRecommended;
    /**
     * Guide flag: "y" shows the guide layout.
     */
    private String type;

    public String getMainSwitch() {
        return mainSwitch;
    }

    public void setMainSwitch(String mainSwitch) {
        this.mainSwitch = mainSwitch;
    }

    public String getIsChat() {
        return isChat;
    }

    public void setIsChat(String isChat) {
        this.isChat = isChat;
    }

    public String getIsOfficial() {
        return isOfficial;
    }

    public void setIsOfficial(String isOfficial) {
        this.isOfficial = isOfficial;
    }

    public String getIsFriends() {
        return isFriends;
    }

    public void setIsFriends(String isFriends) {
        this.isFriends = isFriends;
    }

    public String getIsRecommended() {
        return isRecommended;
    }

    public void setIsRecommended(String isRecommended) {
        this.isRecommended = isRecommended;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
