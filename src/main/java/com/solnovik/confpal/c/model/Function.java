/*
 * Mutable BaseBean holding type, name, mask and status, each read and written unchanged.
 */
package com.solnovik.confpal.c.model;

public class Function extends BaseBean {

    private static final long serialVersionUID = 6712506628360240067L;

    private int type;
    private String name;
    /**
     * mask is a plain int with no helper here to test or combine it; it reads 0 until set.
     */
    private int mask;
    private int status;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getMask() {
        return mask;
    }

    public void setMask(int mask) {
        this.mask = mask;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
