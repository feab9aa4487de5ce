/*
 * Links one exhibitor id to one category id with a status, as a mutable BaseBean whose int fields
 * read 0 until set.
 */
package com.solnovik.confpal.c.model;

public class ExhibitorCategory extends BaseBean {

    private static final long serialVersionUID = 4818646457991593351L;

    /**
     * Only ids are held; no Exhibitor or Category object is loaded or checked here.
     */
    private int exhibitorId;
    private int categoryId;
    private int status;

    public int getExhibitorId() {
        return exhibitorId;
    }

    public void setExhibitorId(int exhibitorId) {
        this.exhibitorId = exhibitorId;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
