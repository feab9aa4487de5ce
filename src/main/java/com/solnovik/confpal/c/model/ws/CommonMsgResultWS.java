/*
 * Parses a "response" holding a numeric result and a message. Both values start at defaults, so
 * callers can still read them after a failed parse.
 */
package com.solnovik.confpal.c.model.ws;

import android.util.Log;

import com.solnovik.confpal.c.util.JSONUtil;

import org.json.JSONObject;

/**
 * { "response": { "result":"1", "message":"Message sent" } }
 */
public class CommonMsgResultWS extends WSBean {

    public static final String LOG_PREFIX_CONFPAL = "CommonMsgResultWS";
    /**
     * Stays -99 when the result could not be read.
     */
    private int result = -99;
    /**
     * Empty rather than null, so getMsg never returns null.
     */
    private String msg = "";

    public CommonMsgResultWS(String json) {
        super(json);
        JSONObject obj = JSONUtil.getJSONObject(json);
        if (obj != null) {
            try {
                JSONObject respObj = obj.getJSONObject("response");
                // The message is read first. If it is missing, the throw skips the result, which
                // stays -99. If only "result" is bad, msg is already set.
                String sObj = respObj.getString("message");
                if (sObj != null) {
                    msg = sObj;
                }
                result = respObj.getInt("result");
            } catch (Exception e) {
                Log.e(LOG_PREFIX_CONFPAL, "Error for CommonMsgResultWS json parsing: " + json);
            }
        } else {
            Log.e(LOG_PREFIX_CONFPAL, "Error for cast json to CommonMsgResultWS obj: " + json);
        }
    }

    public int getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

}
