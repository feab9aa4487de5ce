/*
 * Pairs an int type with a String target and is serializable as a whole; neither value is checked
 * when set.
 */
package com.solnovik.confpal.c.model;

import java.io.Serializable;

public class AppBean implements Serializable {

    private static final long serialVersionUID = -7821337124834580090L;

    private int type;
    private String target;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }
}
