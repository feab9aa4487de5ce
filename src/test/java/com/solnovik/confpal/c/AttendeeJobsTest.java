/*
 * Drives the app under Robolectric from Home into the attendee screens and checks what the lists,
 * detail page, dialogs and toasts end up showing. Each test starts an AppHost on the sample
 * conference file, or on a temporary copy with one extra config row, then moves between screens
 * with runUntil or by building an activity from the next started intent. The static helpers
 * flatten visible text into "a|b|" strings so whole rows can be compared with one assertion. They
 * also pump the main looper while waiting, and read the stub server's table rows by reflection to
 * confirm that writes reached it.
 */
package com.solnovik.confpal.c;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.*;
import android.provider.ContactsContract;
import android.view.*;
import android.widget.*;

import com.solnovik.confpal.c.activity.*;
import com.solnovik.confpal.c.model.User;

import java.io.File;
import java.lang.reflect.*;
import java.nio.file.*;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

/** The attendee jobs: sections, search, the A-Z bar, groups, and a person's detail. */
@RunWith(RobolectricTestRunner.class)
public class AttendeeJobsTest {

	/**
	 * Assigned at the start of every test and stopped in tearDown, so each test must set it before
	 * doing anything that can fail.
	 */
	AppHost host;

	@After
	public void tearDown() {
		// Runs after every test, failed ones included, so the host a test started does not carry
		// into the next.
		host.stop();
	}

	/** The app started up to Home (host.current), on the sample data plus the config items given. */
	static AppHost start(String... items) throws Exception {
		// Stays null when no config items are given, so the host then gets no replacement data
		// file.
		String file = null;
		if (items.length > 0) {
			JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/sample-conference.json")), "UTF-8"));
			// Only the first key/value pair is used, added as row 900 of the items table. Any
			// further arguments are ignored, and a single argument throws
			// ArrayIndexOutOfBoundsException.
			data.getJSONObject("tables").getJSONObject("items").getJSONArray("rows").put(new JSONObject().put("id", 900).put("key", items[0]).put("value", items[1]));
			file = File.createTempFile("sample", ".json").getPath();
			Files.write(Paths.get(file), data.toString().getBytes("UTF-8"));
		}
		AppHost host = new AppHost(file);
		host.launch();
		// The generous 60-second wait covers start-up up to the first Home screen.
		host.runUntil(HomeActivity.class, 60000);
		return host;
	}

	/**
	 * Checks the condition before idling, so a condition that already holds returns at once.
	 * Otherwise it idles the main looper so posted callbacks run, sleeps 20 ms, and fails with
	 * "timed out" after 20 seconds.
	 */
	static void until(BooleanSupplier done) throws Exception {
		for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); Thread.sleep(20)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static Intent next() {
		// Idles first so a click whose startActivity was posted has actually run. The intent is
		// then taken off Robolectric's list, so a second call returns the following one, or null.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static String alert() {
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	/**
	 * Walks the tree depth-first and appends every visible, non-empty TextView's text followed by
	 * '|'. Buttons and EditTexts count too, since they are TextViews. Because the loop also tests
	 * visibility, a hidden group hides its whole subtree. For example, a row showing a letter
	 * header "H" above a name gives "H|name|".
	 */
	static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		if (v.getVisibility() == View.VISIBLE && v instanceof TextView && ((TextView) v).length() > 0) {
			sb.append(((TextView) v).getText()).append('|');
		}
		for (int i = 0; v.getVisibility() == View.VISIBLE && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			sb.append(texts(((ViewGroup) v).getChildAt(i)));
		}
		return sb.toString();
	}

