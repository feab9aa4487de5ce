/*
 * Extends User with the fields of a connection request, so one object carries both the inherited
 * User values and the request's sender, recipient, message and lifecycle times. All setters store
 * their argument unchanged; nothing here checks that fromUserId and toUserId differ or that the
 * times come in any order.
 */
package com.solnovik.confpal.c.model;

public class ConnRequest extends User {

    private static final long serialVersionUID = -8374135727164907848L;

    private String personalMsg;
    private int fromUserId;
    private int toUserId;
    /**
     * sendCount is a plain int with no increment helper; callers set the whole count.
     */
    private int sendCount;
    /**
     * The five times are separate Strings, each null until set; setting one leaves the others as
     * they were, so nothing here stops acceptTime and declineTime from both being filled.
     */
    private String requestTime;
    private String readTime;
    private String acceptTime;
    private String withdrawTime;
    private String declineTime;
    private int interests;

    public String getPersonalMsg() {
        return personalMsg;
    }

    public void setPersonalMsg(String personalMsg) {
        this.personalMsg = personalMsg;
    }

    public int getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(int fromUserId) {
        this.fromUserId = fromUserId;
    }

    public int getToUserId() {
        return toUserId;
    }

    public void setToUserId(int toUserId) {
        this.toUserId = toUserId;
    }

    public int getSendCount() {
        return sendCount;
    }

    public void setSendCount(int sendCount) {
        this.sendCount = sendCount;
    }

    public String getRequestTime() {
        return requestTime;
    }

    public void setRequestTime(String requestTime) {
        this.requestTime = requestTime;
    }

    public String getReadTime() {
        return readTime;
    }

    public void setReadTime(String readTime) {
        this.readTime = readTime;
    }

    public String getAcceptTime() {
        return acceptTime;
    }

    public void setAcceptTime(String acceptTime) {
        this.acceptTime = acceptTime;
    }

    public String getWithdrawTime() {
        return withdrawTime;
    }

    public void setWithdrawTime(String withdrawTime) {
        this.withdrawTime = withdrawTime;
    }

    public String getDeclineTime() {
        return declineTime;
    }

    public void setDeclineTime(String declineTime) {
        this.declineTime = declineTime;
    }

    public int getInterests() {
        return interests;
    }

    public void setInterests(int interests) {
        this.interests = interests;
    }
}
