/*
 * Describes one slide: a title, a summary, the ids of its attachment list and session, and a
 * status code.
 */
package com.solnovik.confpal.c.model;

public class Slide extends BaseBean {

    private static final long serialVersionUID = 3163073447469713819L;

    private String title;
    private String summary;
    /**
     * The attachment list and the session are referenced by int id only. An unset field also reads
     * 0, so an id of 0 cannot be told apart from one that was never set.
     */
    private int attachmentlistId;
    private int sessionId;
    private int status;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public int getAttachmentlistId() {
        return attachmentlistId;
    }

    public void setAttachmentlistId(int attachmentlistId) {
        this.attachmentlistId = attachmentlistId;
    }

    public int getSessionId() {
        return sessionId;
    }

    public void setSessionId(int sessionId) {
        this.sessionId = sessionId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
