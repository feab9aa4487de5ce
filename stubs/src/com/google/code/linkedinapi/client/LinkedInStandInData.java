/*
 * Stand-in for the LinkedIn client library (com.google.code.linkedinapi): only the members that
 * BizCardEditActivity calls, written from its calls. The served linkedin-j-core 1.0.416 lacks some
 * of them. LinkedIn is a sign-in service and is not rebuilt here: the stand-in signs in without a
 * network and hands back the profile held in linkedin-profile.properties on the class path.
 */
package com.google.code.linkedinapi.client;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * Reads the stand-in's data file, linkedin-profile.properties at the root of the class path: the
 * signed-in member's profile and the authorization page the sign-in goes through.
 */
public final class LinkedInStandInData {

	public static final String FILE_NAME = "linkedin-profile.properties";

	private LinkedInStandInData() {
	}

	public static Properties load() {
		InputStream in = LinkedInStandInData.class.getResourceAsStream("/" + FILE_NAME);
		// If the data file is not on the class path, every profile request fails here with
		// IllegalStateException instead of a network error.
		if (in == null) {
			throw new IllegalStateException(FILE_NAME + " is not on the class path");
		}
		Properties props = new Properties();
		try {
			try {
				props.load(new InputStreamReader(in, "UTF-8"));
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new IllegalStateException("cannot read " + FILE_NAME, e);
		}
		return props;
	}
}
