/*
 * Holds a note attached to an object: the object id and type, the author's user id, the body text
 * and a sent value kept as an int.
 */
package com.solnovik.confpal.c.model;

public class Note extends BaseBean {

    private static final long serialVersionUID = -8720923721435476346L;

    private int objectId;
    private int type;
    private int userId;
    private String body;
    /**
     * Sent is an int rather than a boolean, so any value can be stored; a new note reads 0 until
     * it is set.
     */
    private int sent;

    public int getObjectId() {
        return objectId;
    }

    public void setObjectId(int objectId) {
        this.objectId = objectId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public int getSent() {
        return sent;
    }

    public void setSent(int sent) {
        this.sent = sent;
    }
}
