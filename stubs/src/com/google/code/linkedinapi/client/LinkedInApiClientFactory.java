/*
 * Stand-in for the LinkedIn client library (com.google.code.linkedinapi): only the members that
 * BizCardEditActivity calls, written from its calls. The served linkedin-j-core 1.0.416 lacks some
 * of them. LinkedIn is a sign-in service and is not rebuilt here: the stand-in signs in without a
 * network and hands back the profile held in linkedin-profile.properties on the class path.
 */
package com.google.code.linkedinapi.client;

import com.google.code.linkedinapi.client.oauth.LinkedInAccessToken;

public class LinkedInApiClientFactory {

	private LinkedInApiClientFactory() {
	}

	/**
	 * Throws IllegalArgumentException for an empty API key or secret key, as the OAuth service
	 * does.
	 */
	public static LinkedInApiClientFactory newInstance(String consumerKey, String consumerSecret) {
		if (consumerKey == null || consumerKey.length() == 0 || consumerSecret == null
				|| consumerSecret.length() == 0) {
			throw new IllegalArgumentException("LinkedIn API key and secret key are needed");
		}
		return new LinkedInApiClientFactory();
	}

	public LinkedInApiClient createLinkedInApiClient(LinkedInAccessToken accessToken) {
		if (accessToken == null) {
			throw new IllegalArgumentException("no access token");
		}
		return new LinkedInApiClient();
	}
}
