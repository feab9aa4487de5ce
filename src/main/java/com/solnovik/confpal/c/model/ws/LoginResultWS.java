/*
 * Builds one LoginResult from the "response" object of a login reply. The top-level fields are
 * copied onto the bean, and then an optional int flag, an optional user list and an optional
 * nested user are added. Each optional part has its own try block, so a missing part never
 * discards the rest.
 */
package com.solnovik.confpal.c.model.ws;

import android.util.Log;

import com.solnovik.confpal.c.model.LoginResult;
import com.solnovik.confpal.c.model.User;
import com.solnovik.confpal.c.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginResultWS extends WSBean{
	public static final String LOG_PREFIX_CONFPAL = "LoginResultWS";	
	private LoginResult bean = null;
	
	public LoginResultWS(String json) {
		super(json);
				
		JSONObject obj =JSONUtil.getJSONObject(json);
		if (obj!=null) {			
			try {									
				JSONObject respObj = obj.getJSONObject("response");				
				if (respObj!=null) {
					bean = new LoginResult();
					JSONUtil.setMethodsValue( bean, respObj);
					// "changepwd" is read separately as an int
					try {
						// If changepwd is missing or not an int, ForceChangePwd is simply left as
						// setMethodsValue set it.
						int forceChangePWD = respObj.getInt("changepwd");
						bean.setForceChangePwd(forceChangePWD);
					} catch (Exception e) {					
					}
					
					try {
						// setUsers is called only for a non-empty array. An absent or empty
						// "users" leaves that property untouched. A bad element drops the whole
						// list.
						JSONArray annArr = respObj.getJSONArray("users");
						if (annArr!=null && annArr.length()>0) {
							List<User> list = new ArrayList<User>();
							for (int i=0; i<annArr.length(); i++) {
								JSONObject sObj = annArr.getJSONObject(i);
								User user = new User();
								JSONUtil.setMethodsValue(user, sObj);
								list.add(user);
							}
							bean.setUsers(list);
						}
					} catch (Exception e) {						
					}
					// Takes the user from response.user.response.user. This is null when any level
					// is missing, and it overwrites any user that setMethodsValue set.
					bean.setUser(this.getOneUser(respObj));
				}
			} catch (Exception e) {
				Log.e(LOG_PREFIX_CONFPAL, "Error for " + LOG_PREFIX_CONFPAL + " json parsing: " + json+", ex:"+e);
			}
		}
		else {
			Log.e(LOG_PREFIX_CONFPAL, "Error for cast json to "+LOG_PREFIX_CONFPAL+" obj: "+json);
		}
	}

	public LoginResult getBean() {
		return bean;
	}
		
}
