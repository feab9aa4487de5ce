/*
 * Mutable BaseBean pairing a name and an int action with a groupId; values pass through the
 * accessors unchanged and ints read 0 until set.
 */
package com.solnovik.confpal.c.model;

public class GroupActions extends BaseBean {

    private static final long serialVersionUID = 3797554111086892414L;

    private String name;
    private int action;
    private int groupId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }
}
