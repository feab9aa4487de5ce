/*
 * Asks the server whether data changed since the stored timestamp and parses the answer. The HTTP
 * GET runs inside the constructor, so building one instance is a blocking network call. The change
 * count and both timestamps are static, so each new instance overwrites the values that every
 * other instance reads. updateSyncTimeStamp then persists the latest sync time under
 * TS_ID_DATASTATUS.
 */
package com.solnovik.confpal.c.model.ws;

import android.util.Log;

import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.model.Timestamp;
import com.solnovik.confpal.c.util.HttpUtil;
import com.solnovik.confpal.c.util.JSONUtil;
import com.solnovik.confpal.c.util.StringUtil;

import org.json.JSONObject;

public class DataStatusWS extends WSBean {

    public static final String LOG_PREFIX_CONFPAL = "DataStatusWS";

    /**
     * Static, so it is shared by all instances and holds the count from the most recent reply that
     * parsed.
     */
    private static int changes = 0;

    private static String timeStamp = "";

    private static String syncTimeStamp = "";

    /**
     * The url is fetched, not a JSON string as in the other reply classes, so this constructor
     * does not call super(json).
     */
    public DataStatusWS(String url) {
        setTsId(Constants.TS_ID_DATASTATUS);
        //find timestamp
        String ts = Configuration.findTimestampForDataWithId(Constants.TS_ID_DATASTATUS);
        // The url must already hold a query, because "&timestamp=" is appended. Spaces become '+'
        // so the stored timestamp stays one parameter, and with none stored the parameter is sent
        // empty.
        String json = HttpUtil.httpGet(StringUtil.isNotEmpty(ts) ? url + "&timestamp=" + ts.replaceAll(" ", "+") : url + "&timestamp=");
        // Keeps the raw reply even when the parsing below fails.
        setRetJson(json);
        JSONObject obj = JSONUtil.getJSONObject(json);
        if (obj != null) {
            try {
                JSONObject respObj = obj.getJSONObject("response");
                // The three reads happen in order. If "since" or "syncTime" is missing, changes is
                // already updated while the later statics keep earlier values.
                setChanges(respObj.getInt("changes"));
                setTimeStamp(respObj.getString("since"));
                setSyncTimeStamp(respObj.getString("syncTime"));
            } catch (Exception e) {
                // Parse failures are logged only, and the statics keep whatever they held before.
                Log.e(LOG_PREFIX_CONFPAL, "(1) Error passing json:" + json);
            }
        } else {
            Log.e(LOG_PREFIX_CONFPAL, "(2) Error passing obj: " + json);
        }
    }

    public int getChanges() {
        return changes;
    }

    public void setChanges(int changes) {
        DataStatusWS.changes = changes;
    }

    public String getSyncTimeStamp() {
        return syncTimeStamp;
    }

    public void setSyncTimeStamp(String timeStamp) {
        syncTimeStamp = timeStamp;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        DataStatusWS.timeStamp = timeStamp;
    }

    /**
     * Saves whatever sync time the latest instance parsed, which may come from a different
     * instance than this one. Nothing is persisted until a caller invokes this.
     */
    public void updateSyncTimeStamp() {
        Timestamp tsObj = new Timestamp();
        tsObj.setId(Constants.TS_ID_DATASTATUS);
        tsObj.setData(DataStatusWS.class.getSimpleName());
        tsObj.setSyncTime(getSyncTimeStamp());
        Configuration.saveSyncTimestamp(tsObj);
    }

}
