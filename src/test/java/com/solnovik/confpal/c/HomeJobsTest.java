/*
 * Robolectric tests that start a stub server on the sample conference data, optionally altered per
 * test, and launch the app through AppHost until Home shows. They then drive Home's list, dialogs,
 * tabs and gestures, and check three things: which screen or intent starts next, what dialogs and
 * toasts say, and what the server or the app's database recorded. Rows are found by the text of
 * their name view and tapped through the adapter. Two helpers poll while idling the main looper:
 * next takes started intents, and waitFor waits for a condition. Each test gets host from home,
 * and tearDown stops it.
 */
package com.solnovik.confpal.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.solnovik.confpal.c.activity.*;
import com.solnovik.confpal.c.model.Exhibitor;
import com.solnovik.confpal.c.util.HttpUtil;
import com.solnovik.confpal.stubserver.StubServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Issue 15: Home (rows, ads, tabs, pull-to-refresh), announcements, other conferences, the info
 * pages, server setting and the test screen, from the home screen the start command's launch shows.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

	/**
	 * Set by home before the launch, then read by shown, tearDown and the server-setting test,
	 * which takes the running stub server's root from it.
	 */
	AppHost host;

	@After
	public void tearDown() {
		// host is assigned before launch is called, so it is set even when the launch or a later
		// assertion fails.
		host.stop();
	}

	/** Starts the stub server on the sample data (changed, when given) and launches the app up to Home. */
	HomeActivity home(AppHost.Change change) throws Exception {
		// With a null change the stub server gets null and serves its unchanged sample. Otherwise
		// AppHost.sample applies the change to the sample data, and its result goes to the server.
		host = new AppHost(change == null ? null : AppHost.sample(change));
		host.launch();
		// runUntil gives null when Home has not shown within 60 seconds, which the next line turns
		// into a failure.
		HomeActivity home = host.runUntil(HomeActivity.class, 60000);
		assertNotNull("home screen not shown", home);
		return home;
	}

	static String text(View v, int id) {
		// Assumes the view with that id is a TextView; any other view makes the cast throw.
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The position of the list row whose text is text (or whose first line is, for announcements). */
	static int row(Activity screen, int listId, String text) {
		// Rows are built fresh with getView(i, null, list) rather than taken from on-screen
		// children, so rows past the visible area are found too.
		AdapterView<?> list = (AdapterView<?>) screen.findViewById(listId);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Appending a newline to both sides matches the whole first line only. For example,
			// "Program" matches "Program" and "Program\nRoom 2", but not "Programme". The first
			// matching position wins when texts repeat.
			if ((text(list.getAdapter().getView(i, null, list), R.id.homeNameTV) + "\n").startsWith(text + "\n")) {
				return i;
			}
		}
		throw new AssertionError("no row " + text);
	}

	/** How many rows of Home's list read text. */
	static int count(HomeActivity home, String text) {
		AdapterView<?> list = (AdapterView<?>) home.findViewById(android.R.id.list);
		int n = 0;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Exact equality here, unlike row, so a missing row gives 0 instead of an
			// AssertionError.
			n += text(list.getAdapter().getView(i, null, list), R.id.homeNameTV).equals(text) ? 1 : 0;
		}
		return n;
	}

	/** The colour of the ad dialog's picture. */
	static int adPicture() {
		// The latest dialog is the ad pop-over. Its picture is taken as a BitmapDrawable, and any
		// other drawable type makes the cast throw.
		ImageView iv = (ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.adOneIV);
		// The top-left pixel serves as a fingerprint that is compared with picture, which decodes
		// the same file from disk.
		return ((BitmapDrawable) iv.getDrawable()).getBitmap().getPixel(0, 0);
	}

	static int picture(String file) {
		// Decodes the downloaded image from the app's data folder. A missing or undecodable file
		// gives null, and getPixel then throws.
		return BitmapFactory.decodeFile(Configuration.DATA_ROOT_PATH + "/images/" + file).getPixel(0, 0);
	}

	static void tap(Activity screen, int listId, String text) {
		int i = row(screen, listId, text);
		((AdapterView<?>) screen.findViewById(listId)).performItemClick(null, i, i);
		shadowOf(Looper.getMainLooper()).idle();
	}

	<T extends Activity> T open(Activity from, int listId, String row, Class<T> screen) throws Exception {
		tap(from, listId, row);
		return shown(screen);
	}

	<T extends Activity> T shown(Class<T> screen) throws Exception {
		// Five seconds per screen; runUntil's null result becomes a failure named after the
		// screen.
		T shown = host.runUntil(screen, 5000);
		assertNotNull(screen.getSimpleName(), shown);
		return shown;
	}

	static Class<? extends Activity> screen(String name) throws Exception {
		// Resolves a short name such as "ProgramActivity" inside the activity package. A class
		// that is not an Activity makes asSubclass throw.
		return Class.forName("com.solnovik.confpal.c.activity." + name).asSubclass(Activity.class);
	}

	static Intent next(long millis) throws Exception {
		// Every 50 ms it idles the main looper and takes the oldest started intent that has not
		// yet been taken. It returns the first one found, or null once millis have passed.
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (i != null) {
				return i;
			}
		}
		return null;
	}

	static String screenOf(Intent i) {
		// Implicit intents report their action, such as Intent.ACTION_VIEW, which the tests
		// compare with the same constant. Explicit ones report the class name with everything up
		// to its last dot removed, so ".activity.ProgramActivity" becomes "ProgramActivity".
		return i == null ? null : i.getAction() != null ? i.getAction() : i.getComponent().getShortClassName().replaceAll(".*\\.", "");
	}

	interface Condition {
		boolean holds() throws Exception;
	}

	static void waitFor(Condition condition, long millis) throws Exception {
		// The condition is checked before any wait, so one that already holds returns at once.
		// Otherwise the loop idles and sleeps 50 ms per round, and fails on the assert after the
		// deadline. An exception thrown by the condition ends the wait.
		for (long end = System.currentTimeMillis() + millis; !condition.holds(); Thread.sleep(50)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static String alertText() {
		ShadowAlertDialog alert = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// Title and message are joined with ":", so tests that expect no title write a leading
		// colon, as in ":There are no announcements.".
		return alert.getTitle() + ":" + alert.getMessage();
	}

	static void ok() {
		// Presses the positive button of the newest alert, then idles so that the button's handler
		// and anything it posts run.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A user's gesture on a view: {action, x, y, millis after the first} per event. */
	static void touch(View v, int[][] events) {
		// All events share one down time t, and each event time is t plus the fourth value. For
		// example, {ACTION_MOVE, 100, 60, 50} moves to (100, 60) at t+50. Events are dispatched
		// one after another at once; only their timestamps differ.
		long t = SystemClock.uptimeMillis();
		for (int[] e : events) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + e[3], e[0], e[1], e[2], 0));
		}
	}

	/** An app on the device with an activity for this action, category and https or text data. */
	static void install(String pkg, String action, String category) throws Exception {
		// Send filters carry text/plain so that a text share resolves. View filters also get the
		// https scheme below, and other actions get only the action and category.
		IntentFilter filter = action.equals(Intent.ACTION_SEND) ? new IntentFilter(action, "text/plain") : new IntentFilter(action);
		filter.addCategory(category);
		if (action.equals(Intent.ACTION_VIEW)) {
			filter.addDataScheme("https");
		}
		ComponentName app = new ComponentName(pkg, pkg + ".Main");
		// Registers pkg + ".Main" in the shadow package manager with the filter, so the app's
		// implicit intents for that action have an activity to resolve to. addActivityIfNotPresent
		// leaves an existing entry in place when a test installs the same package again.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(app);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(app, filter);
	}

	static boolean logged(String function, String objects) {
		// Looks in the app's own log table for a row whose function and objects both match; the
		// values are bound as query arguments.
		Cursor c = Configuration.getDBUtil().select("SELECT id FROM log WHERE function=? AND objects=?", new String[] { function, objects });
		boolean found = c.moveToNext();
		c.close();
		return found;
	}

	/** The unread count beside Announcements on Home, null when none shows. */
	static String unread(HomeActivity home) {
		AdapterView<?> list = (AdapterView<?>) home.findViewById(android.R.id.list);
		// Builds the Announcements row and reads its count view; row fails when there is no
		// Announcements row.
		View count = list.getAdapter().getView(row(home, android.R.id.list, "Announcements"), null, list).findViewById(R.id.txt_Counts);
		// The text keeps the app's leading spaces, so four unread items read "  4".
		return count.getVisibility() == View.VISIBLE ? ((TextView) count).getText().toString() : null;
	}

	/**
	 * Checks the ads logged and shown at launch, the screen or intent each Home row starts, and
	 * each ad entry's own picture and exhibitor. It also checks that a corrupted banner is fetched
	 * again after every tab has been visited.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // images decode for real, so a broken one shows as broken
	public void homeShowsAdsAndItsRowsAndTabsOpenTheirScreens() throws Exception {
		// a second ad entry, for Lumenworks
		HomeActivity home = home(data -> {
			// Makes the third ad row clickable and adds a Home entry pointing at objectId 3, so
			// two ad entries with different pictures appear on Home.
			data.getJSONObject("tables").getJSONObject("ads").getJSONArray("rows").getJSONObject(2).put("clickable", 1);
			data.getJSONObject("tables").getJSONObject("toc").getJSONArray("rows").put(new JSONObject()
					.put("id", 19).put("title", "Lumenworks showcase").put("type", 10).put("weight", 19).put("objectId", 3)
					.put("icon", "toc-ad.png").put("description", ""));
		});
		// the splash ad, then Home's pop-over ad in the same dialog, and the header banner
		assertTrue(logged("splash display", "1") && logged("ad display", "2") && logged("ad display", "3"));
		// The latest dialog is the ad pop-over; a non-null drawable means its picture loaded.
		assertTrue(((ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.adOneIV)).getDrawable() != null);
		assertEquals(View.VISIBLE, home.findViewById(R.id.headerAdBanner).getVisibility());

		// Without these fake apps, the view, send and launcher intents the rows start would have
		// nothing on the device to resolve to.
		install("com.google.android.apps.maps", Intent.ACTION_VIEW, Intent.CATEGORY_DEFAULT);
		install("com.twitter.android", Intent.ACTION_SEND, Intent.CATEGORY_DEFAULT);
		install("com.facebook.katana", Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER);
		// Explicit targets are named by screen class and implicit ones by action, matching what
		// screenOf returns.
		String web = "HomeDetailWebActivity", view = Intent.ACTION_VIEW, send = Intent.ACTION_SEND;
		// (web page, sponsors, speakers, badges, info desk, about and other conferences: in their own tests)
		String[] rows = { "House rules", web, "Venue tour video", web, "Lighting exhibitors", "HomeDetailSponsorsActivity",
				"Program", "ProgramActivity", "Floor maps", "MapActivity", "Venue Design sessions", "ProgramListActivity",
				"Quick poll", "SurveyPageActivity", "Directions", view, "Visitor guide (PDF)", view,
				"Find people nearby", "ShakerListActivity", "Share on Twitter", send, "Share on Facebook", send, "QR code scanner",
				"CaptureActivity", "General survey", "SurveyPageActivity", "About the venue", web, "Floor plan (PDF)", view };
		// rows holds pairs: a row's text, then the screenOf value its tap must start. Each intent
		// is taken with next before the following tap.
		for (int i = 0; i < rows.length; i += 2) {
			tap(home, android.R.id.list, rows[i]);
			Intent opened = next(5000);
			assertEquals(rows[i], rows[i + 1], screenOf(opened));
			if (rows[i].endsWith("(PDF)")) {
				// A PDF row opens a view intent on a local file; a non-empty file shows the
				// document was downloaded.
				assertTrue(new File(opened.getData().getPath()).length() > 0);
			} else if (rows[i].startsWith("Share")) { // with the server's text for the conference
				// The share text comes from the server's conference data, so it names the current
				// conference and its town.
				assertTrue(opened.getStringExtra(Intent.EXTRA_TEXT).startsWith("I'm at Unique Venues Summit 2026 in Portsmouth"));
			}
		}
		// the local page: the app's own banner and text
		WebView partners = (WebView) open(home, android.R.id.list, "Our partners", HomeDetailWebActivity.class).findViewById(R.id.infoWebView);
		// (?s) lets .* span line breaks in the page HTML; the banner is loaded from the app's
		// assets.
		assertTrue(shadowOf(partners).getLastLoadDataWithBaseURL().data.matches("(?s).*<img src='file:///android_asset/banner.jpg'><h3>Our partners</h3>.*"));
		// Confirms the asset the page points at exists and decodes as an image.
		assertNotNull(BitmapFactory.decodeStream(partners.getContext().getAssets().open("banner.jpg")));
		// a guest has no QR code of their own
		assertEquals(0, count(home, "My QR code"));

		// each ad entry pops up its own picture, which opens its own exhibitor
		tap(home, android.R.id.list, "Northwind Audio");
		// Tapping an ad entry on Home shows the pop-over again.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// Each entry must show its own picture, compared by top-left pixel with the file on disk.
		assertEquals(picture("ad2_p5.png"), adPicture());
		tap(home, android.R.id.list, "Lumenworks showcase");
		assertEquals(picture("ad3_p5.png"), adPicture());
		// Clicking the picture of the clickable ad starts an exhibitor screen, which carries the
		// Exhibitor as a serializable "exhibitor" extra.
		ShadowDialog.getLatestDialog().findViewById(R.id.adOneIV).performClick();
		assertEquals("Lumenworks Lighting", ((Exhibitor) next(5000).getSerializableExtra("exhibitor")).getName());

		// a banner file gone bad is dropped where it shows, so a later screen fetches it again
		File banner = new File(Configuration.DATA_ROOT_PATH + "/images/ad3-banner.png");
		// Overwrites the banner with bytes that are not an image, so BitmapFactory can no longer
		// decode it.
		Files.write(banner.toPath(), "broken".getBytes());
		Activity tab = home;
		// tabs holds pairs: a radio button's field name in R.id, then the screen its click must
		// show. The tour ends back on Home.
		String[] tabs = { "radioProgram", "ProgramActivity", "radioAttendees", "AttendeeGroupActivity", "radioExibitors",
				"ExhibitorGroupActivity", "radioMy", "MyActivity", "radioMaps", "MapActivity", "radioHome", "HomeActivity" };
		for (int i = 0; i < tabs.length; i += 2) {
			// The id is looked up by reflection on R.id. Each click goes to the screen shown by
			// the previous step, because every tab screen has its own tab bar.
			tab.findViewById(R.id.class.getField(tabs[i]).getInt(null)).performClick();
			tab = shown(screen(tabs[i + 1]));
		}
		// Decoding works again, so a screen in the tour replaced the broken file with a fresh
		// download.
		assertNotNull(BitmapFactory.decodeFile(banner.getPath()));
	}

	@Test
	public void homeTellsWhatItCannotOpen() throws Exception {
		// Empties the announcements, puts "9" in the eighth Home entry's description, and gives
		// the second conference a dataVersion of -1.
		HomeActivity home = home(data -> {
			data.getJSONObject("tables").getJSONObject("announcements").put("rows", new JSONArray());
			data.getJSONObject("tables").getJSONObject("toc").getJSONArray("rows").getJSONObject(7).put("description", "9");
			data.getJSONArray("conferences").getJSONObject(1).put("dataVersion", -1);
		});
		tap(home, android.R.id.list, "Announcements");
		assertEquals(":There are no announcements.", alertText());
		tap(home, android.R.id.list, "Program");
		// The toast text is compared exactly as the app words it.
		assertEquals("None existed tabIndex: 9", ShadowToast.getTextOfLatestToast());
		ConferenceListActivity list = open(home, android.R.id.list, "Other Conferences", ConferenceListActivity.class);
		AdapterView<?> conferences = (AdapterView<?>) list.findViewById(R.id.conferenceListView);
		conferences.performItemClick(null, 0, 0);
		shown(ConferenceDetailActivity.class).findViewById(R.id.conferenceDetailLoadBtn).performClick();
		assertEquals("The conference data is not available.", ShadowToast.getTextOfLatestToast());
		// After the failed load the app still runs conference 7.
		assertEquals(7, Configuration.findCurrentConference().getId());
	}

	@Test
	public void checkInAsksToSignInThenSavesTheChoiceOnTheServer() throws Exception {
		HomeActivity home = home(null);
		tap(home, android.R.id.list, "Check in");
		assertEquals(":Sign in to check in.", alertText());
		ok();
		LoginActivity login = shown(LoginActivity.class);
		((EditText) login.findViewById(R.id.loginName_in)).setText("ada.quill@example.org");
		login.findViewById(R.id.signInBtn).performClick();
		// The password row shows only after the server has answered the e-mail step.
		waitFor(() -> login.findViewById(R.id.loginPasswordTR).getVisibility() == View.VISIBLE, 5000);
		((EditText) login.findViewById(R.id.loginPassword_in)).setText("quill-2026");
		login.findViewById(R.id.signInBtn).performClick();
		waitFor(() -> alertText().startsWith("Checked in:"), 20000);
		// Reads attendee 7 straight from the stub server, so this checks the server copy, not the
		// app's database.
		assertTrue(HttpUtil.httpGet(Constants.URL_PREFIX_ATTENDEES + 7).contains("\"directoryOptout\":256"));
		ok();
		// signed in, Home itself sends the choice
		HomeActivity signedIn = shown(HomeActivity.class);
		// A guest has no QR code row, so this row showing proves Home reflects the signed-in user.
		assertEquals(1, count(signedIn, "My QR code"));
		tap(signedIn, android.R.id.list, "My QR code");
		assertEquals("QrCodeActivity", screenOf(next(5000)));
		tap(signedIn, android.R.id.list, "RSVP");
		assertTrue(alertText().startsWith("Attending:"));
		// RSVP from Home changes the same server field again, to 768.
		assertTrue(HttpUtil.httpGet(Constants.URL_PREFIX_ATTENDEES + 7).contains("\"directoryOptout\":768"));
	}

	@Test
	public void pullToRefreshReloadsTheConference() throws Exception {
		HomeActivity home = home(null);
		// A drag from y=10 to y=400 over 150 ms, at x=100 on Home's list, which triggers the
		// reload.
		int[][] pull = { { MotionEvent.ACTION_DOWN, 100, 10, 0 }, { MotionEvent.ACTION_MOVE, 100, 60, 50 },
				{ MotionEvent.ACTION_MOVE, 100, 400, 100 }, { MotionEvent.ACTION_UP, 100, 400, 150 } };
		// offline, the reload only says so, and the stored data stays
		ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// A null active network makes the app see no connection. The saved NetworkInfo is put back
		// below for the online half.
		shadowOf(cm).setActiveNetworkInfo(null);
		touch(home.findViewById(R.id.homeTocView), pull);
		// Confirms the reload question, after which the app reports that there is no network.
		ok();
		waitFor(() -> alertText().equals(":" + home.getString(R.string.txt_TIPS_NO_NETWORK)), 10000);
		// The 18 stored Home entries are left untouched by the failed reload.
		assertEquals(18, Configuration.loadToc().size());
		shadowOf(cm).setActiveNetworkInfo(online);
		// Empties the local Home entries, so finding 18 again afterwards proves they came back
		// from the server.
		Configuration.getDBUtil().delete("DELETE FROM toc");
		touch(home.findViewById(R.id.homeTocView), pull);
		assertEquals("Reload data from server:Reload all conference data from the server now?", alertText());
		ok();
		// A successful reload starts Home again; 30 seconds allows for the download.
		assertEquals("HomeActivity", screenOf(next(30000)));
		assertEquals(18, Configuration.loadToc().size());
	}

	static boolean unreadMark(Activity list, String subject) {
		AdapterView<?> view = (AdapterView<?>) list.findViewById(R.id.announcementView);
		View row = view.getAdapter().getView(row(list, R.id.announcementView, subject), null, view);
		// The left icon of an announcement row shows only while that announcement is unread.
		return row.findViewById(R.id.listItemLeftIV).getVisibility() == View.VISIBLE;
	}

	@Test
	public void announcementsCountReadAndOpenTheirLinks() throws Exception {
		HomeActivity home = home(null);
		assertEquals("  4", unread(home));
		AnnouncementActivity list = open(home, android.R.id.list, "Announcements", AnnouncementActivity.class);
		// links holds pairs: an announcement's first line, then the screen its link must open.
		String[] links = { "Room change", "ProgramDetailActivity", "Keynote at 9:00", "AttendeeDetailActivity",
				"Meet Northwind Audio", "ExhibitorDetailActivity", "Doors open", "HomeDetailWebActivity" };
		for (int i = 0; i < links.length; i += 2) {
			assertTrue(unreadMark(list, links[i]));
			open(list, R.id.announcementView, links[i], screen(links[i + 1]));
			if (i == 0) {
				// Only the first announcement is checked here. Opening it already lowers Home's
				// count from 4 to 3, so reading marks it at once.
				assertEquals("  3", unread(home));
			}
			assertFalse(unreadMark(list, links[i]));
		}
		// With all four read, the count view is hidden and unread returns null.
		assertEquals(null, unread(home));
	}

	@Test
	public void otherConferenceShowsAndSwitches() throws Exception {
		// Adds a document item for conference 8, which is checked after the switch to that
		// conference.
		HomeActivity home = home(data -> data.getJSONObject("tables").getJSONObject("miscItems").getJSONArray("rows").put(new JSONObject()
				.put("id", 802).put("confId", 8).put("subject", "Mill plan (PDF)").put("summary", "").put("body", "millplan").put("type", 3)));
		ConferenceListActivity list = open(home, android.R.id.list, "Other Conferences", ConferenceListActivity.class);
		AdapterView<?> conferences = (AdapterView<?>) list.findViewById(R.id.conferenceListView);
		// Only one other conference is listed, so position 0 is it.
		assertEquals(1, conferences.getAdapter().getCount());
		conferences.performItemClick(null, 0, 0);
		ConferenceDetailActivity detail = shown(ConferenceDetailActivity.class);
		assertEquals("Unique Venues Winter Forum 2025", text(detail.getWindow().getDecorView(), R.id.conferenceDetailNameTV));
		assertTrue(text(detail.getWindow().getDecorView(), R.id.conferenceDetailDetailTV).endsWith("Old Mill, Leeds"));
		detail.findViewById(R.id.conferenceDetailLoadBtn).performClick();
		waitFor(() -> alertText().equals(":Your app has switched to Unique Venues Winter Forum 2025."), 20000);
		ok();
		home = shown(HomeActivity.class);
		open(home, android.R.id.list, "Winter Forum welcome", HomeDetailWebActivity.class);
		open(home, android.R.id.list, "Getting to the Old Mill", HomeDetailWebActivity.class);
		// The switch made conference 8 the current one.
		assertEquals(8, Configuration.findCurrentConference().getId());
		// the server answers for this conference: its document and its share text
		tap(home, android.R.id.list, "Mill plan (PDF)");
		assertTrue(new File(next(5000).getData().getPath()).length() > 0);
		install("com.twitter.android", Intent.ACTION_SEND, Intent.CATEGORY_DEFAULT);
		tap(home, android.R.id.list, "Share on Twitter");
		assertTrue(next(5000).getStringExtra(Intent.EXTRA_TEXT).startsWith("I'm at Unique Venues Winter Forum 2025 in Leeds"));
	}

	/** The HTML a web page shows. */
	static String page(Activity screen) {
		String data = shadowOf((WebView) screen.findViewById(R.id.infoWebView)).getLastLoadData().data;
		// The page is loaded as Base64-encoded data, so it is decoded back to the HTML text.
		return new String(Base64.decode(data, Base64.DEFAULT));
	}

	/** The names in a people page's rows. */
	static String names(Activity screen) {
		TableLayout table = (TableLayout) screen.findViewById(R.id.homeKeynoteSpeakersView);
		String names = "";
		for (int i = 0; i < table.getChildCount(); i++) {
			// Each row's name is followed by ";", so two rows give "A;B;" and an empty table gives
			// "".
			names += text(table.getChildAt(i), R.id.homeKeynoteSpeakersTV) + ";";
		}
		return names;
	}

	@Test
	public void infoPagesShowTheirEntriesAndOpenThem() throws Exception {
		HomeActivity home = home(null);
		int toc = android.R.id.list;
		assertTrue(page(open(home, toc, "Welcome", HomeDetailWebActivity.class)).contains("Welcome to Harbour Hall"));

		TableLayout levels = (TableLayout) open(home, toc, "Sponsors", HomeDetailSponsorsActivity.class).findViewById(R.id.homeSponsorsView);
		// The table fills in later, so the test waits for four rows: the first is the level's
		// header and the second holds that level's logos.
		waitFor(() -> levels.getChildCount() == 4, 10000);
		assertEquals("  Gold", ((TextView) ((TableRow) levels.getChildAt(0)).getChildAt(0)).getText().toString());
		View logo = levels.getChildAt(1).findViewById(R.id.homeSponsorsImageView1);
		// The logo's content description carries the sponsor's name; clicking it opens that
		// exhibitor's detail.
		assertEquals("Northwind Audio", logo.getContentDescription());
		logo.performClick();
		shown(ExhibitorDetailActivity.class);

		HomeDetailKeynoteSpeakersActivity people = open(home, toc, "Keynote speakers", HomeDetailKeynoteSpeakersActivity.class);
		waitFor(() -> names(people).equals("Ada Quill;"), 10000);
		((TableLayout) people.findViewById(R.id.homeKeynoteSpeakersView)).getChildAt(0).performClick();
		shown(AttendeeDetailActivity.class);
		HomeDetailKeynoteSpeakersActivity badged = open(home, toc, "Volunteers", HomeDetailKeynoteSpeakersActivity.class);
		// The same people screen, opened from another entry, lists that entry's own group.
		waitFor(() -> names(badged).equals("Farid Haddad;Carla Mendes;"), 10000);

		InfoQnaListActivity desk = open(home, toc, "Getting here", InfoQnaListActivity.class);
		HomeDetailWebActivity answer = open(desk, R.id.infoQnaListView, "Is there parking?", HomeDetailWebActivity.class);
		assertEquals("Is there parking?", text(answer.getWindow().getDecorView(), R.id.titleView));
		// The answer page holds exactly the answer text.
		assertEquals("Yes, on Quay Road, 400 spaces.", page(answer));
	}

	@Test
	public void aboutDoubleTapOpensServerSettingWhichReloadsFromTheTypedServer() throws Exception {
		HomeActivity home = home(null);
		HomeDetailWebActivity about = open(home, android.R.id.list, "About", HomeDetailWebActivity.class);
		WebView page = (WebView) about.findViewById(R.id.infoWebView);
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Version"));
		// Two tap pairs 150 ms apart on the same spot form a double tap, which opens the server
		// setting.
		touch(page, new int[][] { { MotionEvent.ACTION_DOWN, 100, 100, 0 }, { MotionEvent.ACTION_UP, 100, 100, 50 },
				{ MotionEvent.ACTION_DOWN, 100, 100, 150 }, { MotionEvent.ACTION_UP, 100, 100, 200 } });
		ServerSettingActivity setting = shown(ServerSettingActivity.class);
		EditText url = (EditText) setting.findViewById(R.id.serverSettingUrlET);
		// The field starts with the root of the server in use.
		assertEquals(host.server.getRoot(), url.getText().toString());

		// another server, whose conference has another name; typed without the scheme
		StubServer other = new StubServer(AppHost.sample(d -> d.getJSONArray("conferences").getJSONObject(0).put("name", "UVS rehearsal")));
		other.start(0);
		try {
			url.setText("127.0.0.1:" + other.getPort());
			setting.findViewById(R.id.serverSettingLoad).performClick();
			waitFor(() -> alertText().equals(":Data loaded from the server."), 30000);
			// The typed host gets a scheme, and "/confpal" is appended when it is stored as the
			// server root.
			assertEquals(other.getRoot() + "/confpal", Constants.SERVER_ROOT);
			ok();
			// row fails unless a Home row shows the renamed conference, so the data came from the
			// other server.
			tap(shown(HomeActivity.class), android.R.id.list, "UVS rehearsal");
		} finally {
			// Stopping in finally frees the second server's port even when an assertion above
			// fails.
			other.stop();
		}

		// an empty field goes back to the default server, and shows empty then; that server is out
		// of reach here, so the load is not told as done
		url.setText("");
		setting.findViewById(R.id.serverSettingLoad).performClick();
		// An empty field resets the root at once, before any load result arrives.
		assertEquals(Constants.INIT_SERVER_ROOT, Constants.SERVER_ROOT);
		waitFor(() -> alertText().equals(":Please try again later."), 30000);
		// A freshly built setting screen shows an empty field after the reset.
		Activity again = Robolectric.buildActivity(ServerSettingActivity.class).setup().get();
		assertEquals("", text(again.getWindow().getDecorView(), R.id.serverSettingUrlET));
	}

	@Test
	public void testScreenButtonsOpenTheirScreens() throws Exception {
		home(null);
		// exported: a device's shell (am start -n) opens it by its name
		ComponentName test = new ComponentName(RuntimeEnvironment.getApplication(), TestActivity.class);
		// Exported means an explicit start from outside the app may open this screen.
		assertTrue(RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(test, 0).exported);
		AdapterView<?> grid = (AdapterView<?>) Robolectric.buildActivity(TestActivity.class, new Intent().setComponent(test)).setup().get().findViewById(R.id.gridView);
		String[] screens = { "SplashActivity", "HomeActivity", "ProgramActivity", "HomeDetailSponsorsActivity", "ProgramListActivity",
				"ProgramDetailActivity", "HomeDetailKeynoteSpeakersActivity", "AttendeeListActivity", "ExhibitorListActivity",
				"LoginActivity", "MapActivity" };
		// One grid cell per entry of screens, in that order.
		assertEquals(screens.length, grid.getAdapter().getCount());
		for (int i = 0; i < screens.length; i++) {
			grid.getAdapter().getView(i, null, grid).performClick();
			// Each cell must start its screen within one second.
			Intent opened = next(1000);
			assertEquals(screens[i], screenOf(opened));
			// Splash is the start job's; a session's detail shows the program's first session
			if (i != 0) {
				// Each started intent except Splash's is also built into its activity, to check
				// that the screen sets up from it.
				Activity shown = Robolectric.buildActivity(screen(screens[i]), opened).setup().get();
				if (i == 5) { // its title is set once the speakers' photos are on disk, which may take a download
					// Index 5 is ProgramDetailActivity.
					waitFor(() -> text(shown.getWindow().getDecorView(), R.id.programDetailTitleTV).startsWith("Opening keynote"), 10000);
				}
			}
		}
	}
}
