/*
 * Robolectric tests that drive the account screens end to end against the stub server started by
 * AppHost. They cover creating an account with a mailed code, forced and chosen password changes,
 * settings toggles kept on the server, profile editing with a LinkedIn import and photo, sending a
 * business card, and the QR code screen and scanner. Each test walks through screens with
 * AppHost.runUntil and the helpers imported from LoginJobsTest. It then checks the outcome both in
 * the UI and by querying the server directly through server(). tearDown stops the server and
 * restores the server roots.
 */
package com.solnovik.confpal.c;

import static com.solnovik.confpal.c.LoginJobsTest.click;
import static com.solnovik.confpal.c.LoginJobsTest.dialog;
import static com.solnovik.confpal.c.LoginJobsTest.loginScreen;
import static com.solnovik.confpal.c.LoginJobsTest.signIn;
import static com.solnovik.confpal.c.LoginJobsTest.signedIn;
import static com.solnovik.confpal.c.LoginJobsTest.tapRow;
import static com.solnovik.confpal.c.LoginJobsTest.type;
import static com.solnovik.confpal.c.LoginJobsTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.code.linkedinapi.schema.Person;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.solnovik.confpal.c.activity.BaseActivity;
import com.solnovik.confpal.c.activity.BizCardActivity;
import com.solnovik.confpal.c.activity.BizCardEditActivity;
import com.solnovik.confpal.c.activity.ChangePasswordActivity;
import com.solnovik.confpal.c.activity.CreateAccountActivity;
import com.solnovik.confpal.c.activity.HomeActivity;
import com.solnovik.confpal.c.activity.HomeDetailWebActivity;
import com.solnovik.confpal.c.activity.LoginActivity;
import com.solnovik.confpal.c.activity.ProfileActivity;
import com.solnovik.confpal.c.activity.QrCodeActivity;
import com.solnovik.confpal.c.activity.SettingsActivity;
import com.solnovik.confpal.c.util.Utilities;
import com.solnovik.confpal.stubserver.StubServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Account, password, settings, profile and business card, QR code. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountJobsTest {

	/**
	 * The order matches the arguments of createAccount. Fewer arguments leave the later fields
	 * untouched.
	 */
	private static final int[] ACCOUNT_FORM = { R.id.createAccountFirstName, R.id.createAccountLastName,
			R.id.createAccountEmail, R.id.createAccountPassword, R.id.createAccountPassword2 };

	/**
	 * JUnit builds a new instance for each test, so every test gets its own server on the sample
	 * conference (dataFile null).
	 */
	private final AppHost host;

	public AccountJobsTest() throws Exception {
		host = new AppHost(null);
	}

	@After
	public void tearDown() {
		host.stop();
	}

	/** A GET on the stub server, as another device would send it. */
	private String server(String path) {
		try {
			// Reads the whole body as UTF-8, bypassing the app, so checks see what the server
			// stored. Failures are rethrown unchecked so that lambdas passed to until can call
			// this.
			return new String(new URL(host.server.getRoot() + path).openStream().readAllBytes(), "UTF-8");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private boolean signsIn(String email, String password) {
		// The email and password go into the query unencoded, so callers pass values without
		// reserved characters. The check is true when the response holds result 0.
		return server("/wslogin.do?username=" + email + "&password=" + password).contains("\"result\":0");
	}

	private static void ok() {
		// Presses OK on the latest dialog. It then idles the main looper so work posted by the
		// button handler runs before the next assertion.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static Intent nextStarted() {
		// getNextStartedActivity removes the intent from the queue, so a later runUntil will not
		// start it again.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private void createAccount(String... fields) throws Exception {
		// Waits for the create screen and types the fields in form order. For example,
		// createAccount() with no arguments just presses create on an empty form.
		CreateAccountActivity create = host.runUntil(CreateAccountActivity.class, 10000);
		for (int i = 0; i < fields.length; i++) {
			type(create, ACCOUNT_FORM[i], fields[i]);
		}
		click(create, R.id.createAccountDoBtn);
	}

	@Test
	public void createAccountAfterTakenAddress() throws Exception {
		click(loginScreen(host), R.id.createAccountBtn);
		createAccount();
		dialog(RuntimeEnvironment.getApplication().getString(R.string.txt_InputFirstName));

		// Ada has an account already: the app sends her on to sign in.
		createAccount("Ada", "Quill", "ada.quill@example.org", "x1", "x1");
		// Confirming the already-registered dialog leads to the sign-in screen with the address
		// filled in.
		ok();
		LoginActivity login = host.runUntil(LoginActivity.class, 10000);
		assertEquals("ada.quill@example.org", text(login, R.id.loginName_in));

		click(login, R.id.createAccountBtn);
		// System.out is swapped and the server's verbose flag is set by reflection so every
		// request line is captured. The finally block restores both even if creation throws.
		PrintStream out = System.out;
		ByteArrayOutputStream mail = new ByteArrayOutputStream();
		System.setOut(new PrintStream(mail, true)); // where the stand-in server "mails" the code and logs each request
		Field log = StubServer.class.getDeclaredField("verbose");
		log.setAccessible(true);
		log.setBoolean(host.server, true);
		try {
			createAccount("Jordan", "Lee", "jordan.lee@example.com", "harbour-1", "harbour-1");
		} finally {
			System.setOut(out);
			log.setBoolean(host.server, false);
		}
		// The captured request lines must never carry the typed password.
		assertTrue("password in a request line", !mail.toString().contains("harbour-1"));
		dialog("We sent a verification code to jordan.lee@example.com.");
		// The verification code is the digits after the address in the captured output.
		Matcher code = Pattern.compile("jordan.lee@example.com: (\\d+)").matcher(mail.toString());
		assertTrue(code.find());
		type(host.current, R.id.createAccountCode, code.group(1));
		click(host.current, R.id.createAccountSubmitBtn);
		dialog("Your account is ready.");
		ok();
		// The expected first line of autoLogin.txt once the new account is confirmed.
		assertEquals("false#", Utilities.readLineFromFile(host.current, "autoLogin.txt"));
		assertTrue(text(host.runUntil(ProfileActivity.class, 10000), R.id.bizCardInfo).startsWith("Jordan Lee"));
		assertTrue(signsIn("jordan.lee@example.com", "harbour-1"));
	}

	private void changePassword(String password, String again) throws Exception {
		ChangePasswordActivity change = host.runUntil(ChangePasswordActivity.class, 20000);
		type(change, R.id.newPasswordET, password);
		type(change, R.id.newPasswordET2, again);
		click(change, R.id.newPasswordSubmit);
	}

	@Test
	public void forcedAndChosenPasswordChange() throws Exception {
		signIn(loginScreen(host), "dev.patel@northwind.example", "patel-2026");
		// The first attempt uses two different passwords, so the mismatch message must appear.
		changePassword("northwind-7", "northwind-8");
		dialog(host.current.getString(R.string.txt_NewPasswordsDontMatch));
		// Only the second field is retyped; the first keeps its value.
		type(host.current, R.id.newPasswordET2, "northwind-7");
		click(host.current, R.id.newPasswordSubmit);
		dialog(host.current.getString(R.string.txt_ChangePasswordSucceeded));
		ok();
		click(host.runUntil(HomeActivity.class, 20000), R.id.hdrRightBtn);
		// In the sample data this signed-in user's id is 4.
		assertEquals(4, BaseActivity.user.getId());
		assertTrue(signsIn("dev.patel@northwind.example", "northwind-7"));

		// Later Dev changes it again from Settings; the first try fails, out of reach of the server, and he tries again.
		SettingsActivity settings = host.runUntil(SettingsActivity.class, 10000);
		tapRow((ListView) settings.findViewById(R.id.settingsList), settings.getString(R.string.txt_ChangePassword));
		// The root is pointed where the test expects no server, so the request fails and the
		// screen must stay open.
		Constants.SERVER_ROOT = "http://127.0.0.1:9";
		changePassword("northwind-9", "northwind-9");
		dialog(host.current.getString(R.string.txt_ChangePasswordFailed));
		ok();
		assertTrue(!host.current.isFinishing());
		// Once the root is restored, pressing submit again resends the fields still on screen.
		Constants.SERVER_ROOT = host.server.getRoot();
		click(host.current, R.id.newPasswordSubmit);
		dialog(host.current.getString(R.string.txt_ChangePasswordSucceeded));
		ok();
		assertTrue(host.current.isFinishing() && signsIn("dev.patel@northwind.example", "northwind-9"));

		// The loader's own calls keep a password with reserved characters whole.
		String odd = "north&wind #9%";
		// The loader is called directly with a password containing &, #, a space and %. The
		// returned id shows the server accepted the request.
		assertEquals(4, DataLoader.sChangePassword(4, odd, BaseActivity.conference.getId()).getId());
		// The first call gets a session id with the email only. The second sends just the odd
		// password with that id, and result 0 shows the characters reached the server intact.
		int sid = DataLoader.loginToServer("dev.patel@northwind.example", null, -1, 0).getSid();
		assertEquals(0, DataLoader.loginToServer(null, odd, -1, sid).getResult());
	}

	/** The toggle of the settings row that shows the text. */
	private static ToggleButton toggle(SettingsActivity settings, String text) {
		// Only child views currently laid out are searched. getText returns a CharSequence, hence
		// contentEquals. A missing label fails the test.
		ListView list = (ListView) settings.findViewById(R.id.settingsList);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (text.contentEquals(((TextView) list.getChildAt(i).findViewById(R.id.settingsTV)).getText())) {
				return (ToggleButton) list.getChildAt(i).findViewById(R.id.toggleButton);
			}
		}
		throw new AssertionError("no row " + text);
	}

	private static void tap(SettingsActivity settings, String row, int optout) throws Exception {
		toggle(settings, row).performClick();
		// Waits until the local attendee record for user 1 in conference 1 holds the optout value
		// expected after this toggle.
		until(() -> Configuration.loadAttendeeByUserId(1, 1).getDirectoryOptout() == optout);
	}

	@Test
	public void settingsTogglesReachServerAndStay() throws Exception {
		click(signedIn(host, "ada.quill@example.org", "quill-2026"), R.id.hdrRightBtn);
		SettingsActivity settings = host.runUntil(SettingsActivity.class, 10000);
		String showMe = settings.getString(R.string.txt_ShowMeOnAttendeeList);
		// Each tap must leave the exact value the test expects next: 256, then 768, then 769.
		tap(settings, "Checked in", 256);
		tap(settings, "Attending", 768);
		tap(settings, showMe, 769);
		// The first attendee the server lists must carry the final value.
		assertEquals(769, new JSONObject(server("/wsattendees.do")).getJSONObject("response").getJSONArray("attendees")
				.getJSONObject(0).getInt("directoryOptout"));

		// A new install loads them back from the server.
		click(signedIn(host, "ada.quill@example.org", "quill-2026"), R.id.hdrRightBtn);
		settings = host.runUntil(SettingsActivity.class, 10000);
		// After a fresh sign-in, the show-me toggle is off and the other two are on, as loaded
		// from the server.
		assertTrue(!toggle(settings, showMe).isChecked() && toggle(settings, "Checked in").isChecked()
				&& toggle(settings, "Attending").isChecked());
	}

	@Test
	public void profileLinkedInPhotoSaveAndCard() throws Exception {
		click(signedIn(host, "ada.quill@example.org", "quill-2026"), R.id.hdrRightBtn);
		SettingsActivity settings = host.runUntil(SettingsActivity.class, 10000);
		tapRow((ListView) settings.findViewById(R.id.settingsList), settings.getString(R.string.txt_ViewEditProfile));
		ProfileActivity profile = host.runUntil(ProfileActivity.class, 10000);
		assertTrue(text(profile, R.id.bizCardInfo).startsWith("Ada Quill\nPrincipal\nQuill Spaces"));
		click(profile, R.id.hdrRightBtn);
		// peek leaves the intent queued so runUntil still starts the edit screen. It is kept to
		// return a result to the profile later.
		Intent toEdit = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		BizCardEditActivity edit = host.runUntil(BizCardEditActivity.class, 10000);

		// LinkedIn: the web screen follows the stand-in's sign-in page on to the app's callback.
		click(edit, R.id.nameCardEditLinkedInIV);
		until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent toWeb = nextStarted();
		// The web screen is built directly from the intent runUntil would otherwise consume, so
		// its view and client can be inspected.
		HomeDetailWebActivity web = Robolectric.buildActivity(HomeDetailWebActivity.class, toWeb).setup().get();
		WebView view = (WebView) web.findViewById(R.id.infoWebView);
		HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(view).getLastLoadedUrl()).openConnection();
		// The sign-in page answers with a redirect. Its Location header is taken unfollowed and
		// handed to the client, which must recognise it as the callback and return true.
		page.setInstanceFollowRedirects(false);
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, page.getHeaderField("Location")));
		// The web screen's result is fed back to the edit screen as the system would deliver it.
		shadowOf(edit).receiveResult(toWeb, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
		until(() -> text(edit, R.id.nameCardCellphone).equals("+1 555 0134"));
		assertEquals("Events Manager Example Venues Ltd jordan.lee@example.com jordanlee", text(edit, R.id.nameCardTitle)
				+ " " + text(edit, R.id.nameCardCompany) + " " + text(edit, R.id.nameCardEmail2) + " " + text(edit, R.id.nameCardTwitter));

		// A LinkedIn picture that is no image is only logged, and the photo to save stays unset.
		Person notAnImage = new Person();
		// This URL returns JSON rather than an image.
		notAnImage.setPictureUrl(host.server.getRoot() + "/wsusers.do?userid=1");
		// The nested task is reached by reflection and run with execute; get blocks until it
		// finishes and must give null.
		Constructor<?> fetch = Class.forName(BizCardEditActivity.class.getName() + "$GetLinkedInProfilePhoto").getDeclaredConstructor(BizCardEditActivity.class);
		fetch.setAccessible(true);
		assertNull(((AsyncTask<Object, ?, ?>) fetch.newInstance(edit)).execute(notAnImage).get());
		// field is a reflection helper in AttendeeJobsTest; the edit screen's uri must stay null
		// after the failed fetch.
		assertNull(AttendeeJobsTest.field(edit, "uri"));
		// An item the gallery has no row for is picked: the screen stays.
		Uri gone = Uri.parse("content://media/external/images/media/404");
		// An empty cursor with the expected columns makes the gallery lookup find no row for this
		// item.
		RoboCursor none = new RoboCursor();
		none.setColumnNames(Arrays.asList(MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME));
		shadowOf(edit.getContentResolver()).setCursor(gone, none);
		click(edit, R.id.nameCardEditPhotoIV);
		shadowOf(edit).receiveResult(nextStarted(), Activity.RESULT_OK, new Intent().setData(gone));
		// A new photo picked from the gallery.
		File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
		// A real 300×400 PNG in the cache directory gives the picker a file URI that can be
		// decoded.
		Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(picked));
		click(edit, R.id.nameCardEditPhotoIV);
		shadowOf(edit).receiveResult(nextStarted(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

		click(edit, R.id.hdrRightBtn);
		dialog(edit.getString(R.string.txt_ProfileSaved));
		ok();
		assertTrue(edit.isFinishing());
		// The saved photo's name must match user1- followed by digits and .png.
		until(() -> server("/wsusers.do?userid=1").matches(".*\"photo\":\"user1-\\d+\\.png\".*"));
		assertTrue(server("/wsusers.do?userid=1").contains("\"organization\":\"Example Venues Ltd\""));
		// Sends RESULT_OK for the peeked intent so the profile reloads the edited card.
		shadowOf(profile).receiveResult(toEdit, Activity.RESULT_OK, null);
		assertTrue(text(profile, R.id.bizCardInfo).startsWith("Ada Quill\nEvents Manager\nExample Venues Ltd"));

		// Ada sends her card to Carla, as Carla's page does.
		Intent intent = new Intent(profile, BizCardActivity.class).putExtra("attendee", Configuration.loadAttendeeByUserId(3, 1));
		BizCardActivity card = Robolectric.buildActivity(BizCardActivity.class, intent).setup().get();
		assertEquals("Send business card to Carla Mendes", text(card, R.id.titleView));
		type(card, R.id.bizCardMsg, "Good to meet you");
		click(card, R.id.bizCardSend);
		dialog("Your request was sent to Carla Mendes.");
		// The request list for user 3 must carry the typed message.
		assertTrue(server("/wsconnrequest.do?action=list&touserid=3").contains("\"personalMsg\":\"Good to meet you\""));
	}

	@Test
	public void anUntouchedCardSavesItsCityAndCountryUnchanged() throws Exception {
		click(signedIn(host, "ada.quill@example.org", "quill-2026"), R.id.hdrRightBtn);
		SettingsActivity settings = host.runUntil(SettingsActivity.class, 10000);
		tapRow((ListView) settings.findViewById(R.id.settingsList), settings.getString(R.string.txt_ViewEditProfile));
		click(host.runUntil(ProfileActivity.class, 10000), R.id.hdrRightBtn);
		BizCardEditActivity edit = host.runUntil(BizCardEditActivity.class, 10000);
		click(edit, R.id.hdrRightBtn);
		dialog(edit.getString(R.string.txt_ProfileSaved));
		String ada = server("/wsusers.do?userid=1");
		// Saving without edits must keep city and country and send the street fields as empty
		// strings.
		assertTrue(ada, ada.contains("\"addrCity\":\"London\",\"addrCountry\":\"UK\"") && ada.contains("\"addrStreet1\":\"\",\"addrStreet2\":\"\""));
	}

	@Test
	public void qrCodeShownSavedAndScanner() throws Exception {
		HomeActivity home = signedIn(host, "ada.quill@example.org", "quill-2026");
		ListView rows = (ListView) home.findViewById(android.R.id.list);
		tapRow(rows, home.getString(R.string.txt_MyQRCode));
		QrCodeActivity qr = host.runUntil(QrCodeActivity.class, 10000);
		// The code bitmap is read as square: its width serves as the height too.
		Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.qrcodeIV)).getDrawable()).getBitmap();
		int w = code.getWidth();
		int[] px = new int[w * w];
		code.getPixels(px, 0, w, 0, 0, w, w);
		// PURE_BARCODE suits an image that holds only the code with no surrounding scene.
		String read = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, w, px))),
				Collections.singletonMap(DecodeHintType.PURE_BARCODE, true)).getText();
		// The decoded text is URL-decoded before looking for the QR path and its data.
		assertTrue(read, URLDecoder.decode(read, "UTF-8").contains("/wsqrcode.do?data={\"type\":2,\"id\":1,\"conf\":7}"));
		click(qr, R.id.hdrRightBtn);
		assertEquals(qr.getString(R.string.txt_SavedCameraRoll), ShadowToast.getTextOfLatestToast());

		// Ada's code typed into the scanner reaches the server, with the person it names; an empty field captures nothing
		tapRow(rows, home.getString(R.string.txt_QRCodeScanner));
		CaptureActivity scanner = host.runUntil(CaptureActivity.class, 10000);
		// Pressing the button with the field empty must leave the scanner open.
		click(scanner, android.R.id.button1);
		assertTrue(!scanner.isFinishing());
		type(scanner, android.R.id.edit, read);
		click(scanner, android.R.id.button1);
		// The capture must hold exactly the user, type, id and the raw text that was typed.
		until(() -> captures().equals("[{\"userid\":\"1\",\"ttype\":\"2\",\"tid\":\"1\",\"data\":" + JSONObject.quote(read) + "}]"));
	}

	/** What the stub server keeps of each capture it received. */
	private String captures() {
		try {
			// The server's data object is reached through ProgramJobsTest.field and its private
			// rows method. Each row is copied with just four keys, so other fields the server
			// keeps don't affect the comparison.
			Object data = ProgramJobsTest.field(host.server, "data");
			Method rows = data.getClass().getDeclaredMethod("rows", String.class);
			rows.setAccessible(true);
			JSONArray out = new JSONArray();
			for (Object c : (List<?>) rows.invoke(data, "captures")) {
				out.put(new JSONObject((JSONObject) c, new String[] { "userid", "ttype", "tid", "data" }));
			}
			return out.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
