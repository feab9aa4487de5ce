/*
 * Walks a signed-in user from the login screen to the attendee and exhibitor lists, an exhibitor's
 * detail, settings, the checked-in sessions and the general survey, and checks every screen with
 * readable. readable saves a screenshot, checks the header title and tests each label's colours.
 * tap and row set host.current to the screen they act on before clicking, then wait up to 20
 * seconds for the next activity, so each step starts from the activity the previous one returned.
 * darkOnLight reads pixels from a saved PNG, so a screen must be drawn by readable before its
 * views are tested; the survey step reads survey.png only after readable(survey, "survey").
 */
package com.solnovik.confpal.c;

import static com.solnovik.confpal.c.AttendeeJobsTest.tapRow;
import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.*;
import android.text.Layout;
import android.view.*;
import android.widget.*;

import com.solnovik.confpal.c.activity.*;

import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The screens a new user walks to from the start, drawn at 480x800 (left in target/screens): dark
 * text on a light ground, header titles that keep their beginning, the survey's score row whole.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensTest {

	AppHost host;

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void screensFromTheStartAreReadable() throws Exception {
		host = new AppHost(null);
		LoginActivity login = LoginJobsTest.loginScreen(host);
		readable(login, "login");
		LoginJobsTest.signIn(login, "ada.quill@example.org", "quill-2026");
		HomeActivity home = host.runUntil(HomeActivity.class, 20000);
		Configuration.saveFavoriteSession(1, 102, 4); // as the session screen's check-in stores it

		AttendeeGroupActivity sections = tap(home, R.id.radioAttendees, AttendeeGroupActivity.class);
		readable(sections, "attendeeSections");
		// The attendee group screen's "All attendees" row opens the list, and the list is checked
		// in the same call chain.
		readable(row(sections, R.id.attendeeGroupView, "All attendees", AttendeeListActivity.class), "attendeeList");
		ExhibitorListActivity exhibitors = row(tap(home, R.id.radioExibitors, ExhibitorGroupActivity.class), R.id.exhibitorGroupView,
				"All exhibitors", ExhibitorListActivity.class);
		tapRow(ExhibitorJobsTest.list(exhibitors), "Lumenworks Lighting");
		// readable returns the header title, so this checks the detail screen opened for the
		// exhibitor row that was tapped.
		assertEquals("Lumenworks Lighting", readable(host.runUntil(ExhibitorDetailActivity.class, 20000), "exhibitor"));
		readable(tap(home, R.id.hdrRightBtn, SettingsActivity.class), "settings");
		MyActivity my = tap(home, R.id.radioMy, MyActivity.class);
		assertEquals("My checked-in sessions", readable(row(my, R.id.myListView, "My checked-in sessions", MySessionActivity.class), "checkedIn"));

		// The survey is reached from Home's table of contents, through the row whose text is the
		// general survey string.
		SurveyPageActivity survey = row(home, android.R.id.list, home.getString(R.string.txt_GeneralSurvey), SurveyPageActivity.class);
		readable(survey, "survey");
		ArrayList<View> na = new ArrayList<View>();
		survey.findViewById(R.id.surveyPageTL).findViewsWithText(na, "N/A", View.FIND_VIEWS_WITH_TEXT);
		// The parent of the first view showing "N/A" is taken as the score row; the next line
		// requires exactly N/A and 1 to 5, in that order.
		ViewGroup scores = (ViewGroup) na.get(0).getParent();
		assertEquals("N/A|1|2|3|4|5|", ProgramJobsTest.texts(scores));
		// Reads back the image readable just wrote; window coordinates match its pixels because it
		// is drawn at 480 wide.
		Bitmap shot = BitmapFactory.decodeFile("target/screens/survey.png");
		for (int i = 0; i < scores.getChildCount(); i++) {
			int[] at = new int[2];
			scores.getChildAt(i).getLocationInWindow(at);
			// Each button must lie wholly inside the 480-pixel width and be as wide as the first
			// one, so a squeezed or overflowing row fails.
			assertTrue("score button cut", at[0] >= 0 && at[0] + scores.getChildAt(i).getWidth() <= 480
					&& scores.getChildAt(i).getWidth() == scores.getChildAt(0).getWidth());
			assertTrue("score label unreadable", darkOnLight(shot, scores.getChildAt(i)));
		}
	}

	<T extends Activity> T tap(Activity from, int id, Class<T> cls) throws Exception {
		host.current = from;
		from.findViewById(id).performClick();
		return host.runUntil(cls, 20000);
	}

	<T extends Activity> T row(Activity from, int list, String text, Class<T> cls) throws Exception {
		host.current = from;
		tapRow((ListView) from.findViewById(list), text);
		return host.runUntil(cls, 20000);
	}

	/**
	 * Draws the screen, checks that its header title starts in view and that each label below the
	 * header (not buttons or fields) is dark text on a light ground; gives the title.
	 */
	static String readable(Activity a, String name) throws Exception {
		// AppHost.screenshot writes the PNG and gives its file, which is decoded at once for the
		// colour checks below.
		Bitmap shot = BitmapFactory.decodeFile(AppHost.screenshot(a, "target/screens/" + name + ".png").getPath());
		TextView title = (TextView) a.findViewById(R.id.titleView);
		Layout line = title.getLayout();
		// The title's first line must sit within the scrolled window; for example, a line running
		// from 0 to 300 in a 280-wide view at scroll 0 fails as cut.
		assertTrue(name + ": title cut", line.getLineLeft(0) >= title.getScrollX() && line.getLineRight(0) <= title.getScrollX() + title.getWidth());
		List<View> labels = views(a.findViewById(android.R.id.content), new ArrayList<View>());
		// A screen with no labels fails, so the loop below can't pass vacuously.
		assertFalse(name + ": no labels", labels.isEmpty());
		for (View label : labels) {
			assertTrue(name + ": " + ((TextView) label).getText(), darkOnLight(shot, label));
		}
		return title.getText().toString();
	}

	/** The labels shown below the header and above the footer: texts and check boxes. */
	static List<View> views(View v, List<View> out) {
		// A hidden view, the header or the footer ends the walk for that whole subtree, children
		// included.
		if (v.getVisibility() != View.VISIBLE || v.getId() == R.id.header || v.getId() == R.id.footer) {
			return out;
		}
		// Non-empty texts count, but editable fields and plain buttons don't; a CompoundButton
		// such as a check box is a Button and is still kept.
		if (v instanceof TextView && ((TextView) v).length() > 0 && !(v instanceof EditText)
				&& (!(v instanceof Button) || v instanceof CompoundButton)) {
			out.add(v);
		}
		// The instanceof test sits in the loop condition, so a view that is not a group has no
		// children visited.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			views(((ViewGroup) v).getChildAt(i), out);
		}
		return out;
	}

	/** Within the view's part of the screen, the commonest colour is light and the darkest is dark. */
	static boolean darkOnLight(Bitmap shot, View v) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		Map<Integer, Integer> counts = new HashMap<Integer, Integer>();
		// Starts at 255, the highest luma, so any pixel lowers it.
		int darkest = 255;
		// Both ranges are clipped to the image, so for a view partly off screen only its visible
		// pixels are counted.
		for (int x = Math.max(at[0], 0); x < Math.min(at[0] + v.getWidth(), shot.getWidth()); x++) {
			for (int y = Math.max(at[1], 0); y < Math.min(at[1] + v.getHeight(), shot.getHeight()); y++) {
				int c = shot.getPixel(x, y);
				counts.merge(c, 1, Integer::sum);
				darkest = Math.min(darkest, luma(c));
			}
		}
		// A view with no pixel inside the image passes. Otherwise the most frequent colour must
		// have luma at least 140 and the darkest pixel at most 90: white ground (255) with black
		// text (0) passes, but grey text at luma 100 fails.
		return counts.isEmpty() || luma(Collections.max(counts.entrySet(), Map.Entry.comparingByValue()).getKey()) >= 140 && darkest <= 90;
	}

	/**
	 * Rec. 601 weights in thousandths with integer division; white gives 255000 / 1000 = 255 and
	 * black gives 0.
	 */
	static int luma(int c) {
		return (299 * Color.red(c) + 587 * Color.green(c) + 114 * Color.blue(c)) / 1000;
	}
}
