/*
 * Describes one track: its name and sname, description, weight, colour and icon strings, a survey
 * id, and its track type held both as an int id and as a string. Accessors store and return values
 * unchanged.
 */
package com.solnovik.confpal.c.model;

public class Track extends BaseModel {

    private static final long serialVersionUID = -1216811476457408907L;

    private String name;
    private String sname;
    private String description;
    private int weight;
    private String color;
    private String icon;
    /**
     * surveyId is an int reference only, and it reads 0 until it is set.
     */
    private int surveyId;
    /**
     * trackTypeId and trackType are separate fields, and neither setter touches the other. The
     * string is not looked up from the id, so the two agree only when both are set.
     */
    private int trackTypeId;
    private String trackType;
    private int status;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSname() {
        return sname;
    }

    public void setSname(String sname) {
        this.sname = sname;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getSurveyId() {
        return surveyId;
    }

    public void setSurveyId(int surveyId) {
        this.surveyId = surveyId;
    }

    public int getTrackTypeId() {
        return trackTypeId;
    }

    public void setTrackTypeId(int trackTypeId) {
        this.trackTypeId = trackTypeId;
    }

    public String getTrackType() {
        return trackType;
    }

    public void setTrackType(String trackType) {
        this.trackType = trackType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
