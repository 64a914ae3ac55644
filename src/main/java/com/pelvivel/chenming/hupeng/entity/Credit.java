/*
 * Holds one entry of a user's credit history as a companion type, a comment, display time,
 * direction and amount, each with a getter and setter.
 */
package com.pelvivel.chenming.hupeng.entity;

import com.pelvivel.chenming.hupeng.enums.CompanionType;

/**
 * One credit score change. scoreAddSubtract "add" adds score, any other value subtracts it;
 * time is display text.
 */
public class Credit {
    private CompanionType companionType;
    private String comments;
    private String time;
    /**
     * A null value is "any other value" too, so a missing direction counts as a subtraction.
     */
    private String scoreAddSubtract;
    /**
     * Text holding the amount only; the sign comes from scoreAddSubtract, so "5" with "add" means
     * plus five and otherwise minus five.
     */
    private String score;

    public CompanionType getCompanionType() {
        return companionType;
    }

    public void setCompanionType(CompanionType companionType) {
        this.companionType = companionType;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getScoreAddSubtract() {
        return scoreAddSubtract;
    }

    public void setScoreAddSubtract(String scoreAddSubtract) {
        this.scoreAddSubtract = scoreAddSubtract;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }
}
