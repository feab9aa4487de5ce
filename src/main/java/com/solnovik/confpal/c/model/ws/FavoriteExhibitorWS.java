/*
 * Parses the "favoriteExhibitors" array under "response" into FavoriteExhibitor beans, one for
 * each element. Each bean is flagged as sent after mapping. Errors are logged, not thrown.
 */
package com.solnovik.confpal.c.model.ws;

import android.util.Log;

import com.solnovik.confpal.c.model.FavoriteExhibitor;
import com.solnovik.confpal.c.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FavoriteExhibitorWS extends WSBean {

    public static final String LOG_PREFIX_CONFPAL = "FavoriteExhibitorWS";
    private List<FavoriteExhibitor> list = null;

    public FavoriteExhibitorWS(String json) {
        super(json);
        JSONObject obj = JSONUtil.getJSONObject(json);
        if (obj != null) {
            try {
                // A missing key throws before the list exists, so getList returns null. An empty
                // array gives an empty list.
                JSONArray annArr = obj.getJSONObject("response").getJSONArray("favoriteExhibitors");
                list = new ArrayList<FavoriteExhibitor>();
                for (int i = 0; i < annArr.length(); i++) {
                    JSONObject sObj = annArr.getJSONObject(i);
                    FavoriteExhibitor bean = new FavoriteExhibitor();
                    JSONUtil.setMethodsValue(bean, sObj);
                    // Runs after setMethodsValue, so the sent flag is 1 on every bean, whatever
                    // the JSON held.
                    bean.setSent(1);
                    list.add(bean);
                }
            } catch (Exception e) {
                // If an element fails partway, the list keeps the beans added before it.
                Log.e(LOG_PREFIX_CONFPAL, "Error for FavoriteExhibitorWS json parsing: " + json);
            }
        } else {
            Log.e(LOG_PREFIX_CONFPAL, "Error for cast json to FavoriteExhibitorWS obj: " + json);
        }
    }

    /**
     * Null when parsing failed before the array was read.
     */
    public List<FavoriteExhibitor> getList() {
        return list;
    }

}
