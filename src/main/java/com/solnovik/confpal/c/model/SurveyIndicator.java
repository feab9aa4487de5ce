/*
 * Describes one survey question: its survey id, body text, an answer type, a min and max score, an
 * indicator id, a weight and status, and the list of choices offered. Fields are set and read
 * unchanged, and the class computes nothing from them.
 */
package com.solnovik.confpal.c.model;

import java.util.List;

public class SurveyIndicator extends BaseBean {

    private static final long serialVersionUID = 496530504253381456L;

    private int surveyId;
    private String body;
    private int answerType;
    /**
     * No check ensures that minScore is at most maxScore. Both read 0 until set, which gives a
     * range of 0 to 0.
     */
    private int minScore;
    private int maxScore;
    private int indicatorId;
    private int weight;
    private int status;
    /**
     * The choices list is kept by reference and may be null. Each SurveyIndicatorChoice carries
     * its own indicatorId, which this class does not set.
     */
    private List<SurveyIndicatorChoice> choices;

    public int getSurveyId() {
        return surveyId;
    }

    public void setSurveyId(int surveyId) {
        this.surveyId = surveyId;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public int getAnswerType() {
        return answerType;
    }

    public void setAnswerType(int answerType) {
        this.answerType = answerType;
    }

    public int getMinScore() {
        return minScore;
    }

    public void setMinScore(int minScore) {
        this.minScore = minScore;
    }

    public int getMaxScore() {
        return maxScore;
    }

    public void setMaxScore(int maxScore) {
        this.maxScore = maxScore;
    }

    public int getIndicatorId() {
        return indicatorId;
    }

    public void setIndicatorId(int indicatorId) {
        this.indicatorId = indicatorId;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public List<SurveyIndicatorChoice> getChoices() {
        return choices;
    }

    public void setChoices(List<SurveyIndicatorChoice> choices) {
        this.choices = choices;
    }
}
