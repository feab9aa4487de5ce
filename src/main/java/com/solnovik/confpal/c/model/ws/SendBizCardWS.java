/*
 * Reads the "message" under "response" of a business card send reply, and reports success only
 * when that message could be read.
 */
package com.solnovik.confpal.c.model.ws;

import android.util.Log;

import com.solnovik.confpal.c.util.JSONUtil;

import org.json.JSONObject;

public class SendBizCardWS extends WSBean{
	public static final String LOG_PREFIX_CONFPAL = "SendBizCardWS";
	private boolean result = false;
	private String msg = "";
	
	public boolean getResult() {
		return result;
	}

	public String getMsg() {
		return msg;
	}

	public SendBizCardWS(String json) {		
		super(json);
		
		JSONObject obj =JSONUtil.getJSONObject(json);
		if (obj!=null) {			
			try {
				JSONObject respObj = obj.getJSONObject("response");				
				// getString throws when "message" is absent, which skips setting both fields and
				// leaves result false and msg empty.
				String sObj = respObj.getString("message");
				if (sObj!=null) {
					msg = sObj;
					result = true;
				}
			} catch (Exception e) {
				Log.e(LOG_PREFIX_CONFPAL, "Error for " + LOG_PREFIX_CONFPAL + " json parsing: " + json);
			}
		}
		else {
			Log.e(LOG_PREFIX_CONFPAL, "Error for cast json to "+LOG_PREFIX_CONFPAL+" obj: "+json);
		}
	}

}
