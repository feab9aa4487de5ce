/*
 * Drives the signed-in user's own screens under Robolectric against the event server that AppHost
 * runs, checking what each screen shows and which screen it starts. Each test builds a fresh
 * AppHost and tearDown stops it. Screens are reached either by tapping, as a user would, or by
 * building them straight from an intent with open, which records the new screen as the host's
 * current one. The static helpers flatten a view tree into newline-separated text, so assertions
 * can match whole fragments of a screen, including list rows that were never attached. A content
 * provider registered under the calendar authority answers the app's calendar queries and keeps
 * the inserted events in a static list that the test reads back.
 */
package com.solnovik.confpal.c;

import static com.solnovik.confpal.c.LoginJobsTest.signIn;
import static com.solnovik.confpal.c.LoginJobsTest.signedIn;
import static com.solnovik.confpal.c.LoginJobsTest.tapRow;
import static com.solnovik.confpal.c.LoginJobsTest.type;
import static com.solnovik.confpal.c.LoginJobsTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.*;
import android.database.*;
import android.net.Uri;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import com.solnovik.confpal.c.activity.*;
import com.solnovik.confpal.c.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Issue 19 on the sample data: the My tab and its screens (schedule with the calendar export,
 * checked-in sessions), notes and meetings. Helpers here serve SocialJobsTest too.
 */
@RunWith(RobolectricTestRunner.class)
public class MyJobsTest {

	/**
	 * Each test assigns a new host before anything else, and tearDown depends on that assignment.
	 */
	private AppHost host;

	@After
	public void tearDown() {
		// Runs after every test, whether it passed or failed, so no host carries over into the
		// next test.
		host.stop();
	}

