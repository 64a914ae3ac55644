/*
 * Bean for one activity reminder: its id, text, read flag, type and the id it points to. All of
 * these are strings with accessors.
 */
package com.pelvivel.chenming.hupeng.entity;

/**
 * An activity reminder. typeId is the companion (group) id.
 */
public class Remind {
    private String id;
    private String content;
    /**
     * Stored as a String flag rather than a boolean; null means it was never set.
     */
    private String isRead;
    private String type;
    /**
     * Read together with type; it is distinct from id, which identifies the reminder itself.
     */
    private String typeId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getIsRead() {
        return isRead;
    }

    public void setIsRead(String isRead) {
        this.isRead = isRead;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }
}
