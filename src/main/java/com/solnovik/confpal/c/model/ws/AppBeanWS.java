/*
 * Reads the "app" object under "response" and fills a new AppBean from its keys through
 * JSONUtil.setMethodsValue. Parse failures are logged, not thrown.
 */
package com.solnovik.confpal.c.model.ws;

import android.util.Log;

import com.solnovik.confpal.c.model.AppBean;
import com.solnovik.confpal.c.util.JSONUtil;

import org.json.JSONObject;

public class AppBeanWS extends WSBean {

    public static final String LOG_PREFIX_CONFPAL = "AppBeanWS";

    private AppBean app = null;

    public AppBeanWS(String json) {
        super(json);
        JSONObject obj = JSONUtil.getJSONObject(json);
        if (obj != null) {
            try {
                // A missing "response" or "app" throws before the bean is created, so app stays
                // null.
                JSONObject appObj = obj.getJSONObject("response").getJSONObject("app");
                app = new AppBean();
                JSONUtil.setMethodsValue(app, appObj);
            } catch (Exception e) {
                Log.e(LOG_PREFIX_CONFPAL, "Error for AppBeanWS json parsing: " + json);
            }
        } else {
            Log.e(LOG_PREFIX_CONFPAL, "Error for cast json to AppBeanWS obj: " + json);
        }
    }

    /**
     * Returns null when parsing failed.
     */
    public AppBean getBean() {
        return app;
    }

}