	/** The texts a screen or row shows, list rows included, one a line. */
	static String shown(View v) {
		// Walks the tree depth first, and each visible TextView adds its text and a newline before
		// its children are read.
		StringBuilder sb = new StringBuilder();
		if (v.getVisibility() == View.VISIBLE && v instanceof TextView) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		// A ListView is read through its adapter, not its attached children, so every row counts
		// even when the list was never laid out; this loop does not look at the list's own
		// visibility.
		ListView list = v instanceof ListView ? (ListView) v : null;
		for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			// A null convertView makes the adapter build a fresh row on each call, so recycled
			// rows cannot mix their texts.
			sb.append(shown(list.getAdapter().getView(i, null, list)));
		}
		// Only visible groups that are not lists descend into their children, so a hidden layout
		// drops its whole subtree.
		for (int i = 0; list == null && v.getVisibility() == View.VISIBLE && v instanceof ViewGroup
				&& i < ((ViewGroup) v).getChildCount(); i++) {
			sb.append(shown(((ViewGroup) v).getChildAt(i)));
		}
		// For example, a row with a visible title and a gone subtitle yields just the title
		// followed by a newline.
		return sb.toString();
	}

	static String shown(Activity a) {
		// The decor view is the window's root, so the whole screen is read, title bar included.
		return shown(a.getWindow().getDecorView());
	}

	static String text(View v, int id) {
		// There is no check: the id must name a TextView under this view, or the cast or the
		// lookup fails the test.
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** Starts the screen as the app would with this intent. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T open(AppHost host, Intent intent) throws Exception {
		// The class is read from the intent's component, so only an explicit intent works, and the
		// unchecked cast relies on the caller naming the matching type.
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		// setup drives the screen through create, start and resume, and storing it as the host's
		// current screen makes the host treat it as the one now shown.
		return (T) (host.current = Robolectric.buildActivity(cls, intent).setup().get());
	}

	static Intent intent(Class<?> cls, String key, java.io.Serializable value) {
		// Builds an explicit intent on the application context with one Serializable extra, which
		// is how the detail screens receive their objects in these tests.
		return new Intent(RuntimeEnvironment.getApplication(), cls).putExtra(key, value);
	}

	/** Taps the view and starts the screen that the app asks for. */
	static <T extends Activity> T tapTo(AppHost host, View v, Class<T> wanted) throws Exception {
		v.performClick();
		// The click only asks for a start; runUntil waits up to 20000 for the wanted screen, and a
		// null result becomes a failure that names the missing screen.
		T screen = host.runUntil(wanted, 20000);
		assertTrue(wanted.getSimpleName() + " not shown", screen != null);
		return screen;
	}

	static void yes() {
		// Presses the positive button of the newest dialog, which must exist; idling the main
		// looper then runs what the press posted, such as a toast or a follow-up dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void myTabRowsOpenTheirScreensAndTheScheduleGoesToTheCalendar() throws Exception {
		host = new AppHost(null);
		// signedIn from LoginJobsTest signs the user in and returns the home screen, which the My
		// tab tap below starts from.
		HomeActivity home = signedIn(host, "ada.quill@example.org", "quill-2026");
		Configuration.saveFavoriteSession(1, 101, 2); // as the session screen's schedule
		Configuration.saveFavoriteSession(1, 102, 4); // and check-in toggles store them
		// Interest 2 marks session 101 as scheduled and interest 4 marks session 102 as checked
		// in; sessionDetailActions shows the same values coming from the icons.
		MyActivity my = tapTo(host, home.findViewById(R.id.radioMy), MyActivity.class);
		// Each pair is a row label and the screen it must start, written as the short class name
		// with any integer "type" extra appended; "-" means the row starts nothing.
		String[][] rows = { { "My settings", "SettingsActivity" }, { "My schedule", "MyScheduleActivity" },
				{ "My checked-in sessions", "MySessionActivity" }, { "My meetings", "MyMeetingActivity" },
				{ "My session notes", "MyNotesListActivity1" }, { "My notes on people", "MyNotesListActivity2" },
				{ "My exhibitor notes", "MyNotesListActivity3" }, { "Activities", "-" } };
		for (String[] row : rows) {
			tapRow((ListView) my.findViewById(R.id.myListView), row[0]);
			// getNextStartedActivity takes the intent off the queue, so each row is checked only
			// against its own start.
			Intent next = shadowOf(my).getNextStartedActivity();
			// The regex drops everything up to the last dot, so ".activity.MyNotesListActivity"
			// with type 1 becomes "MyNotesListActivity1".
			assertEquals(row[1], next == null ? "-" : next.getComponent().getShortClassName().replaceAll(".*\\.", "")
					+ (next.hasExtra("type") ? next.getIntExtra("type", 0) : ""));
		}

		// The checked-in screen lists session 102, the one saved with interest 4.
		assertTrue(shown(open(host, new Intent(my, MySessionActivity.class))).contains("Lighting Old Buildings"));
		MyScheduleActivity schedule = open(host, new Intent(my, MyScheduleActivity.class));
		String scheduled = shown(schedule);
		// Only the session with the schedule interest appears, shown as title, day and time, then
		// room, one per line.
		assertTrue(scheduled.contains("Opening keynote: From Warehouse to Hall\nTuesday, May 12, 2026   9:00am-10:00am\nMain Hall\n")
				&& !scheduled.contains("Lighting Old Buildings"));
		// The schedule table's first child is the entry for the first session, and tapping it
		// opens that session's screen.
		ProgramDetailActivity session = tapTo(host, ((ViewGroup) schedule.findViewById(R.id.myScheduleTL)).getChildAt(0),
				ProgramDetailActivity.class);
		assertTrue(shown(session).contains("Opening keynote: From Warehouse to Hall"));

		schedule.findViewById(R.id.hdrRightBtn).performClick(); // a phone without a calendar
		yes();
		// With no calendar provider registered yet, confirming the export ends in a toast that
		// reports no calendar support.
		assertEquals(my.getString(R.string.txt_NoCalendarSupport), ShadowToast.getTextOfLatestToast());
		// moved to half past midnight, the keynote still lasts its hour in the calendar
		Configuration.getDBUtil().execSQL("UPDATE session SET start_time=30, end_time=130 WHERE id=101", new Object[0]);
		// From here the app's calendar queries and inserts reach the Calendar class below, and
		// creating it empties its event list.
		Robolectric.setupContentProvider(Calendar.class, "com.android.calendar");
		for (int export = 0; export < 2; export++) { // the second export finds the event there
			schedule.findViewById(R.id.hdrRightBtn).performClick();
			yes();
			// Each export ends in a dialog whose message is the done text, whether or not an event
			// was added.
			assertEquals(my.getString(R.string.btn_done), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		}
		// The second export found the first event in the events query and added nothing, so only
		// one insert happened.
		assertEquals(1, Calendar.events.size());
		ContentValues event = Calendar.events.get(0);
		// 3600000 is 60 × 60 × 1000 ms, one hour from dtstart to dtend; calendar id 7 is the
		// single row the provider returns for calendar queries.
		assertEquals("7 Opening keynote: From Warehouse to Hall Main Hall 3600000", event.get("calendar_id") + " "
				+ event.get("title") + " " + event.get("eventLocation") + " " + (event.getAsLong("dtend") - event.getAsLong("dtstart")));
	}

	/** The phone's calendar: calendar 7, and the events added to it. */
	public static class Calendar extends ContentProvider {
		/**
		 * Static so the test can read what the app inserted without a handle on the provider;
		 * every onCreate clears it.
		 */
		static List<ContentValues> events = new ArrayList<>();

		@Override
		public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
			// Every stored event becomes a row with _id 1 plus its title and times, which is how
			// the second export sees the first event.
			MatrixCursor rows = new MatrixCursor(new String[] { "_id", "title", "dtstart", "dtend" });
			for (ContentValues e : events) {
				rows.addRow(new Object[] { 1, e.get("title"), e.get("dtstart"), e.get("dtend") });
			}
			// Any URI whose path ends in "events" gets the event rows; every other query, such as
			// the list of calendars, gets one row with _id 7.
			return uri.getPath().endsWith("events") ? rows : new MatrixCursor(new String[] { "_id" }, 1) {
				{ addRow(new Object[] { 7 }); }
			};
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			events.add(values);
			// The returned id is the list size after the add, so the first event gets 1 and the
			// second 2.
			return Uri.withAppendedPath(uri, "" + events.size());
		}

		/**
		 * Clearing the list here ties its contents to the provider just registered, so each
		 * setupContentProvider starts with no events.
		 */
		public boolean onCreate() { events.clear(); return true; }
		public String getType(Uri uri) { return null; }
		/**
		 * Deletes and updates change nothing and report zero rows.
		 */
		public int delete(Uri uri, String where, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
	}

	@Test
	public void notesOnASessionPersonAndExhibitorAreListedMailedAndSynced() throws Exception {
		host = new AppHost(null);
		// launch starts the app at its entry screen, and the first load may take a while, hence
		// the 60000 wait for home.
		host.launch();
		HomeActivity home = host.runUntil(HomeActivity.class, 60000);
		// signed out, a note on a person asks for the sign-in first, then opens
		AttendeeDetailActivity ben = open(host, intent(AttendeeDetailActivity.class, "attendee", Configuration.loadAttendeeByUserId(2, 0)));
		Configuration.saveNote("Met Ben", 1, 2, 1); // written on this device before signing out
		// While signed out, the note icon starts the login screen; after signing in the app goes
		// on to the note screen without another tap.
		signIn(tapTo(host, ben.findViewById(R.id.attendeeDetailIconNote), LoginActivity.class), "ada.quill@example.org", "quill-2026");
		NoteActivity note = host.runUntil(NoteActivity.class, 20000);
		assertEquals("Met Ben", text(note, R.id.noteBody)); // the signed-in author's own note
		// type is the LoginJobsTest helper; the new body replaces the one loaded from the device.
		type(note, R.id.noteBody, "Met Ben at the Quay Room\nCall in June ");
		note.findViewById(R.id.hdrRightBtn).performClick();
		// The toast confirms the local save, while sending to the server happens later in the
		// background.
		assertEquals("Note saved", ShadowToast.getTextOfLatestToast());
		// Session 102 gets its note through the session screen's note icon, using the note helper
		// below.
		note(open(host, intent(ProgramDetailActivity.class, "program", Configuration.findSessionById(102))), R.id.programDetailIconNote,
				"Ask about the gel colours");
		// Kept in a variable because its note is emptied again at the end of the test.
		Activity northwind = open(host, intent(ExhibitorDetailActivity.class, "exhibitor", Configuration.findExhibitorById(1)));
		note(northwind, R.id.exhibitorDetailIconNote, "Quote for two Pocket PAs");

		// The expected list texts by note type: 1 sessions, 2 people, 3 exhibitors, each ending
		// with the note body.
		String[] lists = { "Lighting Old Buildings\n\n2026-05-12, 11:00am - 12:00pm\n\nAsk about the gel colours",
				"Ben Okafor\n\nHead of Operations, Okafor Events\n\nMet Ben at the Quay Room\nCall in June",
				"Northwind Audio\n\n+44 117 496 0000\n\nQuote for two Pocket PAs" };
		// The home list holds a "My notes" row that opens the screen for choosing a note type.
		tapRow((ListView) home.findViewById(android.R.id.list), "My notes");
		MyNotesActivity byType = host.runUntil(MyNotesActivity.class, 10000);
		// Positions 0 to 2 open the lists for types 1 to 3.
		for (int type = 1; type <= 3; type++) {
			((ListView) byType.findViewById(R.id.homeTocView)).performItemClick(null, type - 1, type - 1);
			MyNotesListActivity notes = host.runUntil(MyNotesListActivity.class, 10000);
			assertTrue(shown(notes).contains(lists[type - 1]));
			notes.findViewById(R.id.hdrRightBtn).performClick(); // e-mail all, after the rows were drawn again
			// The header button starts a chooser, and the mail itself is the intent in its
			// EXTRA_INTENT extra, carrying the account address, the subject and the listed notes
			// as text.
			Intent mail = shadowOf(notes).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals("ada.quill@example.org: My notes from Unique Venues Summit 2026\n" + lists[type - 1], mail.getStringArrayExtra(
					Intent.EXTRA_EMAIL)[0] + ": " + mail.getStringExtra(Intent.EXTRA_SUBJECT) + "\n" + mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().trim());
		}
		// each save is sent to the server and marked sent
		until(() -> Configuration.loadUnsentNotePeople().size() + Configuration.loadUnsentNoteSession().size()
				+ Configuration.loadUnsentNoteExhibitor().size() == 0);
		// The wait ends only when all three unsent queues are empty; the server's sync reply then
		// carries the person note, with its newline escaped as JSON.
		assertTrue(HttpUtil.httpGet("/wssyncnote.do?type=1&userid=1").contains("\"objectId\":2,\"body\":\"Met Ben at the Quay Room\\nCall in June\""));

		note(northwind, R.id.exhibitorDetailIconNote, "  "); // a note emptied leaves its list
		// Opened directly with type 3, the exhibitor list now has no rows at all.
		MyNotesListActivity notes = open(host, intent(MyNotesListActivity.class, "type", 3));
		assertEquals(0, ((ListView) notes.findViewById(R.id.myNotesListLV)).getAdapter().getCount());
	}

	private void note(Activity screen, int icon, String text) throws Exception {
		// Opens the note screen from the given icon, replaces the body and saves; it waits for
		// neither the toast nor the server, so callers wait for those themselves.
		NoteActivity note = tapTo(host, screen.findViewById(icon), NoteActivity.class);
		type(note, R.id.noteBody, text);
		note.findViewById(R.id.hdrRightBtn).performClick();
	}

	@Test
	public void meetingSlotsAreBookedCancelledAndSeenByTheTeam() throws Exception {
		host = new AppHost(null);
		host.launch();
		host.runUntil(HomeActivity.class, 60000);
		// Exhibitor 2 starts with two slots and none reserved, as the summary check below shows.
		ExhibitorDetailActivity lumen = open(host, intent(ExhibitorDetailActivity.class, "exhibitor", Configuration.findExhibitorById(2)));
		// While signed out, the meeting icon leads to the login screen and then on to the slot
		// list.
		signIn(tapTo(host, lumen.findViewById(R.id.exhibitorDetailIconMeeting), LoginActivity.class), "ada.quill@example.org", "quill-2026");
		MyMeetingActivity slots = host.runUntil(MyMeetingActivity.class, 20000);
		ListView list = (ListView) slots.findViewById(R.id.myMeetingListLV);
		// The adapter is only set once the slots have come from the server, so rows cannot be read
		// before then.
		until(() -> list.getAdapter() != null);
		assertEquals("Meeting slots with Lumenworks Lighting: 2 slots, 0 reserved, 2 available",
				text(slots, R.id.titleView) + ": " + text(slots, R.id.myMeetingsInfo));
		// Books, cancels and books again on the first slot, waiting each time for the summary
		// count instead of sleeping for a fixed time.
		for (int book : new int[] { R.id.myMeetingBookBtn, R.id.myMeetingCancelBtn, R.id.myMeetingBookBtn }) {
			// A freshly built row 0 carries that slot's click listeners, so clicking it acts on
			// the slot even though the view is not attached.
			list.getAdapter().getView(0, null, list).findViewById(book).performClick();
			// The expected summary after each click: 1 reserved after a booking, 0 after the
			// cancel.
			String reserved = book == R.id.myMeetingBookBtn ? "2 slots, 1 reserved" : "2 slots, 0 reserved";
			until(() -> text(slots, R.id.myMeetingsInfo).startsWith(reserved));
		}
		// one meeting per exhibitor: the other slot can't be booked now
		assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.myMeetingBookBtn).getVisibility());
		// a cancel with the server out of reach: once it has failed, the rows are drawn as they were
		Constants.SERVER_ROOT = "http://127.0.0.1:1";
		// Idling first runs any pending UI work, so the loop below only notices what the failing
		// cancel posts.
		shadowOf(Looper.getMainLooper()).idle();
		list.getAdapter().getView(0, null, list).findViewById(R.id.myMeetingCancelBtn).performClick();
		// Spins while the main looper has nothing queued, sleeping 20 ms a round for up to 10 s,
		// and stops once the failed request's reply is queued.
		for (long end = System.currentTimeMillis() + 10000; shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end;) {
			Thread.sleep(20); // until the failed request's reply waits for the UI thread
		}
		// Running that reply redraws the rows, and the slot still shows 1 reserved and its Cancel
		// button.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shown(slots).contains("2 slots, 1 reserved") && shown(slots).contains("Cancel"));
		// The static root must point back at the host's server, or every later request in this
		// test and the tests after it would fail.
		Constants.SERVER_ROOT = host.server.getRoot();
		// With only a title extra, the meeting screen lists the user's own reservations; here that
		// is the one slot left booked.
		MyMeetingActivity mine = open(host, intent(MyMeetingActivity.class, "title", "My meetings"));
		until(() -> text(mine, R.id.myMeetingsInfo).equals("Total meeting reservations: 1"));
		assertTrue(shown(mine).contains("2026-05-13, 12:30pm - 1:00pm\nLumenworks Lighting, Booth A2\nCancel"));

		// the summary counts every holder of a shared slot: Carla holds Northwind's 12:30 slot
		ExhibitorDetailActivity northwind = open(host, intent(ExhibitorDetailActivity.class, "exhibitor", Configuration.findExhibitorById(1)));
		MyMeetingActivity shared = tapTo(host, northwind.findViewById(R.id.exhibitorDetailIconMeeting), MyMeetingActivity.class);
		ListView sharedList = (ListView) shared.findViewById(R.id.myMeetingListLV);
		until(() -> sharedList.getAdapter() != null);
		// Before this user books, another attendee's holding already counts as 1 of the 3 slots;
		// the booking below raises the count to 2.
		assertEquals("3 slots, 1 reserved, 2 available", text(shared, R.id.myMeetingsInfo));
		sharedList.getAdapter().getView(0, null, sharedList).findViewById(R.id.myMeetingBookBtn).performClick();
		until(() -> text(shared, R.id.myMeetingsInfo).equals("3 slots, 2 reserved, 1 available"));

		// Erin, of Lumenworks' staff, sees the meeting with her team, who booked it, and completes it
		HomeActivity home = signedIn(host, "erin.walsh@lumenworks.example", "walsh-2026");
		// signedIn from LoginJobsTest switched to a staff account of exhibitor 2, whose My tab has
		// a team meetings row that opens the meeting screen in team view.
		tapRow((ListView) tapTo(host, home.findViewById(R.id.radioMy), MyActivity.class).findViewById(R.id.myListView), "Meetings with my team");
		MyMeetingActivity team = host.runUntil(MyMeetingActivity.class, 10000);
		ListView teamList = (ListView) team.findViewById(R.id.myMeetingListLV);
		until(() -> teamList.getAdapter() != null);
		// The team row shows the booth, its one slot with none left, and 1/1 reserved.
		assertTrue(shown(team).contains("Lumenworks Lighting, Booth A2\n1 slot, 0 available\n1/1 >"));
		// Tapping the row opens the list of attendees who hold the reservation.
		teamList.performItemClick(null, 0, 0);
		ReservedAttendeesActivity who = host.runUntil(ReservedAttendeesActivity.class, 10000);
		ListView attendees = (ListView) who.findViewById(R.id.reservedAttendeesLV);
		until(() -> shown(who).contains("Ada Quill\nLondon, UK\nInfo\nDone"));
		// Completing the reservation sends a request off the UI thread, and the check right after
		// shows the row unchanged while that runs.
		attendees.getAdapter().getView(0, null, attendees).findViewById(R.id.reservedItemCompleteBtn).performClick();
		assertTrue(shown(who).contains("Done")); // the server is asked off the UI thread, the list is kept until it answers
		// Once the reply is handled, the row keeps the attendee's details but no longer shows the
		// Done button.
		until(() -> shown(who).contains("Ada Quill\nLondon, UK\nInfo\n") && !shown(who).contains("Done"));
	}
}
