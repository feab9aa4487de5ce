package com.solnovik.confpal.c.model;

/**
 * Holds two strings, data and syncTime, stored and returned unchanged; neither is parsed, so any
 * text, including null, is accepted.
 */
public class Timestamp extends BaseBean {

    private static final long serialVersionUID = 5221402584798031403L;

    private String data;
    private String syncTime;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getSyncTime() {
        return syncTime;
    }

    public void setSyncTime(String syncTime) {
        this.syncTime = syncTime;
    }
}
