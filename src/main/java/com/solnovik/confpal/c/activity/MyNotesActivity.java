/*
 * Shows a fixed menu of three note categories (sessions, attendees, exhibitors) and opens
 * MyNotesListActivity for the chosen one. onCreate sets the title and click listener, onResume
 * fills datas and the adapter, and a tap passes the entry's type constant and label on as intent
 * extras.
 */
package com.solnovik.confpal.c.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.solnovik.confpal.c.MyBaseAdapter;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.BaseModel;
import com.solnovik.confpal.c.util.I18nUtil;

import java.util.ArrayList;
import java.util.List;

public class MyNotesActivity extends BaseActivity {
	public static final String LOG_PREFIX_CONFPAL = "MyNotesActivity";

	private ListView homeTocListView = null;
	private HomeTocLVAdapter adapter = null;

	/**
	 * Menu entries, filled once by display and then kept for the activity's lifetime.
	 */
	List<BaseModel> datas = new ArrayList<BaseModel>();

	/**
	 * Extra key under which the chosen TYPE_NOTES_* value is sent to MyNotesListActivity.
	 */
	public static final String PARAM_NOTE_TYPE = "type";
	public static final int TYPE_NOTES_FOR_SESSION = 1;
	public static final int TYPE_NOTES_FOR_PEOPLE = 2;
	public static final int TYPE_NOTES_FOR_EXHIBITOR = 3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		boolean ret = super.initialize(savedInstanceState,
										R.layout.my_notes, -1);

		if (ret == true) {
			titleView.setText(I18nUtil.getStr(this, R.string.txt_MyNotes));

			homeTocListView = (ListView) findViewById(R.id.homeTocView);
			AdapterView.OnItemClickListener mLeftListOnItemClick = new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> arg0, View arg1,
										int arg2, long arg3) {
					onClickItem(arg2);
				}
			};
			homeTocListView.setOnItemClickListener(mLeftListOnItemClick);
		}

	}

	@Override
	public void onResume() {
		super.onResume();

		display();
	}

	private void display() {
		// The empty check matters because onResume runs again on each return from the notes list.
		// Without it, the three entries would be appended again every time.
		if (datas.size() == 0) {
			BaseModel notes = new BaseModel();
			notes.setBmSection(1);
			notes.setBmType(TYPE_NOTES_FOR_SESSION);
			notes.setBmText(I18nUtil.getStr(this, R.string.txt_NotesForSessions));
			datas.add(notes);

			notes = new BaseModel();
			notes.setBmSection(1);
			notes.setBmType(TYPE_NOTES_FOR_PEOPLE);
			notes.setBmText(I18nUtil.getStr(this, R.string.txt_NotesForAttendees));
			datas.add(notes);

			notes = new BaseModel();
			notes.setBmSection(1);
			notes.setBmType(TYPE_NOTES_FOR_EXHIBITOR);
			notes.setBmText(I18nUtil.getStr(this, R.string.txt_NotesForExhibitors));
			datas.add(notes);

			adapter = new HomeTocLVAdapter(this, datas);
			homeTocListView.setAdapter(adapter);
		}
	}

	private void onClickItem(int position) {
		BaseModel data = datas.get(position);
		// Only section 1 entries open a list, and display builds all three entries as section 1.
		if (data.getBmSection() == 1) {
			Intent intent = new Intent();
			intent.putExtra(PARAM_NOTE_TYPE, data.getBmType());
			intent.putExtra("title", data.getBmText());
			intent.setClass(this, MyNotesListActivity.class);
			startActivity(intent);
			return;
		}
	}

	public class HomeTocLVAdapter extends MyBaseAdapter {
		public HomeTocLVAdapter(Context ctx, List<BaseModel> datas) {
			// The row count is taken from datas at construction, which is three as built in
			// display.
			super(ctx, datas.size(), "MyNotesT");

			this.setUseCachedView(false);
		}

		@Override
		protected View buildView(int position) {
			View itemView = null;
			itemView = inflater.inflate(R.layout.listview_item, null);
			return itemView;
		}

		@Override
		protected void customView(View vSrc, int position) {
		}

		@Override
		protected void fillDataToView(View v, int position) {
			BaseModel data = MyNotesActivity.this.datas.get(position);

			if (data.getBmSection() == 1) {
				TextView tv = (TextView) v.findViewById(R.id.homeNameTV);
				String title = data.getBmText();
				tv.setText(title);
				return;
			} else {
				// Rows outside section 1 are drawn grey: 20 pixels high with the label hidden when
				// their text is empty, and 70 pixels otherwise.
				if ("".equals(data.getBmText())) {
					((TextView) v.findViewById(R.id.homeNameTV))
							.setVisibility(View.GONE);
					v.setMinimumHeight(20);
				} else {
					v.setMinimumHeight(70);
				}
				v.setBackgroundColor(MyNotesActivity.this.getResources().getColor(
																R.color.tsdarkgray));
				TextView tv = (TextView) v.findViewById(R.id.homeNameTV);
				tv.setText(data.getBmText());
			}
		}
	}

}
