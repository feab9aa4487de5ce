/*
 * Checks the parts of Configuration used at start-up and on the home screen, each on the fresh
 * database that ConfigurationTestBase builds. The areas covered are creating and keeping the
 * database file, which conference is current, typed config lookups, sync timestamps, wiping one
 * conference's data, the queue of usage logs and the home lists. Data enters either through
 * DataLoader's private loaders, called by reflection, or through plain SQL run with
 * Configuration.getDBUtil. Tests that reach the network set Constants.SERVER_ROOT, either to a
 * local port with no test server or to the server from startServer. That server's replies are
 * queued in advance and consumed in order.
 */
package com.solnovik.confpal.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.solnovik.confpal.c.activity.BaseActivity;
import com.solnovik.confpal.c.model.ChatGroupTimestamp;
import com.solnovik.confpal.c.model.Conference;
import com.solnovik.confpal.c.model.Timestamp;

import java.lang.reflect.Method;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Start and home: the database itself, the current conference, config lookups, sync timestamps,
 * cleaning a conference's data and the usage log queue.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigurationStartTest extends ConfigurationTestBase {

	@Test
	public void databaseIsCreatedFromTheSchemaOnlyWhenMissing() {
		// Setup already copied the schema, so the database exists and its tables start empty.
		assertTrue(Configuration.isDatabaseExist(ctx));
		assertTrue(count("conference") == 0 && count("log") == 0 && count("chat_timestamp") == 0);

		// A row added before closing shows that the next copyDatabase call, told the file exists,
		// leaves the file alone instead of replacing it with a fresh copy.
		Configuration.getDBUtil().execSQL("INSERT INTO toc (id, title) VALUES(?, ?)", new Object[] { 1, "Welcome" });
		Configuration.closeDb();
		Configuration.copyDatabase(ctx, Configuration.isDatabaseExist(ctx));
		assertEquals(1, count("toc"));
	}

	@Test
	public void dataLoaderStatementsRunAgainstTheSchema() throws Exception {
		BaseActivity.conference = conference(1, "c1", "2024-05-01", 1);
		// Any request a loader makes goes to a local address where the test never starts a server.
		Constants.SERVER_ROOT = "http://127.0.0.1:9";
		// loader, JSON root, table, rows left after the same id comes back with status 0
		String[][] loaders = { { "sloadMiscItems", "miscItems", "misc_item", "0" },
				{ "sloadExhibitor", "exhibitors", "exhibitor", "0" },
				{ "sloadSponsorLevel", "sponsorLevels", "sponsor_level", "0" },
				{ "sloadUser", "users", "user", "1" }, { "sloadAttendee", "attendees", "attendee", "0" },
				{ "sloadFunctions", "functions", "function", "0" }, { "sloadSessions", "sessions", "session", "0" },
				{ "sloadPresentations", "presentations", "presentation", "0" },
				{ "sloadGroups", "groups", "groups", "0" }, { "sloadTalks", "talks", "talk", "0" },
				{ "sloadGroupPermissions", "groupPermissions", "group_permission", "0" },
				{ "sloadFloorMaps", "floormaps", "floormap", "0" }, { "sloadLocations", "locations", "location", "0" },
				{ "sloadAdvertisements", "ads", "advertisement", "0" }, { "sloadInfodesks", "infodesks", "infodesk", "0" },
				{ "sloadInfoQnas", "qnas", "info_qna", "0" }, { "sloadTrackTypes", "trackTypes", "track_type", "0" },
				{ "sloadAttendeeBadges", "abs", "attendee_badge", "0" },
				{ "sloadIndicators", "surveyIndicators", "survey_indicator", "0" },
				{ "sloadProduct", "products", "product", "0" }, { "sloadCategory", "categories", "category", "0" },
				{ "sloadAttachments", "attachments", "attachment", "0" },
				{ "sloadExhibitorCategory", "ecs", "exhibitor_category", "0" },
				{ "sloadSessionCategory", "scs", "session_category", "0" },
				{ "sloadCategoryTypes", "cts", "category_type", "0" }, { "sloadSurveys", "surveys", "survey", "0" },
				{ "sloadExhibitorStaffs", "staffs", "exhibitor_staff", "1" }, { "sloadTracks", "tracks", "track", "0" } };
		for (String[] loader : loaders) {
			// One row carries the fields every loader in the table needs at once, including an
			// indicator id and a nested choices array, so the same JSON serves them all. Each
			// loader must add exactly one row.
			load(loader[0], loader[1], "[{id:1, name:'x', indicatorId:3, choices:[{id:2, label:'Yes', mask:1}], status:1}]");
			assertEquals(loader[0], 1, count(loader[2]));
			// Sending the same id back with status 0 removes the row from every table except user
			// and exhibitor_staff, which keep it, as the last column of the table above records.
			load(loader[0], loader[1], "[{id:1, status:0}]");
			assertEquals(loader[0], Integer.parseInt(loader[3]), count(loader[2]));
		}
		// The choice from the nested array is still found under indicator 3 after the loop.
		assertEquals(1, Configuration.loadSurveyIndicatorChoices(3).size());
	}

	@Test
	public void currentConferenceIsTheOneMadeCurrent() throws Exception {
		// Saving conferences makes neither current, so nothing is current and the data version
		// reads 0.
		conference(1, "c1", "2023-05-01", 3);
		conference(2, "c2", "2024-05-01", 7);
		assertNull(Configuration.findCurrentConference());
		assertEquals(0, Configuration.getDataVersion());

		// Making conference 1 current exposes its data version 3 and leaves conference 2 as the
		// only other conference.
		Configuration.makeConferenceCurrent(1);
		assertEquals(1, Configuration.findCurrentConference().getId());
		assertEquals(3, Configuration.getDataVersion());
		List<Conference> other = Configuration.loadOtherConferences();
		assertEquals(1, other.size());
		assertEquals(2, other.get(0).getId());

		// Switching moves conference 1 into the others. findLatestConference picks conference 2,
		// which is later by both id and start date.
		Configuration.makeConferenceCurrent(2);
		assertEquals(2, Configuration.findCurrentConference().getId());
		assertEquals("Conf 2", Configuration.findCurrentConference().getName());
		assertEquals(1, Configuration.loadOtherConferences().get(0).getId());
		assertEquals(2, Configuration.findLatestConference().getId());
		assertEquals(1, Configuration.loadConferenceByCid("c1").getId());
		// An unknown cid gives null.
		assertNull(Configuration.loadConferenceByCid("none"));
	}

	@Test
	public void configLookups() {
		String sql = "REPLACE INTO config (key, value, id) VALUES(?, ?, ?)";
		Configuration.getDBUtil().execSQL(sql, new Object[] { "appRequireLogin", "true", 1 });
		Configuration.getDBUtil().execSQL(sql, new Object[] { "adDisplaySeconds", "8", 2 });
		Configuration.getDBUtil().execSQL(sql, new Object[] { "defaultAllTracks", "1", 3 });
		Configuration.getDBUtil().execSQL(sql, new Object[] { "disableConnection", "false", 4 });
		Configuration.getDBUtil().execSQL(sql, new Object[] { "tracksLabel", "Streams", 5 });

		// A missing key reads as null, false or 0 depending on the typed lookup, rather than
		// throwing.
		assertNull(Configuration.findStringConfigByKey("missing"));
		assertFalse(Configuration.findBoolConfigByKey("missing"));
		assertEquals(0, Configuration.findIntConfigByKey("missing"));

		assertTrue(Configuration.findBoolConfigByKey("appRequireLogin"));
		// Both "true" and "1" read as true, while "false" reads as false.
		assertTrue(Configuration.findBoolConfigByKey("defaultAllTracks"));
		assertFalse(Configuration.findBoolConfigByKey("disableConnection"));
		assertEquals(8, Configuration.findIntConfigByKey("adDisplaySeconds"));
		// A value that is not a number reads as 0 from the int lookup.
		assertEquals(0, Configuration.findIntConfigByKey("appRequireLogin"));
		assertEquals("Streams", Configuration.findStringConfigByKey("tracksLabel"));

		// the same key sent again replaces the value
		Configuration.getDBUtil().execSQL(sql, new Object[] { "adDisplaySeconds", "3", 2 });
		assertEquals(3, Configuration.findIntConfigByKey("adDisplaySeconds"));
	}

	@Test
	public void syncTimestampsAreSavedAndReadBack() {
		// Timestamps are stored by id; an id never saved gives null.
		assertNull(Configuration.findTimestampForDataWithId(137));
		Timestamp ts = new Timestamp();
		ts.setId(137);
		ts.setData("DataStatusWS");
		ts.setSyncTime("2024-05-01 10:00:00");
		Configuration.saveSyncTimestamp(ts);
		assertEquals("2024-05-01 10:00:00", Configuration.findTimestampForDataWithId(137));
		ts.setSyncTime("2024-05-02 11:00:00");
		// Saving again under id 137 overwrites the time rather than adding a row, and another id
		// still has nothing.
		Configuration.saveSyncTimestamp(ts);
		assertEquals("2024-05-02 11:00:00", Configuration.findTimestampForDataWithId(137));
		assertNull(Configuration.findTimestampForDataWithId(100));

		// The user is set before the key is built: the key the test then looks up, Group5-User7,
		// carries user 7 as well as group 5, and getGroupSyncTime(5) finds it from the group id
		// alone.
		BaseActivity.user = user(7);
		ChatGroupTimestamp chat = new ChatGroupTimestamp();
		chat.setData(DataLoader.groupTimestampKey(5));
		chat.setSyncTime("2024-05-01 12:00:00");
		chat.setGroupId(5);
		chat.setUserId(7);
		Configuration.saveChatSyncTimestampWithData(chat);
		assertEquals("2024-05-01 12:00:00", Configuration.findChatTimestampForData("Group5-User7"));
		assertEquals("2024-05-01 12:00:00", Configuration.getGroupSyncTime(5));
	}

	@Test
	public void cleanConferenceDataLeavesNoConferenceData() throws Exception {
		// Conference 1 is made current before the wipe so the test can check that it stays current
		// afterwards.
		BaseActivity.conference = conference(1, "c1", "2024-05-01", 1);
		Configuration.makeConferenceCurrent(1);
		load("sloadTracks", "tracks", "[{id:1, name:'Main', status:1}]");
		load("sloadSessions", "sessions", "[{id:10, name:'Opening', trackId:1, startTime:32400, endTime:36000, status:1}]");
		load("sloadUser", "users", "[{id:7, firstName:'Ann', lastName:'Adams'}]");
		Configuration.getDBUtil().execSQL("REPLACE INTO config (key, value, id) VALUES(?, ?, ?)",
				new Object[] { "appRequireLogin", "true", 1 });
		Timestamp ts = new Timestamp();
		ts.setId(103);
		ts.setSyncTime("2024-05-01 10:00:00");
		Configuration.saveSyncTimestamp(ts);
		// The calls below fill notes, favourites and the log, so the wipe is tested on user data
		// as well as loaded data.
		Configuration.saveNote("note", 7, 10, 2);
		Configuration.saveFavoriteSession(7, 10, 2);
		Configuration.logAction("login", "7", "device=1");
		assertEquals(1, count("session"));

		Configuration.cleanConferenceData();

		// Every table outside the conference list, the log queue, captured_data, Android's
		// metadata table and SQLite's own tables must come back empty, whatever its name.
		Cursor cur = Configuration.getDBUtil().select(
				"SELECT name FROM sqlite_master WHERE type='table' AND name NOT LIKE 'sqlite%'"
				+ " AND name NOT IN ('android_metadata', 'conference', 'log', 'captured_data')");
		int tables = 0;
		while (cur.moveToNext()) {
			assertEquals(cur.getString(0), 0, count(cur.getString(0)));
			tables++;
		}
		cur.close();
		// Guards the loop above: if the query matched few or no tables, the emptiness checks would
		// pass without testing anything.
		assertTrue(tables > 40);
		assertNull(Configuration.findTimestampForDataWithId(103));
		assertNull(Configuration.findStringConfigByKey("appRequireLogin"));
		// The conference rows and the current mark survive, and the one logged action stays
		// queued.
		assertEquals(1, Configuration.findCurrentConference().getId());
		assertEquals(1, count("log"));
	}

	@Test
	public void loggedActionsAreQueuedUntilSent() throws Exception {
		BaseActivity.conference = conference(4, "c4", "2024-05-01", 1);
		BaseActivity.user = user(7);
		// Each logAction call adds one row to the log table; the second call passes an extra
		// value.
		Configuration.logAction("login", "7", "device=1");
		Configuration.logAction("session detail", "10", "Opening", "device=1");
		assertEquals(2, count("log"));

		// no server: nothing is sent, the queue stays
		Constants.SERVER_ROOT = "http://127.0.0.1:9";
		// Nothing listens at that port, so both rows remain queued.
		Configuration.sendOutstandingLogs();
		assertEquals(2, count("log"));

		startServer();
		// One reply is queued per log row, since each row is sent as its own request; once both
		// are answered the table is empty.
		replies.add("{}");
		replies.add("{}");
		Configuration.sendOutstandingLogs();
		assertEquals(0, count("log"));
		assertEquals(2, requests.size());
		// The query carries conference id 4, the logged function, object id and details, and the
		// id of BaseActivity.user. The space in "session detail" is sent as a plus, and the extra
		// value goes in p.
		assertTrue(requests.get(0), requests.get(0).startsWith("/wslog.do?confid=4&function=login&objid=7&device=1&userid=7"));
		assertTrue(requests.get(1), requests.get(1).contains("function=session+detail&objid=10"));
		assertTrue(requests.get(1), requests.get(1).contains("p=Opening"));
	}

	@Test
	public void homeListsAdsAndAnnouncements() throws Exception {
		BaseActivity.conference = conference(1, "c1", "2024-05-01", 1);
		Constants.SERVER_ROOT = "http://127.0.0.1:9";
		// the statement sloadTOC runs
		String sql = "REPLACE INTO toc (title, description, type, weight, icon, icon_file_path, object_id, id)"
				+ " VALUES(?, ?, ?, ?, ?, ?, ?, ?)";
		// Sponsors has weight 2 and id 2, while Welcome has weight 1 and id 1, so loadToc lists
		// Welcome first either way.
		Configuration.getDBUtil().execSQL(sql, new Object[] { "Sponsors", "", 1, 2, "s.png", null, 0, 2 });
		Configuration.getDBUtil().execSQL(sql, new Object[] { "Welcome", "<p>Hi</p>", 0, 1, "w.png", null, 0, 1 });
		load("sloadMiscItems", "miscItems", "[{id:1, subject:'Share', summary:'social', weight:1, status:1}]");
		load("sloadInfodesks", "infodesks", "[{id:1, name:'Help desk', weight:1, status:1}]");
		// Ad 1 is type 1, and ads 2 and 3 are type 2 with triggers 3 and 0, so filtering by type 2
		// and trigger 3 puts ad 2 first.
		load("sloadAdvertisements", "ads", "[{id:1, type:1, weight:2, status:1}, {id:2, type:2, trigger:3, weight:1, status:1},"
				+ " {id:3, type:2, trigger:0, status:1}]");

		assertEquals("Welcome", Configuration.loadToc().get(0).getTitle());
		assertEquals(1, Configuration.loadToc().get(0).getBmSection());
		assertEquals(2, Configuration.loadMiscItems().get(0).getBmSection());
		assertEquals(101, Configuration.loadInfodesks().get(0).getBmSection());
		// -1 returns every ad whatever its type.
		assertEquals(3, Configuration.loadAdvertisementsByType(-1).size());
		assertEquals(2, Configuration.loadAdvertisementsByType(2).size());
		assertEquals(2, Configuration.loadAdvertisementsByType(2, 3).get(0).getId());
		assertEquals(1, Configuration.loadAdvertisementById(1).getType());
		assertNull(Configuration.loadAdvertisementById(9));

		startServer();
		String announcements = "{response:{syncTime:'2024-05-01 10:00:00', announcements:["
				+ "{id:1, subject:'Doors open', updateTime:'2024-05-01 08:00:00'}, {id:2, subject:'Lunch', updateTime:'2024-05-01 12:00:00'}]}}";
		replies.add(announcements);
		// The announcement loader is reached by reflection like the others; it fetches from the
		// server, so it reads the reply queued above.
		Method m = DataLoader.class.getDeclaredMethod("sloadAnnoucements", int.class);
		m.setAccessible(true);
		m.invoke(null, 1);
		// Both fetched announcements start as new, and the list puts Lunch first, the later of the
		// two update times.
		assertEquals(2, Configuration.getNewAnnouncementNum());
		assertEquals("Lunch", Configuration.loadAnnouncements().get(0).getSubject());
		// Marking announcement 2 read sets its status to 1 and leaves one new.
		Configuration.markAnnouncementRead(2);
		assertEquals(1, Configuration.getNewAnnouncementNum());
		assertEquals(1, Configuration.loadAnnouncements().get(0).getStatus());
		// a later load keeps what was read
		replies.add(announcements);
		// Fetching the same reply again must not reset the read mark, so one stays new.
		m.invoke(null, 1);
		assertEquals(1, Configuration.getNewAnnouncementNum());
	}
}
