/*
 * Lists the current user's scheduled sessions as colored table rows, each opening
 * ProgramDetailActivity, and exports those sessions to the device calendar. onCreate builds the
 * rows once through generateView. The header button first asks for confirmation. It then gets a
 * calendar id from getCalId and collects the events already in the conference window with
 * getExistedEventDuringConference, keyed as start_end_title. Each session whose key is absent is
 * inserted as a new event. The static block picks the calendar provider URIs by platform level
 * when the class loads, so every provider call uses them.
 */
package com.solnovik.confpal.c.activity;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.Session;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.StringUtil;
import com.solnovik.confpal.c.util.TimeUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class MyScheduleActivity extends BaseActivity {
	public static final String LOG_PREFIX_CONFPAL  = "MyScheduleActivity";

	////////////////////
	// Main Methods
	////////////////////
	/**Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.initialize(savedInstanceState,R.layout.my_schedule,-1);
		
		String name =I18nUtil.getStr(this,R.string.txt_MySchedule);
		
		this.titleView.setText(name);

		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)this.headerRightButton.getLayoutParams();
		lp.height = 33;
		lp.width  = 42;
		enableHeaderRightButton(R.drawable.action_intitle, -1, R.string.txt_ExportToCalendar, new View.OnClickListener(){
			@Override
			public void onClick(View v){
				AlertDialog.Builder exportAlert = new AlertDialog.Builder(MyScheduleActivity.this);
				exportAlert.setTitle(I18nUtil.getStr(MyScheduleActivity.this,R.string.txt_ExportSchedule));
				exportAlert.setMessage( I18nUtil.getStr(MyScheduleActivity.this,R.string.txt_Continue) +"?");
				exportAlert.setNegativeButton(I18nUtil.getStr(MyScheduleActivity.this,R.string.btn_no),
						new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				exportAlert.setPositiveButton(I18nUtil.getStr(MyScheduleActivity.this,R.string.btn_yes),
						new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Starts as the success message; any exception during the export replaces
						// it with the failure text shown afterwards.
						String tips = I18nUtil.getStr(MyScheduleActivity.this,R.string.btn_done);
						try {
							String calId=getCalId();
							// A null id means the calendar query returned no cursor. The user gets
							// a toast and no result dialog.
							if (calId==null){
								Toast.makeText(MyScheduleActivity.this, I18nUtil.getStr(MyScheduleActivity.this,R.string.txt_NoCalendarSupport), Toast.LENGTH_LONG).show();
								return;
							}

							// Loads the same session set that generateView lists.
							List<Session> sessions = Configuration.loadScheduledSessionsForUser(user.getId(),null);
							Map<String, String> existedEventMap = getExistedEventDuringConference();
							for (int j = 0; j < sessions.size(); j++) {
								Session session = sessions.get(j);
								// Joins the session's date string and canonical start time, parses
								// the result with TimeUtil.getDate, and takes epoch milliseconds,
								// the unit the provider uses for dtstart and dtend.
								long start = TimeUtil.getDate(session.getDateStr()+" "+TimeUtil.getCanonicalForTime(session.getStartTime())).getTime();
								long end = TimeUtil.getDate(session.getDateStr()+" "+ TimeUtil.getCanonicalForTime(session.getEndTime())).getTime();
								String title=session.getName();
								// Uses the same layout as getExistedEventDuringConference. For
								// example, start 1000, end 2000 and title Keynote give
								// "1000_2000_Keynote". A session already in the calendar with the
								// same times and title is skipped, so repeating the export does
								// not duplicate events.
								String key=""+start+"_"+end+"_"+title;
								if(!existedEventMap.containsKey(key)){
									ContentValues event = new ContentValues();
									event.put("calendar_id", calId);
									event.put("title", title);
									event.put("description", conference.getName());
									event.put("eventLocation", session.getLocName());
									// Events are stamped with the device's default time zone id.
									event.put("eventTimezone", TimeZone.getDefault().getID());
									event.put("dtstart", start);
									event.put("dtend",   end);
									event.put("hasAlarm", 0);
									// If insert returns null, the next line throws and the catch
									// reports failure. Events inserted before that point remain in
									// the calendar.
									Uri newEvent = getContentResolver().insert(Uri.parse(calanderEventURL), event);
									long id = Long.parseLong(newEvent.getLastPathSegment());
								}

							}
						}catch(Exception e){
							// Any exception, including a date that fails to parse, ends the loop
							// early.
							tips = I18nUtil.getStr(MyScheduleActivity.this,R.string.txt_ExportCalendarFailed);
						}
						baseTips.setTitle(null);
						baseTips.setMessage(tips);
						baseTips.show();
					}});
				exportAlert.show();
			}});
		generateView();
	}

	/**
	 * Adds one row per scheduled session, colored from the session's color string and labelled
	 * with its name and getSessionDateInfo(session, 2).
	 */
	private void generateView(){
		TableLayout table = (TableLayout)this.findViewById(R.id.myScheduleTL);
		long st3=System.currentTimeMillis();
		List<Session> sessions = Configuration.loadScheduledSessionsForUser(this.user.getId(),null);
		long st4=System.currentTimeMillis();

		for (int j = 0; j < sessions.size(); j++) {
			
			// Declared final so the row's click listener can capture it.
			final Session session = sessions.get(j);
			TableRow row = new TableRow(this);//by session
			View v=getOneLineView();//each session
			v.setBackgroundColor(StringUtil.convertToAndroidColor(session.getColor()));
			
			TextView title=(TextView)v.findViewById(R.id.myScheduleTitleTV);
			title.setText(session.getName());
			TextView info=(TextView)v.findViewById(R.id.myScheduleInfoTV);
			info.setText(getSessionDateInfo(session,2));
			row.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					 Intent intent= new Intent();
					 // Passing a Session through putExtra compiles only if Session is Serializable
					 // or Parcelable.
					 intent.putExtra("program", session);
					 intent.setClass(MyScheduleActivity.this, ProgramDetailActivity.class);
					 startActivity(intent);
				}
			});
			row.addView(v);
			table.addView(row);
		}

	}


	/**
	 * The view is inflated without a parent, so its layout params are set here: full width,
	 * wrapped height and weight 1, which stretch it across the row. The cast requires the layout's
	 * root to be a LinearLayout.
	 */
	protected View getOneLineView(){
		View v = LayoutInflater.from(this).inflate(R.layout.my_schedule_line, null);
		TableRow.LayoutParams fullWidth = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1.0f);
		LinearLayout ll = (LinearLayout)v;
		ll.setLayoutParams(fullWidth); 
		return v;
	}



	////////////////////
	// Local Methods
	////////////////////
	private static String calanderURL = "";
	private static String calanderEventURL = "";
	static {
		// Build.VERSION.SDK is the API level as a string. From level 8 the provider uses the
		// com.android.calendar authority; below that it uses calendar.
		if (Integer.parseInt(Build.VERSION.SDK) >= 8) {
			calanderURL = "content://com.android.calendar/calendars";
			calanderEventURL = "content://com.android.calendar/events";
		} else {
			calanderURL = "content://calendar/calendars";
			calanderEventURL = "content://calendar/events";
		}
	}

	/**
	 * Returns the _id of the first calendar row, or null when the query gives no cursor. When the
	 * provider has no calendars, it inserts one with _id "1" and name "confpal" and returns "1".
	 */
	private String getCalId() {
		String s=null;
		String calId = "1";
		Cursor userCursor = getContentResolver().query(Uri.parse(calanderURL),
				null, null, null, null);

		if (userCursor!=null){
			if (userCursor.getCount() > 0) {
				userCursor.moveToFirst();
				calId = userCursor
						.getString(userCursor.getColumnIndex(BaseColumns._ID));
			}else {
				ContentValues cValues = new ContentValues();
				cValues.put(BaseColumns._ID, calId);
				cValues.put("name", "confpal");

				getContentResolver().insert(Uri.parse(calanderURL),cValues);
			}
			userCursor.close();
			s=calId;
		}
		return s;
	}

	/**
	 * The window runs from the conference start to that start plus getNumDays days. For example, a
	 * start at day D with 3 days matches events with dtstart at or after D and dtend at or before
	 * D plus 3 days. The map's values are event ids.
	 */
	private Map<String,String> getExistedEventDuringConference() {
		Map<String,String> existedEventMap=new HashMap<String,String>();
		Calendar conferenceStart=Calendar.getInstance();
		conferenceStart.setTime(conference.getFromDateDate());
		String  dtstart="" + conferenceStart.getTime().getTime();

		Calendar conferenceEnd=Calendar.getInstance();
		conferenceEnd.setTime(conference.getFromDateDate());
		conferenceEnd.add(Calendar.DATE, conference.getNumDays());

		String  dtend="" + conferenceEnd.getTime().getTime();

		Cursor eventCursor = getContentResolver().query(Uri.parse(calanderEventURL),
				null, "dtstart>=? and dtend<=?", new String[]{dtstart,dtend}, null);
		if (eventCursor!=null){

			// Times are read as strings, so the keys match the export loop's keys only when the
			// stored millisecond values print identically.
			while(eventCursor.moveToNext()){
				String      eventId= eventCursor.getString(eventCursor.getColumnIndex("_id")); 
				String      eventName= eventCursor.getString(eventCursor.getColumnIndex("title")); 
				String      eventStart= eventCursor.getString(eventCursor.getColumnIndex("dtstart")); 
				String      eventEnd= eventCursor.getString(eventCursor.getColumnIndex("dtend")); 
				String key=""+eventStart+"_"+eventEnd+"_"+eventName;
				existedEventMap.put(key,eventId);

			} 
			eventCursor.close();
		}
		return existedEventMap;
		
	}
}
