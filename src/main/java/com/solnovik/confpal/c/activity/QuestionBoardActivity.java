/*
 * Shows the questions posted for one session, lets the user send a new one, and keeps the list
 * current while the screen is visible. onResume fills the shared list on the first show and starts
 * a Timer. The Timer's task fetches questions off the UI thread and posts REFRESH_MSG to
 * refreshHandler, which reloads from Configuration on the main thread; onPause cancels the timer.
 * Each row's selection mark lives on its Question object, and restoreQuestionData copies the marks
 * across by id whenever the list is replaced, so they survive refreshes and sends.
 */
package com.solnovik.confpal.c.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.DataLoader;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.Question;
import com.solnovik.confpal.c.model.Session;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class QuestionBoardActivity extends BaseActivity {
	public static final String LOG_PREFIX_CONFPAL = "QuestionBoardActivity";
	/**
	 * The only message code that handleMessage acts on.
	 */
	private static final int REFRESH_MSG = 10000;

	private ListView listView = null;
	private QuestionBoardLVAdapter adapter = null;

	private Timer refreshTimer;
	private Session session;
	/**
	 * The adapter, the click listener and the handler all read this field. A refresh or a send
	 * replaces it outright; only the first fill in onResume adds to it in place.
	 */
	private List<Question> list = new ArrayList<Question>();
	private Handler refreshHandler = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.initialize(savedInstanceState, R.layout.question_board_list, -1);
		user.getId();
		// The caller must pass the session under "program", because the title and every load below
		// dereference it.
		session = (Session) thisIntent.getSerializableExtra("program");

		titleView.setText(String.format(
				I18nUtil.getStr(this, R.string.txt_QuestionBoard),
				session.getName()));

		AdapterView.OnItemClickListener mLeftListOnItemClick = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The model is toggled and the rows are redrawn, so the mark shows at once.
				Question curQuestion = list.get(position);
				// Toggles only between VISIBLE and INVISIBLE, so the mark keeps its space and the
				// row layout does not shift. Any other value becomes VISIBLE on click.
				if (curQuestion.getSelectedVisibility() == View.VISIBLE) {
					curQuestion.setSelectedVisibility(View.INVISIBLE);
				} else {
					curQuestion.setSelectedVisibility(View.VISIBLE);
				}
				adapter.notifyDataSetChanged();
			}
		};

		listView = (ListView) findViewById(R.id.quesitonBoardListView);
		listView.setOnItemClickListener(mLeftListOnItemClick);
		adapter = new QuestionBoardLVAdapter(this);
		listView.setAdapter(adapter);

		final EditText questionBodyET = (EditText) findViewById(R.id.questionBody);
		final Button sendButton = (Button) findViewById(R.id.sendQuestionBtn);

		sendButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String questionBody = StringUtil
						.getTextStringTrim(questionBodyET);
				// Input that comes back empty from getTextStringTrim is not sent; the user gets a
				// prompt instead.
				if (StringUtil.isNotEmpty(questionBody)) {
					// Called directly inside the click handler, so the UI thread waits until it
					// returns.
					boolean result = DataLoader.sSendQuestion(
							conference.getId(), user.getId(), session.getId(),
							questionBody);
					if (result) {
						questionBodyET.setText("");
						Toast.makeText(QuestionBoardActivity.this,
								I18nUtil.getStr(QuestionBoardActivity.this,
										R.string.txt_QuestionSubmitted),
								Toast.LENGTH_SHORT).show();
						List<Question> latestList = Configuration
								.loadQuestionsForSession(session.getId(),
										user.getId());
						// restoreQuestionData reads the old list, so it has to run before the
						// assignment on the next line replaces that list.
						restoreQuestionData(latestList);
						list = latestList;
						adapter.notifyDataSetChanged();

					} else {
						Toast.makeText(QuestionBoardActivity.this,
								I18nUtil.getStr(QuestionBoardActivity.this,
										R.string.txt_SendQuestionFailed),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(QuestionBoardActivity.this,
							I18nUtil.getStr(QuestionBoardActivity.this,
									R.string.txt_PleaseInputQuestion),
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		refreshHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case REFRESH_MSG:
					List<Question> latestList = Configuration
							.loadQuestionsForSession(session.getId(),
									user.getId());
					// Only a change in count replaces the list. With 5 stored and 6 loaded, the
					// list is swapped and the marks are carried over; with 5 and 5, the current
					// objects and their marks stay.
					if (latestList.size() != list.size()) {
						restoreQuestionData(latestList);
						list = latestList;
						adapter.notifyDataSetChanged();
					}
					break;
				}
			}
		};
	}

	private void startReresh() {
		// Each resume creates a new Timer, and cancelReresh drops it on pause, so one timer runs
		// per visible period.
		refreshTimer = new Timer("refreshTimer_" + this.getClass().getSimpleName());
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				// Runs on the timer thread. The fetch happens here, and the handler then re-reads
				// the stored questions on the main thread. A failure skips this tick silently, and
				// the next tick tries again.
				try {
					DataLoader.sLoadQuestions(
							conference.getId(), session.getId());
					refreshHandler.sendEmptyMessage(REFRESH_MSG);
				} catch (Exception ex) {

				}
			}
		};
		// The delays are in milliseconds: the first run comes 1 s after resume, then one every 15
		// s.
		refreshTimer.schedule(task, 1000, 15000);
	}

	private void cancelReresh() {
		try {
			if (refreshTimer != null) {
				refreshTimer.cancel();
				refreshTimer = null;
			}
		} catch (Exception ex) {
			Log.e(LOG_PREFIX_CONFPAL, "refreshTimer cancel ex:" + ex, ex);
		}
	}

	public void onResume() {
		checkStatusResource();
		// Only a resume that finds the list empty loads it here. Later resumes keep the existing
		// list and its marks and rely on the timer for updates.
		if (list.size() == 0) {
			list.addAll(Configuration.loadQuestionsForSession(session.getId(),
					user.getId()));
			adapter.notifyDataSetChanged();
		}
		startReresh();
		super.onResume();
	}

	public void onPause() {
		super.onPause();
		// Stopping the timer here keeps the background fetch from running while the screen is not
		// shown.
		cancelReresh();
	}

	/**
	 * Reads the outer list field on every call, so it always shows whichever list is current after
	 * a swap.
	 */
	private class QuestionBoardLVAdapter extends BaseAdapter {

		private Context context;

		public QuestionBoardLVAdapter(Context context) {
			this.context = context;
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup viewGroup) {
			View rowView = convertView;
			ViewHolder viewHolder;

			// A new row is inflated once, and its three views are cached in a ViewHolder set as
			// its tag; recycled rows fetch them back from the tag.
			if (rowView == null) {
				rowView = LayoutInflater.from(context).inflate(
						R.layout.listview_item_twolines, null);
				viewHolder = new ViewHolder();
				rowView.setTag(viewHolder);

				viewHolder.title = (TextView) rowView
						.findViewById(R.id.twolinesTV1);
				viewHolder.info = (TextView) rowView
						.findViewById(R.id.twolinesTV2);
				viewHolder.selected = (TextView) rowView
						.findViewById(R.id.twolinesTVSelected);

			} else {
				viewHolder = (ViewHolder) rowView.getTag();
			}

			Question curQuestion = list.get(position);
			// Rows are numbered from 1, so position 0 shows "1. ".
			viewHolder.title.setText((position + 1) + ". " + curQuestion.getBody());

			String createTime = curQuestion.getCreateTime();
			// A longer time is cut to its first 19 characters. Shorter values pass unchanged, and
			// a null prints as "null" through String.format.
			if (createTime != null && createTime.length() > 19) {
				createTime = createTime.substring(0, 19);
			}
			viewHolder.info.setText(String.format(
					I18nUtil.getStr(QuestionBoardActivity.this,
							R.string.txt_From) + " %s - %s",
					curQuestion.getAuthorName(), createTime));

			viewHolder.selected.setVisibility(curQuestion
					.getSelectedVisibility());

			return rowView;
		}

	}
	
	/**
	 * Builds an id-to-question map from the current list, then copies each old question's
	 * selection visibility onto the new question with the same id. New ids keep their default
	 * mark, and ids missing from latestList are dropped. If the old list repeats an id, the last
	 * occurrence wins in the map.
	 */
	private void restoreQuestionData(List<Question> latestList){
		Map<Integer, Question> questionMap = new HashMap<Integer, Question>(list.size());
		for (Question q : list) {
			questionMap.put(q.getId(), q);
		}
		for (Question q : latestList) {
			Question qInMap = questionMap.get(q.getId());
			if (qInMap != null) {
				q.setSelectedVisibility(qInMap.getSelectedVisibility());
			}
		}
	}

	static class ViewHolder {
		TextView title;
		TextView info;
		TextView selected;
	}

}
