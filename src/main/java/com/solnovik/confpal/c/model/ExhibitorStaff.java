/*
 * Links an exhibitor id with a user id as a mutable BaseBean; both are stored unchecked and read 0
 * until set.
 */
package com.solnovik.confpal.c.model;

public class ExhibitorStaff extends BaseBean {

    private static final long serialVersionUID = 1012595492070831631L;

    private int exhibitorId;
    private int userId;

    public int getExhibitorId() {
        return exhibitorId;
    }

    public void setExhibitorId(int exhibitorId) {
        this.exhibitorId = exhibitorId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
