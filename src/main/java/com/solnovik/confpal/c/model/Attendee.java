/*
 * Extends User with attendee-specific data: a separate attendee id and user id, int codes for
 * functions, interests and directory opt-out, a favorite user id and an attendee password string,
 * each behind a plain getter and setter.
 */
package com.solnovik.confpal.c.model;

public class Attendee extends User {

    /**
     * Pinned so that serialized attendees stay compatible while the fields stay the same.
     */
    private static final long serialVersionUID = 1016536865173908353L;
    /**
     * Kept apart from userId and from any id inherited from User; each has its own setter, and
     * none of them sets another.
     */
    private int attendeeId;
    private int userId;
    private int functions;
    private int favoriteUserId;
    private int interests;
    private String passwordAttendee;
    private int directoryOptout;

    public int getAttendeeId() {
        return attendeeId;
    }

    /**
     * Writes attendeeId only, even though the parameter is named id.
     */
    public void setAttendeeId(int id) {
        this.attendeeId = id;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getFunctions() {
        return functions;
    }

    public void setFunctions(int functions) {
        this.functions = functions;
    }

    public int getFavoriteUserId() {
        return favoriteUserId;
    }

    public void setFavoriteUserId(int favoriteUserId) {
        this.favoriteUserId = favoriteUserId;
    }

    public int getInterests() {
        return interests;
    }

    public void setInterests(int interests) {
        this.interests = interests;
    }

    public String getPasswordAttendee() {
        return passwordAttendee;
    }

    public void setPasswordAttendee(String passwordAttendee) {
        this.passwordAttendee = passwordAttendee;
    }

    public int getDirectoryOptout() {
        return directoryOptout;
    }

    public void setDirectoryOptout(int directoryOptout) {
        this.directoryOptout = directoryOptout;
    }

}
