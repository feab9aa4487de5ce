/*
 * Collects app-wide settings as static constants. A few are fixed in code, and the rest are read
 * once by key through ConfigReader when the class is initialized, so their values stay fixed while
 * the class is loaded.
 */
package com.solnovik.confpal.c;

import com.solnovik.confpal.c.util.ConfigReader;

//Configuration Items For APPs
public class ConfForApp {

	public static final boolean isDevMode = false;
	/**
	 * Both logging flags only mirror isDevMode. With isDevMode false they are false too, and
	 * setting it true turns all three on.
	 */
	public static final boolean isLogDebug = isDevMode ? true : false;
	public static final boolean isLogVerbose = isDevMode ? true : false;
	public static final boolean hideExhibitsTab = ConfigReader.getConfigBoolean("config.hideExhibitsTab");
	public static final boolean hideAttendeeTab = ConfigReader.getConfigBoolean("config.hideAttendeeTab");
	public static final boolean hideMyTab = ConfigReader.getConfigBoolean("config.hideMyTab");
	public static final String INIT_SERVER_ROOT = "https://www.confpal.com";
	public static final String APP_CONF_NAME = ConfigReader.getConfigString("config.APP_CONF_NAME");
	public static final String APP_KEYNAME = ConfigReader.getConfigString("config.APP_KEYNAME");
	public static final String urlName = "com.solnovik.agendapop";	
	public static final boolean withFeaturedExhibitors = ConfigReader.getConfigBoolean("config.withFeaturedExhibitors");
	public static final String protocalVersion = "7";
	public static final String FlurryAPIKey = ConfigReader.getConfigString("config.FlurryAPIKey");
	public static final String  packageName = ConfigReader.getConfigString("config.packageName");
	public static final String svnVersion = ConfigReader.getConfigString("config.svnVersion");

}
