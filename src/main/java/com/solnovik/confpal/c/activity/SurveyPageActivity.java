/*
 * Shows one page of a survey for the scorecard in the intent and builds its input table with
 * initSurveyPage. Both the header submit button and the back key end in onBackPressed. That method
 * logs the submission, sends the scorecard and then leaves the screen.
 */
package com.solnovik.confpal.c.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TableLayout;

import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.Scorecard;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.StringUtil;

public class SurveyPageActivity extends BaseActivity {

	public static final int padding = 12;

	private Scorecard scorecard = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Resize the layout for the soft keyboard and show it
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		super.initialize(savedInstanceState, R.layout.survey_page, -1);

		Intent intent = getIntent();

		// The localized survey prefix is added only when a title is given and no_title_prefix is
		// false; a missing title gives an empty header.
		Boolean noTitlePrefix = intent.getBooleanExtra("no_title_prefix", false);
		String title = intent.getStringExtra("title");
		if (StringUtil.isNotEmpty(title)) {
			if (!noTitlePrefix) {
				title = I18nUtil.getStr(this, R.string.txt_Survey) + " - " + title;
			}
		} else {
			title = "";
		}

		titleView.setText(title);

		scorecard = (Scorecard) intent.getSerializableExtra("scorecard");
		// Without a user or a scorecard the page stops here, with no submit button and no table.
		if (user == null || scorecard == null) {
			return;
		}

		enableHeaderRightButton(R.drawable.btn_signin, I18nUtil.getStr(this, R.string.btn_submit),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						clearEditTextFocus();
						onBackPressed();
					}
				});

		// get table
		TableLayout table = (TableLayout) findViewById(R.id.surveyPageTL);
		initSurveyPage(table, scorecard);

	}

	@Override
	public void onBackPressed() {
		clearEditTextFocus();

		// Log user action, for a page that has a scorecard
		if (scorecard != null) {
			// Logs the survey id, plus the object type and object id joined by a hyphen.
			Configuration.logAction("survey submission", "" + scorecard.getSurveyId(), scorecard.getObjectType() + "-" + scorecard.getObjectId(), getDeviceInfo());
		}

		// Sends even when onCreate returned early, and always before super.onBackPressed closes
		// the screen.
		sendScorecardInSingleThread(0);
		super.onBackPressed();
	}
}
