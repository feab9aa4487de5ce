/*
 * Converts between JSON text, org.json objects and Java beans. The parsing helpers log malformed
 * input and return null, or an empty list, instead of throwing. setMethodsValue fills a bean by
 * matching each public one-argument setter to a JSON key. getMethodsValue goes the other way, from
 * public no-argument getters, and getStringFromList serialises a list of beans through it.
 */
package com.solnovik.confpal.c.util;

import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtil {

	public static final String LOG_PREFIX_CONFPAL = "JSONUtil";

	/**
	 * Each element is read with getString, so numbers come back as text: [1,"a"] gives "1" and
	 * "a". Null or malformed input yields an empty list, not null.
	 */
	public static List<String> getListByString(String orgStr) {
		List<String> res = new ArrayList<String>();
		if (orgStr != null) {
			try {
				JSONArray array = new JSONArray(orgStr);
				if (array != null) {
					for (int i = 0; i < array.length(); i++) {
						res.add(array.getString(i));
					}
					return res;
				}
			} catch (JSONException e) {
				Log.e(LOG_PREFIX_CONFPAL, e.getMessage() + " orgStr="
						+ orgStr);
			}
		}
		return res;
	}

	public static JSONArray getArrayByString(String orgStr) {
		if (orgStr != null) {
			try {
				return new JSONArray(orgStr);
			} catch (JSONException e) {
				Log.e(LOG_PREFIX_CONFPAL, e.getMessage() + " orgStr="
						+ orgStr);
			}
		}
		return null;
	}
	
	public static JSONArray toJSONArray(List<? extends Object> list) {
		if (list != null) {
			JSONArray array = new JSONArray();
			for (int i = 0; i < list.size(); i++) {
				array.put(list.get(i));
			}
			return array;
		}
		return null;
	}

	public static JSONObject getJSONObject(String orgStr) {
		if (orgStr != null) {
			try {
				return new JSONObject(orgStr);
			} catch (JSONException e) {
				Log.e(LOG_PREFIX_CONFPAL, e.getMessage() + " orgStr="
						+ orgStr);
			}
		}
		return null;
	}

	/**
	 * Gets strings by reparsing the array's own text through getListByString; a missing or
	 * non-array key is logged and returns null.
	 */
	public static List<String> getJSONList(String orgStr, String key) {
		JSONObject obj = getJSONObject(orgStr);
		try {
			JSONArray array = obj.getJSONArray(key);
			return getListByString(array.toString());
		} catch (JSONException e) {
			Log.e(LOG_PREFIX_CONFPAL, e.getMessage() + " orgStr="
					+ orgStr);
		}
		return null;
	}

	public static void main(String[] args) {
	}

	public static JSONObject getJSONObjectFromMapString(Map<String, ? extends Object> values) {
		try {
			if (values != null) {
				JSONObject obj = new JSONObject();
				for (Map.Entry<String, ? extends Object> en : values.entrySet()) {
					String key = en.getKey();
					Object value = en.getValue();
					// Any List value is treated as a list of maps, and each map is converted
					// recursively into a nested object; other values are put as they are.
					if (value instanceof List) {
						List<Map<String, Object>> tmp = (List<Map<String, Object>>) value;
						JSONArray arrObj = new JSONArray();
						for (int i = 0; i < tmp.size(); i++) {
							arrObj.put(JSONUtil.getJSONObjectFromMapString(tmp.get(i)));
						}
						
						obj.put(key, arrObj);
					} else {
						obj.put(key, value);
					}
				}
				return obj;
			}
		} catch (JSONException e) {
			Log.e(LOG_PREFIX_CONFPAL, e.getMessage());
		}
		return null;

	}
	
	/**
	 * The key is the setter name without "set", with its next letter lowercased, so setUserName
	 * reads "userName". Setters taking int, float, boolean or double read the matching JSON type;
	 * any other parameter type gets getString. A missing key or a mismatched type skips only that
	 * setter.
	 */
	public static void setMethodsValue(Object obj, JSONObject jsonObj) {
		String elementName;
		if (jsonObj != null) {
			try {
				for (Method setter : obj.getClass().getMethods()) {
					if (setter.getName().startsWith("set")
							&& setter.getName().length() > 3
							&& setter.getParameterTypes().length == 1) {
						elementName = Character.toLowerCase(setter.getName().charAt(
								3)) + setter.getName().substring(4);
						Class paramType = setter.getParameterTypes()[0];
						try {
							if (int.class.isAssignableFrom(paramType)) {
								setter.invoke(obj, jsonObj.getInt(elementName));
							} else if (float.class.isAssignableFrom(paramType)
									|| Float.class.isAssignableFrom(paramType)) {
								float v = (float) jsonObj.getDouble(elementName);
								setter.invoke(obj, v);
							} else if (boolean.class.isAssignableFrom(paramType)
									|| Boolean.class.isAssignableFrom(paramType)) {
								boolean v = jsonObj
										.getBoolean(elementName);
								setter.invoke(obj, v);
							} else if (double.class.isAssignableFrom(paramType)
									|| Double.class.isAssignableFrom(paramType)) {
								double v = jsonObj.getDouble(elementName);
								setter.invoke(obj, v);
							} else {
								setter.invoke(obj,
										jsonObj.getString(elementName));
							}
						} catch (Exception e) {
						}
					}
				}
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Mirrors setMethodsValue: getFoo becomes "foo", getClass is skipped, and names listed in
	 * excludedFields are left out. int and float getters are stored as numbers; any other return
	 * value is cast to String, and getters whose value fails that cast are left out through the
	 * inner catch.
	 */
	public static JSONObject getMethodsValue(Object obj, String[] excludedFields) {
		JSONObject jsonObj = null;
		if (obj == null)
			return jsonObj;

		jsonObj = new JSONObject();
		String elementName;
		try {
			for (Method getter : obj.getClass().getMethods()) {
				if (getter.getName().startsWith("get")
						&& getter.getName().length() > 3
						&& getter.getParameterTypes().length == 0
						&& !getter.getName().equals("getClass")) {
					elementName = Character.toLowerCase(getter.getName().charAt(
							3)) + getter.getName().substring(4);

					// check if it is in the excluded fields list or not
					if (excludedFields != null) {
						boolean isExcluded = false;
						for (String field : excludedFields) {
							if (elementName.equals(field)) {
								// need to exclude this field
								isExcluded = true;
								break;
							}
						}
						if (isExcluded) {
							continue;
						}
					}

					Class returnType = getter.getReturnType();
					try {
						if (int.class.isAssignableFrom(returnType)) {
							int ret = (Integer) getter.invoke(obj);
							jsonObj.put(elementName, ret);
						} else if (float.class.isAssignableFrom(returnType)
								|| Float.class.isAssignableFrom(returnType)) {
							float ret = (Float) getter.invoke(obj);
							jsonObj.put(elementName, ret);
						} else {
							String ret = (String) getter.invoke(obj);
							jsonObj.put(elementName, ret);
						}
					} catch (Exception e) {
					}
				}
			}
		} catch (Exception e) {
			jsonObj = null;
		}

		return jsonObj;
	}

	public static String getStringFromList(List<? extends Object> list,
			String root, String[] excludedFields) {
		JSONArray array = new JSONArray();
		// Null elements are dropped, and an empty or null list still produces "[]" or {root: []}.
		if (list != null && list.size() != 0) {
			for (int i = 0; i < list.size(); i++) {
				JSONObject tmp = getMethodsValue(list.get(i), excludedFields);
				if (tmp != null) {
					array.put(tmp);
				}
			}
		}
		// With a root name the array is wrapped, so root "items" gives {"items":[...]}; without
		// one, the bare array text is returned.
		if (root != null) {
			JSONObject jsonObj = new JSONObject();
			try {
				jsonObj.put(root, array);
			} catch (JSONException e) {
				
			}
			return jsonObj.toString();
		}
		return array.toString();
	}
	
}
