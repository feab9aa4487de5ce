/*
 * Stand-in for the LinkedIn client library (com.google.code.linkedinapi): only the members that
 * BizCardEditActivity calls, written from its calls. The served linkedin-j-core 1.0.416 lacks some
 * of them. LinkedIn is a sign-in service and is not rebuilt here: the stand-in's sign-in page runs
 * on 127.0.0.1, and the profile it hands back is held in linkedin-profile.properties on the class path.
 */
package com.google.code.linkedinapi.client.oauth;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.UUID;

/**
 * The sign-in steps: a request token whose authorization URL leads back to the app's callback,
 * then an access token for the verifier that callback carries.
 */
public class LinkedInOAuthService {

	/** The stand-in's authorization page, once started. */
	private static String page;

	LinkedInOAuthService() {
	}

	/**
	 * The authorization URL is the stand-in's page, given the new token and the callback URL as
	 * oauth_token and oauth_callback.
	 */
	public LinkedInRequestToken getOAuthRequestToken(String callbackUrl) throws IOException {
		// The library asks LinkedIn's server for the request token; here the token is a random
		// UUID and LinkedIn is never contacted.
		String token = UUID.randomUUID().toString();
		return new LinkedInRequestToken(token, authorizationPage() + "?oauth_token=" + token
				+ "&oauth_callback=" + URLEncoder.encode(callbackUrl, "UTF-8"));
	}

	/**
	 * The page where the member allows the app, on a free port of 127.0.0.1, started on first use.
	 * The member allows it at once: the page sends the browser on to oauth_callback with
	 * oauth_token and a new oauth_verifier.
	 */
	private static synchronized String authorizationPage() throws IOException {
		if (page == null) {
			HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
			server.createContext("/authorize", new HttpHandler() {
				public void handle(HttpExchange ex) throws IOException {
					String token = "";
					String callback = "";
					for (String pair : ex.getRequestURI().getRawQuery().split("&")) {
						String[] kv = pair.split("=", 2);
						if (kv[0].equals("oauth_token")) {
							token = URLDecoder.decode(kv[1], "UTF-8");
						} else if (kv[0].equals("oauth_callback")) {
							callback = URLDecoder.decode(kv[1], "UTF-8");
						}
					}
					ex.getResponseHeaders().set("Location", callback + "?oauth_token=" + URLEncoder.encode(token, "UTF-8")
							+ "&oauth_verifier=" + UUID.randomUUID());
					ex.sendResponseHeaders(302, -1);
					ex.close();
				}
			});
			server.start();
			page = "http://127.0.0.1:" + server.getAddress().getPort() + "/authorize";
		}
		return page;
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
		// The library trades the verifier with LinkedIn for a real token; this stub only checks
		// that a verifier is present and returns a random token without matching it to the request
		// token.
		return new LinkedInAccessToken(UUID.randomUUID().toString());
	}
}
