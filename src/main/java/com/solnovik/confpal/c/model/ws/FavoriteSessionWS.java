/*
 * Turns a server reply into a list of FavoriteSession beans taken from the "favoriteSessions"
 * array under "response", and marks each one as sent. The base constructor keeps the raw text, and
 * this constructor parses it a second time. If parsing fails, the list holds the beans built
 * before the error, or stays null if the array was never reached.
 */
package com.solnovik.confpal.c.model.ws;

import android.util.Log;

import com.solnovik.confpal.c.model.FavoriteSession;
import com.solnovik.confpal.c.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FavoriteSessionWS extends WSBean{
	public static final String LOG_PREFIX_CONFPAL = "FavoriteSessionWS";	
	private List<FavoriteSession> list = null;
	
	public List<FavoriteSession> getList() {
		return list;
	}

	public FavoriteSessionWS(String json) {
		super(json);
				
		JSONObject obj =JSONUtil.getJSONObject(json);
		if (obj!=null) {			
			try {									
				JSONObject respObj = obj.getJSONObject("response");
				JSONArray annArr = respObj.getJSONArray("favoriteSessions");
				list = new ArrayList<FavoriteSession>();				
				for (int i=0; i<annArr.length(); i++) {
					JSONObject sObj = annArr.getJSONObject(i);
					FavoriteSession bean = new FavoriteSession();
					JSONUtil.setMethodsValue(bean, sObj);
					// Each bean that comes from the server gets sent value 1 here, whatever the
					// JSON held.
					bean.setSent(1);
					list.add(bean);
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
