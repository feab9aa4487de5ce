package com.solnovik.confpal.c.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Ordered request parameters (name and value pairs) for HttpManager. A name may be added more
 * than once; every pair is sent.
 */
public class ConfpalParameters {

	private List<String> keys = new ArrayList<String>();
	private List<String> values = new ArrayList<String>();

	public void add(String key, String value) {
		keys.add(key);
		values.add(value);
	}

	public void add(String key, int value) {
		add(key, String.valueOf(value));
	}

	/**
	 * The value first added under key, or null when there is none.
	 */
	public String getValue(String key) {
		int i = keys.indexOf(key);
		return i < 0 ? null : values.get(i);
	}

	public int size() {
		return keys.size();
	}

	public String getKey(int location) {
		return keys.get(location);
	}

	public String getValue(int location) {
		return values.get(location);
	}
}
