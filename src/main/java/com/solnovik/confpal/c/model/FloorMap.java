/*
 * Holds a floor map's name, filePath, address and status as a mutable BaseBean whose setters store
 * values unchanged.
 */
package com.solnovik.confpal.c.model;

public class FloorMap extends BaseBean {

    private static final long serialVersionUID = 7267566442189338785L;

    private String name;
    /**
     * filePath is only a String here: no file is opened or checked to exist when it is set or
     * read.
     */
    private String filePath;
    private String address;
    private int status;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
