/*
 * Describes one product: name, summary and description text, a photo string, int links to an
 * exhibitor and an attachment list, and a status code. Each accessor reads or writes its field
 * unchanged, with no checks.
 */
package com.solnovik.confpal.c.model;

public class Product extends BaseBean {

    private static final long serialVersionUID = -3424045255660241363L;

    private String name;
    private String summary;
    private String description;
    /**
     * The exhibitor and the attachment list are held only as int ids, not as objects. Resolving
     * them to records is left to the code that reads this bean, and an id that was never set reads
     * 0.
     */
    private int exhibitorId;
    private int attachmentlistId;
    private String photo;
    private int status;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getExhibitorId() {
        return exhibitorId;
    }

    public void setExhibitorId(int exhibitorId) {
        this.exhibitorId = exhibitorId;
    }

    public int getAttachmentlistId() {
        return attachmentlistId;
    }

    public void setAttachmentlistId(int attachmentlistId) {
        this.attachmentlistId = attachmentlistId;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
