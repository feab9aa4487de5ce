/*
 * Holds one announcement's values as plain getters and setters, with no checks or conversion;
 * anything else it carries comes from BaseModel.
 */
package com.solnovik.confpal.c.model;

public class Announcement extends BaseModel {

    /**
     * Kept fixed so that serialized instances still deserialize after the class is recompiled.
     */
    private static final long serialVersionUID = -1191976929269989865L;

    private String subject;
    private String body;
    /**
     * The int fields default to 0 and the String fields to null, so an unset announcement reads
     * type 0, objectId 0 and status 0.
     */
    private int type;
    private int objectId;
    /**
     * Kept as text; nothing here parses or checks it.
     */
    private String updateTime;
    private String banner;
    private int status;

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getObjectId() {
        return objectId;
    }

    public void setObjectId(int objectId) {
        this.objectId = objectId;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getBanner() {
        return banner;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
