/*
 * Reads the int "timestamp" of the "slide" object under "response".
 */
package com.solnovik.confpal.c.model.ws;

import android.util.Log;

import com.solnovik.confpal.c.util.JSONUtil;

import org.json.JSONObject;

public class SlideTimestampWS extends WSBean{
	public static final String LOG_PREFIX_CONFPAL = "SlideTimestampWS";
	/**
	 * Stays Integer.MIN_VALUE when any level is missing or not an int, which lets a caller tell a
	 * failed read from a real timestamp.
	 */
	private int timestamp = Integer.MIN_VALUE;
	
	public int getTimestamp() {
		return timestamp;
	}

	public SlideTimestampWS(String json) {
		super(json);
				
		JSONObject obj =JSONUtil.getJSONObject(json);
		if (obj!=null) {			
			try {
				JSONObject respObj = obj.getJSONObject("response");
				JSONObject sObj = respObj.getJSONObject("slide");
				timestamp = sObj.getInt("timestamp");
			} catch (Exception e) {
				Log.e(LOG_PREFIX_CONFPAL, "Error for " + LOG_PREFIX_CONFPAL + " json parsing: " + json);
			}
		}
		else {
			Log.e(LOG_PREFIX_CONFPAL, "Error for cast json to "+LOG_PREFIX_CONFPAL+" obj: "+json);
		}
	}
}
