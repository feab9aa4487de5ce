/*
 * Holds the answer to one survey indicator within a scorecard: the scorecard and indicator ids, an
 * int score, an int choice mask, a comment and the answer time as a string.
 */
package com.solnovik.confpal.c.model;

public class ScorecardAnswer extends BaseBean {

    private static final long serialVersionUID = -6940813710295000610L;

    private int scorecardId;
    private int indicatorId;
    /**
     * Score and choice mask are separate ints, and this class checks neither against the
     * indicator's min or max score or its choices; values that were never set read 0.
     */
    private int scoreInt;
    private int choiceMask;
    private String comment;
    private String answerTime;

    public int getScorecardId() {
        return scorecardId;
    }

    public void setScorecardId(int scorecardId) {
        this.scorecardId = scorecardId;
    }

    public int getIndicatorId() {
        return indicatorId;
    }

    public void setIndicatorId(int indicatorId) {
        this.indicatorId = indicatorId;
    }

    public int getScoreInt() {
        return scoreInt;
    }

    public void setScoreInt(int scoreInt) {
        this.scoreInt = scoreInt;
    }

    public int getChoiceMask() {
        return choiceMask;
    }

    public void setChoiceMask(int choiceMask) {
        this.choiceMask = choiceMask;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getAnswerTime() {
        return answerTime;
    }

    public void setAnswerTime(String answerTime) {
        this.answerTime = answerTime;
    }
}
