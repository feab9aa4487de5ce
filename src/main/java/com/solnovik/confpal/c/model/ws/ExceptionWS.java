/*
 * Parses the "exception" reply that carries an error message and code. Apart from the wrapper
 * object, each field is optional, and failures never propagate.
 */
package com.solnovik.confpal.c.model.ws;

import android.util.Log;

import com.solnovik.confpal.c.util.JSONUtil;

import org.json.JSONObject;

public class ExceptionWS extends WSBean {

    public static final String LOG_PREFIX_CONFPAL = "ExceptionWS";
    private String message = null;
    private String code = null;

    /**
     * { "exception": { "message":"conferenceId, conference, not found", "code":"201200" } }
     */
    public ExceptionWS(String json) {
        super(json);
        JSONObject obj = JSONUtil.getJSONObject(json);
        if (obj != null) {
            JSONObject respObj;
            try {
                // Without an "exception" object the constructor logs and returns early, so message
                // and code stay null.
                respObj = obj.getJSONObject("exception");
            } catch (Exception e) {
                Log.e(LOG_PREFIX_CONFPAL, "Error for ExceptionWS json parsing: " + json);
                return;
            }
            // Message and code are read independently, so a missing one leaves only that field
            // null.
            try {
                setMessage(respObj.getString("message"));
            } catch (Exception e) {
            }
            try {
                setCode(respObj.getString("code"));
            } catch (Exception e) {
            }
        } else {
            Log.e(LOG_PREFIX_CONFPAL, "Error for cast json to ExceptionWS obj: " + json);
        }
    }

    /**
     * Null when the reply had no readable code.
     */
    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

}
