/*
 * Records one reservation by a user: the user id, a status code, reserve and completion times as
 * strings, and the attendee it concerns.
 */
package com.solnovik.confpal.c.model;

public class Reservation extends BaseBean {

    private static final long serialVersionUID = -8103262898837321895L;

    private int userId;
    private int status;
    private String reserveTime;
    /**
     * Completion time is a separate string with no link to status. Nothing here sets it when
     * status changes, so callers must keep the two in step.
     */
    private String completionTime;
    /**
     * The Attendee reference is held as given and is null until it is set.
     */
    private Attendee attendee;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getReserveTime() {
        return reserveTime;
    }

    public void setReserveTime(String reserveTime) {
        this.reserveTime = reserveTime;
    }

    public String getCompletionTime() {
        return completionTime;
    }

    public void setCompletionTime(String completionTime) {
        this.completionTime = completionTime;
    }

    public Attendee getAttendee() {
        return attendee;
    }

    public void setAttendee(Attendee attendee) {
        this.attendee = attendee;
    }
}
