/*
 * Parses an "ack" reply. Its message, debug and code strings are required, and a missing one is
 * logged and rethrown, so the constructor fails. The numeric id is optional and stays 0 when
 * absent. If the text does not parse as a JSON object, the failure is only logged, no exception is
 * thrown, and all fields stay null or 0.
 */
package com.solnovik.confpal.c.model.ws;

import android.util.Log;

import com.solnovik.confpal.c.util.JSONUtil;

import org.json.JSONObject;

public class AckWS extends WSBean {

    public static final String LOG_PREFIX_CONFPAL = "AckWS";
    private String message = null;
    private String debug = null;
    private String code = null;
    private int id = 0;

    /**
     * Unlike most reply parsers here, this one declares Exception and lets parse failures reach
     * the caller.
     */
    public AckWS(String json) throws Exception {
        super(json);
        JSONObject obj = JSONUtil.getJSONObject(json);
        if (obj != null) {
            JSONObject respObj;
            try {
                // A missing "ack" object throws here and goes to the outer catch, which logs the
                // whole reply and rethrows.
                respObj = obj.getJSONObject("ack");
                try {
                    setMessage(respObj.getString("message"));
                } catch (Exception e) {
                    throw e;
                }
                try {
                    setDebug(respObj.getString("debug"));
                } catch (Exception e) {
                    throw e;
                }
                try {
                    setCode(respObj.getString("code"));
                } catch (Exception e) {
                    throw e;
                }
                // Resets id before the optional read below, so an ack without "id" reports 0.
                setId(0);
            } catch (Exception e) {
                Log.e(LOG_PREFIX_CONFPAL, "Error for AckWS json parsing: " + json);
                throw e;
            }
            // Reached only when respObj was assigned, because every failure above rethrows. A
            // missing or non-numeric id is ignored.
            try {
                setId(respObj.getInt("id"));
            } catch (Exception e) {
            }
        } else {
            // Null-object path: logged only, and the constructor returns normally.
            Log.e(LOG_PREFIX_CONFPAL, "Error for cast json to AckWS obj: " + json);
        }
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDebug() {
        return debug;
    }

    public void setDebug(String debug) {
        this.debug = debug;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }


}
