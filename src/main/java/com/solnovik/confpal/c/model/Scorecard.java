/*
 * Holds one completed survey scorecard: the survey and user ids, the rated object given by id,
 * type and scope id, a comment, a creation time string, a sent int and the list of per-indicator
 * answers. Each ScorecardAnswer carries its own scorecardId, but nothing here sets that id when a
 * list is attached. The two sides agree only if the code that builds them keeps them in step.
 */
package com.solnovik.confpal.c.model;

import java.util.List;

public class Scorecard extends BaseBean {

    private static final long serialVersionUID = -990196796313494895L;

    private int surveyId;
    private int userId;
    private int objectId;
    private int objectType;
    private int objectScopeId;
    private String comment;
    private String createTime;
    private int sent;
    /**
     * The answers list is stored and returned by reference. It is null until it is set, and an
     * empty list is kept as given.
     */
    private List<ScorecardAnswer> answers;

    public int getSurveyId() {
        return surveyId;
    }

    public void setSurveyId(int surveyId) {
        this.surveyId = surveyId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getObjectId() {
        return objectId;
    }

    public void setObjectId(int objectId) {
        this.objectId = objectId;
    }

    public int getObjectType() {
        return objectType;
    }

    public void setObjectType(int objectType) {
        this.objectType = objectType;
    }

    public int getObjectScopeId() {
        return objectScopeId;
    }

    public void setObjectScopeId(int objectScopeId) {
        this.objectScopeId = objectScopeId;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getSent() {
        return sent;
    }

    public void setSent(int sent) {
        this.sent = sent;
    }

    public List<ScorecardAnswer> getAnswers() {
        return answers;
    }

    public void setAnswers(List<ScorecardAnswer> answers) {
        this.answers = answers;
    }
}
