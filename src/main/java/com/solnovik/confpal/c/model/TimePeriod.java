package com.solnovik.confpal.c.model;

import java.io.Serializable;

/**
 * Holds a start and an end time as ints and can be serialized. Nothing checks that start comes
 * before end, no unit is given, and both read 0 until set.
 */
public class TimePeriod implements Serializable {

    private static final long serialVersionUID = -8049624665283206843L;

    private int startTime;
    private int endTime;

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }
}
