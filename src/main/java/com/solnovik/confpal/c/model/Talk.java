/*
 * Links a user to a session: the session and user ids, a functions int with a name string, a
 * presentation id, a sequence number and a status code.
 */
package com.solnovik.confpal.c.model;

public class Talk extends BaseBean {

    private static final long serialVersionUID = -9605116329451904L;

    private int sessionId;
    private int userId;
    /**
     * functions and functionName are stored separately. Setting one does not update the other, so
     * they agree only if both are set.
     */
    private int functions;
    private int presentationId;
    /**
     * sequence is a plain int with no uniqueness or ordering check among the talks of one session.
     */
    private int sequence;
    private String functionName;
    private int status;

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

    public int getFunctions() {
        return functions;
    }

    public void setFunctions(int functions) {
        this.functions = functions;
    }

    public int getPresentationId() {
        return presentationId;
    }

    public void setPresentationId(int presentationId) {
        this.presentationId = presentationId;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public String getFunctionName() {
        return functionName;
    }

    public void setFunctionName(String functionName) {
        this.functionName = functionName;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
