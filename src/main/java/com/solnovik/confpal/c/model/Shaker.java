/*
 * Holds a user id and a latitude and longitude pair as doubles, and can be written with Java
 * serialization.
 */
package com.solnovik.confpal.c.model;

import java.io.Serializable;

public class Shaker implements Serializable {

    private static final long serialVersionUID = 4746725137927868162L;

    private int userId;
    /**
     * Coordinates are stored as given with no range check; each reads 0.0 until it is set.
     */
    private double latitude;
    private double longitude;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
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
}
