/*
 * Pairs a user id with an exhibitor id plus two int values, interests and sent, as a mutable
 * BaseBean with no logic beyond its accessors.
 */
package com.solnovik.confpal.c.model;

public class FavoriteExhibitor extends BaseBean {

    private static final long serialVersionUID = -1821809522570977712L;

    private int userId;
    private int exhibitorId;
    private int interests;
    /**
     * sent is an int, not a boolean, so any value can be stored; it reads 0 until set.
     */
    private int sent;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getExhibitorId() {
        return exhibitorId;
    }

    public void setExhibitorId(int exhibitorId) {
        this.exhibitorId = exhibitorId;
    }

    public int getInterests() {
        return interests;
    }

    public void setInterests(int interests) {
        this.interests = interests;
    }

    public int getSent() {
        return sent;
    }

    public void setSent(int sent) {
        this.sent = sent;
    }
}
