/*
 * Describes one conference session: its name, description and number, host user id, type and track
 * id, its date both as a Date and as a string, start and end times as ints, location id and name,
 * and weight, status, colour and interests values. Every accessor stores or returns its field
 * unchanged, and no field is derived from another. The date pair and the location id and name
 * therefore agree only if the caller sets both.
 */
package com.solnovik.confpal.c.model;

import java.util.Date;

public class Session extends BaseBean {

    private static final long serialVersionUID = 6865371468769128221L;

    private String name;
    private String description;
    private String number;
    private int hostUserId;
    private int type;
    private int trackId;
    /**
     * The Date is kept by reference, so changing the object that was passed in or returned also
     * changes this session's date.
     */
    private Date date;
    /**
     * This string is independent of date: setDate does not update it, and setDateStr does not
     * parse it into date.
     */
    private String dateStr;
    /**
     * Start and end are plain ints with no check that start is not after end.
     */
    private int startTime;
    private int endTime;
    private int locationId;
    private int weight;
    private int status;
    private String color;
    /**
     * Interests is an int with no bounds, and it reads 0 until it is set.
     */
    private int interests;
    private String locName;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public int getHostUserId() {
        return hostUserId;
    }

    public void setHostUserId(int hostUserId) {
        this.hostUserId = hostUserId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getTrackId() {
        return trackId;
    }

    public void setTrackId(int trackId) {
        this.trackId = trackId;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getDateStr() {
        return dateStr;
    }

    public void setDateStr(String dateStr) {
        this.dateStr = dateStr;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public int getLocationId() {
        return locationId;
    }

    public void setLocationId(int locationId) {
        this.locationId = locationId;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public int getInterests() {
        return interests;
    }

    public void setInterests(int interests) {
        this.interests = interests;
    }

    public String getLocName() {
        return locName;
    }

    public void setLocName(String locName) {
        this.locName = locName;
    }
}
