/*
 * Parses the "conferences" array under "response" into a list of Conference beans, one for each
 * element, filled through JSONUtil.setMethodsValue. Errors are logged, not thrown.
 */
package com.solnovik.confpal.c.model.ws;

import android.util.Log;

import com.solnovik.confpal.c.model.Conference;
import com.solnovik.confpal.c.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConferencesWS extends WSBean {

    public static final String LOG_PREFIX_CONFPAL = "ConferencesWS";

    private List<Conference> list = null;

    public ConferencesWS(String json) {
        super(json);
        JSONObject obj = JSONUtil.getJSONObject(json);
        if (obj != null) {
            try {
                // The list is created only after the array is found, so a missing array leaves
                // getList returning null, while an empty array gives an empty list.
                JSONArray annArr = obj.getJSONObject("response").getJSONArray("conferences");
                list = new ArrayList<Conference>();
                for (int i = 0; i < annArr.length(); i++) {
                    JSONObject sObj = annArr.getJSONObject(i);
                    Conference bean = new Conference();
                    // If an element fails, the loop stops and the list keeps the conferences
                    // parsed before it.
                    JSONUtil.setMethodsValue(bean, sObj);
                    list.add(bean);
                }
            } catch (Exception e) {
                Log.e(LOG_PREFIX_CONFPAL, "Error for ConferencesWS json parsing: " + json);
            }
        } else {
            Log.e(LOG_PREFIX_CONFPAL, "Error for cast json to ConferencesWS obj: " + json);
        }
    }

    /**
     * Null when the reply had no readable array.
     */
    public List<Conference> getList() {
        return list;
    }

}
