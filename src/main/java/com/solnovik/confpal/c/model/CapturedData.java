/*
 * Holds one captured entry as plain properties over BaseBean's id, with captureId kept as an int
 * separate from that inherited id. Nothing is validated or converted when set.
 */
package com.solnovik.confpal.c.model;

public class CapturedData extends BaseBean {

    private static final long serialVersionUID = 329603729192575790L;

    private int captureId;
    private int confId;
    private int userId;
    /**
     * The accessors spell this getOType and setOType. JavaBeans introspection keeps a name whose
     * first two letters are capitals, so it sees the property OType, not oType; the same holds for
     * OId, TType and TId.
     */
    private int oType;
    private int oId;
    private int tType;
    private int tId;
    private String method;
    private String data;
    /**
     * Kept as text and never parsed here.
     */
    private String captureTime;
    /**
     * An int, not a boolean, so any value can be stored; when unset it reads 0.
     */
    private int sent;

    public int getCaptureId() {
        return captureId;
    }

    public void setCaptureId(int captureId) {
        this.captureId = captureId;
    }

    public int getConfId() {
        return confId;
    }

    public void setConfId(int confId) {
        this.confId = confId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getOType() {
        return oType;
    }

    public void setOType(int oType) {
        this.oType = oType;
    }

    public int getOId() {
        return oId;
    }

    public void setOId(int oId) {
        this.oId = oId;
    }

    public int getTType() {
        return tType;
    }

    public void setTType(int tType) {
        this.tType = tType;
    }

    public int getTId() {
        return tId;
    }

    public void setTId(int tId) {
        this.tId = tId;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getCaptureTime() {
        return captureTime;
    }

    public void setCaptureTime(String captureTime) {
        this.captureTime = captureTime;
    }

    public int getSent() {
        return sent;
    }

    public void setSent(int sent) {
        this.sent = sent;
    }
}
