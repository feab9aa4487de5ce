/*
 * Launches the app as a user would on a fresh install, against the stub event server, and checks
 * where it lands. It lands on Home with its table of contents when the sample conference is known,
 * or on the conference id screen when the server lists no apps. Each test then finishes that
 * screen and builds SplashActivity again in the same process, to check that a second launch lands
 * in the same place. The second test also checks that an empty id is refused with a toast, and
 * that a typed id opens Home with that conference current.
 */
package com.solnovik.confpal.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;

import com.solnovik.confpal.c.activity.GetConfIdActivity;
import com.solnovik.confpal.c.activity.HomeActivity;
import com.solnovik.confpal.c.activity.SplashActivity;

import java.io.File;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The start job: the app launched as its users launch it, against the stub event server.
 * `mvn test -Dtest=StartTest#freshInstallShowsHome` is the README's start command; it leaves the
 * home screen in target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	private AppHost host;

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void freshInstallShowsHome() throws Exception {
		host = new AppHost(null);
		host.launch();
		// The first launch loads the whole conference, so it gets the longest wait.
		HomeActivity home = host.runUntil(HomeActivity.class, 60000);
		assertNotNull("home screen not shown", home);
		ListView toc = (ListView) home.findViewById(android.R.id.list);
		// The sample table of contents has 18 entries, so more than 17 rows means all were listed.
		assertTrue(toc.getAdapter().getCount() > 17);
		File shot = AppHost.screenshot(home, "target/home.png");
		assertTrue(shot.length() > 0);

		// back out of Home, and launch again in the same process: Home again
		home.finish();
		// The second launch runs in the same process, so any static state left by the first launch
		// is still there.
		Robolectric.buildActivity(SplashActivity.class).setup();
		assertNotNull("home screen not shown again", host.runUntil(HomeActivity.class, 30000));
	}

	@Test
	public void unknownAppAsksForConferenceId() throws Exception {
		// The sample data with an empty apps list, so no conference matches.
		host = new AppHost(AppHost.sample(data -> data.put("apps", new JSONArray())));
		host.launch();
		GetConfIdActivity ask = host.runUntil(GetConfIdActivity.class, 30000);
		assertNotNull("conference id not asked for", ask);

		// Clicked with the id field still empty; the toast appears and the screen stays open.
		ask.findViewById(R.id.loadButton).performClick();
		assertEquals(ask.getString(R.string.txt_EnterValidConfId), ShadowToast.getTextOfLatestToast());
		assertTrue(!ask.isFinishing());

		// back out, and launch again in the same process: it asks again
		ask.finish();
		Robolectric.buildActivity(SplashActivity.class).setup();
		ask = host.runUntil(GetConfIdActivity.class, 30000);
		assertNotNull("conference id not asked for again", ask);

		((EditText) ask.findViewById(R.id.conferenceId)).setText("uvw25");
		ask.findViewById(R.id.loadButton).performClick();
		assertTrue(ask.isFinishing());
		HomeActivity home = host.runUntil(HomeActivity.class, 30000);
		assertNotNull("home screen not shown", home);
		HomeJobsTest.row(home, android.R.id.list, "Winter Forum welcome");
		assertEquals("UVW25", Configuration.findCurrentConference().getCid());
	}
}
