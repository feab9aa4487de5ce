package com.solnovik.confpal.c.util;

import android.graphics.Color;
import android.text.Spanned;
import android.widget.EditText;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * String checks and helpers used across the app.
 */
public class StringUtil {

	public static final String LOG_PREFIX_CONFPAL = "StringUtil";

	private static final Pattern HTML_TAG = Pattern.compile("</?[a-zA-Z][a-zA-Z0-9]*(\\s[^>]*)?/?>");

	/**
	 * True for null, empty or blank text.
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	/**
	 * Trims the text; null gives "", so the result can always be used.
	 */
	public static String myTrim(String str) {
		if (str == null) {
			return "";
		}
		return str.trim();
	}

	/**
	 * The trimmed text of a view; "" for a missing view.
	 */
	public static String getTextStringTrim(TextView view) {
		if (view == null || view.getText() == null) {
			return "";
		}
		return view.getText().toString().trim();
	}

	/**
	 * The text of the box with its spans, for Html.toHtml.
	 */
	public static Spanned getSpanned(EditText view) {
		return view.getText();
	}

	/**
	 * True when the text, after trimming, starts with an http:// or https:// scheme and has
	 * something after it.
	 */
	public static boolean isAUrl(String str) {
		if (isEmpty(str)) {
			return false;
		}
		String s = str.trim().toLowerCase();
		return (s.startsWith("http://") && s.length() > 7) || (s.startsWith("https://") && s.length() > 8);
	}

	/**
	 * True when the text holds at least one HTML tag, such as <p> or <br />.
	 */
	public static boolean isHtml(String str) {
		if (str == null) {
			return false;
		}
		return HTML_TAG.matcher(str).find();
	}

	/**
	 * The file name without its last extension: "Contacts.png" gives "Contacts".
	 */
	public static String getNameWithoutExt(String name) {
		if (name == null) {
			return "";
		}
		int p = name.lastIndexOf('.');
		if (p > 0) {
			return name.substring(0, p);
		}
		return name;
	}

