/*
 * Pairs an int result with a message string and is serializable as a whole; when unset, result
 * reads 0 and message null.
 */
package com.solnovik.confpal.c.model;

import java.io.Serializable;

public class BizCard implements Serializable {

    private static final long serialVersionUID = -5575045349975634016L;

    private int result;
    private String message;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
