/*
 * Describes one conference as a mutable BaseBean and adds one derived view: getFromDateDate turns
 * the fromDate text into a Date through TimeUtil on each call, while every other accessor reads or
 * writes its field unchanged. No field is checked on set, so a caller may store a fromDate that
 * later yields null from getFromDateDate. Ints such as numDays and the survey ids read 0 and
 * Strings read null until set.
 */
package com.solnovik.confpal.c.model;

import com.solnovik.confpal.c.util.TimeUtil;

import java.util.Date;

public class Conference extends BaseBean {

    private static final long serialVersionUID = 5195890707520336063L;

    private String name;
    private String description;
    /**
     * Stored as text and parsed only when getFromDateDate is called, so a bad value is not noticed
     * when it is set.
     */
    private String fromDate;
    /**
     * numDays is stored as given; nothing here ties it to fromDate or rejects zero or negative
     * values.
     */
    private int numDays;
    private int dataVersion;
    private String conventionCenter;
    /**
     * Both default to 0.0 when never set, which is also a valid coordinate, so an unset position
     * and one at 0,0 look the same by value.
     */
    private double latitude;
    private double longitude;
    /**
     * The four survey ids are independent ints; 0 is what each holds until its setter is called.
     */
    private int generalSurveyId;
    private int programSurveyId;
    private int speakerSurveyId;
    private int exhibitSurveyId;
    private String logo;
    private String city;
    private String banner;
    private String cid;
    private String defaultPasswd;
    private String tzname;
    private String server;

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

    public String getFromDate() {
        return fromDate;
    }

    public void setFromDate(String fromDate) {
        this.fromDate = fromDate;
    }

    public int getNumDays() {
        return numDays;
    }

    public void setNumDays(int numDays) {
        this.numDays = numDays;
    }

    public int getDataVersion() {
        return dataVersion;
    }

    public void setDataVersion(int dataVersion) {
        this.dataVersion = dataVersion;
    }

    public String getConventionCenter() {
        return conventionCenter;
    }

    public void setConventionCenter(String conventionCenter) {
        this.conventionCenter = conventionCenter;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public int getGeneralSurveyId() {
        return generalSurveyId;
    }

    public void setGeneralSurveyId(int generalSurveyId) {
        this.generalSurveyId = generalSurveyId;
    }

    public int getProgramSurveyId() {
        return programSurveyId;
    }

    public void setProgramSurveyId(int programSurveyId) {
        this.programSurveyId = programSurveyId;
    }

    public int getSpeakerSurveyId() {
        return speakerSurveyId;
    }

    public void setSpeakerSurveyId(int speakerSurveyId) {
        this.speakerSurveyId = speakerSurveyId;
    }

    public int getExhibitSurveyId() {
        return exhibitSurveyId;
    }

    public void setExhibitSurveyId(int exhibitSurveyId) {
        this.exhibitSurveyId = exhibitSurveyId;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getBanner() {
        return banner;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getDefaultPasswd() {
        return defaultPasswd;
    }

    public void setDefaultPasswd(String defaultPasswd) {
        this.defaultPasswd = defaultPasswd;
    }

    public String getTzname() {
        return tzname;
    }

    public void setTzname(String tzname) {
        this.tzname = tzname;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    /**
     * fromDate read as a yyyy-MM-dd date (any time part is ignored); null when it can't be read.
     */
    public Date getFromDateDate() {
        // The null check runs first so TimeUtil.getDateShort never receives null; the Date is
        // computed on every call rather than stored, so a change made through setFromDate is seen
        // by the next call.
        return fromDate == null ? null : TimeUtil.getDateShort(fromDate);
    }
}
