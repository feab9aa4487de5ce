/*
 * Serializable bean for one presentation. It links to a session, an attachment list and an
 * attachment, and carries a subject, a summary and int fields for timestamp, slide availability,
 * show and status. The class has only accessors and no logic, so every value is exactly what a
 * caller or a JSON mapper set.
 */
package com.solnovik.confpal.c.model;

import java.io.Serializable;

public class Presentation extends BaseBean implements Serializable {

    /**
     * Fixed version id, so that serialized presentations stay readable while the fields are
     * unchanged.
     */
    private static final long serialVersionUID = -9174997486468529643L;

    private int id;

    private int sessionId;

    private int attachmentlistId;

    /**
     * An int, not a date object; the class does no conversion, and any unit is set by whoever
     * fills it.
     */
    private int timestamp;

    /**
     * Held as an int code; no check limits its range.
     */
    private int slidesAvail;

    private int show;

    private int attachmentId;

    private String subject;

    private String summary;

    private int status;

    /**
     * Overrides BaseBean's accessors and stores the id in this class's own field.
     */
    @Override
    public int getId() {
        return id;
    }

    @Override
    public void setId(int id) {
        this.id = id;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public int getSessionId() {
        return sessionId;
    }

    public void setSessionId(int sessionId) {
        this.sessionId = sessionId;
    }

    public int getAttachmentlistId() {
        return attachmentlistId;
    }

    public void setAttachmentlistId(int attachmentlistId) {
        this.attachmentlistId = attachmentlistId;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    public int getSlidesAvail() {
        return slidesAvail;
    }

    public void setSlidesAvail(int slidesAvail) {
        this.slidesAvail = slidesAvail;
    }

    public int getShow() {
        return show;
    }

    public void setShow(int show) {
        this.show = show;
    }

    public int getAttachmentId() {
        return attachmentId;
    }

    public void setAttachmentId(int attachmentId) {
        this.attachmentId = attachmentId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

}
