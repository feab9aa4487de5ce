/*
 * Holds one question asked in a session: the body, the session and author ids, a status code,
 * creation and answer times as strings, and the author's name. It also carries a view visibility
 * int, which ties the bean to the Android View constants.
 */
package com.solnovik.confpal.c.model;

import android.view.View;

public class Question extends BaseBean {

    private static final long serialVersionUID = 7813329604299954540L;

    private String body;
    private int sessionId;
    private int userId;
    private int status;
    private String createTime;
    private String answerTime;
    private String authorName;
    // selection mark of the row on the question board, hidden at first
    private int selectedVisibility = View.INVISIBLE;

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public int getSessionId() {
        return sessionId;
    }

    public void setSessionId(int sessionId) {
        this.sessionId = sessionId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getAnswerTime() {
        return answerTime;
    }

    public void setAnswerTime(String answerTime) {
        this.answerTime = answerTime;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    /**
     * Returns the stored View visibility int, ready to pass to View.setVisibility; INVISIBLE keeps
     * the row's layout space, while GONE would remove it.
     */
    public int getSelectedVisibility() {
        return selectedVisibility;
    }

    /**
     * No check limits the value to View.VISIBLE, INVISIBLE or GONE, so any int is stored.
     */
    public void setSelectedVisibility(int selectedVisibility) {
        this.selectedVisibility = selectedVisibility;
    }
}
