/*
 * Runs the app's exhibitor, product and map screens end to end under Robolectric, using the
 * helpers imported from AttendeeJobsTest to tap rows, wait and read screens. Each test starts the
 * app, opens the exhibitor tab, picks a section from the group list and then a row from the
 * exhibitor list. It checks what the detail, product and map screens show and which intents they
 * start. host holds the running app and is stopped after every test, and section and exhibitor
 * wait for each new screen before the next step acts on it.
 */
package com.solnovik.confpal.c;

import static com.solnovik.confpal.c.AttendeeJobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import com.solnovik.confpal.c.activity.*;

import java.io.File;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

/** The exhibitor, product and map jobs. */
@RunWith(RobolectricTestRunner.class)
public class ExhibitorJobsTest {

	AppHost host;

	@After
	public void tearDown() {
		host.stop();
	}

	ExhibitorListActivity section(String name) throws Exception {
		host.current.findViewById(R.id.radioExibitors).performClick();
		// Waits up to 5000 ms for each screen before tapping it or returning it.
		tapRow((ListView) host.runUntil(ExhibitorGroupActivity.class, 5000).findViewById(R.id.exhibitorGroupView), name);
		return host.runUntil(ExhibitorListActivity.class, 5000);
	}

	static ExpandableListView list(Activity a) {
		return (ExpandableListView) a.findViewById(R.id.exhiborList);
	}

	ExhibitorDetailActivity exhibitor(ExhibitorListActivity list, String name) throws Exception {
		tapRow(list(list), name);
		ExhibitorDetailActivity detail = host.runUntil(ExhibitorDetailActivity.class, 5000);
		// The detail is returned only once its scroll view is visible, so callers read it after it
		// has been filled in.
		until(() -> detail.findViewById(R.id.exhibitorDetailSV).getVisibility() == View.VISIBLE);
		return detail;
	}

