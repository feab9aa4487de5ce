/*
 * Describes one time slot: from and to times as ints, location and exhibitor name strings, counts
 * of resources and reservations, and the two flags bookable and reservedByMe.
 */
package com.solnovik.confpal.c.model;

public class Slot extends BaseBean {

    private static final long serialVersionUID = -1728572420794522949L;

    private int fromTime;
    private int toTime;
    private String location;
    private String exhibitorName;
    /**
     * Resources and reserved are separate counts; nothing here compares them or refuses a reserved
     * value above resources.
     */
    private int resources;
    private int reserved;
    /**
     * The flag is stored as set and is not computed from the counts above, so it changes only
     * through setBookable.
     */
    private boolean bookable;
    private boolean reservedByMe;

    public int getFromTime() {
        return fromTime;
    }

    public void setFromTime(int fromTime) {
        this.fromTime = fromTime;
    }

    public int getToTime() {
        return toTime;
    }

    public void setToTime(int toTime) {
        this.toTime = toTime;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getExhibitorName() {
        return exhibitorName;
    }

    public void setExhibitorName(String exhibitorName) {
        this.exhibitorName = exhibitorName;
    }

    public int getResources() {
        return resources;
    }

    public void setResources(int resources) {
        this.resources = resources;
    }

    public int getReserved() {
        return reserved;
    }

    public void setReserved(int reserved) {
        this.reserved = reserved;
    }

    public boolean isBookable() {
        return bookable;
    }

    public void setBookable(boolean bookable) {
        this.bookable = bookable;
    }

    public boolean isReservedByMe() {
        return reservedByMe;
    }

    public void setReservedByMe(boolean reservedByMe) {
        this.reservedByMe = reservedByMe;
    }
}
