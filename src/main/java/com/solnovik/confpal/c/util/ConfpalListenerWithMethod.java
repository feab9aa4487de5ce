/*
 * Receives a raw JSON reply as a RequestListener, parses its "response" object into beans of the
 * given class according to the response type, and passes the result to a reflected method on the
 * invoking activity. Errors go the same way to a reflected error method. A parsed list also
 * triggers a sync-timestamp save when a timestamp id was given. Only the seven-argument
 * constructor sets the activity and both methods; with the three-argument form they stay null, and
 * dispatch ends in the logged exception branch.
 */
package com.solnovik.confpal.c.util;

import android.app.Activity;
import android.util.Log;

import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.model.LoginResult;
import com.solnovik.confpal.c.model.Timestamp;
import com.solnovik.confpal.c.model.User;
import com.solnovik.confpal.c.model.ws.WSBean;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfpalListenerWithMethod<T> extends WSBean implements RequestListener {

	public static final String LOG_PREFIX_CONFPAL = "ConfpalListenerWithMethod";
	private Activity invokingActivity;
	private Method onCompleteMethod = null;
	private Method onErrorMethod = null;
	private int responseType = -1;
	private String root = null;
	private Class<T> classType;
	private List<T> list = null;
	
	/**
	 * respType selects both the parsing branch and which value is passed to onC; tsId is stored
	 * through setTsId for postProcessSyncTimestamp.
	 */
	public ConfpalListenerWithMethod(Activity currentActivity, int respType, String root, Class<T> classType, int tsId, Method onC, Method onE) {
		this.invokingActivity = currentActivity;
		this.root = root;
		this.classType = classType;
		this.setTsId(tsId);
		this.onCompleteMethod = onC;
		this.onErrorMethod = onE;
		this.responseType = respType;
	}

	public ConfpalListenerWithMethod(String root, Class<T> classType, int tsId) {
		this.root = root;
		this.classType = classType;
		this.setTsId(tsId);
	}

	/*
	 * Response types: 1 = list under root, 2 = string under root,
	 * 3 = one object, 4 = login result, 5 = one object under root.
	 */
	@Override
	public void onComplete(String json) {
		// When getJsonObj yields null, parsing is skipped, yet dispatch below still runs with
		// bean, list and respString left null.
		setRetJson(json);
		JSONObject obj = getJsonObj();
		String className = classType.getSimpleName();
		T bean = null;
		String respString = null;
		if (obj != null) {
			try {
				// Every branch reads from the "response" member; if it is missing, the catch runs
				// and the timestamp step is skipped.
				JSONObject respObj = obj.getJSONObject("response");
				switch (responseType) {
				case Constants.JSON_RESPONSE_GENERAL_ARRAY:
					JSONArray annArr = respObj.getJSONArray(this.root);
					list = new ArrayList<T>();
					for (int i = 0; i < annArr.length(); i++) {
						JSONObject sObj = annArr.getJSONObject(i);
						// newInstance needs an accessible no-argument constructor on T; each
						// element gets its own bean, filled by setter-name matching and then
						// passed to the subclass hook.
						bean = classType.newInstance();
						JSONUtil.setMethodsValue(bean, sObj);
						postProcessOneBean(sObj, bean);
						list.add(bean);
					}
					break;
				case Constants.JSON_RESPONSE_STRING:
					respString = respObj.getString(this.root);
					break;
				case Constants.JSON_RESPONSE_OBJECT:
					bean = classType.newInstance();
					JSONUtil.setMethodsValue(bean, respObj);
					break;
				case Constants.JSON_RESPONSE_LOGIN_RESULT:
					if (respObj != null) {
						bean = classType.newInstance();
						JSONUtil.setMethodsValue(bean, respObj);
						
						// The changepwd flag and the users array are optional: each has its own
						// try, so when one is missing the rest of the login result is still
						// filled.
						try {
							int forceChangePWD = respObj.getInt("changepwd");
							((LoginResult) bean).setForceChangePwd(forceChangePWD);
						} catch (Exception e) {
						}
						
						try {
							annArr = respObj.getJSONArray("users");
							if (annArr != null && annArr.length() > 0) {
								List<User> users = new ArrayList<User>();
								for (int i = 0; i < annArr.length(); i++) {
									JSONObject sObj = annArr.getJSONObject(i);
									User user = new User();
									JSONUtil.setMethodsValue(user, sObj);
									users.add(user);
								}
								
								((LoginResult) bean).setUsers(users);
							}
						} catch (Exception e) {
						}

						((LoginResult) bean).setUser(getOneUser(respObj));
					}
					break;
				case Constants.JSON_RESPONSE_ONE_OBJECT: {
					JSONObject sObj = respObj.getJSONObject(this.root);
					bean = classType.newInstance();
					JSONUtil.setMethodsValue(bean, sObj);
					break;
				}
				default:
					Log.w(LOG_PREFIX_CONFPAL, "Invalid response type: "
							+ responseType);
					break;
				}
				// Runs for every response type that parsed without throwing, but it saves only
				// when list was filled.
				postProcessSyncTimestamp(respObj);
			} catch (Exception e) {
				Log.e(LOG_PREFIX_CONFPAL, "Error for onComplete " + className
						+ " json parsing: json:" + json);
			}
		} else {
			Log.e(LOG_PREFIX_CONFPAL, "Error for cast json to GenericWS obj: "
					+ className + ",json " + json);
		}
		try {
			// Dispatch happens even after a parse failure, so the target method may receive null;
			// an unknown type invokes nothing.
			onCompleteMethod.setAccessible(true);
			switch (responseType) {
				case Constants.JSON_RESPONSE_GENERAL_ARRAY:
					onCompleteMethod.invoke(this.invokingActivity, this.list);
					break;
				case Constants.JSON_RESPONSE_STRING:
					onCompleteMethod.invoke(this.invokingActivity, respString);
					break;
				case Constants.JSON_RESPONSE_ONE_OBJECT:
				case Constants.JSON_RESPONSE_OBJECT:
				case Constants.JSON_RESPONSE_LOGIN_RESULT:
					onCompleteMethod.invoke(this.invokingActivity, bean);
					break;
				default :
					break;
			}
		} catch (Exception e) {
			Log.e(LOG_PREFIX_CONFPAL, "onComplete exception " + e.getMessage());
		}
	}

	@Override
	public void onIOException(IOException e) {
		try {
			onErrorMethod.setAccessible(true);
			onErrorMethod.invoke(this.invokingActivity, e);
		} catch (Exception e1) {
			Log.e(LOG_PREFIX_CONFPAL, "onIOExecptionMethod exception "
					+ e1.getMessage());
		}
	}

	@Override
	public void onError(ConfpalException e) {
		try {
			onErrorMethod.setAccessible(true);
			onErrorMethod.invoke(this.invokingActivity, e);
		} catch (Exception e1) {
			Log.e(LOG_PREFIX_CONFPAL,
					"onErrorMethod exception " + e1.getMessage());
		}
	}

	/**
	 * Empty hook, called once for each array element before it is added to the list; subclasses
	 * can override it to copy extra fields from the element.
	 */
	protected void postProcessOneBean(JSONObject sObj, T bean) {

	}

	public void postProcessSyncTimestamp(JSONObject rootRespObj) {

		// Saves only when the timestamp id is 0 or more, the sync time is non-empty and a list was
		// parsed; the record holds that id and T's simple class name.
		if (getTsId() > -1) {
			String tsFromWS = getSyncTime();
			if (!StringUtil.isEmpty(tsFromWS)) {
				if (list != null) {
					Timestamp tsObj = new Timestamp();
					tsObj.setId(getTsId());
					tsObj.setData(getClassType().getSimpleName());
					tsObj.setSyncTime(tsFromWS);
					Configuration.saveSyncTimestamp(tsObj);
				}
			}
		}
	}

	public Class<T> getClassType() {
		return classType;
	}
	
	public List<T> getList() {
		return this.list;
	}
}
