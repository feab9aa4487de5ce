/*
 * Lists the conferences returned by Configuration.loadOtherConferences and opens
 * ConferenceDetailActivity for the tapped one. It passes the Conference object as the "conference"
 * extra. The list is filled on the first onResume that finds it empty, so later resumes keep the
 * same entries until the activity is recreated. ConferenceLVAdapter extends MyBaseAdapter:
 * buildView inflates a fresh row and fillDataToView writes one conference into it. Each bind
 * starts its own logo load.
 */
package com.solnovik.confpal.c.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.MyBaseAdapter;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.Conference;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.StringUtil;
import com.solnovik.confpal.c.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class ConferenceListActivity extends BaseActivity {
	public final static String	LOG_PREFIX_CONFPAL			= "ConferenceListActivity";

	public final static int WEBPAGE = 0;
	public final static int SPONSOR = 1;
	public final static int SPEAKER = 2;
	public final static int PDF = 3;

	private ListView listView = null;
	private ConferenceLVAdapter adapter = null;
	
	/**
	 * The list behind both the adapter and item taps; row position n is datas.get(n).
	 */
	List<Conference> datas = new ArrayList<Conference>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.initialize(savedInstanceState, R.layout.conference_list, -1);
		
		listView = (ListView) findViewById(R.id.conferenceListView);
		titleView.setText(I18nUtil.getStr(this, R.string.txt_LABEL_DEFAULT_CONFERENCES));
		
		AdapterView.OnItemClickListener mLeftListOnItemClick = new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onClickItem(position);
			}
		};
		listView.setOnItemClickListener(mLeftListOnItemClick);
	}

	@Override
	public void onResume() {
		checkStatusResource();
		// Only the first resume with an empty list loads data; the adapter is built afterwards, so
		// it is given the size after the load.
		if(datas.size() == 0){
			List<Conference> other = Configuration.loadOtherConferences();
			datas.addAll(other);
			adapter = new ConferenceLVAdapter(this, datas);
			listView.setAdapter(adapter);
		}
		super.onResume();
	}
	
	private void onClickItem(int position){
		// The click position indexes datas directly, which matches the adapter's rows because both
		// read the same list.
		Conference data = datas.get(position);
		Intent intent = new Intent();
		intent.putExtra("conference", data);
		intent.setClass(this, ConferenceDetailActivity.class);
		startActivity(intent);
	}
	
	public class ConferenceLVAdapter extends MyBaseAdapter {

		/**
		 * The datas parameter is the same list object as the outer field that fillDataToView
		 * reads; only its size is passed on.
		 */
		public ConferenceLVAdapter(Context ctx, List<Conference> datas) {
			super(ctx, datas.size(), "conferences");
			this.setUseCachedView(false);
		}

		@Override
		protected View buildView(int position) {
			View itemView = inflater.inflate(R.layout.listview_conferences_item, null);
			return itemView;
		}

		@Override
		protected void customView(View vSrc, int position){ }

		@Override
		protected void fillDataToView(View v, int position) {
			Conference data = datas.get(position);
			ImageView iv = (ImageView)v.findViewById(R.id.conferenceListIV);
			Object[] localParams = { data.getLogo(), iv, data.getId() };
			// A new logo task starts each time a row is filled.
			new GetConferenceLogo().execute(localParams);
			TextView tvName = (TextView) v.findViewById(R.id.conferenceListNameTV);
			tvName.setText(data.getName());
			TextView tvDetail = (TextView) v.findViewById(R.id.conferenceListDetailTV);
			tvDetail.setText("");
			// Same date-range and venue text as the detail screen: the end is the start plus
			// numDays − 1, and nothing is shown for zero days.
			if (data.getNumDays() > 0) {
				tvDetail.append(TimeUtil.getDateStr(data.getFromDateDate()));
				tvDetail.append(" - ");
				tvDetail.append(TimeUtil.getDateStr(TimeUtil.getDate(data.getFromDateDate(), (data.getNumDays() - 1))));
				tvDetail.append("\n");
			}
			tvDetail.append(data.getConventionCenter());
			if (StringUtil.isNotEmpty(data.getCity())) {
				tvDetail.append(", " + data.getCity());
			}
		}
	}

}
