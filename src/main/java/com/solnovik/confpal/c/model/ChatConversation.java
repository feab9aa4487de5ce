/*
 * Carries one chat conversation entry as a mutable BaseBean: every field is written and read as
 * given, with no check or conversion, so ints left unset read as 0 and Strings as null.
 */
package com.solnovik.confpal.c.model;

public class ChatConversation extends BaseBean {

    private static final long serialVersionUID = 2923697833165876544L;

    private String name;
    private int type;
    private int msgboardId;
    private int newMsgs;
    /**
     * since is kept as text and lastMsgTimeSecs as an int; nothing here derives one from the
     * other, so a caller that sets one must set the other itself to keep them in step.
     */
    private String since;
    private int lastMsgTimeSecs;
    private String photo;
    private int userId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getMsgboardId() {
        return msgboardId;
    }

    public void setMsgboardId(int msgboardId) {
        this.msgboardId = msgboardId;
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

    public int getLastMsgTimeSecs() {
        return lastMsgTimeSecs;
    }

    public void setLastMsgTimeSecs(int lastMsgTimeSecs) {
        this.lastMsgTimeSecs = lastMsgTimeSecs;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
