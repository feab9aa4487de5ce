/*
 * Pins down how StringUtil handles edge input: the URL check, conversions that fall back on bad
 * input, MD5 hex, path encoding, the HTML test, and an address format that getDividedAddress must
 * read back. The address test builds every combination of present and empty parts and checks that
 * splitting the built text gives the same six fields again.
 */
package com.solnovik.confpal.c.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;

public class StringUtilTest {

	@Test
	public void isAUrlNeedsAnHttpOrHttpsScheme() {
		assertTrue(StringUtil.isAUrl("http://127.0.0.1/confpal"));
		// Surrounding spaces and an upper-case scheme still pass, while a scheme with nothing
		// after it fails.
		assertTrue(StringUtil.isAUrl("  HTTPS://host/doc.pdf "));
		assertFalse(StringUtil.isAUrl("127.0.0.1:8080/confpal"));
		assertFalse(StringUtil.isAUrl("ftp://host/x"));
		assertFalse(StringUtil.isAUrl("http://"));
		assertFalse(StringUtil.isAUrl("guide"));
		assertFalse(StringUtil.isAUrl(""));
		assertFalse(StringUtil.isAUrl(null));
	}

	@Test
	public void conversionsFallBackOnBadInput() {
		assertTrue(StringUtil.isEmpty(" \t"));
		assertEquals(-1, StringUtil.parseInt("", -1));
		assertEquals(42, StringUtil.parseInt(" 42 ", -1));
		assertNull(StringUtil.md5Str(null));
		// The expected value is the 32-digit lower-case hex MD5 of the text.
		assertEquals("5d41402abc4b2a76b9719d911017c592", StringUtil.md5Str("hello"));
		// A space becomes %20 rather than + and # becomes %23, so the name stays one path segment.
		assertEquals("Floor%20Map%20%231.png", StringUtil.encodeUTF8ForPath("Floor Map #1.png"));
		assertTrue(StringUtil.isHtml("<p>Bio</p>"));
		assertTrue(StringUtil.isHtml("line<br />next"));
		// Stray < and > with no tag between them must not count as HTML.
		assertFalse(StringUtil.isHtml("a < b and c > d"));
	}

	@Test
	public void dividedAddressReversesFullAddress() {
		String full = StringUtil.getFullAddress(" 1 Main St", "Suite 5", "Springfield", "IL", "62701", "USA");
		// Each street takes a line, then "city, state zip" on one line, then the country; the
		// street's leading space is trimmed.
		assertEquals("1 Main St\nSuite 5\nSpringfield, IL 62701\nUSA", full);
		Map<String, String> a = StringUtil.getDividedAddress(full);
		assertEquals("1 Main St", a.get("addrStreet1"));
		assertEquals("Suite 5", a.get("addrStreet2"));
		assertEquals("Springfield", a.get("addrCity"));
		assertEquals("IL", a.get("addrState"));
		assertEquals("62701", a.get("addrZip"));
		assertEquals("USA", a.get("addrCountry"));

		a = StringUtil.getDividedAddress(StringUtil.getFullAddress("1 Main St", null, "Paris", null, "75001", "France"));
		assertEquals("", a.get("addrStreet2"));
		assertEquals("Paris", a.get("addrCity"));
		assertEquals("75001", a.get("addrZip"));
		assertEquals("France", a.get("addrCountry"));

		// every shape of present and empty parts reads back into its own fields (a lone street is street 1)
		String[] keys = { "addrStreet1", "addrStreet2", "addrCity", "addrState", "addrZip", "addrCountry" };
		String[] parts = { "1 Main St", "Suite 5", "London", "IL", "62701", "UK" };
		// shape is a six-bit mask where bit i set means part i is present, so 0 is all empty and
		// 63 all present; shape 5, bits 0 and 2, keeps only street 1 and the city.
		for (int shape = 0; shape < 64; shape++) {
			String[] p = new String[6];
			for (int i = 0; i < 6; i++) {
				p[i] = (shape >> i & 1) == 1 ? parts[i] : "";
			}
			// A second street with no first one reads back as street 1, so those shapes cannot
			// round-trip and are skipped.
			if (p[0].isEmpty() && !p[1].isEmpty()) {
				continue;
			}
			a = StringUtil.getDividedAddress(StringUtil.getFullAddress(p[0], p[1], p[2], p[3], p[4], p[5]));
			for (int i = 0; i < 6; i++) {
				assertEquals(shape + " " + keys[i], p[i], a.get(keys[i]));
			}
		}
		// With no state or zip the city keeps its comma, and the country still takes its own line.
		assertEquals("London,\nUK", StringUtil.getFullAddress(null, null, "London", null, null, "UK"));
		// Only blank parts give an empty string; the lone space of the country counts as blank.
		assertEquals("", StringUtil.getFullAddress(null, "", null, null, null, " "));
		assertEquals("", StringUtil.getDividedAddress("").get("addrCity"));
		assertEquals("Paris, France", StringUtil.getHalfFullAddress("Paris", null, "France"));
	}
}
