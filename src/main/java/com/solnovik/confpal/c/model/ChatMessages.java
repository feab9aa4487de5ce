/*
 * Serializable message bean whose identity is its id alone, so collections such as HashSet treat
 * two instances with the same id as one message whatever their other fields hold.
 */
package com.solnovik.confpal.c.model;

import java.io.Serializable;

public class ChatMessages implements Serializable {

    private static final long serialVersionUID = 8898311333037837503L;

    private int id;
    private int userId;
    private String name;
    private String photo;
    private String body;
    private int createTimeSecs;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /** The same message: the same id. */
    @Override
    public boolean equals(Object o) {
        // instanceof makes a null argument return false and lets a subclass instance equal this
        // one when ids match; two messages whose ids were never set both hold 0 and so are equal,
        // and hashCode returning id keeps equal messages in the same hash bucket.
        return o instanceof ChatMessages && ((ChatMessages) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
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
}
