/*
 * Runs the file and network helpers of Utilities under Robolectric with the test application as
 * context, checking that each write replaces the stored line and that the connection check follows
 * the shadowed active network.
 */
package com.solnovik.confpal.c.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

	private final Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void lineFilesAreReplacedAndAMissingFileReadsAsNull() throws Exception {
		assertNull(Utilities.readLineFromFile(ctx, "userId.txt"));
		Utilities.writeLineToFile(ctx, "autoLogin.txt", "true#secret");
		// The second write replaces the first instead of appending to it.
		Utilities.writeLineToFile(ctx, "autoLogin.txt", "false#");
		assertEquals("false#", Utilities.readLineFromFile(ctx, "autoLogin.txt"));
		// An empty line reads back as null, the same as a file never written.
		Utilities.writeLineToFile(ctx, "userId.txt", "");
		assertNull(Utilities.readLineFromFile(ctx, "userId.txt"));
	}

	@Test
	public void isConnectFollowsTheActiveNetwork() {
		assertTrue(Utilities.isConnect(ctx));
		// Clearing the shadow's active network info is enough to make isConnect report no
		// connection.
		shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertFalse(Utilities.isConnect(ctx));
	}
}
