/*
 * Holds a named location tied to a floor map id, with x, y, height and width ints and a status, as
 * a mutable BaseBean whose accessors pass values through unchanged.
 */
package com.solnovik.confpal.c.model;

public class Location extends BaseBean {

    private static final long serialVersionUID = -5791116986079712309L;

    private String locName;
    /**
     * floormapId is only an id; no FloorMap is loaded or checked when it is set.
     */
    private int floormapId;
    private int x;
    private int y;
    /**
     * height and width are stored as given; no setter rejects zero or negative values or checks
     * them against x and y.
     */
    private int height;
    private int width;
    private int status;

    public String getLocName() {
        return locName;
    }

    public void setLocName(String locName) {
        this.locName = locName;
    }

    public int getFloormapId() {
        return floormapId;
    }

    public void setFloormapId(int floormapId) {
        this.floormapId = floormapId;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
