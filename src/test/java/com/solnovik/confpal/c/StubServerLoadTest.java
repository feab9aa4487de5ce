/*
 * Runs DataLoader.sload against a StubServer on a loopback port and checks what lands in the local
 * database: the table of contents with downloaded icons, a session, users, attendees, exhibitors
 * and sponsors. startStubServer and stopStubServer are shared with other tests. They set and
 * restore the static Constants.SERVER_ROOT and open and close the database, so every start needs a
 * matching stop. One test shows that sload returns null when the organizer's only app targets
 * another group. The other shows that a second sload, after a profile change is posted to the
 * server, picks up the change and leaves the rest intact.
 */
package com.solnovik.confpal.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solnovik.confpal.c.activity.BaseActivity;
import com.solnovik.confpal.c.model.Conference;
import com.solnovik.confpal.c.model.Session;
import com.solnovik.confpal.c.model.TOC;
import com.solnovik.confpal.c.model.User;
import com.solnovik.confpal.c.util.HttpUtil;
import com.solnovik.confpal.stubserver.StubServer;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * DataLoader.sload against the stand-in event server (stubs/server) fills the local database with
 * the sample conference, on a fresh database and again with a stored timestamp.
 */
@RunWith(RobolectricTestRunner.class)
public class StubServerLoadTest {

	/**
	 * Device query parameters appended to server calls, and passed to sload as its first argument.
	 */
	static final String DEVICE = "did=robolectric&platform=2";

	private StubServer server;

	/**
	 * Starts the stub on a free loopback port and points the app at it, as ServerSettingActivity
	 * does with the root the user types; opens a fresh database and signs nobody in.
	 */
	static StubServer startStubServer() throws Exception {
		StubServer server = new StubServer(null);
		// Port 0 lets the stub take any free port; getRoot then gives the address actually used.
		server.start(0);
		Constants.SERVER_ROOT = server.getRoot();
		Configuration.openDatabase(RuntimeEnvironment.getApplication());
		BaseActivity.conference = null;
		// A User with id 0 stands for nobody signed in, so BaseActivity.user is never null during
		// loading.
		User anonymous = new User();
		anonymous.setId(0);
		BaseActivity.user = anonymous;
		return server;
	}

	static void stopStubServer(StubServer server) {
		server.stop();
		Configuration.closeDb();
		// Restores the initial root, so later tests in the same JVM don't point at a stopped
		// server.
		Constants.SERVER_ROOT = Constants.INIT_SERVER_ROOT;
	}

	@Before
	public void setUp() throws Exception {
		server = startStubServer();
	}

	@After
	public void tearDown() {
		stopStubServer(server);
	}

	private static void assertSampleConferenceStored() {
		List<TOC> toc = Configuration.loadToc();
		// Exactly 18 entries, with Welcome first, so both an incomplete load and a doubled load
		// fail here.
		assertEquals(18, toc.size());
		assertEquals("Welcome", toc.get(0).getTitle());
		// TOC icons are fetched through wsgetimage.do while loading
		assertTrue(new File(toc.get(0).getIconFilePath()).length() > 0);

		Session keynote = Configuration.findSessionById(101);
		assertEquals("Opening keynote: From Warehouse to Hall", keynote.getName());
		assertEquals(900, keynote.getStartTime());

		assertEquals(3, Configuration.findAttendeeByUserId(3).getUserId());
		assertEquals("Ada", Configuration.findUserById(1).getFirstName());
		assertEquals("Northwind Audio", Configuration.findExhibitorById(1).getName());
		assertEquals(1, Configuration.loadSponsorsForLevelId(1).size());
	}

	@Test
	public void sloadGivesNoConferenceWhileTheOrganizerListsNone() throws Exception {
		// Changes the target of the only app, so the organizer lists no conference for this app.
		StubServer other = new StubServer(AppHost.sample(data -> data.getJSONArray("apps").getJSONObject(0).put("target", "Another Group")));
		other.start(0);
		Constants.SERVER_ROOT = other.getRoot();
		try {
			// The setUp server keeps running; this call goes to the second stub, since the root
			// was just pointed there.
			assertNull(DataLoader.sload(DEVICE, 1));
		} finally {
			// Only the extra stub is stopped here; tearDown still stops the one from setUp and
			// resets the root.
			other.stop();
		}
	}

	@Test
	public void sloadWithAStoredTimestampBringsWhatChangedSince() {
		// The database from setUp is fresh, so no conference is current before the first load.
		assertNull(Configuration.findCurrentConference());
		DataLoader.sload(DEVICE, 1);
		assertSampleConferenceStored();
		// The first load stores a timestamp under id 137; its presence makes the next sload ask
		// only for changes.
		assertNotNull(Configuration.findTimestampForDataWithId(137));
		assertEquals("Mendes & Co", Configuration.findUserById(3).getOrganization());

		// the profile changes on the server (BizCardEditActivity's call)
		Map<String, String> values = new HashMap<String, String>();
		values.put("data", "{\"userId\":3,\"company\":\"Mendes Events\",\"title\":\"Director\"}");
		// The profile post goes to user 3's profile URL with the device parameters, and the
		// server's reply must not be null.
		assertNotNull(HttpUtil.httpPost(Constants.URL_PREFIX_USERPROFILE + 3 + "&" + DEVICE, values));

		// The second load returns the conference as well as applying the change.
		Conference conf = DataLoader.sload(DEVICE, 1);

		assertEquals("UVS26", conf.getCid());
		assertEquals("Mendes Events", Configuration.findUserById(3).getOrganization());
		assertEquals("Director", Configuration.findUserById(3).getTitle());
		// The full check is repeated, so the second load must not drop or duplicate what the first
		// one stored.
		assertSampleConferenceStored();
	}
}
