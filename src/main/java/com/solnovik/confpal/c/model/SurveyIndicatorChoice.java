/*
 * Holds one choice of a survey indicator: the indicator id, a label, a score, a weight and an int
 * mask, each stored and returned as given.
 */
package com.solnovik.confpal.c.model;

public class SurveyIndicatorChoice extends BaseBean {

    private static final long serialVersionUID = 7981134628547063947L;

    private int indicatorId;
    private String label;
    private int score;
    private int weight;
    /**
     * The mask is a plain int, and nothing here checks that it is a single bit or that it is
     * unique among an indicator's choices.
     */
    private int mask;

    public int getIndicatorId() {
        return indicatorId;
    }

    public void setIndicatorId(int indicatorId) {
        this.indicatorId = indicatorId;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public int getMask() {
        return mask;
    }

    public void setMask(int mask) {
        this.mask = mask;
    }
}
