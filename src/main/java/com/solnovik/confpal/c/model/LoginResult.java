/*
 * Holds the outcome of a login call as plain fields: a result code and message, a ticket string, a
 * sid, a forced-password-change flag kept as an int, the user and a list of users. Every accessor
 * reads or writes one field with no checks, so ints that were never set read 0 and objects that
 * were never set read null.
 */
package com.solnovik.confpal.c.model;

import java.io.Serializable;
import java.util.List;

public class LoginResult implements Serializable {

    private static final long serialVersionUID = 546423957811363158L;

    private int result;
    private String message;
    private String ticket;
    private int sid;
    private int forceChangePwd;
    private User user;
    /**
     * The list is stored and returned as the same reference, so a change made through either side
     * is seen by the other.
     */
    private List<User> users;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public int getSid() {
        return sid;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public int getForceChangePwd() {
        return forceChangePwd;
    }

    public void setForceChangePwd(int forceChangePwd) {
        this.forceChangePwd = forceChangePwd;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public List<User> getUsers() {
        return users;
    }

    public void setUsers(List<User> users) {
        this.users = users;
    }
}
