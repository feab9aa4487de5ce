/*
 * Describes one survey: the id and type of the object it is scoped to, an int type, a surveyId, a
 * description and a status code. Accessors store and return values unchanged.
 */
package com.solnovik.confpal.c.model;

public class Survey extends BaseBean {

    private static final long serialVersionUID = 6195379494575203558L;

    private int scopeObjectId;
    private int scopeObjectType;
    private int type;
    /**
     * surveyId is an ordinary field here, set and read only through its own accessors; nothing in
     * this class copies it from or to another id.
     */
    private int surveyId;
    private String description;
    private int status;

    public int getScopeObjectId() {
        return scopeObjectId;
    }

    public void setScopeObjectId(int scopeObjectId) {
        this.scopeObjectId = scopeObjectId;
    }

    public int getScopeObjectType() {
        return scopeObjectType;
    }

    public void setScopeObjectType(int scopeObjectType) {
        this.scopeObjectType = scopeObjectType;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSurveyId() {
        return surveyId;
    }

    public void setSurveyId(int surveyId) {
        this.surveyId = surveyId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
