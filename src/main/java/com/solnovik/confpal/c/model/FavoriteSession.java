/*
 * Pairs a user id with a session id plus interests and sent as a mutable BaseBean; each int is
 * stored as passed and reads 0 until set.
 */
package com.solnovik.confpal.c.model;

public class FavoriteSession extends BaseBean {

    private static final long serialVersionUID = -882487129970288181L;

    private int userId;
    /**
     * Only the session's id is kept; no session data travels with this bean.
     */
    private int sessionId;
    private int interests;
    private int sent;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getSessionId() {
        return sessionId;
    }

    public void setSessionId(int sessionId) {
        this.sessionId = sessionId;
    }

    public int getInterests() {
        return interests;
    }

    public void setInterests(int interests) {
        this.interests = interests;
    }

    public int getSent() {
        return sent;
    }

    public void setSent(int sent) {
        this.sent = sent;
    }
}
