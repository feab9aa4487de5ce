/*
 * Carries one miscellaneous content item: subject, summary and body text, an icon string, and int
 * type, weight and status codes. Accessors only copy values in and out, and no field is checked or
 * derived from another.
 */
package com.solnovik.confpal.c.model;

public class MiscItem extends BaseModel {

    private static final long serialVersionUID = 291535738993965803L;

    private String subject;
    private String summary;
    private String body;
    private int type;
    /**
     * Type, weight and status are plain ints with no range checks; a value that was never set
     * reads 0.
     */
    private int weight;
    private String icon;
    private int status;

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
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
