/*
 * Drives the social screens of the sample conference, with several sample users signed in one
 * after another on the same AppHost. The tests cover connection requests sent, accepted and
 * ignored, chat both ways, the nearby list a shake opens, the sign-in prompts a signed-out user
 * gets, and the sync of unsent records. Helpers from the other job tests open activities, type,
 * click, and wait with until. contacts opens the contact list on a tab and waits for rows or the
 * empty tip before reading its text. Each test builds its own host, and the screens a test opens
 * that keep refreshing are paused before tearDown stops the host.
 */
package com.solnovik.confpal.c;

import static com.solnovik.confpal.c.AttendeeJobsTest.field;
import static com.solnovik.confpal.c.LoginJobsTest.click;
import static com.solnovik.confpal.c.LoginJobsTest.signedIn;
import static com.solnovik.confpal.c.LoginJobsTest.tapRow;
import static com.solnovik.confpal.c.LoginJobsTest.type;
import static com.solnovik.confpal.c.LoginJobsTest.until;
import static com.solnovik.confpal.c.MyJobsTest.intent;
import static com.solnovik.confpal.c.MyJobsTest.open;
import static com.solnovik.confpal.c.MyJobsTest.shown;
import static com.solnovik.confpal.c.MyJobsTest.tapTo;
import static com.solnovik.confpal.c.MyJobsTest.text;
import static com.solnovik.confpal.c.MyJobsTest.yes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.*;
import android.location.*;
import android.os.Looper;
import android.view.*;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.zxing.client.android.CaptureActivity;
import com.solnovik.confpal.c.activity.*;
import com.solnovik.confpal.c.model.Attendee;
import com.solnovik.confpal.c.model.ChatMessages;
import com.solnovik.confpal.c.model.Scorecard;
import com.solnovik.confpal.c.util.HttpUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/**
 * Issue 19 on the sample data: contacts and connection requests, chat, people nearby, the
 * background sync of what is unsent, and what a signed-out user is asked.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialJobsTest {

	private AppHost host;

	@After
	public void tearDown() {
		host.stop();
	}

	/**
	 * Loads the attendee as seen by the signed-in user, so BaseActivity.user must already be set
	 * by signedIn.
	 */
	private AttendeeDetailActivity person(int userId) throws Exception {
		return open(host, intent(AttendeeDetailActivity.class, "attendee", Configuration.loadAttendeeByUserId(userId, BaseActivity.user.getId())));
	}

	/** The contact list on a tab: 0 contacts, 1 incoming, 2 outgoing requests. */
	private String contacts(int tab) throws Exception {
		ContactListActivity list = open(host, intent(ContactListActivity.class, "tabParam", tab));
		// Waiting for either rows or the tip lets an empty tab finish the wait instead of timing
		// out.
		until(() -> ((ViewGroup) list.findViewById(R.id.contactListTL)).getChildCount() > 0
				|| list.findViewById(R.id.contactListTipTV).getVisibility() == View.VISIBLE);
		return shown(list);
	}

	private static SensorManager sensors() {
		return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
	}

	/** Three strong jolts, each within 200 ms of the last: a shake to ShakeEventListener. */
	private static void shake() {
		SensorManager sensors = sensors();
		// Alternating signs make each reading a change of direction along x, with y and z left at
		// zero; nanoTime stamps keep the readings close together.
		for (float x : new float[] { 20, -20, 20 }) {
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setValues(new float[] { x, 0, 0 })
					.setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setTimestamp(System.nanoTime()).build());
		}
	}

	@Test
	public void requestsSentFromAPersonArriveAndAreAcceptedOrIgnored() throws Exception {
		host = new AppHost(null);
		signedIn(host, "ada.quill@example.org", "quill-2026");
		// The contacts tab lists each contact under its section letter, followed by name and
		// organisation.
		assertTrue(contacts(0).contains("O\nBen Okafor\nOkafor Events"));
		// The contact icon on user 3's detail screen leads to the business card form, where the
		// request message is typed.
		BizCardActivity card = tapTo(host, person(3).findViewById(R.id.attendeeDetailIconContact), BizCardActivity.class);
		type(card, R.id.bizCardMsg, "Hello Carla");
		card.findViewById(R.id.bizCardSend).performClick();
		// The request is sent in the background, so the test waits for the confirmation dialog's
		// message.
		until(() -> "Your request was sent to Carla Mendes.".contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		// Tab 2 lists the outgoing request with the text "sent on" after the organisation.
		assertTrue(contacts(2).contains("Carla Mendes\nMendes & Co - sent on"));

		// Signing in on the same host as user 3: both the request just sent and one already in the
		// sample data appear on the incoming tab.
		signedIn(host, "carla.mendes@example.org", "mendes-2026");
		String incoming = contacts(1);
		assertTrue(incoming, incoming.contains("Ada Quill\nQuill Spaces - sent on") && incoming.contains("Ben Okafor\nOkafor Events - sent on Monday, May 11, 2026"));
		// opened from a request notification on no tab: the incoming requests, each opening its sender
		ContactListActivity alerted = open(host, intent(ContactListActivity.class, "forRequest", 1));
		until(() -> shown(alerted).contains("Ada Quill\n"));
		ViewGroup rows = (ViewGroup) alerted.findViewById(R.id.contactListTL);
		// Only the row whose text starts with the sender's name is clicked, so the detail screen
		// that opens must belong to user 1.
		for (int i = 0; i < rows.getChildCount(); i++) {
			if (shown(rows.getChildAt(i)).startsWith("Ada Quill\n")) {
				rows.getChildAt(i).performClick();
			}
		}
		assertEquals(1, ((Attendee) host.runUntil(AttendeeDetailActivity.class, 10000).getIntent().getSerializableExtra("attendee")).getUserId());
		// The sender's detail screen shows the request message and the accept button.
		AttendeeDetailActivity ada = person(1);
		assertTrue(shown(ada).contains("Hello Carla"));
		ada.findViewById(R.id.connRequestAcceptBtn).performClick();
		// Accepting completes in the background; the wait ends once users 1 and 3 are stored as
		// contacts.
		until(() -> Configuration.attendeeIsAContact(1, 3));
		// Ignoring user 2's request leaves user 3 with no stored requests, and the incoming tab
		// then shows the empty text.
		person(2).findViewById(R.id.connRequestIgnoreBtn).performClick();
		until(() -> Configuration.loadConnectionRequestsForUser(3).isEmpty());
		assertTrue(contacts(1).contains(ada.getString(R.string.contactNoConnRequest)));
		String mine = contacts(0);
		// The accepted sender now appears under their section letter, and the ignored one is not a
		// contact.
		assertTrue(mine, mine.contains("Q\nAda Quill\nQuill Spaces") && !mine.contains("Ben Okafor"));
		// a search with nothing typed is refused
		ViewGroup searchRow = (ViewGroup) ((ViewGroup) host.current.findViewById(R.id.contactListTL)).getChildAt(0);
		((ViewGroup) searchRow.getChildAt(0)).getChildAt(1).performClick();
		assertEquals(ada.getString(R.string.txt_TIPS_SEARCH_NO_INPUT), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aChatStartedFromAPersonCarriesMessagesBothWays() throws Exception {
		host = new AppHost(null);
		signedIn(host, "ada.quill@example.org", "quill-2026");
		// The chat opened from user 2's detail screen has that user's name as its title.
		ChatMsgActivity chat = tapTo(host, person(2).findViewById(R.id.attendeeDetailIconChat), ChatMsgActivity.class);
		assertEquals("Ben Okafor", text(chat, R.id.titleView));
		// Sending with an empty body only shows a toast.
		chat.findViewById(R.id.sendChatMessageBtn).performClick();
		assertEquals(chat.getString(R.string.txt_PleaseEnterMessage), ShadowToast.getTextOfLatestToast());
		type(chat, R.id.chatMessageBody, "Lunch at 1?");
		chat.findViewById(R.id.sendChatMessageBtn).performClick();
		// The sender's own messages are labelled "Me - ".
		until(() -> shown(chat.findViewById(R.id.chatMsgListView)).startsWith("Me - "));
		assertTrue(shown(chat).contains("Lunch at 1?"));
		// two more within a second: the second is stored in the same second as the first one's sync
		while (System.currentTimeMillis() % 1000 > 100) {
			Thread.sleep(5);
		}
		for (String msg : new String[] { "Or at 2?", "Or at 3?" }) {
			type(chat, R.id.chatMessageBody, msg);
			chat.findViewById(R.id.sendChatMessageBtn).performClick();
			if (msg.endsWith("3?")) {
				chat.onPause(); // Ada leaves the chat while it is sent
			}
			until(() -> shown(chat.findViewById(R.id.chatMsgListView)).contains(msg));
		}
		// Splitting on "Me - " gives one piece more than there are matches: three messages give
		// four pieces, hence the minus one.
		assertEquals(3, shown(chat.findViewById(R.id.chatMsgListView)).split("Me - ").length - 1);
		// The group id is kept for the direct server calls made later in this test; it is 0 if the
		// extra is missing.
		int group = chat.getIntent().getIntExtra("chat_group_id", 0);
		assertNull(field(chat, "refreshTimer")); // and its poll stays stopped
		// in her chat list, a row taken for a group chat while Ben's photo loads keeps the group chat's picture
		ChatListActivity adaChats = open(host, new Intent(chat, ChatListActivity.class));
		ListView rows = (ListView) adaChats.findViewById(R.id.chatListView);
		// The view built for row 0 is passed to getView for row 1 as its convertView, the reuse
		// described above.
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("Speakers", text(rows.getAdapter().getView(1, row, rows), R.id.homeNameTV));
		ImageView ben = (ImageView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.listItemLeftIV);
		// Waits until a freshly built row 0 shows the loaded photo, and only then checks that the
		// reused view still shows the group picture.
		until(() -> shadowOf(ben.getDrawable()).getCreatedFromResId() != R.drawable.chats);
		assertEquals(R.drawable.chats, shadowOf(((ImageView) row.findViewById(R.id.listItemLeftIV)).getDrawable()).getCreatedFromResId());
		adaChats.onPause();

		HomeActivity home = signedIn(host, "ben.okafor@example.org", "okafor-2026");
		// After signing in as user 2, the wait ends when all three messages are counted as new.
		until(() -> Configuration.getNewMsgCount() == 3);
		ChatListActivity chats = open(host, new Intent(home, ChatListActivity.class));
		ListView list = (ListView) chats.findViewById(R.id.chatListView);
		// The name and the new-message count are read from two views of the same row and joined.
		assertEquals("Ada Quill  3", text(list.getAdapter().getView(0, null, list), R.id.homeNameTV)
				+ text(list.getAdapter().getView(0, null, list), R.id.txt_NewMsgs));
		list.performItemClick(null, 0, 0);
		ChatMsgActivity benChat = host.runUntil(ChatMsgActivity.class, 10000);
		until(() -> shown(benChat).contains("Ada Quill - ") && shown(benChat).contains("Lunch at 1?"));
		// read; a refresh running meanwhile may count it again until the chat's next poll
		until(() -> Configuration.getNewMsgCount() == 0);
		// Ada's next message, from her phone, shows while Ben has the chat open; his answer reaches her
		// (the poll hands what it finds to the main thread, which alone changes the list it draws)
		List<String> offMain = new ArrayList<String>();
		// Reflection swaps the activity's private field "list" for a copy whose addAll records the
		// thread name whenever it runs off the main looper; the field name must match the
		// activity's.
		Field shownMsgs = ChatMsgActivity.class.getDeclaredField("list");
		shownMsgs.setAccessible(true);
		shownMsgs.set(benChat, new ArrayList<ChatMessages>((List<ChatMessages>) shownMsgs.get(benChat)) {
			@Override
			public boolean addAll(Collection<? extends ChatMessages> msgs) {
				if (Looper.myLooper() != Looper.getMainLooper()) {
					offMain.add(Thread.currentThread().getName());
				}
				return super.addAll(msgs);
			}
		});
		// Posts as user 1 straight to the server, as another phone would, so the message reaches
		// the open chat only through its poll.
		HttpUtil.httpPost("/wschatmsg.do?action=add&groupid=" + group + "&userid=1", Collections.singletonMap("body", "Quay Room?"));
		until(() -> shown(benChat).contains("Quay Room?"));
		// An empty record means every addAll to the shown list ran on the main thread.
		assertEquals("[]", offMain.toString());
		// Four messages labelled with the sender's name: the first three plus the one just posted.
		assertEquals(4, shown(benChat.findViewById(R.id.chatMsgListView)).split("Ada Quill - ").length - 1);
		type(benChat, R.id.chatMessageBody, "Yes, see you there");
		benChat.findViewById(R.id.sendChatMessageBtn).performClick();
		// The reply is checked on the server for user 1, not on a screen.
		until(() -> HttpUtil.httpGet("/wschatmsg.do?action=get&groupid=" + group + "&userid=1").contains("Yes, see you there"));
		benChat.onPause();
		chats.onPause();
	}

	@Test
	public void aShakeListsPeopleNearTheLastLocationAndRefreshes() throws Exception {
		host = new AppHost(null);
		// The accelerometer is registered first, because shake looks it up with getDefaultSensor.
		shadowOf(sensors()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		LocationManager gps = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location hall = new Location(LocationManager.GPS_PROVIDER);
		hall.setLatitude(50.7989);
		hall.setLongitude(-1.0912);
		// The location is simulated before sign-in, so the shake that follows has a last known
		// place to search near.
		shadowOf(gps).simulateLocation(hall);
		signedIn(host, "ada.quill@example.org", "quill-2026");
		shake();
		ShakerListActivity near = host.runUntil(ShakerListActivity.class, 10000);
		until(() -> shown(near).contains("Erin Walsh"));
		String people = shown(near);
		// Distances are shown in yards; the signed-in user's own row has 0.0yd and no Info, and a
		// user elsewhere is absent.
		assertTrue(people, people.contains("Info\n7.2yd\nDev Patel\nSales Lead\nNorthwind Audio\n")
				&& people.contains("0.0yd\nAda Quill\n") && !people.contains("Info\n0.0yd") && !people.contains("Farid"));
		// A phone that writes decimals with a comma sends the same place: Ada, Dev and Erin, not Farid in London
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			// Conference 7, user 1, then longitude and latitude, in the same order as the
			// wsshakers query below.
			assertEquals(3, DataLoader.sloadShakers(7, 1, -1.0912, 50.7989).size());
		} finally {
			// The default locale is restored even on failure, so later tests don't format numbers
			// with commas.
			Locale.setDefault(locale);
		}
		// Farid shakes his phone in the hall: the next refresh lists him
		HttpUtil.httpGet("/wsshakers.do?confid=7&userid=6&longitude=-1.0911&latitude=50.7990");
		// No new shake is sent; the list's own refresh must bring the new person.
		until(() -> shown(near).contains("Farid Haddad"));
		near.onPause();
	}

	@Test
	public void signedOutUsersAreAskedToSignIn() throws Exception {
		host = new AppHost(null);
		shadowOf(sensors()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		// Launched without signing in, so BaseActivity.user is not a real user.
		host.launch();
		HomeActivity home = host.runUntil(HomeActivity.class, 60000);
		shake();
		// Each prompt opens the login screen with a redirect extra naming what asked for it.
		assertEquals("redirectShakerLogin", host.runUntil(LoginActivity.class, 10000).getIntent().getStringExtra("redirect"));

		MyActivity my = tapTo(host, home.findViewById(R.id.radioMy), MyActivity.class);
		// The signed-out My screen has no settings row.
		assertTrue(!shown(my).contains("My settings"));
		tapRow((ListView) my.findViewById(R.id.myListView), "My meetings");
		assertEquals("redirectMeetingLogin", host.runUntil(LoginActivity.class, 10000).getIntent().getStringExtra("redirect"));
		ChatListActivity chats = open(host, new Intent(home, ChatListActivity.class));
		// The chat list asks first with a dialog; yes() confirms it, and the login screen opens.
		assertEquals(home.getString(R.string.txt_LoginToChat), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		yes();
		assertEquals("redirectChatList", host.runUntil(LoginActivity.class, 10000).getIntent().getStringExtra("redirect"));
		chats.onPause();
		// The contacts tab shows the not-signed-in text instead of contacts.
		assertTrue(contacts(0).contains(home.getString(R.string.contactNoLogin)));
	}

	@Test
	public void unsentFavouritesNotesScorecardsLogsAndCapturesAreSentAndMarked() throws Exception {
		host = new AppHost(null);
		signedIn(host, "ada.quill@example.org", "quill-2026");
		// as the screens store them
		Configuration.saveFavoritePeople(1, 2, 1);
		Configuration.saveFavoriteSession(1, 103, 1);
		Configuration.saveFavoriteExhibitor(1, 3, 1);
		Configuration.saveNote("Bring the floor plan", 1, 104, 2);
		Scorecard conferenceSurvey = new Scorecard();
		conferenceSurvey.setSurveyId(1);
		conferenceSurvey.setUserId(1);
		DataLoader.saveScorecard(conferenceSurvey);
		Configuration.logAction("sync test", "1", "");

		Constants.SERVER_ROOT = "http://127.0.0.1:9"; // out of reach: each sender keeps its items
		DataLoader.syncFavorites(1);
		DataLoader.syncNotes(1);
		DataLoader.sendScorecards("test-device");
		Configuration.sendOutstandingLogs();
		// The capture goes through the scanner screen with a user id extra: text typed into its
		// edit field, then its first button.
		Activity scanner = open(host, new Intent(RuntimeEnvironment.getApplication(), CaptureActivity.class).putExtra("user_id", 1));
		type(scanner, android.R.id.edit, "Badge 0042");
		click(scanner, android.R.id.button1);
		// The order follows unsent(): people, session, exhibitor, note, scorecard and capture
		// favourites unsent, then log rows; all ones mean every item was kept while the server was
		// unreachable.
		until(() -> "1 1 1 1 1 1 1".equals(unsent()));
		Constants.SERVER_ROOT = host.server.getRoot();
		BaseActivity.isActivated = true; // the app comes back to the front, on Home: it reloads
		open(host, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
		DataLoader.sendScorecards("test-device"); // as the survey screens do after an answer
		// All zeros mean each item was sent and marked as sent, and the queued log row is gone.
		until(() -> "0 0 0 0 0 0 0".equals(unsent()));
		// The note and the exhibitor favourite are confirmed on the server itself.
		assertTrue(HttpUtil.httpGet("/wssyncnote.do?type=2&userid=1").contains("Bring the floor plan"));
		assertTrue(HttpUtil.httpGet("/wssyncfavoexhibitor.do?userid=1").contains("\"exhibitorId\":3"));
	}

	/** Unsent favourites (people, sessions, exhibitors), notes, scorecards, captures; queued logs. */
	private static String unsent() {
		StringBuilder sb = new StringBuilder();
		for (String t : new String[] { "favorite_people", "favorite_session", "favorite_exhibitor", "note", "scorecard", "captured_data" }) {
			// Counts unsent rows in each table; a trailing space separates the counts.
			sb.append(count("SELECT id FROM " + t + " WHERE sent=0")).append(' ');
		}
		// Log rows have no sent flag in this check and are counted by their function name, so a
		// sent log must be removed.
		return sb.append(count("SELECT id FROM log WHERE function='sync test'")).toString();
	}

	private static int count(String sql) {
		Cursor rows = Configuration.getDBUtil().select(sql);
		int n = rows.getCount();
		// The cursor is closed before returning, so repeated polling in until doesn't leave
		// cursors open.
		rows.close();
		return n;
	}
}
