/*
 * Stand-in for the LinkedIn client library (com.google.code.linkedinapi): only the members that
 * BizCardEditActivity calls, written from its calls. The served linkedin-j-core 1.0.416 lacks some
 * of them. LinkedIn is a sign-in service and is not rebuilt here: the stand-in signs in without a
 * network and hands back the profile held in linkedin-profile.properties on the class path.
 */
package com.google.code.linkedinapi.client.oauth;

import com.google.code.linkedinapi.client.LinkedInStandInData;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.UUID;

/**
 * The sign-in steps: a request token whose authorization URL leads back to the app's callback,
 * then an access token for the verifier that callback carries.
 */
public class LinkedInOAuthService {

	LinkedInOAuthService() {
	}

	/**
	 * The authorization URL is the page named by authorizationUrl in the data file, given the new
	 * token and the callback URL as oauth_token and oauth_callback.
	 */
	public LinkedInRequestToken getOAuthRequestToken(String callbackUrl) {
		String page = LinkedInStandInData.load().getProperty("authorizationUrl", "").trim();
		if (page.length() == 0) {
			throw new IllegalStateException("authorizationUrl is missing from "
					+ LinkedInStandInData.FILE_NAME);
		}
		String token = UUID.randomUUID().toString();
		try {
			return new LinkedInRequestToken(token, page + "?oauth_token=" + token
					+ "&oauth_callback=" + URLEncoder.encode(callbackUrl, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Throws IllegalArgumentException without a request token or without a verifier, as when the
	 * member did not finish signing in.
	 */
	public LinkedInAccessToken getOAuthAccessToken(LinkedInRequestToken requestToken, String oauthVerifier) {
		if (requestToken == null || requestToken.getToken() == null) {
			throw new IllegalArgumentException("no request token");
		}
		if (oauthVerifier == null || oauthVerifier.length() == 0) {
			throw new IllegalArgumentException("no oauth_verifier: the sign-in was not finished");
		}
		return new LinkedInAccessToken(UUID.randomUUID().toString());
	}
}
