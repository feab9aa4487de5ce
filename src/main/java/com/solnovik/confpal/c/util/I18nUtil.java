/*
 * Small helpers over Android string resources, plus a debug dump of the device's locales.
 */
package com.solnovik.confpal.c.util;

import android.content.Context;
import android.util.Log;

import java.util.Locale;

public class I18nUtil {

	public static final String LOG_PREFIX_CONFPAL = "I18nUtil";

	public static String getStr(Context ctx, int id) {

		return ctx.getResources().getString(id);
	}
	
	/**
	 * The resource string is parsed as a decimal int; a value such as "12a" falls back to
	 * defaultValue, but an unknown id still throws from getString because that call sits outside
	 * the try.
	 */
	public static int getInt(Context ctx, int id, int defaultValue) {
		
		String value = getStr(ctx, id);
		int result = defaultValue;
		try {
			result = Integer.parseInt(value);
		} catch (Exception e) {
		
		}
		return result;
	}

	public static void printAllAvailableLocale() {

		Log.d(LOG_PREFIX_CONFPAL, "printAllAvailableLocale start");

		Locale defaultL = Locale.getDefault();
		String info = defaultL.getDisplayCountry() + "="
				+ defaultL.getCountry() + "   "
				+ defaultL.getDisplayLanguage() + "="
				+ defaultL.getLanguage();
		Log.d(LOG_PREFIX_CONFPAL, "Default: " + info);
		
		// After the default locale, each available locale is logged with its index as display
		// country=code and display language=code.
		Locale[] localeList = Locale.getAvailableLocales();
		for (int i = 0; i < localeList.length; i++) {
			info = localeList[i].getDisplayCountry() + "=" + localeList[i].getCountry() + "   " + localeList[i].getDisplayLanguage() + "=" + localeList[i].getLanguage();
			Log.d(LOG_PREFIX_CONFPAL, i + ": " + info);
		}
		
		Log.d(LOG_PREFIX_CONFPAL, "printAllAvailableLocale end");
	}

	public static void main(String[] args) {
		printAllAvailableLocale();
	}

}
