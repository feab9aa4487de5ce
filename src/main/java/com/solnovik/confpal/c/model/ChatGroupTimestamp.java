/*
 * Extends Timestamp with a group id and a user id, both stored as given and 0 until set.
 */
package com.solnovik.confpal.c.model;

public class ChatGroupTimestamp extends Timestamp {

    private static final long serialVersionUID = -3428389087732107083L;

    private int groupId;
    private int userId;

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
