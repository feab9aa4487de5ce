/*
 * Fetches a JSON reply by HTTP GET or POST, or takes an already parsed object, and reflectively
 * builds one bean of the given class per element of a named array. Each bean is filled by
 * JSONUtil.setMethodsValue and then passed to the postProcessOneBean hook. When a timestamp id is
 * given, the stored timestamp is added to the URL. After a successful parse, the server's syncTime
 * is saved back through Configuration. The result list stays null when the reply cannot be parsed.
 */
package com.solnovik.confpal.c.model.ws;

import android.util.Log;

import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.model.Timestamp;
import com.solnovik.confpal.c.util.HttpUtil;
import com.solnovik.confpal.c.util.JSONUtil;
import com.solnovik.confpal.c.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GenericWS<T> extends WSBean{
	public static final String LOG_PREFIX_CONFPAL = "GenericWS";
	/**
	 * Null until the target array has been found. After a mid-loop failure it holds only the beans
	 * built before the error.
	 */
	private List<T> list = null;	
	private Class<T> classType;
	
	/**
	 * Hook for subclasses to fill nested data of one parsed bean.
	 * @param sObj   JSON object the bean was parsed from
	 * @param bean   the parsed bean
	 */
	protected void postProcessOneBean(JSONObject sObj, T bean) {
	}
	
	/**
	 * 
	 * @param respObj   "response" object
	 */
	public void postProcess(JSONObject respObj) {
		// Saves only when a timestamp id was given (tsId of 0 or more), the reply carried a
		// non-empty syncTime, and the list was built. The record's data is the bean class's simple
		// name, for example "SurveyIndicator".
		if (getTsId()>-1) {
			String tsFromWS = this.getSyncTime();
			if (StringUtil.isEmpty(tsFromWS)) {
				return;					
			}
			if (list==null) {
				return;
			}
			Timestamp tsObj = new Timestamp();
			tsObj.setId(this.getTsId());
			tsObj.setData(this.getClassType().getSimpleName());
			tsObj.setSyncTime(tsFromWS);
			
			Configuration.saveSyncTimestamp(tsObj);
		}
	}	
	
	public Class<T> getClassType() {
		return classType;
	}

	public List<T> getList() {
		return list;
	}
	
	/**
	 * The tsId must be set before setRetJson, because setRetJson reads syncTime only when
	 * getTsId() is greater than -1. A tsId of -1 or lower skips the timestamp handling.
	 */
	public GenericWS(String url, Map<String, String> values,	String root, Class<T> classType, int tsId) {		
		this.setTsId(tsId);
		this.classType = classType;
		if (tsId>-1) {
			String ts = Configuration.findTimestampForDataWithId(tsId);
			if (StringUtil.isNotEmpty(ts)) {
				// Assumes url already has a query part, because the parameter is appended with
				// '&'. A stored value "x y" is sent as "&timestamp=x+y". A missing stored value
				// still sends an empty timestamp parameter.
				url = url +"&timestamp="+ts.replaceAll(" ", "+");
			}
			else {
				url = url +"&timestamp=";
			}
		}
		String json = HttpUtil.httpPost(url, values);
		this.setRetJson(json);
		// getJsonObj is filled by the one-argument setRetJson called just above. A null reply sets
		// timeout and leaves obj null.
		JSONObject obj =this.getJsonObj();
		
		String className = classType.getSimpleName();
		if (obj!=null) {			
			try {									
				JSONObject respObj = obj.getJSONObject("response");				
				JSONArray annArr = respObj.getJSONArray(root);
				list = new ArrayList<T>();				
				for (int i=0; i<annArr.length(); i++) {
					JSONObject sObj = annArr.getJSONObject(i);
					// Needs an accessible no-argument constructor. If there is none, the exception
					// is logged and the list keeps only the beans built so far.
					T bean = classType.newInstance();
					JSONUtil.setMethodsValue(bean, sObj);
					// This runs inside the GenericWS constructor, before any subclass field
					// initializers have run, so an override must not depend on its own instance
					// fields.
					postProcessOneBean(sObj, bean);
					list.add(bean);
				}
				// Runs only if every element parsed, since any exception skips it.
				postProcess(respObj);
			} catch (Exception e) {
				Log.e(LOG_PREFIX_CONFPAL, "Error for " + LOG_PREFIX_CONFPAL+" "+className + " json parsing: json:" + json +" url:"+url);
			}
		}
		else {
			Log.e(LOG_PREFIX_CONFPAL, "Error for cast json to "+LOG_PREFIX_CONFPAL+" obj: "+className+",json "+json);
		}
	}

	/**
	 * Same flow as the POST constructor, but the request is sent with HTTP GET and no form values.
	 */
	public GenericWS(String url, String root, Class<T> classType, int tsId) {		
		this.setTsId(tsId);
		this.classType = classType;
		if (tsId>-1) {
			String ts = Configuration.findTimestampForDataWithId(tsId);
			if (StringUtil.isNotEmpty(ts)) {				
				url = url +"&timestamp="+ts.replaceAll(" ", "+");
			}
			else {
				url = url +"&timestamp=";
			}
		}
		String json = HttpUtil.httpGet(url);	
		this.setRetJson(json);
		JSONObject obj =this.getJsonObj();
		String className = classType.getSimpleName();
		if (obj!=null) {			
			try {									
				JSONObject respObj = obj.getJSONObject("response");
				JSONArray annArr = respObj.getJSONArray(root);
				list = new ArrayList<T>();				
				for (int i=0; i<annArr.length(); i++) {
					JSONObject sObj = annArr.getJSONObject(i);
					T bean = classType.newInstance();
					JSONUtil.setMethodsValue(bean, sObj);
					postProcessOneBean(sObj, bean);
					list.add(bean);
				}
				postProcess(respObj);
			} catch (Exception e) {
				Log.e(LOG_PREFIX_CONFPAL, "Error for " + LOG_PREFIX_CONFPAL+" "+className + " json parsing: json:" + json +" url:"+url);
			}
		}
		else {
			Log.e(LOG_PREFIX_CONFPAL, "Error for cast json to "+LOG_PREFIX_CONFPAL+" obj: "+className+",json "+json);
		}
	}
	
	/**
	 * Parses root straight from dataObj with no network call, no "response" wrapper and no
	 * timestamp saving. tsId is left at its default and the timeout flag stays false.
	 */
	public GenericWS(JSONObject dataObj, String root, Class<T> classType) {
		this.classType = classType;
		String className = classType.getSimpleName();
		if (dataObj!=null) {			
			try {
				JSONArray annArr = dataObj.getJSONArray(root);
				list = new ArrayList<T>();				
				for (int i=0; i<annArr.length(); i++) {
					JSONObject sObj = annArr.getJSONObject(i);
					T bean = classType.newInstance();
					JSONUtil.setMethodsValue(bean, sObj);
					postProcessOneBean(sObj, bean);
					list.add(bean);
				}				
			} catch (Exception e) {
				Log.e(LOG_PREFIX_CONFPAL, "Error for " + LOG_PREFIX_CONFPAL+" "+className + " json parsing: json:" + dataObj);
			}
		}
		else {
			Log.e(LOG_PREFIX_CONFPAL, "Error for cast json to "+LOG_PREFIX_CONFPAL+" obj: "+className+",json "+dataObj);
		}
	}
		
}