	/**
	 * Parses a decimal integer (surrounding blanks allowed); anything else gives defaultValue.
	 */
	public static int parseInt(String str, int defaultValue) {
		if (str == null) {
			return defaultValue;
		}
		try {
			return Integer.parseInt(str.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/**
	 * Lower-case hex MD5 of the UTF-8 bytes; null gives null.
	 */
	public static String md5Str(String str) {
		if (str == null) {
			return null;
		}
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(32);
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * URL-encodes a value (UTF-8) for a query parameter or a path segment: a space gives %20, not
	 * "+".
	 */
	public static String encodeUTF8ForPath(String str) {
		if (str == null) {
			return "";
		}
		try {
			return URLEncoder.encode(str, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			return str;
		}
	}

	/**
	 * A color given as "#RRGGBB", "#AARRGGBB" (the "#" may be left out) or a color name such as
	 * "red". Empty or unreadable text gives Color.TRANSPARENT.
	 */
	public static int convertToAndroidColor(String color) {
		if (isEmpty(color)) {
			return Color.TRANSPARENT;
		}
		String c = color.trim();
		if (c.startsWith("#")) {
			c = c.substring(1);
		}
		try {
			if (c.length() == 6) {
				return 0xff000000 | Integer.parseInt(c, 16);
			} else if (c.length() == 8) {
				return (int) Long.parseLong(c, 16);
			}
		} catch (NumberFormatException e) {
		}
		try {
			return Color.parseColor(c);
		} catch (IllegalArgumentException e) {
			return Color.TRANSPARENT;
		}
	}

	/**
	 * The key of a time period in the session maps: start and end times as hhmm (930 for 9:30am),
	 * e.g. 930 to 1045 gives 9301045.
	 */
	public static int getTimeKey(int startTime, int endTime) {
		return startTime * 10000 + endTime;
	}

	/**
	 * City, state and country joined by ", ", leaving out empty parts; never null.
	 */
	public static String getHalfFullAddress(String city, String state, String country) {
		StringBuilder sb = new StringBuilder();
		for (String part : new String[] { city, state, country }) {
			if (isNotEmpty(part)) {
				if (sb.length() > 0) {
					sb.append(", ");
				}
				sb.append(part.trim());
			}
		}
		return sb.toString();
	}

	/**
	 * The address as lines: street 1, street 2, "city, state zip", country; empty lines are left
	 * out. The city line keeps its comma ("London,", ", IL", or "," before a lone country) so that
	 * getDividedAddress splits such text back into the same parts.
	 */
	public static String getFullAddress(String street1, String street2, String city, String state,
			String zip, String country) {
		String stateZip = (myTrim(state) + " " + myTrim(zip)).trim();
		String cityLine = (myTrim(city) + ", " + stateZip).trim();
		if (cityLine.equals(",") && myTrim(country).length() == 0) {
			cityLine = "";
		}
		StringBuilder sb = new StringBuilder();
		for (String line : new String[] { myTrim(street1), myTrim(street2), cityLine, myTrim(country) }) {
			if (line.length() > 0) {
				if (sb.length() > 0) {
					sb.append("\n");
				}
				sb.append(line);
			}
		}
		return sb.toString();
	}

	/**
	 * Splits address text in the form getFullAddress writes into the keys addrStreet1,
	 * addrStreet2, addrCity, addrState, addrZip and addrCountry (each present, "" when not found).
	 * The last line with a comma is "city, state zip"; the lines before it are the streets and the
	 * lines after it the country. Without such a line, three or more lines end with city and
	 * country, and one or two lines are streets.
	 */
	public static Map<String, String> getDividedAddress(String address) {
		Map<String, String> result = new HashMap<String, String>();
		String street1 = "", street2 = "", city = "", state = "", zip = "", country = "";

		List<String> lines = new ArrayList<String>();
		for (String line : myTrim(address).split("\n")) {
			if (line.trim().length() > 0) {
				lines.add(line.trim());
			}
		}
		int n = lines.size();
		int cityIdx = -1;
		for (int i = n - 1; i >= 0; i--) {
			if (lines.get(i).indexOf(',') >= 0) {
				cityIdx = i;
				break;
			}
		}
		if (cityIdx < 0 && n >= 3) {
			cityIdx = n - 2;
		}
		int streetEnd = n;
		if (cityIdx >= 0) {
			streetEnd = cityIdx;
			String cityLine = lines.get(cityIdx);
			String stateZip = "";
			int comma = cityLine.indexOf(',');
			if (comma >= 0) {
				city = cityLine.substring(0, comma).trim();
				stateZip = cityLine.substring(comma + 1).trim();
			} else {
				city = cityLine;
			}
			int sp = stateZip.lastIndexOf(' ');
			String last = stateZip.substring(sp + 1);
			if (last.matches(".*\\d.*")) {
				zip = last;
				state = sp > 0 ? stateZip.substring(0, sp).trim() : "";
			} else {
				state = stateZip;
			}
			StringBuilder sb = new StringBuilder();
			for (int i = cityIdx + 1; i < n; i++) {
				if (sb.length() > 0) {
					sb.append(" ");
				}
				sb.append(lines.get(i));
			}
			country = sb.toString();
		}
		if (streetEnd > 0) {
			street1 = lines.get(0);
			StringBuilder sb = new StringBuilder();
			for (int i = 1; i < streetEnd; i++) {
				if (sb.length() > 0) {
					sb.append(", ");
				}
				sb.append(lines.get(i));
			}
			street2 = sb.toString();
		}

		result.put("addrStreet1", street1);
		result.put("addrStreet2", street2);
		result.put("addrCity", city);
		result.put("addrState", state);
		result.put("addrZip", zip);
		result.put("addrCountry", country);
		return result;
	}
}
