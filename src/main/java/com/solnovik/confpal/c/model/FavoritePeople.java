/*
 * Pairs a user id with favoriteUserId plus interests and sent, all plain ints stored as given in a
 * mutable BaseBean.
 */
package com.solnovik.confpal.c.model;

public class FavoritePeople extends BaseBean {

    private static final long serialVersionUID = -3310258739957733856L;

    private int userId;
    /**
     * Nothing here stops favoriteUserId from equalling userId, or the same pair from being held in
     * two instances.
     */
    private int favoriteUserId;
    private int interests;
    private int sent;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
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

    public int getSent() {
        return sent;
    }

    public void setSent(int sent) {
        this.sent = sent;
    }
}
