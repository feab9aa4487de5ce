/*
 * Describes one exhibitor as a mutable BaseBean: text fields such as name, logo, url and boothNum
 * and int fields such as sponsorLevel, locationId and type are stored exactly as set, with no
 * validation, trimming or derived values. Strings read null and ints 0 until their setters run.
 */
package com.solnovik.confpal.c.model;

public class Exhibitor extends BaseBean {

    private static final long serialVersionUID = 7600086419859151642L;

    /**
     * name and displayName are separate fields; getDisplayName does not fall back to name when
     * displayName is null.
     */
    private String name;
    private String description;
    private String logo;
    private String url;
    private String displayName;
    private String floorUrl;
    /**
     * boothNum is a String, so values with letters or leading zeros are kept as given rather than
     * read as a number.
     */
    private String boothNum;
    /**
     * sponsorLevel, sponsorLevelName and sponsorLevelId are three independent fields; setting one
     * never updates the others, so a caller changing the level must set each one it relies on.
     */
    private int sponsorLevel;
    private String sponsorLevelName;
    private String membershipLevelLogo;
    /**
     * contactUserId and locationId are held as ints only; this class does not load the user or
     * location they refer to, and 0 is what each reads before it is set.
     */
    private int contactUserId;
    private int locationId;
    private String address;
    /**
     * phone is kept as a String, so formatting characters and leading zeros survive as given.
     */
    private String phone;
    private int type;
    private int sponsorLevelId;
    private int interests;
    private int status;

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

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getFloorUrl() {
        return floorUrl;
    }

    public void setFloorUrl(String floorUrl) {
        this.floorUrl = floorUrl;
    }

    public String getBoothNum() {
        return boothNum;
    }

    public void setBoothNum(String boothNum) {
        this.boothNum = boothNum;
    }

    public int getSponsorLevel() {
        return sponsorLevel;
    }

    public void setSponsorLevel(int sponsorLevel) {
        this.sponsorLevel = sponsorLevel;
    }

    public String getSponsorLevelName() {
        return sponsorLevelName;
    }

    public void setSponsorLevelName(String sponsorLevelName) {
        this.sponsorLevelName = sponsorLevelName;
    }

    public String getMembershipLevelLogo() {
        return membershipLevelLogo;
    }

    public void setMembershipLevelLogo(String membershipLevelLogo) {
        this.membershipLevelLogo = membershipLevelLogo;
    }

    public int getContactUserId() {
        return contactUserId;
    }

    public void setContactUserId(int contactUserId) {
        this.contactUserId = contactUserId;
    }

    public int getLocationId() {
        return locationId;
    }

    public void setLocationId(int locationId) {
        this.locationId = locationId;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSponsorLevelId() {
        return sponsorLevelId;
    }

    public void setSponsorLevelId(int sponsorLevelId) {
        this.sponsorLevelId = sponsorLevelId;
    }

    public int getInterests() {
        return interests;
    }

    public void setInterests(int interests) {
        this.interests = interests;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
