/*
 * Reads the int array "scorecardIds" under "response" into an int array, and sets result once the
 * whole array has been copied.
 */
package com.solnovik.confpal.c.model.ws;

import android.util.Log;

import com.solnovik.confpal.c.util.JSONUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class SendScorecardWS extends WSBean{
	public static final String LOG_PREFIX_CONFPAL = "SendScorecardWS";
	private boolean result = false;
	private int[] list = null;
	
	public int[] getList() {
		return list;
	}

	public boolean getResult() {
		return result;
	}

	public SendScorecardWS(String json) {		
		super(json);
		
		JSONObject obj =JSONUtil.getJSONObject(json);
		if (obj!=null) {			
			try {
				JSONObject respObj = obj.getJSONObject("response");				
				JSONArray annArr = respObj.getJSONArray("scorecardIds");
				// Sized before the loop, so a failing getInt leaves later slots at 0 and result
				// false. For [4, "x", 6] the array is {4, 0, 0}.
				list = new int[annArr.length()];
				for (int i=0; i<annArr.length(); i++) {					
					int id = annArr.getInt(i);
					list[i]=id;
				}
				// list is never null at this point, so any fully read array, even an empty one,
				// sets result true.
				if (list!=null) {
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
