/*
 * Describes one group as a mutable BaseBean, mixing group settings such as ownerUserId, visibility
 * and enrollmentPolicy with userId, newMsgs, since and two last message times in one object. Every
 * accessor passes its value straight through, so an int reads 0 and a String null until set.
 */
package com.solnovik.confpal.c.model;

public class Group extends BaseBean {

    private static final long serialVersionUID = 1527024347717699474L;

    private String name;
    private String description;
    /**
     * ownerUserId and userId are separate fields; setting one does not change the other.
     */
    private int ownerUserId;
    private int type;
    private int visibility;
    private int enrollmentPolicy;
    private int msgboardId;
    private int userId;
    /**
     * newMsgs is a plain int with no lower bound; nothing here keeps it from going negative.
     */
    private int newMsgs;
    private String since;
    /**
     * lastMsgTime and lastMsgTimeSecs are two unrelated ints as far as this class goes: neither
     * setter updates the other, so code reading one must know which one its source filled.
     */
    private int lastMsgTime;
    private int lastMsgTimeSecs;
    private int status;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getOwnerUserId() {
        return ownerUserId;
    }

    public void setOwnerUserId(int ownerUserId) {
        this.ownerUserId = ownerUserId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getVisibility() {
        return visibility;
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }

    public int getEnrollmentPolicy() {
        return enrollmentPolicy;
    }

    public void setEnrollmentPolicy(int enrollmentPolicy) {
        this.enrollmentPolicy = enrollmentPolicy;
    }

    public int getMsgboardId() {
        return msgboardId;
    }

    public void setMsgboardId(int msgboardId) {
        this.msgboardId = msgboardId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getNewMsgs() {
        return newMsgs;
    }

    public void setNewMsgs(int newMsgs) {
        this.newMsgs = newMsgs;
    }

    public String getSince() {
        return since;
    }

    public void setSince(String since) {
        this.since = since;
    }

    public int getLastMsgTime() {
        return lastMsgTime;
    }

    public void setLastMsgTime(int lastMsgTime) {
        this.lastMsgTime = lastMsgTime;
    }

    public int getLastMsgTimeSecs() {
        return lastMsgTimeSecs;
    }

    public void setLastMsgTimeSecs(int lastMsgTimeSecs) {
        this.lastMsgTimeSecs = lastMsgTimeSecs;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
