/*
 * Serializable bean for one advertisement. It holds the exhibitor it belongs to, the int codes
 * type, trigger, weight, clickable and status, a description, landscape and portrait image names
 * and a url. Apart from plain accessors, it derives one extra image name from the stored portrait
 * name.
 */
package com.solnovik.confpal.c.model;

import java.io.Serializable;

public class Advertisement extends BaseBean implements Serializable {

    /**
     * Fixed so that serialized instances stay readable while the field set is unchanged.
     */
    private static final long serialVersionUID = -6433212973768163885L;

    private int id;

    private int exhibitorId;

    private int type;

    private int trigger;

    private int weight;

    private int clickable;

    private String description;

    private String landscapeImage;

    private String portraitImage;

    private String url;

    private int status;

    /**
     * Portrait image name with the last 'p.' replaced by 'p5.'
     */
    public String getP5PortraitImage() {
        // portraitImage must be set before this call, because lastIndexOf runs on it directly; the
        // last "p." occurrence is the one taken.
        int pPosition = portraitImage.lastIndexOf("p.");
        // The match must be at index 1 or later. For "photo_p.png", "p." is at index 6, so the
        // result is "photo_" + "p5." + "png" = "photo_p5.png". A name that starts with "p." (index
        // 0), or one without "p." (-1), comes back unchanged.
        return pPosition > 0 ? portraitImage.substring(0, pPosition) + "p5." + portraitImage.substring(pPosition + 2, portraitImage.length()) : portraitImage;

    }

    /**
     * Overrides the BaseBean accessors and keeps the id in this class's own field.
     */
    @Override
    public int getId() {
        return id;
    }

    @Override
    public void setId(int id) {
        this.id = id;
    }


    public int getExhibitorId() {
        return exhibitorId;
    }

    public void setExhibitorId(int exhibitorId) {
        this.exhibitorId = exhibitorId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }


    public int getTrigger() {
        return trigger;
    }

    public void setTrigger(int trigger) {
        this.trigger = trigger;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public int getClickable() {
        return clickable;
    }

    public void setClickable(int clickable) {
        this.clickable = clickable;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLandscapeImage() {
        return landscapeImage;
    }

    public void setLandscapeImage(String landscapeImage) {
        this.landscapeImage = landscapeImage;
    }

    public String getPortraitImage() {
        return portraitImage;
    }

    public void setPortraitImage(String portraitImage) {
        this.portraitImage = portraitImage;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

}
