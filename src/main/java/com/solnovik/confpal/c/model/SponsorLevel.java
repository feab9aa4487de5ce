/*
 * Holds a sponsor level's name, an int level value and a status code, each read and written
 * unchanged, with no ordering or range rule on level.
 */
package com.solnovik.confpal.c.model;

public class SponsorLevel extends BaseBean {

    private static final long serialVersionUID = -1619763019261789871L;

    private String name;
    private int level;
    private int status;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
