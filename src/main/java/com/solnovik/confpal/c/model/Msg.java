/*
 * Holds one message: the author's user id, a subject, a body, a creation time in seconds and the
 * id of the board it belongs to, each set and read unchanged.
 */
package com.solnovik.confpal.c.model;

public class Msg extends BaseBean {

    private static final long serialVersionUID = 4732630454403800307L;

    private int userId;
    private String subject;
    private String body;
    /**
     * An int cannot hold more than 2147483647 seconds, so a caller that casts a larger long value
     * into it stores a wrapped number.
     */
    private int createTimeSecs;
    private int msgboardId;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public int getCreateTimeSecs() {
        return createTimeSecs;
    }

    public void setCreateTimeSecs(int createTimeSecs) {
        this.createTimeSecs = createTimeSecs;
    }

    public int getMsgboardId() {
        return msgboardId;
    }

    public void setMsgboardId(int msgboardId) {
        this.msgboardId = msgboardId;
    }
}
