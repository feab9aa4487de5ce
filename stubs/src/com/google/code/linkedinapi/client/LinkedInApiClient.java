/*
 * Stand-in for the LinkedIn client library (com.google.code.linkedinapi): only the members that
 * BizCardEditActivity calls, written from its calls. The served linkedin-j-core 1.0.416 lacks some
 * of them. LinkedIn is a sign-in service and is not rebuilt here: the stand-in signs in without a
 * network and hands back the profile held in linkedin-profile.properties on the class path.
 */
package com.google.code.linkedinapi.client;

import com.google.code.linkedinapi.client.enumeration.ProfileField;
import com.google.code.linkedinapi.schema.Company;
import com.google.code.linkedinapi.schema.Person;
import com.google.code.linkedinapi.schema.PhoneNumber;
import com.google.code.linkedinapi.schema.PhoneNumbers;
import com.google.code.linkedinapi.schema.PhoneType;
import com.google.code.linkedinapi.schema.Position;
import com.google.code.linkedinapi.schema.Positions;
import com.google.code.linkedinapi.schema.TwitterAccount;
import com.google.code.linkedinapi.schema.TwitterAccounts;

import java.util.Properties;
import java.util.Set;

/**
 * A client signed in with an access token (see LinkedInApiClientFactory).
 */
public class LinkedInApiClient {

	LinkedInApiClient() {
	}

	/**
	 * The signed-in member's profile, read from the data file. Only the fields asked for are
	 * filled, and only from non-empty values; the phone, position and Twitter account come as
	 * lists of one.
	 */
	public Person getProfileForCurrentUser(Set<ProfileField> profileFields) {
		Properties data = LinkedInStandInData.load();
		Person person = new Person();

		if (profileFields.contains(ProfileField.EMAIL_ADDRESS)) {
			person.setEmailAddress(value(data, "emailAddress"));
		}
		if (profileFields.contains(ProfileField.MAIN_ADDRESS)) {
			person.setMainAddress(value(data, "mainAddress"));
		}
		String phone = value(data, "phoneNumber");
		if (profileFields.contains(ProfileField.PHONE_NUMBERS) && phone != null) {
			PhoneNumber phoneNumber = new PhoneNumber();
			phoneNumber.setPhoneNumber(phone);
			// MOBILE is the only type the app tells apart; any other value gives no type.
			if ("MOBILE".equalsIgnoreCase(value(data, "phoneType"))) {
				phoneNumber.setPhoneType(PhoneType.MOBILE);
			}
			PhoneNumbers phoneNumbers = new PhoneNumbers();
			phoneNumbers.getPhoneNumberList().add(phoneNumber);
			person.setPhoneNumbers(phoneNumbers);
		}
		String title = value(data, "positionTitle");
		String company = value(data, "positionCompany");
		if (profileFields.contains(ProfileField.POSITIONS) && (title != null || company != null)) {
			Position position = new Position();
			if (profileFields.contains(ProfileField.POSITIONS_TITLE)) {
				position.setTitle(title);
			}
			if (profileFields.contains(ProfileField.POSITIONS_COMPANY) && company != null) {
				Company c = new Company();
				c.setName(company);
				position.setCompany(c);
			}
			Positions positions = new Positions();
			positions.getPositionList().add(position);
			person.setPositions(positions);
		}
		String twitter = value(data, "twitterAccount");
		if (profileFields.contains(ProfileField.TWITTER_ACCOUNTS) && twitter != null) {
			TwitterAccount twitterAccount = new TwitterAccount();
			twitterAccount.setProviderAccountName(twitter);
			TwitterAccounts twitterAccounts = new TwitterAccounts();
			twitterAccounts.getTwitterAccountList().add(twitterAccount);
			person.setTwitterAccounts(twitterAccounts);
		}
		if (profileFields.contains(ProfileField.SUMMARY)) {
			person.setSummary(value(data, "summary"));
		}
		if (profileFields.contains(ProfileField.PICTURE_URL)) {
			person.setPictureUrl(value(data, "pictureUrl"));
		}
		return person;
	}

	/**
	 * The trimmed value of the key, or null when it is absent or empty.
	 */
	private static String value(Properties data, String key) {
		String v = data.getProperty(key);
		if (v == null || v.trim().length() == 0) {
			return null;
		}
		return v.trim();
	}
}
