/*
 * Pairs one session id with one category id plus a status code. All three are plain ints that read
 * 0 until set, and nothing checks that either id matches an existing record.
 */
package com.solnovik.confpal.c.model;

public class SessionCategory extends BaseBean {

    private static final long serialVersionUID = 8165263636517505011L;

    private int sessionId;
    private int categoryId;
    private int status;

    public int getSessionId() {
        return sessionId;
    }

    public void setSessionId(int sessionId) {
        this.sessionId = sessionId;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
