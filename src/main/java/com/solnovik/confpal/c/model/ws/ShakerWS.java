/*
 * Parses the "shakers" array under "response" into Shaker beans. No sent flag is set on them. The
 * base constructor keeps the raw text, and this constructor parses it again. On failure the list
 * stays null, or holds only the beans built before the error.
 */
package com.solnovik.confpal.c.model.ws;

import android.util.Log;

import com.solnovik.confpal.c.model.Shaker;
import com.solnovik.confpal.c.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShakerWS extends WSBean{
	public static final String LOG_PREFIX_CONFPAL = "ShakerWS";	
	
	private List<Shaker> list = null;
	
	public List<Shaker> getList() {
		return list;
	}

	public ShakerWS(String json) {
		super(json);

		JSONObject obj =JSONUtil.getJSONObject(json);
		if (obj!=null) {			
			try {									
				JSONObject respObj = obj.getJSONObject("response");				
				JSONArray annArr = respObj.getJSONArray("shakers");
				// Created only after both "response" and "shakers" are found, so a null list means
				// one of them was missing.
				list = new ArrayList<Shaker>();				
				for (int i=0; i<annArr.length(); i++) {
					JSONObject sObj = annArr.getJSONObject(i);
					Shaker bean = new Shaker();
					JSONUtil.setMethodsValue(bean, sObj);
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
