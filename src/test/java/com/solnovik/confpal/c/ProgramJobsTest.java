/*
 * Taps through the program part of the app from the home screen under Robolectric, with AppHost's
 * server answering requests: track lists, day tables, search, the session screen's icons, slides
 * and the question board. Every test starts through home, directly or via openProgram or
 * openSession, which creates the host that tearDown stops. open sets the host's current screen to
 * the screen being tapped, runs the action and waits for the target screen, then restores the
 * current screen so the test can keep tapping the first one. View trees are flattened into
 * "|"-separated strings, and waitFor polls a condition while idling the main looper, which is how
 * the results of background requests are awaited. serverRows and server read the server's stored
 * rows through reflection to check what was synced.
 */
package com.solnovik.confpal.c;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.Looper;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import com.solnovik.confpal.c.activity.*;
import com.solnovik.confpal.c.util.HttpUtil;

import java.io.File;
import java.lang.reflect.*;
import java.nio.file.*;
import java.util.*;
import java.util.function.BooleanSupplier;

import org.json.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

/**
 * The program, session detail, presentation and question board jobs, tapped through from the
 * home screen against the stub event server.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgramJobsTest {

	/**
	 * Assigned by home, which every test reaches, and stopped in tearDown.
	 */
	AppHost host;

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void programTracksCategoriesDaysPostersAndSearch() throws Exception {
		ProgramActivity program = openProgram(null);
		ListView tracks = (ListView) program.findViewById(R.id.programView);
		// rows joins the texts of every adapter row; positions 1 and 4 are used below for the
		// venue track and the poster board.
		assertEquals("Talks|Venue Design|Operations|Posterboard|Poster Board|", rows(tracks));
		// An empty search bar gives the no-input tip as a toast instead of opening a list.
		click(program.findViewById(R.id.programSearchBar), "Search");
		assertEquals(program.getString(R.string.txt_TIPS_SEARCH_NO_INPUT), ShadowToast.getTextOfLatestToast());

		// After the conference a track's list opens on its last day.
		ProgramListActivity venue = open(program, () -> tracks.performItemClick(null, 1, 1), ProgramListActivity.class);
		// The day buttons and the search row come first; the table then holds only the last day's
		// sessions, each with a time line, then title, then room.
		assertEquals("Tue|Wed|Thu||Search|  1:00pm -  2:00pm  Thursday, May 14|Closing panel|Main Hall|", texts(table(venue)));
		// Tapping a day button rebuilds the table with that day's sessions.
		click(table(venue), "Tue");
		assertTrue(texts(table(venue)).endsWith("Opening keynote: From Warehouse to Hall|Main Hall| 11:00am - 12:00pm  Tuesday, May 12|Lighting Old Buildings|Boiler Room|"));
		((EditText) find(table(venue), EditText.class)).setText("rigging");
		// Searching within a track opens a new list screen; "rigging" is not in the matched title,
		// so the search covers more than titles.
		ProgramListActivity list = open(venue, () -> click(table(venue), "Search"), ProgramListActivity.class);
		assertEquals("Lighting Old Buildings|Boiler Room|", texts(table(list)));

		list = open(program, () -> tracks.performItemClick(null, 4, 4), ProgramListActivity.class);
		// The poster board's list ends with its search row and then its one session.
		assertTrue(texts(table(list)).endsWith("|Search|Poster session|Main Hall|"));
		// A separate local stays effectively final, so the lambda below can use it while list is
		// reassigned.
		ProgramListActivity posters = list; // a search on the poster board finds its posters
		((EditText) find(table(posters), EditText.class)).setText("poster");
		list = open(posters, () -> click(table(posters), "Search"), ProgramListActivity.class);
		assertEquals("Poster session|Main Hall|", texts(table(list)));

		// The header's right button shows a popup, reached through the private popupWindow field,
		// and its item 1 switches the grouping of the same list view.
		program.findViewById(R.id.hdrRightBtn).performClick();
		((ListView) ((PopupWindow) field(program, "popupWindow")).getContentView().findViewById(R.id.lvGroup)).performItemClick(null, 1, 1);
		// The same ListView now shows the other grouping's two rows, so tracks still points at the
		// live list.
		assertEquals("Design|Logistics|", rows(tracks));
		list = open(program, () -> tracks.performItemClick(null, 1, 1), ProgramListActivity.class);
		// The list screen takes its title from the tapped row.
		assertEquals("Logistics", title(list));
		click(table(list), "Wed");
		// That session appears only after switching to Wed.
		assertTrue(texts(table(list)).contains("Load-in Logistics|Quay Room|"));

		((EditText) find(program.findViewById(R.id.programSearchBar), EditText.class)).setText("venue");
		// A search from the program screen covers every track and opens a list titled "Search
		// results"; "venue" matches two sessions through text other than their titles.
		list = open(program, () -> click(program.findViewById(R.id.programSearchBar), "Search"), ProgramListActivity.class);
		assertEquals("Search results", title(list));
		assertEquals("Opening keynote: From Warehouse to Hall|Main Hall|Poster session|Main Hall|", texts(table(list)));
	}

	@Test
	public void sessionDetailActions() throws Exception {
		ProgramDetailActivity detail = openSession(null, "Opening keynote");
		// The day and time line and the room share one TextView, joined by a newline.
		assertEquals("Tuesday, May 12, 2026   9:00am-10:00am\nMain Hall", ((TextView) detail.findViewById(R.id.programDetailDateTV)).getText().toString());
		// The description is loaded into a WebView as data, which webText reads back through the
		// shadow.
		assertTrue(webText(detail, R.id.programDetailContentWV).contains("How an empty shed became a venue."));
		// The speaker row opens the person's detail screen.
		open(detail, () -> click(table(detail), "Ada Quill (Keynote)"), AttendeeDetailActivity.class);
		ExhibitorJobsTest.mapsApp();
		MapActivity map = open(detail, () -> detail.findViewById(R.id.programDetailIconMap).performClick(), MapActivity.class);
		assertEquals("Harbour Hall, ground floor", map.getIntent().getStringExtra("address"));
		// The map screen gets the session's address and starts another app with the URI that
		// ExhibitorJobsTest.geocoded builds from that same address.
		assertEquals(ExhibitorJobsTest.geocoded("Harbour Hall, ground floor"), nextStarted().getDataString());

		// Scheduling asks a signed-out user to sign in, then comes back to the session.
		detail.findViewById(R.id.programDetailIconSchedule).performClick();
		// After signing in the app returns to a session screen, and the schedule tap has to be
		// repeated there.
		ProgramDetailActivity signedIn = signIn("carla.mendes@example.org", "mendes-2026", ProgramDetailActivity.class);
		signedIn.findViewById(R.id.programDetailIconSchedule).performClick();
		assertEquals(signedIn.getString(R.string.txt_AddedMySchedule), ShadowToast.getTextOfLatestToast());
		// Interests are bits: scheduling gives 2, check-in adds 4 for 6, and turning scheduling
		// off leaves 4; each wait holds back the next tap.
		waitFor(() -> favouriteSynced(101, 2));
		signedIn.findViewById(R.id.programDetailIconCheckin).performClick();
		waitFor(() -> favouriteSynced(101, 6));
		signedIn.findViewById(R.id.programDetailIconSchedule).performClick();
		waitFor(() -> favouriteSynced(101, 4));

		NoteActivity note = open(signedIn, () -> signedIn.findViewById(R.id.programDetailIconNote).performClick(), NoteActivity.class);
		((EditText) note.findViewById(R.id.noteBody)).setText(" Ask about the roof ");
		// Saving trims the body, so the server stores it without the surrounding spaces.
		note.findViewById(R.id.hdrRightBtn).performClick();
		waitFor(() -> server("notes", "objectId", 101, "body").equals("[\"Ask about the roof\"]"));
		// receiveResult hands the note screen's OK result to the session screen, which then shows
		// the note drawable on its icon.
		shadowOf(signedIn).receiveResult(note.getIntent(), Activity.RESULT_OK, null);
		assertEquals(R.drawable.note, shadowOf(((ImageView) signedIn.findViewById(R.id.programDetailIconNote)).getDrawable()).getCreatedFromResId());
		// Reopened, the note screen loads the trimmed body that was saved.
		note = open(signedIn, () -> signedIn.findViewById(R.id.programDetailIconNote).performClick(), NoteActivity.class);
		assertEquals("Ask about the roof", ((EditText) note.findViewById(R.id.noteBody)).getText().toString());

		// Sharing goes to the Twitter app, with the server's text.
		ResolveInfo twitter = new ResolveInfo();
		// Registering a resolve entry for text/plain sends gives the share tap an app to start.
		twitter.activityInfo = new ActivityInfo();
		twitter.activityInfo.packageName = "com.twitter.android";
		twitter.activityInfo.name = "Post";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), twitter);
		signedIn.findViewById(R.id.programDetailIconTwitter).performClick();
		// EXTRA_TEXT is the text the server returned for this session.
		assertEquals("Attending \"Opening keynote: From Warehouse to Hall\" at Unique Venues Summit 2026 #UVS26", nextStarted().getStringExtra(Intent.EXTRA_TEXT));
		// With the server out of reach it opens once, with no text.
		Constants.SERVER_ROOT = "http://127.0.0.1:9";
		// With the root pointing at a port where nothing answers, the share still starts at once,
		// with an empty text.
		signedIn.findViewById(R.id.programDetailIconTwitter).performClick();
		assertEquals("", nextStarted().getStringExtra(Intent.EXTRA_TEXT));
		// Sleeping and then idling lets any late failure reply run, and no second start may follow
		// it.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void presentationShowsPresentersAndDownloadsSlides() throws Exception {
		// A schedule tap while signed out leads to the login, and signIn then returns the session
		// screen.
		openSession(null, "Lighting Old Buildings").findViewById(R.id.programDetailIconSchedule).performClick();
		ProgramDetailActivity detail = signIn("carla.mendes@example.org", "mendes-2026", ProgramDetailActivity.class);
		// click finds the innermost clickable view whose texts contain both the title and the
		// presenter, which is the presentation row.
		ProgramDetailPresentationWebActivity slides = open(detail, () -> click(table(detail), "Lighting Old Buildings|Ben Okafor|"), ProgramDetailPresentationWebActivity.class);
		// The screen reads as header, tabs, title, presenter with role, and affiliation.
		assertTrue(texts(slides.findViewById(android.R.id.content)).startsWith("Presentation|Slides|Lighting Old Buildings|Ben Okafor (Speaker)|Head of Operations, Okafor Events|Home|"));
		assertTrue(webText(slides, R.id.presentationAbstractWV).contains("Talk slides"));
		// The header's right button downloads the slides and starts a PDF viewer on the saved
		// file.
		slides.findViewById(R.id.hdrRightBtn).performClick();
		Intent pdf = nextStarted();
		assertEquals("application/pdf", pdf.getType());
		// The intent's data is a file path, and the file must hold some bytes.
		assertTrue(new File(pdf.getData().getPath()).length() > 0);
	}

	@Test
	public void questionBoardListsPostsAndRefreshes() throws Exception {
		ProgramDetailActivity detail = openSession(null, "Opening keynote");
		QuestionBoardActivity board = open(detail, () -> detail.findViewById(R.id.programDetailIconQuestion).performClick(), QuestionBoardActivity.class);
		// The title is the session name with "Questions: " in front.
		assertEquals("Questions: Opening keynote: From Warehouse to Hall", title(board));
		ListView questions = (ListView) board.findViewById(R.id.quesitonBoardListView);
		// Questions load from the server in the background; a row shows the number and text, then
		// the author and time.
		waitFor(() -> rows(questions).equals("1. How long did the conversion take?|From Carla Mendes - 2026-05-12 09:20:00|"));
		questions.performItemClick(questions.getChildAt(0), 0, 0); // a tap marks the shown row
		shadowOf(Looper.getMainLooper()).idle();
		// After idling, the tapped row's selection marker is visible.
		assertEquals(View.VISIBLE, questions.getChildAt(0).findViewById(R.id.twolinesTVSelected).getVisibility());

		board.findViewById(R.id.sendQuestionBtn).performClick();
		// An empty question is refused with a toast.
		assertEquals(board.getString(R.string.txt_PleaseInputQuestion), ShadowToast.getTextOfLatestToast());
		((EditText) board.findViewById(R.id.questionBody)).setText("Was the roof replaced?");
		board.findViewById(R.id.sendQuestionBtn).performClick();
		assertEquals(board.getString(R.string.txt_QuestionSubmitted), ShadowToast.getTextOfLatestToast());
		// The question just sent appears as row 2 with empty author and time fields, hence "From
		// - ".
		assertTrue(rows(questions).contains("2. Was the roof replaced?|From  - "));

		// Another attendee's question shows on the board's next refresh.
		HttpUtil.httpPost(Constants.URL_PREFIX_SEND_QUESTION + "7&userid=2&sessionid=101", Collections.singletonMap("question", "Is it heated?"));
		// Pausing and then resuming makes the board reload from the server, which now also holds
		// the question posted for user 2.
		new Instrumentation().callActivityOnPause(board);
		new Instrumentation().callActivityOnResume(board);
		waitFor(() -> rows(questions).contains("3. Is it heated?|From Ben Okafor"));
		new Instrumentation().callActivityOnPause(board);
	}

	@Test
	public void settingsAskForSignInBeforeQuestionsAndSlides() throws Exception {
		// AppHost.sample edits the sample JSON before the host starts: two item rows turn on
		// sign-in for slide downloads and for questions, and the groupPermissions rows are
		// emptied.
		ProgramDetailActivity detail = openSession(AppHost.sample(d -> {
			JSONArray items = d.getJSONObject("tables").getJSONObject("items").getJSONArray("rows");
			items.put(new JSONObject().put("id", 90).put("key", "slideDownloadNeedLogin").put("value", "1"));
			items.put(new JSONObject().put("id", 91).put("key", "questionRequireLogin").put("value", "1"));
			d.getJSONObject("tables").getJSONObject("groupPermissions").put("rows", new JSONArray());
		}), "Opening keynote");
		detail.findViewById(R.id.programDetailIconQuestion).performClick();
		// The login screen carries a "redirect" extra naming the board as the place to go after
		// signing in.
		assertEquals("questionBoard", host.runUntil(LoginActivity.class, 10000).getIntent().getStringExtra("redirect"));

		ProgramDetailPresentationWebActivity slides = open(detail, () -> click(table(detail), "From Warehouse to Hall|Ada Quill|"), ProgramDetailPresentationWebActivity.class);
		slides.findViewById(R.id.hdrRightBtn).performClick();
		// With the download setting on, the button asks in a dialog instead of downloading.
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(slides.getString(R.string.txt_LoginToDownloadSlides), shadowOf(ask).getMessage().toString());
		// The positive button leads to the login; after signIn the slides screen is back and the
		// download starts.
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		slides = signIn("ada.quill@example.org", "quill-2026", ProgramDetailPresentationWebActivity.class);
		slides.findViewById(R.id.hdrRightBtn).performClick();
		assertEquals("application/pdf", nextStarted().getType());
	}

	// ---- helpers, also used by SurveyJobsTest

	HomeActivity home(String dataFile) throws Exception {
		// Each call makes a new host; a null dataFile keeps the default data.
		host = new AppHost(dataFile);
		host.launch();
		// The first launch may take a while, hence the 60000 wait.
		HomeActivity home = host.runUntil(HomeActivity.class, 60000);
		assertNotNull("home screen not shown", home);
		return home;
	}

	ProgramActivity openProgram(String dataFile) throws Exception {
		((RadioButton) home(dataFile).findViewById(R.id.radioProgram)).performClick();
		// The program radio button starts the track list.
		return host.runUntil(ProgramActivity.class, 10000);
	}

	/** A session of the Venue Design track on the first day. */
	ProgramDetailActivity openSession(String dataFile, String name) throws Exception {
		((ListView) openProgram(dataFile).findViewById(R.id.programView)).performItemClick(null, 1, 1);
		ProgramListActivity list = host.runUntil(ProgramListActivity.class, 10000);
		// Tue is tapped because after the conference the list opens on its last day.
		click(table(list), "Tue");
		// name only has to be part of the row's texts, so a prefix of the title is enough.
		click(table(list), name);
		return host.runUntil(ProgramDetailActivity.class, 10000);
	}

	/** Signs in on the login screen the app has asked for, as a user types it; returns where it leads. */
	<T extends Activity> T signIn(String email, String password, Class<T> next) throws Exception {
		// The login screen first asks only for the e-mail; the first tap reveals the password row,
		// which waitFor awaits before the password is typed and the button tapped again.
		LoginActivity login = host.runUntil(LoginActivity.class, 10000);
		((EditText) login.findViewById(R.id.loginName_in)).setText(email);
		login.findViewById(R.id.signInBtn).performClick();
		waitFor(() -> login.findViewById(R.id.loginPasswordTR).getVisibility() == View.VISIBLE);
		((EditText) login.findViewById(R.id.loginPassword_in)).setText(password);
		login.findViewById(R.id.signInBtn).performClick();
		// next is the screen the app goes on to after signing in, waited for up to 20000.
		return host.runUntil(next, 20000);
	}

	/** Does the action on a shown screen and returns the screen it opens; the first stays current. */
	<T extends Activity> T open(Activity from, Runnable action, Class<T> cls) throws Exception {
		// Setting from as current first makes the host look for screens that from starts;
		// restoring it afterwards keeps from as the screen the test goes on tapping.
		host.current = from;
		action.run();
		T opened = host.runUntil(cls, 10000);
		assertNotNull(cls.getSimpleName() + " not opened", opened);
		host.current = from;
		return opened;
	}

	/** The next screen started for another app. */
	static Intent nextStarted() throws Exception {
		// peek leaves the intent queued while the loop waits, and get then removes it, so the next
		// call sees the following start.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static void waitFor(BooleanSupplier done) throws Exception {
		// Up to 600 rounds of 50 ms, about 30 s, each idling the main looper so replies posted
		// from background threads run; the check after the loop gives the timeout failure.
		for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	static View table(Activity a) {
		// List screens keep their sessions in programListTL, and any other screen is read through
		// the session screen's table id.
		return a.findViewById(a instanceof ProgramListActivity ? R.id.programListTL : R.id.programDetailTL);
	}

	static String title(Activity a) {
		return ((TextView) a.findViewById(R.id.titleView)).getText().toString();
	}

	static String webText(Activity a, int id) {
		// Returns the data of the last loadDataWithBaseURL call, so the WebView must have been
		// filled that way.
		return shadowOf((WebView) a.findViewById(id)).getLastLoadDataWithBaseURL().data;
	}

	static String rows(ListView lv) {
		StringBuilder sb = new StringBuilder();
		// Like shown in MyJobsTest, rows are built fresh from the adapter, so unattached rows are
		// read too.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			sb.append(texts(lv.getAdapter().getView(i, null, lv)));
		}
		return sb.toString();
	}

	/** The texts a view shows, each followed by "|". */
	static String texts(View v) {
		// A hidden view yields nothing for its whole subtree, even if its children are visible.
		if (v.getVisibility() != View.VISIBLE) {
			return "";
		}
		// For example, a layout with a visible TextView "Tue" and a gone TextView "Wed" yields
		// "Tue|".
		String s = v instanceof TextView ? ((TextView) v).getText() + "|" : "";
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			s += texts(((ViewGroup) v).getChildAt(i));
		}
		return s;
	}

	static View find(View v, Class<?> cls) {
		// Depth first, children in order, stopping at the first match; the loop is skipped when
		// the view itself already matches.
		for (int i = 0; !cls.isInstance(v) && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), cls);
			if (found != null) {
				return found;
			}
		}
		return cls.isInstance(v) ? v : null;
	}

	/** Clicks the innermost clickable view that shows the text. */
	static boolean click(View v, String text) {
		// Children are tried first, so the deepest clickable view that matches wins over a row or
		// table around it.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (click(((ViewGroup) v).getChildAt(i), text)) {
				return true;
			}
		}
		// The short-circuit means performClick only runs on a visible, clickable view whose texts
		// include the text; its result is what is returned, and false everywhere means nothing was
		// clicked.
		return v.getVisibility() == View.VISIBLE && v.isClickable() && texts(v).contains(text) && v.performClick();
	}

	static Object field(Object obj, String name) throws Exception {
		// getDeclaredField searches only the object's own class, not its superclasses;
		// setAccessible allows private fields to be read.
		Field f = obj.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(obj);
	}

	/** The rows the stub server holds in a table. */
	List<?> serverRows(String table) {
		try {
			// Reaches the server's private data object and its rows(String) method by reflection.
			Object data = field(host.server, "data");
			Method rows = data.getClass().getDeclaredMethod("rows", String.class);
			rows.setAccessible(true);
			return (List<?>) rows.invoke(data, table);
		} catch (Exception e) {
			// Failures are rethrown unchecked, so callers inside BooleanSupplier lambdas need no
			// throws clause.
			throw new IllegalStateException(e);
		}
	}

	/** The column's values in the server's rows whose key is the value, e.g. "[2]". */
	/**
	 * The session's interests reached the server and the reply was taken in locally (the next tap
	 * waits for that, as the reply's merge would otherwise undo it).
	 */
	boolean favouriteSynced(int sessionId, int interests) {
		// Only rows already marked sent=1 count, and only the first one is read.
		Cursor local = Configuration.getDBUtil().select("SELECT interests FROM favorite_session WHERE session_id=? AND sent=1",
				new String[] { "" + sessionId });
		boolean taken = local.moveToNext() && local.getInt(0) == interests;
		local.close();
		// The server must also hold exactly this value, so for interests 6 the result has to be
		// "[6]".
		return taken && server("favorites", "sessionId", sessionId, "interests").equals("[" + interests + "]");
	}

	String server(String table, String key, int value, String column) {
		// Collects the column's value from every row whose key column equals value, in server
		// order, as JSON array text, so several matches give "[2,4]"; optInt reads a missing key
		// as 0.
		JSONArray out = new JSONArray();
		for (Object row : serverRows(table)) {
			if (((JSONObject) row).optInt(key) == value) {
				out.put(((JSONObject) row).opt(column));
			}
		}
		return out.toString();
	}
}
