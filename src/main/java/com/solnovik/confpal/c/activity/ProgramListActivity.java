/*
 * Lists the sessions of a conference for one track, one category or the poster board, or shows the
 * results of a keyword search. onCreate picks the mode: with a lastSearchString extra it builds
 * the results through generateSearchView, otherwise it chooses a conference day and calls
 * generateView. generateView rebuilds the whole table with day buttons, a search bar, a header row
 * per time period and a row per session drawn by displayOneSection. A search starts a new instance
 * of this activity that carries the query, ids, displayType and selectedDate. Tapping any session
 * row opens ProgramDetailActivity.
 */
package com.solnovik.confpal.c.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.solnovik.confpal.c.CachedDatas;
import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.Conference;
import com.solnovik.confpal.c.model.Note;
import com.solnovik.confpal.c.model.Session;
import com.solnovik.confpal.c.model.TimePeriod;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.StringUtil;
import com.solnovik.confpal.c.util.TimeUtil;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class ProgramListActivity extends BaseActivity {
	public static final String LOG_PREFIX_CONFPAL = "ProgramListActivity";

	private int trackId = 0;
	private int categoryId = 0;
	/**
	 * Also takes the value 4 (search from the program screen); any other value produces no session
	 * list.
	 */
	private int displayType = -1; // 1-track 2-category 5-poster board

	private String name = null;

	/**
	 * Set by generateView to the day whose button is highlighted, then passed to a search so the
	 * results stay on that day.
	 */
	private Date selectedDate = null;
	/**
	 * Holds the last query typed in the search bar and pre-fills the field whenever generateView
	 * rebuilds the table.
	 */
	private String lastSearchStringIn = "";

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.initialize(savedInstanceState, R.layout.program_list, -1);
		String lastSearchString = null;

		if (thisIntent.getExtras() != null) {
			// Missing extras fall back to 0 for both ids and -1 for displayType.
			trackId = thisIntent.getExtras().getInt("trackId");
			categoryId = thisIntent.getExtras().getInt("categoryId");
			name = thisIntent.getExtras().getString("name");
			displayType = thisIntent.getIntExtra("displayType", -1);
			if (name == null) {
				name = getAllTracksLabel();
			}
			lastSearchString = thisIntent.getExtras().getString("lastSearchString");
			selectedDate = (Date) thisIntent.getSerializableExtra("selectedDate");
		}
		titleView.setText(name);
		if (lastSearchString != null) {
			generateSearchView(lastSearchString);
		} else {
			int date = 0;
			Conference conf = conference;
			if (conf != null) {
				Date today = new Date();
				// n is the day difference TimeUtil.dateDiff reports between today and the first
				// conference day. It is clamped into 0..numDays-1: for a 3-day conference, n=1
				// gives day 1, n=5 gives day 2, and n=0 or any negative n gives day 0.
				int n = TimeUtil.dateDiff(today, conf.getFromDateDate());
				if (n > 0 && n < conf.getNumDays()) {
					date = n;
				} else if (n < 0) {
					date = 0;
				} else if (n >= conf.getNumDays()) {
					date = conf.getNumDays() - 1;
				}

			}
			generateView(date);
		}
	}

	/**
	 * Shows the sessions that match a keyword instead of the day view. The left button simply
	 * finishes, returning to the list that launched the search.
	 */
	private void generateSearchView(String lastSearchString) {

		enableHeaderLeftButton(R.drawable.btn_signin, R.string.btn_close, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		final TableLayout table = (TableLayout) this.findViewById(R.id.programListTL);
		table.removeAllViews();
		// Stays null for a displayType outside 1, 2, 4 and 5, so displayOneSection then adds no
		// rows.
		List<Session> programs = null;
		// displayType == 1 (or 5, the poster board) means search by track, 4 (from the program
		// screen) in all tracks
		if (displayType == 1 || displayType == 4 || displayType == 5) {
			programs = Configuration.searchSessionsByKeywordAndDate(lastSearchString, user.getId(), selectedDate,
					trackId);
			Configuration.logAction("track search", "" + trackId, lastSearchString, getDeviceInfo());
		} else if (displayType == 2) {
			programs = Configuration.searchSessionsByKeywordInCategoryAndDate(lastSearchString, user.getId(),
					selectedDate, categoryId);

			Configuration.logAction("category search", "" + categoryId, lastSearchString, getDeviceInfo());
		}
		displayOneSection(table, programs);

	}

	/**
	 * date is a zero-based day index into the conference. Each call clears the table and rebuilds
	 * it, so switching days is just another call with a new index.
	 */
	private void generateView(final int date) {
		enableHeaderLeftButton(R.drawable.btn_signin, -1, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Clears the stack above ProgramActivity and flags that it was reached from this
				// list, then closes this screen.
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("fromDisplayAllTrackSession", true);

				intent.setClass(ProgramListActivity.this, ProgramActivity.class);
				startActivity(intent);
				finish();
			}
		});
		headerLeftButton.setText(getTracksLabel());
		final TableLayout table = (TableLayout) this.findViewById(R.id.programListTL);
		table.removeAllViews();

		// add button for choose date
		TableRow dayRow = new TableRow(this);
		dayRow.setGravity(android.view.Gravity.CENTER);
		LinearLayout lay = new LinearLayout(this);
		TableRow.LayoutParams fw = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT,
				TableRow.LayoutParams.WRAP_CONTENT);
		fw.setMargins(1, 20, 1, 20);
		lay.setLayoutParams(fw);
		lay.setGravity(android.view.Gravity.CENTER);
		Conference conf = conference;
		if (conf != null) {
			for (int i = 0; i < conf.getNumDays(); i++) {
				Button bt = (Button) LayoutInflater.from(this).inflate(R.layout.program_list_item_top_button, null);
				String txt = TimeUtil.getWeekStr(conf.getFromDateDate(), i);
				final int k = i;
				bt.setText(txt);
				// The current day's button gets the highlighted background and no click listener;
				// every other day re-runs generateView with its own index k.
				if (i == date) {
					selectedDate = TimeUtil.getDate(conf.getFromDateDate(), i);
					bt.setBackgroundResource(R.drawable.graybg25);
				} else {
					bt.setBackgroundColor(getResources().getColor(R.color.tsdarkgrayLess));
					bt.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							generateView(k);
						}
					});
				}
				lay.addView(bt);
			}
			dayRow.addView(lay);
			table.addView(dayRow);

			addSearchBar(table);
			List<TimePeriod> tps = null;
			Map<Integer, List<Session>> maps = null;

			// The cache key combines trackId with the selected date, e.g. track 3 gives "3_" plus
			// the date string. A cached map is used as is, and sessions are loaded only on a cache
			// miss.
			String key = trackId + "_" + TimeUtil.getDateStr(selectedDate);
			maps = CachedDatas.sessionListMapss.get(key);
			if (displayType == 1) {
				tps = Configuration.loadTimePeriodsForDate(selectedDate, trackId);
				if (maps == null) {
					maps = Configuration.loadSessionsByDate(selectedDate, trackId, null, user.getId());
				}
				if (trackId <= 0) {
					Configuration.logAction("track list", "0", name + "-" + TimeUtil.getDateStr(selectedDate),
							getDeviceInfo());
				} else {
					Configuration.logAction("track list", "" + trackId, name + "-"
							+ TimeUtil.getDateStr(selectedDate), getDeviceInfo());
				}
			} else if (displayType == 2) {
				tps = Configuration.loadTimePeriodsForDateCategoryId(selectedDate, categoryId);
				if (maps == null) {
					maps = Configuration.loadSessionsByDateCategoryId(selectedDate, categoryId, null, user.getId());
				}
				if (categoryId <= 0) {
					Configuration.logAction("category list", "0", name + "-" + TimeUtil.getDateStr(selectedDate),
							getDeviceInfo());
				} else {
					Configuration.logAction("category list", "" + categoryId, name + "-"
							+ TimeUtil.getDateStr(selectedDate), getDeviceInfo());
				}
			}
			List<Session> programs;
			// tps is filled only for displayType 1 or 2. For 5 the poster board is shown with the
			// day row hidden; for any other value only the day buttons and search bar remain.
			if (tps != null) {
				for (int i = 0; i < tps.size(); i++) {
					TimePeriod tp = tps.get(i);
					// Sessions are grouped by a key built from each period's start and end time,
					// so a period with no sessions yields null and only its header row appears.
					programs = maps.get(StringUtil.getTimeKey(tp.getStartTime(), tp.getEndTime()));
					TableRow tr = new TableRow(this);
					TextView tv = new TextView(this);
					android.widget.TableRow.LayoutParams lp = new android.widget.TableRow.LayoutParams(
							TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1);
					int bottomMargin = 1;
					// A header with no sessions under it keeps a 1-pixel bottom gap from the next
					// header; a header followed by sessions sits flush against them.
					if (programs == null) {
						bottomMargin = 1;
					} else {
						bottomMargin = 0;
					}
					lp.setMargins(0, 0, 0, bottomMargin);
					tv.setLayoutParams(lp);
					tv.setTextColor(Color.BLACK);
					String txt = " " + TimeUtil.getStringForTime(tp.getStartTime()) + " - "
							+ TimeUtil.getStringForTime(tp.getEndTime()) + "  "
							+ TimeUtil.getReadableDateMonth(TimeUtil.getDateStr(selectedDate));
					tv.setText(txt);
					tv.setBackgroundColor(getResources().getColor(R.color.tsdarkgray));
					tr.addView(tv);
					table.addView(tr);
					displayOneSection(table, programs);
				}
			} else if (displayType == 5) {
				programs = Configuration.loadPosterBoardSessions(trackId, user.getId());
				dayRow.setVisibility(View.GONE);
				Configuration.logAction("track list", "" + trackId, name, getDeviceInfo());
				displayOneSection(table, programs);
			}
		} else {
			Toast toast = Toast.makeText(this, I18nUtil.getStr(this, R.string.txt_NoConferenceData), Toast.LENGTH_SHORT);
			toast.show();
		}

	}

	/**
	 * Adds a row with a text field and a search button. The search itself happens in a new
	 * instance of this activity, whose onCreate sees lastSearchString and takes the search path.
	 */
	private void addSearchBar(final TableLayout table) {
		TableRow searchRow = new TableRow(this);
		searchRow.setGravity(android.view.Gravity.CENTER);
		LinearLayout lay = new LinearLayout(this);
		TableRow.LayoutParams fw = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT,
				TableRow.LayoutParams.WRAP_CONTENT, 1);
		fw.setMargins(20, 5, 20, 0);
		lay.setLayoutParams(fw);
		lay.setGravity(android.view.Gravity.CENTER);

		final EditText etSearch = new EditText(this);
		etSearch.setText(lastSearchStringIn);
		lay.addView(etSearch);
		LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		etSearch.setLayoutParams(ll);

		final Button btSearch = new Button(this);
		btSearch.setBackgroundResource(R.drawable.btn_signin);
		btSearch.setText(I18nUtil.getStr(this, R.string.txt_Search));
		btSearch.setPadding(10, 10, 10, 10);
		btSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String thisSeachStr = etSearch.getText().toString().trim();
				if (!thisSeachStr.equals("") && thisSeachStr.equalsIgnoreCase(lastSearchStringIn)) {
				}
				lastSearchStringIn = thisSeachStr;
				// An empty or whitespace-only query shows a tip and starts nothing.
				if (lastSearchStringIn.length() <= 0) {
					Toast t = Toast.makeText(ProgramListActivity.this,
							I18nUtil.getStr(ProgramListActivity.this, R.string.txt_TIPS_SEARCH_NO_INPUT),
							Toast.LENGTH_LONG);
					t.show();
				} else {
					Intent intent = new Intent();
					intent.putExtra("lastSearchString", lastSearchStringIn);
					intent.putExtra("name", "Searched Sessions");
					intent.putExtra("categoryId", categoryId);
					intent.putExtra("trackId", trackId);
					intent.putExtra("displayType", displayType);
					intent.putExtra("selectedDate", selectedDate);
					intent.setClass(ProgramListActivity.this, ProgramListActivity.class);
					startActivity(intent);
				}
			}
		});
		etSearch.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean ans = false;

				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					// Only the key-up of a non-repeated Enter triggers the search, so one press
					// fires one search. Every Enter event is consumed, including the key-down.
					if ((event.getRepeatCount() == 0) && (event.getAction() == KeyEvent.ACTION_UP)) {
						btSearch.performClick();
					}
					ans = true;
				}
				return ans;
			}
		});
		// Focus is requested on the container, not on the EditText.
		lay.setFocusable(true);
		lay.setFocusableInTouchMode(true);
		lay.requestFocus();

		lay.addView(btSearch);
		searchRow.addView(lay);
		table.addView(searchRow);

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Adds one tappable row per session, coloured with the session colour and showing its name and
	 * location. A null list adds nothing.
	 */
	private void displayOneSection(TableLayout table, List<Session> programs) {
		if (programs != null) {
			for (int j = 0; j < programs.size(); j++) {
				final Session program = programs.get(j);
				TableRow t = new TableRow(this);
				android.widget.TableRow.LayoutParams lp = new android.widget.TableRow.LayoutParams(
						TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1);
				View v = LayoutInflater.from(this).inflate(R.layout.program_list_line, null);
				LinearLayout ll = (LinearLayout) v;
				ll.setLayoutParams(lp);
				v.setBackgroundColor(StringUtil.convertToAndroidColor(program.getColor()));

				//tv name
				TextView tvIn = (TextView) v.findViewById(R.id.programListContentTV);
				String txt = program.getName();
				tvIn.setText(txt);

				//tv location
				TextView addrTV = (TextView) v.findViewById(R.id.programListAddrTV);
				String addressStr = getSessionLocation(program);
				addrTV.setText(addressStr);

				//imageview check
				if ((program.getInterests() & 4) > 0)
					((ImageView) v.findViewById(R.id.programListCheckedInIV)).setVisibility(View.VISIBLE);
				//imageview scheduled 
				if ((program.getInterests() & 2) > 0)
					((ImageView) v.findViewById(R.id.programListScheduleIV)).setVisibility(View.VISIBLE);
				//imageview note
				Note note = Configuration.findNoteByObjectIdTypeAndUserId(program.getId(), 2, user.getId());
				if (note != null && StringUtil.isNotEmpty(note.getBody()))
					((ImageView) v.findViewById(R.id.programListNoteIV)).setVisibility(View.VISIBLE);

				t.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent();
						intent.putExtra("program", program);
						intent.setClass(ProgramListActivity.this, ProgramDetailActivity.class);
						startActivity(intent);
					}
				});
				t.addView(v);
				table.addView(t);
			}
		}
	}

}
