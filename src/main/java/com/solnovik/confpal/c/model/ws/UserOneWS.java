/*
 * Reads the single "user" under "response" into a User, and keeps it only when parsing gave it an
 * id.
 */
package com.solnovik.confpal.c.model.ws;

import android.util.Log;

import com.solnovik.confpal.c.model.User;
import com.solnovik.confpal.c.util.JSONUtil;

import org.json.JSONObject;

public class UserOneWS extends WSBean{
	public static final String LOG_PREFIX_CONFPAL = "UserOneWS";	
	private User bean = null;
	
	public UserOneWS(String json) {
		super(json);

		JSONObject obj =JSONUtil.getJSONObject(json);
		if (obj!=null) {			
			try {									
				JSONObject respObj = obj.getJSONObject("response");				
				JSONObject sObj = respObj.getJSONObject("user");				
				bean = new User();
				// sentinel id: still set after parsing means the user had no id
				bean.setId(-999);
				JSONUtil.setMethodsValue(bean, sObj);
				if (bean.getId()==-999) {
					bean = null;
				}
			} catch (Exception e) {
				// Discards a partly filled user, so getBean returns either a complete parse or
				// null.
				bean = null;
				Log.e(LOG_PREFIX_CONFPAL, "Error for " + LOG_PREFIX_CONFPAL + " json parsing: " + json);
			}
		}
		else {
			Log.e(LOG_PREFIX_CONFPAL, "Error for cast json to "+LOG_PREFIX_CONFPAL+" obj: "+json);
		}
	}

	public User getBean() {
		return bean;
	}	
		
}
