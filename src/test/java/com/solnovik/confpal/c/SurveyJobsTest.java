/*
 * Answers surveys through the survey page and checks both the scorecards the stub server receives
 * and what the page shows when the survey is opened again. It uses a ProgramJobsTest instance for
 * the host, sign-in, opening screens and server queries, and that class's static helpers for
 * clicking, finding and waiting. sent flattens the server's scorecards for one survey into a
 * string, and chosen walks a page's views for the answers shown as picked, so each test compares
 * plain strings.
 */
package com.solnovik.confpal.c;

import static com.solnovik.confpal.c.ProgramJobsTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.view.*;
import android.widget.*;

import com.solnovik.confpal.c.activity.*;

import org.json.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

/**
 * The survey job: each answer type is saved, shown back when the survey is opened again, and sent
 * to the stub event server.
 */
@RunWith(RobolectricTestRunner.class)
public class SurveyJobsTest {

	/**
	 * One instance holds the host for the whole test; tearDown hands its cleanup to that instance.
	 */
	private final ProgramJobsTest app = new ProgramJobsTest();

	@After
	public void tearDown() {
		app.tearDown();
	}

	@Test
	public void generalSurveyScoreChoicesAndComment() throws Exception {
		HomeActivity home = app.home(null);
		SurveyPageActivity page = openGeneralSurvey(home);
		assertEquals(home.getString(R.string.txt_GeneralSurvey), title(page));
		View form = page.findViewById(R.id.surveyPageTL);
		click(form, "4");
		click(form, "Tuesday");
		click(form, "Thursday");
		type(form, "Great venue ");
		page.findViewById(R.id.hdrRightBtn).performClick();
		waitFor(() -> sent(1).equals("1:4/0/null 2:-99999/5/null 6:-99999/0/Great venue "));
		// The server's stored row for survey 1 is checked field by field through app.server.
		assertEquals("[4]", app.server("scorecards", "surveyId", 1, "objectType"));

		form = openGeneralSurvey(home).findViewById(R.id.surveyPageTL);
		// The comment was sent with its trailing space, but the reopened page shows it without the
		// space.
		assertEquals("4|Tuesday|Thursday|Great venue|", chosen(form));

		// The indicator list shows the score and the comment under their questions.
		SurveyListActivity list = Robolectric.buildActivity(SurveyListActivity.class, page.getIntent()).setup().get();
		assertEquals("4|Great venue|", rows((ListView) list.findViewById(R.id.infoQnaListView)));
		list.findViewById(R.id.hdrRightBtn).performClick();
		assertEquals(list.getString(R.string.txt_SurveySubmitted), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sessionSurveysAskSignInThenSaveChoiceAndText() throws Exception {
		ProgramDetailActivity detail = app.openSession(AppHost.sample(d -> {
			// Adds a surveyRequireLogin item set to 1, so opening a session survey while signed
			// out asks for sign-in.
			d.getJSONObject("tables").getJSONObject("items").getJSONArray("rows")
					.put(new JSONObject().put("id", 90).put("key", "surveyRequireLogin").put("value", "1"));
			// a first radio question on the page, whose buttons come before the rating's
			d.getJSONObject("tables").getJSONObject("surveyIndicators").getJSONArray("rows").put(new JSONObject("{id: 7, surveyId: 2, indicatorId: 7,"
					+ " body: 'Room comfortable?', answerType: 2, weight: 0, choices: [{id: 9, label: 'Warm', mask: 8}, {id: 10, label: 'Cool', mask: 16}]}"));
		}), "Opening keynote");
		click(table(detail), "Session feedback");
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(detail.getString(R.string.txt_LoginToFillSurvey), shadowOf(ask).getMessage().toString());
		// Confirming the dialog leads to login; after sign-in the flow comes back to the survey
		// page.
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		SurveyPageActivity page = app.signIn("ben.okafor@example.org", "okafor-2026", SurveyPageActivity.class);
		View form = page.findViewById(R.id.surveyPageTL);
		click(form, "Fair");
		type(form, "More time for questions");
		// Submitted with the page's submit button, found by its text, instead of the header
		// button.
		click(form, page.getString(R.string.btn_submit));
		waitFor(() -> sent(2).equals("3:-99999/2/null 4:-99999/0/More time for questions "));
		assertEquals("[2]", app.server("scorecards", "surveyId", 2, "userId"));
		assertEquals("[101]", app.server("scorecards", "surveyId", 2, "objectId"));

		// Shown back when opened again; the session's ad hoc poll has a scorecard of its own.
		form = app.open(detail, () -> click(table(detail), "Session feedback"), SurveyPageActivity.class).findViewById(R.id.surveyPageTL);
		assertEquals("Fair|More time for questions|", chosen(form));
		// Going back from the quick poll sends its answer without a submit.
		page = app.open(detail, () -> click(table(detail), "Quick poll"), SurveyPageActivity.class);
		click(page.findViewById(R.id.surveyPageTL), "Yes");
		page.onBackPressed();
		waitFor(() -> sent(3).equals("5:-99999/1/null "));

		// a page opened without a scorecard shows nothing and closes on back
		page = Robolectric.buildActivity(SurveyPageActivity.class).setup().get();
		page.onBackPressed();
		assertTrue(page.isFinishing());
	}

	private SurveyPageActivity openGeneralSurvey(HomeActivity home) throws Exception {
		ListView toc = (ListView) home.findViewById(android.R.id.list);
		int row = 0;
		// Each row view is built and searched for the text, because the survey's position depends
		// on the sample table of contents.
		while (!texts(toc.getAdapter().getView(row, null, toc)).contains(home.getString(R.string.txt_GeneralSurvey))) {
			row++;
		}
		// A final copy for the lambda, which can't capture row while the loop still changes it.
		final int position = row;
		return app.open(home, () -> toc.performItemClick(null, position, position), SurveyPageActivity.class);
	}

	/** Types into the page's text field; the page saves it when the field loses focus. */
	private static void type(View form, String text) {
		EditText field = (EditText) find(form, EditText.class);
		// Focus is taken before the text is set, so the field loses focus later when another
		// control is clicked or the page closes, and that saves the text.
		field.requestFocus();
		field.setText(text);
	}

	/** The answers the server received for a survey, as "indicator:score/choices/comment ". */
	private String sent(int surveyId) {
		String s = "";
		for (Object row : app.serverRows("scorecards")) {
			// Rows for other surveys give an empty array, and a row without a surveyId counts as
			// survey 0.
			JSONArray answers = ((JSONObject) row).optInt("surveyId") == surveyId ? ((JSONObject) row).optJSONArray("answers") : new JSONArray();
			for (int i = 0; i < answers.length(); i++) {
				JSONObject a = answers.optJSONObject(i);
				// Missing fields give null from opt, which prints as "null", as in "1:4/0/null ".
				s += a.opt("indicatorId") + ":" + a.opt("scoreInt") + "/" + a.opt("answerChoices") + "/" + a.opt("comment") + " ";
			}
		}
		return s;
	}

	/** The answers a page shows: ticked choices, the score button drawn as chosen, and texts. */
	private static String chosen(View v) {
		String s = "";
		// Checked boxes and radios count; every text field counts; a Button counts only when its
		// background is not a ColorDrawable, which marks the chosen score.
		if (v instanceof CompoundButton ? ((CompoundButton) v).isChecked()
				: v instanceof EditText || v instanceof Button && !(v.getBackground() instanceof ColorDrawable)) {
			s = ((TextView) v).getText() + "|";
		}
		// Children are visited in order, so answers come out in the order the page lays them out.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			s += chosen(((ViewGroup) v).getChildAt(i));
		}
		return s;
	}
}
