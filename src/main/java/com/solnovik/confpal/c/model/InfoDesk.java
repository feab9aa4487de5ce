/*
 * Holds an info desk's name, weight, icon and status on top of BaseModel, with every value passed
 * through its accessor unchanged.
 */
package com.solnovik.confpal.c.model;

public class InfoDesk extends BaseModel {

    private static final long serialVersionUID = 468929497576021098L;

    private String name;
    /**
     * weight is a plain int; no ordering by it happens in this class, and it reads 0 until set.
     */
    private int weight;
    private String icon;
    private int status;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
