/*
 * Shows one conference passed in the serializable "conference" extra. It loads the logo in the
 * background and fills in the name, the date range, the convention center and the city. Its load
 * button logs a "switch conference" action with the conference ids and device info, then calls
 * switchConf. Without the extra, the layout stays unfilled.
 */
package com.solnovik.confpal.c.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.Conference;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.StringUtil;
import com.solnovik.confpal.c.util.TimeUtil;

public class ConferenceDetailActivity extends BaseActivity {
	public final static String	LOG_PREFIX_CONFPAL			= "ConferenceDetailActivity";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.initialize(savedInstanceState, R.layout.conference_detail, -1);
		
		Conference data = (Conference)thisIntent.getSerializableExtra("conference");
		if(data != null){
			titleView.setText(I18nUtil.getStr(this, R.string.txt_LABEL_DEFAULT_CONFERENCES));
			ImageView iv = (ImageView)findViewById(R.id.conferenceDetailIV);
			Object[] localParams = { data.getLogo(), iv, data.getId() };
			new GetConferenceLogo().execute(localParams);
			TextView tvName = (TextView) findViewById(R.id.conferenceDetailNameTV);
			tvName.setText(data.getName());
			TextView tvDetail = (TextView) findViewById(R.id.conferenceDetailDetailTV);
			tvDetail.setText("");
			if (data.getNumDays() > 0) {
				tvDetail.append(TimeUtil.getDateStr(data.getFromDateDate()));
				tvDetail.append(" - ");
				// The end date is the start plus numDays − 1, so a 3-day conference ends two days
				// after it starts, and a 1-day one shows the same date twice.
				tvDetail.append(TimeUtil.getDateStr(TimeUtil.getDate(data.getFromDateDate(), (data.getNumDays() - 1))));
				tvDetail.append("\n");
			}
			tvDetail.append(data.getConventionCenter());
			if (StringUtil.isNotEmpty(data.getCity())) {
				tvDetail.append(", " + data.getCity());
			}
			TextView tvName2 = (TextView) findViewById(R.id.conferenceDetailName2TV);
			tvName2.setText(data.getName());
			// The second name view gets the text but is always hidden.
			tvName2.setVisibility(View.GONE); 
			
			Button loadBtn = (Button)findViewById(R.id.conferenceDetailLoadBtn);
			loadBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Configuration.logAction("switch conference", "" + data.getId(), "" + data.getCid(), ConferenceDetailActivity.getDeviceInfo());
					switchConf(data);
				}
			});
		}
	}
	
}
