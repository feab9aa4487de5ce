/*
 * Shows the sessions the current user has checked into as colored table rows, each opening
 * ProgramDetailActivity for that session. When there are none, it shows an intro text from
 * configuration instead. onCreate sets the title and calls generateView once; generateView loads
 * the sessions through Configuration and builds each row with getOneLineView.
 */
package com.solnovik.confpal.c.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.Session;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.StringUtil;

import java.util.List;

public class MySessionActivity extends BaseActivity {
	public static final String LOG_PREFIX_CONFPAL  = "MySessionActivity";

	////////////////////
	// Main Methods
	////////////////////
	/**Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.initialize(savedInstanceState,R.layout.my_session,-1);
		
		String name =I18nUtil.getStr(this,R.string.txt_MyCheckedInSessions);
		// A title passed by the caller replaces the localized default.
		if (paramTitle!=null)name=paramTitle;
		this.titleView.setText(name);
		generateView();
	}

	private void generateView(){
		TableLayout table = (TableLayout)this.findViewById(R.id.mySessionTL);
		long st3=System.currentTimeMillis();
		List<Session> sessions = Configuration.loadSessionsForUser(user.getId());
		long st4=System.currentTimeMillis();

		TextView tipTV=(TextView)findViewById(R.id.tipTV);
		// With no sessions, the intro from the MyCheckedInSessionsIntro config key is shown as
		// HTML, with images resolved by the base getter, and no rows are built. If the key is
		// missing, tipTV keeps its layout text.
		if(sessions.size()==0){
			tipTV.setVisibility(View.VISIBLE);
			String tips=Configuration.findStringConfigByKey("MyCheckedInSessionsIntro");
			if (tips!=null){
				tipTV.setText(Html.fromHtml(tips,MySessionActivity.super.getImageGetter(),null));
			}
			return;
		}
		// The intro is hidden whenever rows are shown.
		tipTV.setVisibility(View.GONE);
		for (int j = 0; j < sessions.size(); j++) {

			// Declared final so the row's click listener can capture it.
			final Session session = sessions.get(j);
			TableRow row = new TableRow(this);//by session
			View v=getOneLineView();//each session
			v.setBackgroundColor(StringUtil.convertToAndroidColor(session.getColor()));

			TextView title=(TextView)v.findViewById(R.id.mySessionTitleTV);
			title.setText(session.getName());
			TextView info=(TextView)v.findViewById(R.id.mySessionInfoTV);
			info.setText(getSessionDateInfo(session,2));
			row.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					 Intent intent= new Intent();
					 // Opens the detail screen with the session under the "program" extra, the
					 // same key MyScheduleActivity uses.
					 intent.putExtra("program", session);
					 intent.setClass(MySessionActivity.this, ProgramDetailActivity.class);
					 startActivity(intent);
				}
			});
			row.addView(v);
			table.addView(row);
		}

	}


	/**
	 * The view is inflated without a parent, so full width, wrapped height and weight 1 are set
	 * here to stretch it across the table row. The cast requires the layout's root to be a
	 * LinearLayout.
	 */
	protected View getOneLineView(){
		View v = LayoutInflater.from(this).inflate(R.layout.my_session_line, null);
		TableRow.LayoutParams fullWidth = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1.0f);
		LinearLayout ll = (LinearLayout)v;
		ll.setLayoutParams(fullWidth); 
		return v;
	}


}