	/** The texts of a list's rows (an expandable list's group rows too). */
	static String shown(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			sb.append(texts(list.getAdapter().getView(i, null, list)));
		}
		return sb.toString();
	}

	/** Taps the first row whose texts start with text. */
	static void tapRow(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (texts(list.getAdapter().getView(i, null, list)).startsWith(text + "|")) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}

	/** Types into the search row at the top of a list's header table and taps Search. */
	static void search(View table, String text) {
		// Relies on the layout: the table's first child holds a row whose child 0 is the EditText
		// and child 1 is the search button. A layout change breaks these casts.
		ViewGroup row = (ViewGroup) ((ViewGroup) ((ViewGroup) table).getChildAt(0)).getChildAt(0);
		((EditText) row.getChildAt(0)).setText(text);
		row.getChildAt(1).performClick();
	}

	/**
	 * The login is two steps. The first click sends only the e-mail, then the password row must
	 * become visible before the password is typed and the button is clicked again.
	 */
	static void signIn(AppHost host, String email, String password) throws Exception {
		LoginActivity login = host.runUntil(LoginActivity.class, 5000);
		((EditText) login.findViewById(R.id.loginName_in)).setText(email);
		login.findViewById(R.id.signInBtn).performClick();
		until(() -> login.findViewById(R.id.loginPasswordTR).getVisibility() == View.VISIBLE);
		((EditText) login.findViewById(R.id.loginPassword_in)).setText(password);
		login.findViewById(R.id.signInBtn).performClick();
	}

	/** Waits until the stub server's rows of a table contain the text. */
	static void onServer(AppHost host, String table, String text) throws Exception {
		// Reads the private field "data" of the stub server and calls its private rows(table). It
		// then looks for text in the string form of the result, for instance a JSON fragment such
		// as "\"groupId\":2". Reflection exceptions are wrapped so the lambda fits
		// BooleanSupplier.
		Field data = host.server.getClass().getDeclaredField("data");
		data.setAccessible(true);
		Method rows = data.get(host.server).getClass().getDeclaredMethod("rows", String.class);
		rows.setAccessible(true);
		until(() -> {
			try {
				return String.valueOf(rows.invoke(data.get(host.server), table)).contains(text);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
	}

	static Object field(Object obj, String name) throws Exception {
		// getDeclaredField only finds fields declared on the object's runtime class itself, not
		// inherited ones.
		Field f = obj.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(obj);
	}

	/**
	 * host.current must be a screen with the attendees tab, which is true for Home and the
	 * attendee screens.
	 */
	AttendeeListActivity section(String name) throws Exception {
		host.current.findViewById(R.id.radioAttendees).performClick();
		tapRow((ListView) host.runUntil(AttendeeGroupActivity.class, 5000).findViewById(R.id.attendeeGroupView), name);
		return host.runUntil(AttendeeListActivity.class, 5000);
	}

	static ExpandableListView list(Activity a) {
		return (ExpandableListView) a.findViewById(R.id.areas_list);
	}

	@Test
	public void sectionsSearchAndLetters() throws Exception {
		host = start();
		host.current.findViewById(R.id.radioAttendees).performClick();
		ListView sections = (ListView) host.runUntil(AttendeeGroupActivity.class, 5000).findViewById(R.id.attendeeGroupView);
		// Pairs of a section row label and the expected start of what it opens. Attendee lists are
		// compared by their row texts. Other screens are compared by simple class name, plus the
		// tabParam extra for ContactListActivity, so "ContactListActivity1" means tab 1. An empty
		// expectation always matches.
		String[] opens = { "All attendees", "H|Farid Haddad|Technician, Lumenworks Lighting|L|Grace Lin|",
				"Speakers", "O|Ben Okafor|Head of Operations, Okafor Events|Q|Ada Quill|Principal, Quill Spaces|",
				"My favorites", "", "Press", "Q|Ada Quill|", "Volunteer", "H|Farid Haddad|Technician, Lumenworks Lighting|M|Carla Mendes|",
				"Lighting crews", "L|Grace Lin|Account Manager, Lumenworks Lighting|W|Erin Walsh|",
				"Active chats", "ChatListActivity", "My contacts", "ContactListActivity0",
				"Incoming requests", "ContactListActivity1", "Outgoing requests", "ContactListActivity2" };
		for (int i = 0; i < opens.length; i += 2) {
			tapRow(sections, opens[i]);
			Intent intent = next();
			// The screen is built straight from the intent, apart from the host, so host.current
			// stays on the section list for the next tap.
			Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
			String shown = screen instanceof AttendeeListActivity ? shown(list(screen))
					: screen.getClass().getSimpleName() + (screen instanceof ContactListActivity ? intent.getIntExtra("tabParam", 0) : "");
			assertTrue(opens[i] + ": " + shown, shown.startsWith(opens[i + 1]));
		}
		tapRow(sections, "Member groups");
		// Tapping "Member groups" starts no activity at all.
		assertNull(next());
		// a member-group list opened without its group lists nobody
		Intent noGroup = new Intent(host.current, AttendeeListActivity.class).putExtra("group", 6);
		assertEquals(0, list(Robolectric.buildActivity(AttendeeListActivity.class, noGroup).setup().get()).getExpandableListAdapter().getGroupCount());
		// favourites searched for nobody show the tip and no rows
		Configuration.saveFavoritePeople(BaseActivity.user.getId(), 2, 1);
		Intent favorites = new Intent(host.current, AttendeeListActivity.class).putExtra("group", 2).putExtra("paramForMy", 1);
		AttendeeListActivity mine = Robolectric.buildActivity(AttendeeListActivity.class, favorites).setup().get();
		assertEquals("O|Ben Okafor|Head of Operations, Okafor Events|", shown(list(mine)));
		search(mine.findViewById(R.id.attendeeListTL), "nobody");
		assertEquals("", shown(list(mine)));
		assertEquals(View.VISIBLE, mine.findViewById(R.id.tipTV).getVisibility());

		AttendeeListActivity all = section("All attendees");
		// The padded, lower-case query still matches the company text, so surrounding spaces and
		// letter case do not matter to the search. The empty search that follows brings back all 7
		// letter groups.
		search(all.findViewById(R.id.attendeeListTL), " lumen ");
		assertEquals("H|Farid Haddad|Technician, Lumenworks Lighting|L|Grace Lin|Account Manager, Lumenworks Lighting|"
				+ "W|Erin Walsh|Lighting Designer, Lumenworks Lighting|", shown(list(all)));
		search(all.findViewById(R.id.attendeeListTL), "");
		assertEquals(7, list(all).getExpandableListAdapter().getGroupCount());

		// the A-Z bar: M jumps to Mendes' group, nobody's name starts with C
		touch(all.findViewById(R.id.indexerBar), 13);
		long top = list(all).getExpandableListPosition(list(all).getFirstVisiblePosition());
		assertEquals(ExpandableListView.PACKED_POSITION_TYPE_GROUP, ExpandableListView.getPackedPositionType(top));
		assertEquals("M", list(all).getExpandableListAdapter().getGroup(ExpandableListView.getPackedPositionGroup(top)));
		touch(all.findViewById(R.id.indexerBar), 3);
		assertEquals("No attendee name start with C", ShadowToast.getTextOfLatestToast());
	}

	/** Touches the bar in the middle of an item (0 is the search icon, 1 A ... 26 Z). */
	static void touch(View bar, int item) {
		long t = SystemClock.uptimeMillis();
		// The bar is split into 27 equal slots and the touch lands in the middle of one. For
		// example, with a height of 270 and item 13, y = 270 × 13.5 / 27 = 135.
		float y = bar.getHeight() * (item + 0.5f) / 27;
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void groupJoinAndLeaveAfterSignIn() throws Exception {
		host = start();
		AttendeeListActivity signedOut = section("Venue managers");
		// Signed out, the header button asks the user to log in. The positive button leads on to
		// LoginActivity, and after sign-in the same group list is expected to come back.
		signedOut.findViewById(R.id.hdrRightBtn).performClick();
		assertEquals(signedOut.getString(R.string.txt_LoginToJoinGroup), alert());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		signIn(host, "ada.quill@example.org", "quill-2026");
		AttendeeListActivity group = host.runUntil(AttendeeListActivity.class, 20000);
		TextView button = (TextView) group.findViewById(R.id.hdrRightBtn);
		assertEquals("Join group", button.getText().toString());

		button.performClick();
		until(() -> group.getString(R.string.txt_TIPS_JOINED_GROUP).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(shown(list(group)).contains("Q|Ada Quill|"));
		// Waits until the stub server has a membership row for group 2 and member 1, so the join
		// was synced as well as shown.
		onServer(host, "groupMembers", "\"groupId\":2,\"memberUserId\":1");
		assertEquals("Actions", button.getText().toString());

		button.performClick();
		// After a join the button opens the menu held in the activity's lv_group list, and the
		// leave entry is picked from it by its label.
		tapRow((ListView) field(group, "lv_group"), group.getString(R.string.btn_LeaveGroup));
		until(() -> group.getString(R.string.txt_TIPS_LEFT_GROUP).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!shown(list(group)).contains("Ada Quill"));
		assertEquals("Join group", button.getText().toString());
	}

	@Test
	public void aSpeakerSeesTheSpeakersGroupAndTheKeynoteSlidesItIsGranted() throws Exception {
		host = start();
		host.current.findViewById(R.id.hdrRightBtn).performClick();
		signIn(host, "ada.quill@example.org", "quill-2026");
		host.runUntil(HomeActivity.class, 20000).findViewById(R.id.radioAttendees).performClick();
		ListView sections = (ListView) host.runUntil(AttendeeGroupActivity.class, 5000).findViewById(R.id.attendeeGroupView);
		// The scan runs backward from the last row and needs an exact "Speakers|" match, so it
		// lands on the last such row and skips the earlier section with the same label.
		int row = sections.getAdapter().getCount(); // the group, listed after the Speakers section
		while (!texts(sections.getAdapter().getView(--row, null, sections)).equals("Speakers|")) {
		}
		sections.performItemClick(null, row, row);
		AttendeeListActivity group = host.runUntil(AttendeeListActivity.class, 5000);
		assertEquals("O|Ben Okafor|Head of Operations, Okafor Events|Q|Ada Quill|Principal, Quill Spaces|", shown(list(group)));
		assertEquals("Actions", ((TextView) group.findViewById(R.id.hdrRightBtn)).getText().toString());
		// Session 101 is opened directly with the signed-in speaker, and its slide image must be
		// visible.
		Intent keynote = new Intent(group, ProgramDetailActivity.class).putExtra("program", Configuration.findSessionById(101));
		assertEquals(View.VISIBLE, Robolectric.buildActivity(ProgramDetailActivity.class, keynote).setup().get()
				.findViewById(R.id.programDetailSlideIV).getVisibility());
	}

	@Test
	public void attendeesAskForLoginWhenTheSettingSaysSo() throws Exception {
		// Adds the config row that makes the attendee screen require login.
		host = start("attendeeRequireLogin", "1");
		host.current.findViewById(R.id.radioAttendees).performClick();
		// Only create() is run: the group screen finishes itself at once, and the intent it starts
		// carries the redirect name.
		assertTrue(Robolectric.buildActivity(AttendeeGroupActivity.class, next()).create().get().isFinishing());
		assertEquals("attendeeRequireLogin", next().getStringExtra("redirect"));
	}

	/** The phone's contacts, as far as an export goes: the rows it is given. */
	public static class PhoneContacts extends ContentProvider {
		static String rows = "";

		public Uri insert(Uri uri, ContentValues values) {
			rows += values + "\n";
			return Uri.withAppendedPath(uri, "1");
		}

		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri uri) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void personDetailAndItsActions() throws Exception {
		host = start();
		Activity home = host.current;
		AttendeeListActivity all = section("All attendees");
		tapRow(list(all), "Ben Okafor");
		AttendeeDetailActivity ben = host.runUntil(AttendeeDetailActivity.class, 5000);
		ImageView photo = (ImageView) ben.findViewById(R.id.attendeeDetailIV);
		// The photo counts as loaded once its drawable is no longer the unknown placeholder.
		until(() -> shadowOf(photo.getDrawable()).getCreatedFromResId() != R.drawable.unknown);
		String page = texts(ben.getWindow().getDecorView());
		assertTrue(page, page.contains("|Ben Okafor|Head of Operations, Okafor Events|Leeds, UK|")
				&& page.contains("Ben has run 300 events in 40 venues.|Sessions|Lighting Old Buildings|"));
		ben.findViewById(R.id.attendeeDetailIconFavorite).performClick();
		// Marking a favourite while signed out sends the user to sign in, with a redirect back to
		// the detail screen.
		assertEquals("attendeeDetail", next().getStringExtra("redirect"));

		// Carla signs in and finds Ben's request
		host.current = home;
		home.findViewById(R.id.hdrRightBtn).performClick();
		signIn(host, "carla.mendes@example.org", "mendes-2026");
		host.runUntil(HomeActivity.class, 20000);
		// Waits until the pending request from user 2 has been synced locally before opening the
		// lists.
		until(() -> Configuration.loadConnectionRequestFromUser(2) != null);
		AttendeeListActivity asCarlaAll = section("All attendees");
		// the pending request marks the attendee tab
		Drawable tab = ((RadioButton) asCarlaAll.findViewById(R.id.radioAttendees)).getCompoundDrawables()[1];
		assertEquals(R.drawable.attendees_indicator, shadowOf(tab).getCreatedFromResId());
		tapRow(list(asCarlaAll), "Ben Okafor");
		AttendeeDetailActivity asCarla = host.runUntil(AttendeeDetailActivity.class, 5000);
		assertEquals("Ben Okafor sent you a connection request on Monday, May 11, 2026 at 6:00 PM with this message:|"
				+ "Good to meet you at the Quay Room.|", texts(asCarla.findViewById(R.id.contactMessageLL)));
		asCarla.findViewById(R.id.connRequestAcceptBtn).performClick();
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && alert().equals("You are now connected with Ben Okafor."));
		// Accepting must write a contacts row on the server, from the signed-in user 3 to user 2.
		onServer(host, "contacts", "\"userId\":3,\"contactUserId\":2");

		asCarla.findViewById(R.id.attendeeDetailIconFavorite).performClick();
		assertEquals(asCarla.getString(R.string.txt_AddedToMyFavorite), ShadowToast.getTextOfLatestToast());
		onServer(host, "favorites", "\"kind\":\"people\",\"userId\":3,\"favoriteUserId\":2,\"interests\":1");
		asCarla.findViewById(R.id.attendeeDetailIconNote).performClick();
		Intent note = next();
		// Joins class name, objectId and type into one string, so a single assertion checks the
		// note target is user 2 with type 1.
		assertEquals(NoteActivity.class.getName() + 2 + 1, note.getComponent().getClassName() + note.getIntExtra("objectId", 0) + note.getIntExtra("type", 0));
		asCarla.findViewById(R.id.attendeeDetailIconChat).performClick();
		assertEquals("Ben Okafor", host.runUntil(ChatMsgActivity.class, 10000).getIntent().getStringExtra("name"));

		// now a contact: e-mail shows, and Ben goes into the phone's contacts
		AttendeeDetailActivity contact = Robolectric.buildActivity(AttendeeDetailActivity.class, asCarla.getIntent()).setup().get();
		assertEquals("ben.okafor@example.org|", texts(contact.findViewById(R.id.attendeeDetailEmailTV)));
		assertEquals(View.GONE, contact.findViewById(R.id.attendeeDetailIconContact).getVisibility());
		// The provider must be registered before the export click, so the inserts land in
		// PhoneContacts.rows.
		Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
		contact.findViewById(R.id.attendeeDetailIconExportContact).performClick();
		assertEquals("Export Ben Okafor to your contacts?", alert());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(contact.getString(R.string.btn_done), alert());
		// In ContactsContract data rows, data2 of a structured name is the given name and data1 of
		// an e-mail row is the address.
		assertTrue(PhoneContacts.rows, PhoneContacts.rows.contains("data2=Ben") && PhoneContacts.rows.contains("data1=ben.okafor@example.org"));

		// a connection request to someone new goes through the business card
		tapRow(list(all), "Erin Walsh");
		host.runUntil(AttendeeDetailActivity.class, 5000).findViewById(R.id.attendeeDetailIconContact).performClick();
		Intent card = next();
		assertEquals(BizCardActivity.class.getName(), card.getComponent().getClassName());
		assertEquals(5, ((User) card.getSerializableExtra("attendee")).getId());
	}
}
