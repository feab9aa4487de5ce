/*
 * Lists the indicators of one survey for the scorecard passed in the intent and marks each with
 * the answer already saved for it. onResume fills the shared list from DataLoader, refreshes the
 * scorecard from the database and reloads its answers. The inner adapter reads both the list and
 * the answers to build each row. Tapping a row opens SurveyPageActivity for that indicator, and
 * the header button sends the scorecard.
 */
package com.solnovik.confpal.c.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solnovik.confpal.c.DataLoader;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.Scorecard;
import com.solnovik.confpal.c.model.ScorecardAnswer;
import com.solnovik.confpal.c.model.SurveyIndicator;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class SurveyListActivity extends BaseActivity {
	public static final String LOG_PREFIX_CONFPAL = "SurveyListActivity";

	private ListView listView = null;
	private InfoQnaLVAdapter adapter = null;

	/**
	 * Filled only while empty, so indicators load once per activity instance, while the answers in
	 * sas are reloaded on every resume.
	 */
	private List<SurveyIndicator> list = new ArrayList<SurveyIndicator>();
	private Scorecard scorecard = null;

	/**
	 * Answers of the stored scorecard. It stays null until a scorecard with a positive id has been
	 * resumed.
	 */
	private List<ScorecardAnswer> sas = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.initialize(savedInstanceState, R.layout.infoqna_list, -1);

		user.getId();

		enableHeaderRightButton(R.drawable.btn_signin, I18nUtil.getStr(this, R.string.txt_Submit), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The confirmation toast is shown directly after this call returns.
				sendScorecardInSingleThread(0);
				Toast.makeText(SurveyListActivity.this, I18nUtil.getStr(SurveyListActivity.this, R.string.txt_SurveySubmitted),
						Toast.LENGTH_LONG).show();
			}
		});

		String title = I18nUtil.getStr(this, R.string.txt_Survey);
		if (thisIntent != null) {
			// This is the intent's copy; onResume swaps it for the stored scorecard when the
			// database has one.
			scorecard = (Scorecard) thisIntent.getSerializableExtra("scorecard");

			String titleIn = thisIntent.getStringExtra("title");
			if (StringUtil.isNotEmpty(titleIn)) {
				// With a title of "Keynote", the header reads the localized survey word, then " -
				// ", then "Keynote".
				title += " - " + titleIn;
			}

		}

		titleView.setText(title);

		AdapterView.OnItemClickListener mLeftListOnItemClick = new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				onClickItem(arg2);
			}
		};

		listView = (ListView) findViewById(R.id.infoQnaListView);
		listView.setOnItemClickListener(mLeftListOnItemClick);

		adapter = new InfoQnaLVAdapter(this);

		listView.setAdapter(adapter);
	}

	@Override
	public void onResume() {

		checkStatusResource();


		boolean notify = false;

		if (list.size() == 0 && scorecard != null) {
			list.addAll(DataLoader.loadSurveyIndicators(scorecard.getSurveyId()));
			notify = true;
		}

		if (scorecard != null) {
			// A database match replaces the intent copy, so a scorecard saved since it was passed
			// gets its id and answers. With no match, the current object is kept.
			Scorecard scorecardInDB = DataLoader.findScorecard(scorecard);
			if (scorecardInDB != null)
				scorecard = scorecardInDB;
			// Only a scorecard with a positive id has answers to load; otherwise sas keeps its
			// value from the previous resume.
			if (scorecard.getId() > 0) {
				sas = DataLoader.loadScorecardAnswers(scorecard.getId());
				if (sas.size() > 0)
					notify = true;
			}
		}

		if (notify)
			adapter.notifyDataSetChanged();

		super.onResume();
	}

	private void onClickItem(int position) {

		SurveyIndicator data = list.get(position);

		Intent intent = new Intent();
		intent.putExtra("position", position);
		intent.putExtra("surveyIndicator", data);
		intent.putExtra("scorecard", scorecard);
		intent.setClass(SurveyListActivity.this, SurveyPageActivity.class);
		startActivity(intent);

	}

	private class InfoQnaLVAdapter extends BaseAdapter {
		private Context context;

		public InfoQnaLVAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// Inflates a fresh row on every call instead of reusing convertView, so the holder and
			// the listener are always new.
			convertView = LayoutInflater.from(context).inflate(R.layout.listview_wv_tv_item, null);

			ViewHolder holder = new ViewHolder();
			convertView.setTag(holder);

			holder.info = (WebView) convertView.findViewById(R.id.homeNameWV);
			holder.tips = (TextView) convertView.findViewById(R.id.homeNameTipTV);


			// Row clicks go to the same onClickItem as the ListView's item listener, using the
			// position captured here.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onClickItem(position);
				}
			});

			// The indicator body is rendered in the row's WebView through the base class helper.
			loadWebViewContent(holder.info, list.get(position).getBody());

			String tips = "";
			if (sas != null && sas.size() > 0) {
				// Takes the first answer whose indicator id matches this row: a score above 0
				// wins, otherwise a non-empty comment is used. A score of 4 shows "4", and a score
				// of 0 with the comment "Too short" shows that comment. With neither, tips stays
				// empty and the view is hidden.
				for (ScorecardAnswer sa : sas) {
					if (sa.getIndicatorId() == list.get(position).getIndicatorId()) {
						if (sa.getScoreInt() > 0) {
							tips += sa.getScoreInt();
						} else if (StringUtil.isNotEmpty(sa.getComment())) {
							tips += sa.getComment();
						}
						break;
					}
				}
			}

			if (StringUtil.isEmpty(tips)) {
				holder.tips.setVisibility(View.GONE);
			} else {
				holder.tips.setVisibility(View.VISIBLE);
				holder.tips.setText(tips);
			}

			return convertView;
		}

	}

	/**
	 * Holds a row's WebView and TextView and is stored as the row view's tag.
	 */
	static class ViewHolder {
		WebView info;
		TextView tips;
	}
}
