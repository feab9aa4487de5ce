/*
 * Extends User with contact fields and also holds a separate User object, so a Contact both is a
 * User through inheritance and refers to one through getUser.
 */
package com.solnovik.confpal.c.model;

public class Contact extends User {

    private static final long serialVersionUID = -8701776431768854203L;

    private int userId;
    private int contactUserId;
    private int connection;
    /**
     * setUser keeps the reference passed in, so later changes to that User show through getUser;
     * it is independent of the inherited User fields and null until set.
     */
    private User user;
    private int interests;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getContactUserId() {
        return contactUserId;
    }

    public void setContactUserId(int contactUserId) {
        this.contactUserId = contactUserId;
    }

    public int getConnection() {
        return connection;
    }

    public void setConnection(int connection) {
        this.connection = connection;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public int getInterests() {
        return interests;
    }

    public void setInterests(int interests) {
        this.interests = interests;
    }
}
