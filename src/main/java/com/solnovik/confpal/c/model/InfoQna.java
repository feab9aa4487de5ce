/*
 * Holds one question and answer linked to an info desk through infodeskId, along with icon, weight
 * and status, as a mutable BaseBean with no logic beyond its accessors.
 */
package com.solnovik.confpal.c.model;

public class InfoQna extends BaseBean {

    private static final long serialVersionUID = 9034447103019826555L;

    /**
     * Only the id is stored, so the bean can exist with an id that names no InfoDesk; it reads 0
     * until set.
     */
    private int infodeskId;
    private String question;
    private String answer;
    private String icon;
    private int weight;
    private int status;

    public int getInfodeskId() {
        return infodeskId;
    }

    public void setInfodeskId(int infodeskId) {
        this.infodeskId = infodeskId;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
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
}
