/*
 * Describes one table-of-contents entry: a title and description, int type, weight and status
 * values, an icon string, a separate icon file path, and the id of the object the entry points to.
 */
package com.solnovik.confpal.c.model;

public class TOC extends BaseModel {

    private static final long serialVersionUID = 1812500687108832459L;

    private String title;
    private String description;
    private int type;
    private int weight;
    /**
     * Icon and iconFilePath are independent strings. Setting one leaves the other unchanged, so a
     * stored path is not refreshed when the icon value changes.
     */
    private String icon;
    private String iconFilePath;
    /**
     * A plain int id with no type of its own; it reads 0 until it is set.
     */
    private int objectId;
    private int status;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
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

    public String getIconFilePath() {
        return iconFilePath;
    }

    public void setIconFilePath(String iconFilePath) {
        this.iconFilePath = iconFilePath;
    }

    public int getObjectId() {
        return objectId;
    }

    public void setObjectId(int objectId) {
        this.objectId = objectId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
