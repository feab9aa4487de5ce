/*
 * Reads the top-level "data" string and the "success" flag from a photo reply, with no "response"
 * wrapper.
 */
package com.solnovik.confpal.c.model.ws;

import android.util.Log;

import com.solnovik.confpal.c.util.JSONUtil;

import org.json.JSONObject;

public class ProfilePhotoWS extends WSBean{
	public static final String LOG_PREFIX_CONFPAL = "ProfilePhotoWS";	
	private String photoString;
	private boolean result;
	
	public boolean getResult() {
		return result;
	}

	public String getPhotoFile() {
		return photoString;
	}

	public ProfilePhotoWS(String json) {
		super(json);
				
		JSONObject obj =JSONUtil.getJSONObject(json);
		// These are reset after super(json) so that any failed parse leaves them null and false.
		photoString = null;
		result = false;
		if (obj!=null) {			
			try {
				photoString = obj.getString("data");
				// Read after data, so a reply without "data" leaves result false even when success
				// is true.
				result = obj.getBoolean("success");
			} catch (Exception e) {
				Log.e(LOG_PREFIX_CONFPAL, "Error for " + LOG_PREFIX_CONFPAL + " json parsing: " + json);
			}
		}
		else {
			Log.e(LOG_PREFIX_CONFPAL, "Error for cast json to "+LOG_PREFIX_CONFPAL+" obj: "+json);
		}
	}
		
}
