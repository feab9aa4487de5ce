/*
 * Holds one category's values as a mutable bean built on BaseModel: callers fill it through the
 * setters and read it back through the getters, with no validation, copying or derived state in
 * between, so an unset String stays null and an unset int stays 0.
 */
package com.solnovik.confpal.c.model;

public class Category extends BaseModel {

    private static final long serialVersionUID = -5875657161297141569L;

    /**
     * dname and sname are stored separately; setting one never fills in the other.
     */
    private String dname;
    private String sname;
    private int weight;
    private String icon;
    private String color;
    private int type;
    private int status;

    public String getDname() {
        return dname;
    }

    public void setDname(String dname) {
        this.dname = dname;
    }

    public String getSname() {
        return sname;
    }

    public void setSname(String sname) {
        this.sname = sname;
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

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
