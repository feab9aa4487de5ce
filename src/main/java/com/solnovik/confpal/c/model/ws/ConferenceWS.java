/*
 * Reads the "conference" object under "response" into a new Conference through
 * JSONUtil.setMethodsValue. Failures are logged and not thrown.
 */
package com.solnovik.confpal.c.model.ws;

import android.util.Log;

import com.solnovik.confpal.c.model.Conference;
import com.solnovik.confpal.c.util.JSONUtil;

import org.json.JSONObject;

public class ConferenceWS extends WSBean {

    public static final String LOG_PREFIX_CONFPAL = "ConferenceWS";

    private Conference conf = null;

    public ConferenceWS(String json) {
        super(json);
        JSONObject obj = JSONUtil.getJSONObject(json);
        if (obj != null) {
            try {
                // A missing key throws before the bean exists, so conf stays null.
                JSONObject confObj = obj.getJSONObject("response").getJSONObject("conference");
                conf = new Conference();
                JSONUtil.setMethodsValue(conf, confObj);
            } catch (Exception e) {
                Log.e(LOG_PREFIX_CONFPAL, "Error for ConferenceWS json parsing: " + json);
            }
        } else {
            Log.e(LOG_PREFIX_CONFPAL, "Error for cast json to ConferenceWS obj: " + json);
        }
    }

    /**
     * Null when parsing failed.
     */
    public Conference getConf() {
        return conf;
    }

}
