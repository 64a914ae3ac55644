package com.pelvivel.chenming.hupeng.enums;

/**
 * Group state with the key the server sends and its Chinese label.
 */
public enum GroupType {
    recruiting("recruiting", "招募中"),
    ongoing("ongoing", "进行中"),
    complete("complete", "已完成"),
    cancel("cancel", "已取消");
    private String type;
    private String text;

    private GroupType(String type, String text) {
        this.type = type;
        this.text = text;
    }

    public String getType() {
        return type;
    }

    public String getText() {
        return text;
    }
}
