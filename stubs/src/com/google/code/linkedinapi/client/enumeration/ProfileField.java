/*
 * Stand-in for the LinkedIn client library (com.google.code.linkedinapi): only the members that
 * BizCardEditActivity calls, written from its calls. The served linkedin-j-core 1.0.416 lacks some
 * of them. LinkedIn is a sign-in service and is not rebuilt here: the stand-in signs in without a
 * network and hands back the profile held in linkedin-profile.properties on the class path.
 */
package com.google.code.linkedinapi.client.enumeration;

/**
 * The profile fields a client can ask for. FIRST_NAME and LAST_NAME are asked for but the stand-in's
 * Person carries no name, since nobody reads it.
 */
public enum ProfileField {
	/**
	 * Only the fields the app asks for; the library's enum lists many more.
	 */
	FIRST_NAME,
	LAST_NAME,
	EMAIL_ADDRESS,
	MAIN_ADDRESS,
	PHONE_NUMBERS,
	POSITIONS,
	POSITIONS_TITLE,
	POSITIONS_COMPANY,
	TWITTER_ACCOUNTS,
	SUMMARY,
	PICTURE_URL
}
