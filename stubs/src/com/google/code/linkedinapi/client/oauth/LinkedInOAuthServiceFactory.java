/*
 * Stand-in for the LinkedIn client library (com.google.code.linkedinapi): only the members that
 * BizCardEditActivity calls, written from its calls. The served linkedin-j-core 1.0.416 lacks some
 * of them. LinkedIn is a sign-in service and is not rebuilt here: the stand-in signs in without a
 * network and hands back the profile held in linkedin-profile.properties on the class path.
 */
package com.google.code.linkedinapi.client.oauth;

public class LinkedInOAuthServiceFactory {

	private static final LinkedInOAuthServiceFactory INSTANCE = new LinkedInOAuthServiceFactory();

	private LinkedInOAuthServiceFactory() {
	}

	public static LinkedInOAuthServiceFactory getInstance() {
		return INSTANCE;
	}

	/**
	 * An app is known to LinkedIn by its API key and secret key; without them there is no sign-in,
	 * so an empty one throws IllegalArgumentException.
	 */
	public LinkedInOAuthService createLinkedInOAuthService(String consumerKey, String consumerSecret) {
		if (consumerKey == null || consumerKey.length() == 0 || consumerSecret == null
				|| consumerSecret.length() == 0) {
			throw new IllegalArgumentException("LinkedIn API key and secret key are needed");
		}
		return new LinkedInOAuthService();
	}
}
