/*
 * Robolectric tests of sign-in. They start the app through AppHost and press Home's right header
 * button, which opens login for a guest and Settings once someone is signed in. Sign-in takes two
 * steps: the e-mail first, then the password after its row appears. The tests check the user held
 * in BaseActivity's static field, the auto-login file, favourites synced into the local database,
 * logout across restarts, choosing between people who share an address, a refused password, and
 * where each redirect extra leads. restart imitates a fresh start by clearing static state while
 * keeping files and data.
 */
package com.solnovik.confpal.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.solnovik.confpal.c.activity.BaseActivity;
import com.solnovik.confpal.c.activity.HomeActivity;
import com.solnovik.confpal.c.activity.LoginActivity;
import com.solnovik.confpal.c.activity.SettingsActivity;
import com.solnovik.confpal.c.activity.SplashActivity;
import com.solnovik.confpal.c.util.Utilities;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Login: sign-in from the home screen, refusals, sync, auto-login, logout, redirects after sign-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

	/**
	 * Assigned at the start of every test, before any launch, so tearDown can stop it.
	 */
	private AppHost host;

	@After
	public void tearDown() {
		host.stop();
	}

	/** Runs the main looper, letting background work go on, until the condition holds. */
	static void until(BooleanSupplier done) throws Exception {
		// A fixed 20-second limit; the main looper is idled and the thread sleeps 20 ms between
		// checks.
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** Waits until the latest alert dialog shows the message. */
	static AlertDialog dialog(String message) throws Exception {
		// contentEquals compares the shown CharSequence by content. The wait ends only when an
		// alert exists and shows exactly this message.
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& message.contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** Taps the list row that shows the text. */
	static void tapRow(ListView list, String text) {
		// findViewsWithText matches any view in the row whose text contains the given text,
		// ignoring case. The first such row is clicked.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			ArrayList<View> found = new ArrayList<View>();
			row.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
			if (!found.isEmpty()) {
				// The built row view is passed to the click, along with its position as both
				// position and id.
				list.performItemClick(row, i, i);
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}

	/** The two steps of a sign-in: the e-mail, then the password the server asks for. */
	static void signIn(LoginActivity login, String email, String password) throws Exception {
		type(login, R.id.loginName_in, email);
		click(login, R.id.signInBtn);
		// The second click must wait until the server has answered the e-mail step and the
		// password row is visible.
		until(() -> login.findViewById(R.id.loginPasswordTR).getVisibility() == View.VISIBLE);
		type(login, R.id.loginPassword_in, password);
		click(login, R.id.signInBtn);
	}

	/** Starts the app and taps Sign in on the home screen. */
	static LoginActivity loginScreen(AppHost host) throws Exception {
		host.launch();
		click(host.runUntil(HomeActivity.class, 60000), R.id.hdrRightBtn);
		return host.runUntil(LoginActivity.class, 10000);
	}

	/** Starts the app and signs in from the home screen; gives the home screen after it. */
	static HomeActivity signedIn(AppHost host, String email, String password) throws Exception {
		signIn(loginScreen(host), email, password);
		HomeActivity home = host.runUntil(HomeActivity.class, 20000);
		assertNotNull("home not shown after sign-in", home);
		return home;
	}

	/** A new start of the app, with what the last run left on the device. */
	private void restart() throws Exception {
		// Closes the database so the next run opens it again from the file on disk.
		Configuration.closeDb();
		Field stage = SplashActivity.class.getDeclaredField("loadingStage");
		stage.setAccessible(true);
		// loadingStage is a private static int on SplashActivity. Setting it to 0 makes the splash
		// screen begin its loading from the start.
		stage.setInt(null, 0);
		BaseActivity.conference = null;
		BaseActivity.user = null;
		// A new splash screen becomes host.current, so the following runUntil follows the app from
		// this fresh start.
		host.current = Robolectric.buildActivity(SplashActivity.class).setup().get();
	}

	@Test
	public void signInSyncsAutoLoginsAndLogsOut() throws Exception {
		// Ada saved a favourite session on another device.
		JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/sample-conference.json"))));
		data.getJSONObject("tables").getJSONObject("favorites").getJSONArray("rows")
				.put(new JSONObject("{id: 1, kind: session, userId: 1, sessionId: 2, interests: 1}"));
		File file = File.createTempFile("fav", ".json");
		Files.write(file.toPath(), data.toString().getBytes());
		host = new AppHost(file.getPath());
		LoginActivity login = loginScreen(host);
		((CheckBox) login.findViewById(R.id.loginAutoLogin)).setChecked(true);
		signIn(login, "ada.quill@example.org", "quill-2026");
		host.runUntil(HomeActivity.class, 20000);
		assertEquals(1, BaseActivity.user.getId());
		// The file stores only the choice and a separator; it holds no password.
		assertEquals("true#", Utilities.readLineFromFile(login, "autoLogin.txt")); // the choice, not the password
		Cursor c = Configuration.getDBUtil().select("SELECT session_id FROM favorite_session WHERE user_id=1");
		// The favourite stored on the server shows up in the local favorite_session table after
		// sign-in.
		assertTrue("favourites not synced", c.moveToFirst() && c.getInt(0) == 2);
		c.close();

		restart();
		// After the restart the user is already signed in, so the header button opens Settings
		// rather than login.
		click(host.runUntil(HomeActivity.class, 60000), R.id.hdrRightBtn);
		assertEquals(1, BaseActivity.user.getId());
		SettingsActivity settings = host.runUntil(SettingsActivity.class, 10000);
		tapRow((ListView) settings.findViewById(R.id.settingsList), settings.getString(R.string.txt_LogOut));
		assertNotNull(host.runUntil(HomeActivity.class, 10000));
		// Logging out leaves user id 0, and the next restart keeps it at 0 because auto-login no
		// longer applies.
		assertEquals(0, BaseActivity.user.getId());
		restart();
		host.runUntil(HomeActivity.class, 60000);
		assertEquals(0, BaseActivity.user.getId());
	}

	@Test
	public void refusalsAndSharedAddress() throws Exception {
		host = new AppHost(null);
		LoginActivity login = loginScreen(host);
		// Farid and Grace share an address: the app asks who signs in, and Grace picks herself.
		type(login, R.id.loginName_in, "team@lumenworks.example");
		click(login, R.id.signInBtn);
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// The app asks which person is signing in; index 1 is the second person in that list.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		dialog(login.getString(R.string.txt_PleaseEnterPassword));
		type(login, R.id.loginPassword_in, "wrong");
		click(login, R.id.signInBtn);
		dialog("The password is not right.");
		type(login, R.id.loginPassword_in, "lin-2026");
		click(login, R.id.signInBtn);
		assertNotNull(host.runUntil(HomeActivity.class, 20000));
		// The person picked from the list is the one signed in, with user id 7.
		assertEquals(7, BaseActivity.user.getId());
	}

	@Test
	public void redirectsAfterSignIn() throws Exception {
		// Each case is a redirect value, then the screen that must start after sign-in; "-" means
		// none starts.
		String[] cases = { "attendeeRequireLogin AttendeeListActivity", "redirectShakerLogin ShakerListActivity",
				"redirectJustFinishLogin -", "redirectMeetingLogin MyMeetingActivity", "redirectJoinGroup AttendeeListActivity",
				"redirectChatList ChatListActivity", "redirectChatWithAttendee AttendeeDetailActivity",
				"redirectSurvey SurveyPageActivity", "redirectDownLoadSlidesFromPresentation ProgramDetailPresentationWebActivity",
				"redirectDownloadSlidesFromSession ProgramDetailActivity", "redirectQRCodeScanner CaptureActivity",
				"redirectExhibitorMeeting MyMeetingActivity", "questionBoard QuestionBoardActivity", "noteView NoteActivity",
				"attendeeDetail AttendeeDetailActivity", "contactAction BizCardActivity", "programDetail ProgramDetailActivity",
				"exhibitorDetail ExhibitorDetailActivity", "appRequireLogin HomeActivity", "checkInOrRSVP HomeActivity" };
		host = new AppHost(null);
		host.launch();
		host.runUntil(HomeActivity.class, 60000);
		for (String c : cases) {
			String redirect = c.split(" ")[0];
			// Clears the user so that every case starts signed out.
			BaseActivity.user = null;
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("redirect", redirect)
					.putExtra("pref_value", 512);
			LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
			signIn(login, "ada.quill@example.org", "quill-2026");
			if (redirect.equals("checkInOrRSVP")) {
				dialog(login.getString(R.string.txt_PrefChangeConfirmed)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
				assertEquals(512, Configuration.loadAttendeeByUserId(1, 1).getDirectoryOptout());
			}
			// The login screen finishes once it has handled its redirect.
			until(login::isFinishing);
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			// The case string is the failure message and the expected value; the actual value is
			// built the same way, from the next started intent or "-" when there is none.
			assertEquals(c, c, redirect + " " + (next == null ? "-" : next.getComponent().getClassName().replaceAll(".*\\.", "")));
		}
	}
}
