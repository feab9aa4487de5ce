/*
 * Links a user id to a badge by id and name, with a status, on top of the record id from BaseBean;
 * all values are stored unchecked.
 */
package com.solnovik.confpal.c.model;

public class AttendeeBadge extends BaseBean {

    private static final long serialVersionUID = 4007205032337634987L;

    /**
     * userId and badgeId are plain ints that read 0 when never set.
     */
    private int userId;
    private String badgeName;
    private int badgeId;
    private int status;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getBadgeName() {
        return badgeName;
    }

    public void setBadgeName(String badgeName) {
        this.badgeName = badgeName;
    }

    public int getBadgeId() {
        return badgeId;
    }

    public void setBadgeId(int badgeId) {
        this.badgeId = badgeId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
