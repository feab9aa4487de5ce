/*
 * Checks that ConfigReader returns configured text, gives null and false for a missing key, and
 * expects -1 from the int read of a value that is not a number.
 */
package com.solnovik.confpal.c.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ConfigReaderTest {

	@Test
	public void readsTrimsAndDefaultsConfigValues() {
		assertEquals("uniquevenues", ConfigReader.getConfigString("config.APP_KEYNAME"));
		assertNull(ConfigReader.getConfigString("config.noSuchKey"));
		assertFalse(ConfigReader.getConfigBoolean("config.noSuchKey"));
		assertEquals(-1, ConfigReader.getConfigInt("config.APP_KEYNAME"));
		assertEquals(1, ConfigReader.getConfigInt("config.svnVersion"));
	}
}
