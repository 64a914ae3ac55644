/*
 * Holds one report reason as an id and its comments text, each a String with a getter and setter.
 */
package com.pelvivel.chenming.hupeng.entity;

/**
 * A report reason from the data dictionary.
 */
public class Report {
    private String id;
    private String comments;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }
}
