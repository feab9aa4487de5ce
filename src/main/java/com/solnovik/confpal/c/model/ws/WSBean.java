/*
 * Base class for the reply parsers. It keeps the raw reply text, flags a null reply as a timeout
 * and, on the one-argument setRetJson path, parses the text once and pulls "response.syncTime"
 * when a timestamp id is set. Subclasses built from a string use the constructor that stores the
 * text without parsing, and then parse it themselves. Two helpers pull a User from a reply object.
 */
package com.solnovik.confpal.c.model.ws;

import android.util.Log;

import com.solnovik.confpal.c.model.User;
import com.solnovik.confpal.c.util.JSONUtil;

import org.json.JSONObject;

public class WSBean {
	public static final String LOG_PREFIX_CONFPAL = "WSBean";
	private boolean timeout = false;	
	
	public WSBean() {
		super();
	}
	
	/**
	 * Stores the text and checks for a null reply, but does not parse it. getJsonObj and
	 * getSyncTime stay null on this path.
	 */
	public WSBean(String json) {
		this.setRetJson(json, false);
	}
	
	public boolean isTimeout() {
		return timeout;
	}

	public void setTimeout(boolean timeout) {
		this.timeout = timeout;
	}

	private String retJson = null;
	/**
	 * Defaults to 0, so callers that skip timestamps must set -1 or lower before setRetJson.
	 */
	private int tsId ;
	
	public String getRetJson() {
		return retJson;
	}

	public int getTsId() {
		return tsId;
	}

	public void setTsId(int tsId) {
		this.tsId = tsId;
	}

	public void setRetJson(String retJson) {
		this.setRetJson(retJson, true);
	}
	
	/**
	 * The reply text is always stored. A null reply only sets timeout. jsonObj is filled only when
	 * withSyncTime is true, and syncTime is read only when tsId is 0 or more.
	 */
	private void setRetJson(String retJson, boolean withSyncTime) {
		this.retJson = retJson;		
		String json = retJson;
		if (json==null) {
			this.setTimeout(true);
		}
		else {			
			if (withSyncTime) {
				jsonObj =JSONUtil.getJSONObject(json);				
				if (jsonObj!=null && getTsId()>-1) {
					JSONObject jsonObject;
					try {
						jsonObject = jsonObj.getJSONObject("response");
					} catch (Exception e) {
						Log.e(LOG_PREFIX_CONFPAL, "Error for " + this.getClass().getSimpleName()+" json parsing, ex:"+e.toString()+", json:" + json);
						// syncTime stays null when there is no "response", and so
						// GenericWS.postProcess saves nothing.
						return;
					}
					try {
						syncTime = jsonObject.getString("syncTime");						
					} catch (Exception e) {}
				}
			}
		}
	}
	
	/**
	 * Null until a reply with "response.syncTime" is parsed with a tsId of 0 or more.
	 */
	protected String syncTime = null;
	
	public String getSyncTime() {
		return syncTime;
	}
	
	private JSONObject jsonObj = null;
	
	public JSONObject getJsonObj() {
		return jsonObj;
	}
	/**
	 * Follows the nested path user.response.user and returns null if any step is missing.
	 */
	protected User getOneUser(JSONObject rootRespObj) {
		User user = null;
		JSONObject sObj;
		try {
			sObj = rootRespObj.getJSONObject("user");
			if (sObj!=null) {
				sObj = sObj.getJSONObject("response");
				if (sObj!=null) {
					sObj = sObj.getJSONObject("user");
					if (sObj!=null) {
						user = new User();
						JSONUtil.setMethodsValue(user, sObj);
					}
				}				
			}
		} catch (Exception e) {						
		}
		return user;
	}
	
	/**
	 * Reads "user" one level down, with no nested "response".
	 */
	protected User getOneUserDirectly(JSONObject rootRespObj) {
		User user = null;
		JSONObject sObj;
		try {
			sObj = rootRespObj.getJSONObject("user");
			if (sObj!=null) {
				user = new User();
				JSONUtil.setMethodsValue(user, sObj);
			}
		} catch (Exception e) {						
		}
		return user;
	}
}
