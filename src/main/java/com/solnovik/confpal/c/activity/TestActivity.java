/*
 * Shows a grid of buttons, one per screen, where each tap starts that screen's activity directly.
 * TestButtonAdapter pairs labels and activity classes by index. It gives each button a listener
 * that holds its target class, and the listener adds a session extra only for the detail screen.
 */
package com.solnovik.confpal.c.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;

import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.R;

public class TestActivity extends Activity {	
	
	private GridView gridView = null;
	
	public void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, since Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.tr_test);		
		
		gridView = (GridView)findViewById(R.id.gridView);
		gridView.setAdapter(new TestButtonAdapter(this));		
		
	}
	
	public void onStart() {
		super.onStart();
	}
	
	public void onPause() {
		super.onPause();
	}
	
	public void onResume() {
		super.onResume();
	}
	
	public void onDestroy() {
		super.onDestroy();
	}
	
	/************************************
	 * class definition
	 ************************************/
	public class TestButtonAdapter extends BaseAdapter {
		
		/**
		 * Must stay index for index with activityClassList. getCount uses this array's length, so
		 * a label with no matching class would fail in getView.
		 */
		private final String[] btnTxtList = {"Splash", "Home", "Program", "Sponsors", "ProgramList",
				"ProgramDetail", "KeynoteSpeakers", "Attendees", "Exhibitors", "Login", "Maps"};
		private final Class<?>[] activityClassList = {SplashActivity.class, HomeActivity.class, ProgramActivity.class,
				HomeDetailSponsorsActivity.class, ProgramListActivity.class, ProgramDetailActivity.class, HomeDetailKeynoteSpeakersActivity.class,
				AttendeeListActivity.class, ExhibitorListActivity.class, LoginActivity.class, MapActivity.class};
		private Context cntxt;

		public TestButtonAdapter(Context c) {
			cntxt = c;
		}

		public int getCount() {
			return btnTxtList.length;
		}

		/**
		 * No items are exposed; each button is built from its position alone.
		 */
		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			Button button;
			if (convertView == null) {  
				button = new Button(cntxt);				
				// 85 x 85 pixels, set only when a new button is created; reused buttons keep the
				// params they already have.
				button.setLayoutParams(new AbsListView.LayoutParams(85, 85));
			} else {
				// A reused button gets new text and a new listener below, so nothing from its old
				// position carries over.
				button = (Button) convertView;
			}

			button.setText(btnTxtList[position]);
			View.OnClickListener listener = new TestButtonClickListener(activityClassList[position]);			
			button.setOnClickListener(listener);
			return button;
		}
		
		class TestButtonClickListener implements View.OnClickListener {
			
			Class<?> clazz = null;
			
			/**
			 * The target class is fixed when the listener is made and used on every click.
			 */
			public TestButtonClickListener(Class<?> clazz) {
				this.clazz = clazz;
			}

			@Override
			public void onClick(View v) {								
				Intent i = new Intent();						
				i.setClass(TestActivity.this, clazz);
				if (clazz == ProgramDetailActivity.class) {
					// the detail screen shows the session it is handed: the first of the program
					i.putExtra("program", Configuration.searchSessionsByKeywordAndDate("", 0, null, 0).get(0));
				}
				startActivity(i);
			}
			
		}


	}
	
	
	
}
