/*
 * Holds one page of users, either friends or blacklisted, as UserList rows, next to a string-typed
 * message field; getters and setters only.
 */
package com.pelvivel.chenming.hupeng.entity;

import java.util.List;

/**
 * Friend list or blacklist, with the count of unanswered friend requests.
 */
public class Friends {
    private List<UserList> userList;
    /**
     * Kept as a String, so any numeric use needs parsing first, and null means it was never set.
     */
    private String newFriendsMessage;

    public List<UserList> getUserList() {
        return userList;
    }

    public void setUserList(List<UserList> userList) {
        this.userList = userList;
    }

    public String getNewFriendsMessage() {
        return newFriendsMessage;
    }

    public void setNewFriendsMessage(String newFriendsMessage) {
        this.newFriendsMessage = newFriendsMessage;
    }
}
