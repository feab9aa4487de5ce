/*
 * Stand-in for the LinkedIn client library (com.google.code.linkedinapi): only the members that
 * BizCardEditActivity calls, written from its calls. The served linkedin-j-core 1.0.416 lacks some
 * of them. LinkedIn is a sign-in service and is not rebuilt here: the stand-in signs in without a
 * network and hands back the profile held in linkedin-profile.properties on the class path.
 */
package com.google.code.linkedinapi.client.oauth;

public class LinkedInRequestToken {

	private String token;
	private String authorizationUrl;

	LinkedInRequestToken(String token, String authorizationUrl) {
		this.token = token;
		this.authorizationUrl = authorizationUrl;
	}

	/**
	 * Package-private here and public in the library, and the stub keeps no token secret.
	 */
	String getToken() {
		return token;
	}

	/**
	 * The page where the member allows the app; it sends the browser on to the callback URL the
	 * token was asked with, adding oauth_token and oauth_verifier.
	 */
	public String getAuthorizationUrl() {
		return authorizationUrl;
	}
}
