/*
 * Reads trimmed values from the "config" resource bundle, which is loaded on the first lookup and
 * kept in a static field for every later call; the boolean and int getters both go through the
 * string lookup.
 */
package com.solnovik.confpal.c.util;

import java.util.ResourceBundle;

public class ConfigReader {

	private static final String DEFAULT_CONFIG_FILE_NAME = "config";
	private static ResourceBundle resource = null;
	public static final String LOG_PREFIX_CONFPAL = "ConfigReader";
	
	public static String getConfigString(String configName) {
		String configValue = null;
		try {
			if (resource == null) {
				resource = ResourceBundle.getBundle(DEFAULT_CONFIG_FILE_NAME);
			}
			// A missing bundle or key is swallowed below, so the caller gets null instead of an
			// exception.
			configValue = resource.getString(configName);
		} catch (Exception e) {
		}
		
		if (configValue != null) {
			configValue = configValue.trim();
		}
		return configValue;
	}
	
	public static boolean getConfigBoolean(String configName) {
		return Boolean.parseBoolean(getConfigString(configName));
	}
	
	public static int getConfigInt(String configName) {
		// Yields -1 when the key is absent or its value is not a decimal integer, such as "abc".
		int ret = -1;
		try {
			ret = Integer.parseInt(getConfigString(configName));
		} catch (Exception e) {
		}
		return ret;
	}
	
	public static void main(String[] args) {
		System.out.println(ConfigReader.getConfigInt("sleepTime"));
		System.out.println(ConfigReader.getConfigString("testStr"));
	}
}