	static String web(View v) {
		WebView page = (WebView) v;
		// A WebView that was never given data reads as an empty string, so contains checks fail
		// instead of throwing.
		return shadowOf(page).getLastLoadDataWithBaseURL() == null ? "" : shadowOf(page).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void sectionsSearchDetailAndProduct() throws Exception {
		host = start();
		host.current.findViewById(R.id.radioExibitors).performClick();
		ListView sections = (ListView) host.runUntil(ExhibitorGroupActivity.class, 5000).findViewById(R.id.exhibitorGroupView);
		// The All exhibitors list opens with the featured group above the full list, so its
		// expected text starts with the featured rows.
		String featured = "Featured exhibitors|Northwind Audio|Booth:A1|Lumenworks Lighting|Booth:A2|";
		// Pairs of a section name and the rows its list shows; My favorites is empty because
		// nobody is signed in.
		String[] opens = { "All exhibitors", featured + "All exhibitors|Harbour Catering|Booth:B1|Lumenworks Lighting|Booth:A2|Northwind Audio|Booth:A1|",
				"Featured exhibitors", featured, "My favorites", "", "Audio", "Audio|Northwind Audio|Booth:A1|" };
		for (int i = 0; i < opens.length; i += 2) {
			tapRow(sections, opens[i]);
			// Tapping a section starts the list screen through an intent, and the test builds that
			// screen itself from the intent to read its rows.
			assertEquals(opens[i], opens[i + 1], shown(list(Robolectric.buildActivity(ExhibitorListActivity.class, next()).setup().get())));
		}
		tapRow(sections, "Industry");
		// The Industry section starts no screen.
		assertNull(next());

		ExhibitorListActivity all = section("All exhibitors");
		search(all.findViewById(R.id.exhibitorListTL), "light");
		assertEquals("All exhibitors|Lumenworks Lighting|Booth:A2|", shown(list(all)));
		ExhibitorDetailActivity detail = exhibitor(all, "Lumenworks Lighting");
		assertTrue(texts(detail.findViewById(R.id.exhibitorDetailSV)).startsWith("Lumenworks Lighting|Silver|Booth:A2|3 Mill Lane, Dublin\n+353 1 555 0100\nhttp://127.0.0.1/lumenworks|"));
		assertTrue(((ImageView) detail.findViewById(R.id.exhibitorDetailIV)).getDrawable() != null);
		assertTrue(web(detail.findViewById(R.id.exhibitorDetailDescWV)).contains("Temporary lighting rigs."));
		detail.findViewById(R.id.exhibitorDetailIconFavorite).performClick();
		assertEquals("exhibitorDetail", next().getStringExtra("redirect"));

		// a product, its photo and its data sheet
		View product = ((ViewGroup) detail.findViewById(R.id.exhibitorDetailTL)).getChildAt(1);
		// Child 1 of the detail table is the product row checked here; its line shows the name in
		// bold above the summary.
		assertTrue(web(product.findViewById(R.id.productLineWV)).contains("<b>Festoon Kit</b><br />50 m of warm light"));
		product.performClick();
		ProductDetailActivity kit = host.runUntil(ProductDetailActivity.class, 5000);
		until(() -> kit.findViewById(R.id.productDetailSV).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, kit.findViewById(R.id.productDetailIV).getVisibility());
		assertTrue(((ImageView) kit.findViewById(R.id.productDetailIV)).getDrawable() != null);
		assertTrue(web(kit.findViewById(R.id.productDetailDescWV)).contains("Rated for outdoor use."));
		View sheet = ((ViewGroup) kit.findViewById(R.id.productDetailTL)).getChildAt(1);
		assertEquals("festoon.pdf|", texts(sheet));
		sheet.performClick();
		// The sheet's viewer is started only after a wait, so the test waits for the intent before
		// taking it.
		until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent pdf = next();
		assertEquals("application/pdf", pdf.getType());
		// The intent must point at a local file that already has content.
		assertTrue(new File(pdf.getData().getPath()).length() > 0);

		// signed out, contacting the exhibitor goes on to the business card after the sign-in
		detail.findViewById(R.id.exhibitorDetailIconContact).performClick();
		// After signing in, the flow goes on to the business card screen without another tap, and
		// the test allows up to 20000 ms for it.
		signIn(host, "ada.quill@example.org", "quill-2026");
		assertEquals("Send business card to Grace Lin|", texts(host.runUntil(BizCardActivity.class, 20000).findViewById(R.id.titleView)));
	}

	@Test
	public void staffMemberKeepsFavouriteNoteAndMeetings() throws Exception {
		host = start();
		host.current.findViewById(R.id.hdrRightBtn).performClick();
		// Erin is on Lumenworks' staff; the sign-in is given up to 20 seconds.
		signIn(host, "erin.walsh@lumenworks.example", "walsh-2026");
		host.runUntil(HomeActivity.class, 20000);
		ExhibitorDetailActivity detail = exhibitor(section("Lighting"), "Lumenworks Lighting");
		detail.findViewById(R.id.exhibitorDetailIconFavorite).performClick();
		assertEquals(detail.getString(R.string.txt_AddedToMyFavorite), ShadowToast.getTextOfLatestToast());
		// The favourite must reach the server with user 5, exhibitor 2 and interests 1.
		onServer(host, "favorites", "\"kind\":\"exhibitor\",\"userId\":5,\"exhibitorId\":2,\"interests\":1");
		detail.findViewById(R.id.exhibitorDetailIconNote).performClick();
		Intent note = next();
		// The class name, objectId 2 and type 3 are joined into one string so a single assertion
		// checks all three.
		assertEquals(NoteActivity.class.getName() + 2 + 3, note.getComponent().getClassName() + note.getIntExtra("objectId", 0) + note.getIntExtra("type", 0));

		// Erin is on Lumenworks' staff: its slots show with how many of each are booked
		detail.findViewById(R.id.exhibitorDetailIconMeeting).performClick();
		View slots = host.runUntil(MyMeetingActivity.class, 5000).getWindow().getDecorView();
		until(() -> texts(slots).contains("0/1 >"));
		// Two slots with none reserved: each slot shows 0/1, and the header counts them.
		assertTrue(texts(slots).contains("Meeting slots with Lumenworks Lighting|2 slots, 0 reserved, 2 available|"));

		// a search that none of her favourites matches leaves no rows
		ExhibitorListActivity favorites = section("My favorites");
		// The favourite saved above now lists Lumenworks under My favorites.
		assertEquals("My favorites|Lumenworks Lighting|Booth:A2|", shown(list(favorites)));
		search(favorites.findViewById(R.id.exhibitorListTL), "harbour");
		// Harbour Catering is not among her favourites, so the filtered list is empty.
		assertEquals("", shown(list(favorites)));
	}

	@Test
	public void mapsListFloorImagesAndTheCentre() throws Exception {
		host = start();
		// Registered before the map tab opens, since the first map screen already starts a
		// directions link.
		mapsApp();

		host.current.findViewById(R.id.radioMaps).performClick();
		MapActivity map = host.runUntil(MapActivity.class, 5000);
		assertEquals("Harbour Hall", ((TextView) map.findViewById(R.id.titleView)).getText().toString());
		// Opening the map tab starts a directions link to the venue's coordinates straight away.
		assertEquals("https://www.google.com/maps/dir//50.7989,-1.0912", next().getDataString());
		map.findViewById(R.id.hdrRightBtn).performClick();
		// The floor list is the view kept in MapActivity's field lv_group.
		ListView floors = (ListView) field(map, "lv_group");
		tapRow(floors, "Level 2");
		assertFloorImage(map);
		// Tapping the venue row starts the same directions link again.
		tapRow(floors, "Harbour Hall");
		assertEquals("https://www.google.com/maps/dir//50.7989,-1.0912", next().getDataString());

		// an exhibitor's booth, shown on its floor
		exhibitor(section("Food"), "Harbour Catering").findViewById(R.id.exhibitorDetailIconMap).performClick();
		assertFloorImage(host.runUntil(MapActivity.class, 5000));

		// a map address in words opens Maps where the geocoding service puts it
		exhibitor(section("Lighting"), "Lumenworks Lighting").findViewById(R.id.exhibitorDetailIconMap).performClick();
		// Lumenworks' address is in words, so the expected link is built from the geocoding result
		// for the same address the map screen was given.
		assertEquals(geocoded(host.runUntil(MapActivity.class, 5000).getIntent().getStringExtra("address")), ProgramJobsTest.nextStarted().getDataString());

		// a map address given as coordinates goes to the maps app as they are
		while (next() != null);
		Robolectric.buildActivity(MapActivity.class, new Intent().putExtra("address", "Lat/Long: 50.7954,-1.1063")).setup();
		String opened = "";
		for (Intent i = next(); i != null; i = next()) {
			opened += i.getDataString() + ";";
		}
		assertEquals("https://www.google.com/maps/dir//50.7954,-1.1063;", opened); // only the spot, all its digits

		// an address the geocoding service doesn't know opens no map and says so
		Robolectric.buildActivity(MapActivity.class, new Intent().putExtra("address", "1 Nowhere Road, Atlantis")).setup();
		// The failure shows as a toast, so the test waits for the toast before checking that
		// nothing was started.
		until(() -> map.getString(R.string.txt_PleaseTryAgainLater).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(next());
	}

	/** Lets the Maps app open the map links. */
	static void mapsApp() {
		// Matches ACTION_VIEW intents with https data in the default category, which is the kind
		// the map links are.
		IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
		view.addCategory(Intent.CATEGORY_DEFAULT);
		view.addDataScheme("https");
		ComponentName maps = new ComponentName("com.google.android.apps.maps", "com.google.android.apps.maps.Main");
		// Adds the activity and its filter to Robolectric's package manager, so the links resolve
		// to it.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(maps);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(maps, view);
	}

	/** The Maps link to the place that the geocoding stand-in finds for an address. */
	static String geocoded(String address) throws Exception {
		// Takes the first result's geometry location, so when an address matches several places
		// the link uses the first.
		org.json.JSONObject at = MapActivity.getLocationInfo(address).getJSONArray("results").getJSONObject(0).getJSONObject("geometry").getJSONObject("location");
		return "https://www.google.com/maps/dir//" + at.getDouble("lat") + "," + at.getDouble("lng");
	}

	static void assertFloorImage(MapActivity map) throws Exception {
		// Waits until the page holds an img tag before reading it.
		until(() -> web(map.findViewById(R.id.webViewMap)).contains("<img"));
		assertEquals("Level 2", ((TextView) map.findViewById(R.id.titleView)).getText().toString());
		// Pulls the file path out of the img src; (?s) lets .* cross line breaks in the page.
		String path = web(map.findViewById(R.id.webViewMap)).replaceAll("(?s).*<img src='file://([^']*)'.*", "$1");
		// The image must be the floor2.png file and must be non-empty on disk.
		assertTrue(path, path.endsWith("/floor2.png") && new File(path).length() > 0);
	}
}
