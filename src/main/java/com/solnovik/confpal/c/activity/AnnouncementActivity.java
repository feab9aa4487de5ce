/*
 * Shows the stored announcements as a list and opens the matching session, attendee, exhibitor or
 * web detail screen when one is tapped. The list is filled from Configuration on the first
 * onResume and held in datas, which the inner adapter reads by position. A tap marks the
 * announcement read in storage and in memory, redraws the list and logs the click.
 */
package com.solnovik.confpal.c.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.util.Linkify;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.MyBaseAdapter;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.Announcement;
import com.solnovik.confpal.c.model.Attendee;
import com.solnovik.confpal.c.model.BaseModel;
import com.solnovik.confpal.c.model.Exhibitor;
import com.solnovik.confpal.c.model.Session;
import com.solnovik.confpal.c.util.I18nUtil;

import java.util.ArrayList;
import java.util.List;

public class AnnouncementActivity extends BaseActivity{

	public static final String LOG_PREFIX_CONFPAL = "AnnouncementActivity";
    private ListView announcementListView = null;
    private AnnouncementLVAdapter adapter = null;
    
    /**
     * Constants.ANNOUNCE_TYPE_PROGRAM opens a session, ANNOUNCE_TYPE_PEOPLE an attendee and
     * ANNOUNCE_TYPE_EXHIBITOR an exhibitor. WEBPAGE and any other value open the web detail view.
     */
    public static final int WEBPAGE = 0;
    
    /**
     * Rows are built fresh on every getView call because view caching is turned off. The row count
     * is taken from datas when the adapter is created.
     */
    public class AnnouncementLVAdapter extends MyBaseAdapter {

		public AnnouncementLVAdapter(Context ctx, List<BaseModel> datas) {
			super(ctx, datas.size(), "announcements");
			setUseCachedView(false);
		}

		@Override
		protected View buildView(int position) {
			View itemView = inflater.inflate(
					R.layout.listview_announcement_item, null);
			return itemView;
		}

		@Override
		protected void fillDataToView(View v, int position) {
			// The cast holds because onResume fills datas only with Announcement objects.
			Announcement data = (Announcement) AnnouncementActivity.this.datas.get(position);
			TextView tv = (TextView)v.findViewById(R.id.homeNameTV);
			// Subject and body go through Html.fromHtml, so any markup in them is rendered rather
			// than shown as text.
			tv.setText("");
			String title = "<b>" + data.getSubject() + "</b>";
			tv.append(Html.fromHtml(title));
			String content = "<br />"+data.getBody()+"<br />"+ I18nUtil.getStr(AnnouncementActivity.this, R.string.txt_PostedAt)+" "+data.getUpdateTime();
			tv.append(Html.fromHtml(content));
			ImageView iv = (ImageView)v.findViewById(R.id.listItemLeftIV);
			// Status 0 shows the left icon; onClickItem sets status 1, which hides it on the next
			// redraw.
			if(data.getStatus()==0){
				iv.setVisibility(View.VISIBLE);
			}else{
				iv.setVisibility(View.GONE);
			}
			tv.setAutoLinkMask(Linkify.ALL);
			// A view action is logged each time a row is filled, so scrolling or a redraw logs the
			// same announcement again.
			Configuration.logAction("announcement view", data.getId()+"", data.getSubject(), BaseActivity.getDeviceInfo());

		}

		@Override
		protected void customView(View vSrc,int position) {
		}

	}
    List<BaseModel> datas = new ArrayList<BaseModel>();
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.initialize(savedInstanceState, R.layout.announcement, -1);
        announcementListView = (ListView)findViewById(R.id.announcementView);
        this.titleView.setText(I18nUtil.getStr(this, R.string.txt_Announcements));
        // 注册Left侧的listview的点击侦听
		AdapterView.OnItemClickListener mLeftListOnItemClick = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				AnnouncementActivity.this.onClickItem(position);
			}

		};
		announcementListView.setOnItemClickListener(mLeftListOnItemClick);
         NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
         // Opening the screen clears the announcement notification.
         nm.cancel(Constants.NOTICEID_ANNOUNCEMENT);
	}
    
	
    @Override
	public void onResume() {
		checkStatusResource();
        // Data is loaded only while datas is empty, so returning to this screen does not reload
        // it. If loading yields nothing, the load and a new adapter are repeated on each resume.
        if(datas.size() == 0){
        	List<Announcement> announcements = Configuration.loadAnnouncements();
        	datas.addAll(announcements);
        	adapter = new AnnouncementLVAdapter(this, datas);
        	announcementListView.setAdapter(adapter);
        }
		super.onResume();
	}




	private void onClickItem(int position) {
		final Announcement data = (Announcement) this.datas.get(position);
		// The read mark is saved through Configuration and also set on the in-memory object, and
		// notifyDataSetChanged then redraws so the icon disappears.
		Configuration.markAnnouncementRead(data.getId());
		data.setStatus(1);
		adapter.notifyDataSetChanged();
		// If a lookup by object id returns null, no screen opens, but the read mark and the click
		// log below still happen.
		if (data.getType() == Constants.ANNOUNCE_TYPE_PROGRAM) {
			Session obj = Configuration.findSessionById(data.getObjectId());
			if (obj != null) {
				// 转到program view
				Intent intent = new Intent();
				intent.putExtra("program", obj);
				intent.setClass(this, ProgramDetailActivity.class);
				this.startActivity(intent);
			}
		} else if (data.getType() == Constants.ANNOUNCE_TYPE_PEOPLE) {
			Attendee obj = Configuration.findAttendeeById(data.getObjectId());
			if (obj != null) {
				// 转到attendee view
				Intent intent = new Intent();
				intent.putExtra("attendee", obj);
				intent.setClass(AnnouncementActivity.this,
						AttendeeDetailActivity.class);
				AnnouncementActivity.this.startActivity(intent);
			}
		} else if (data.getType() == Constants.ANNOUNCE_TYPE_EXHIBITOR) {
			Exhibitor obj = Configuration.findExhibitorById(data.getObjectId());
			if (obj != null) {
				// 转到exhibitor view
				Intent intent = new Intent();
				intent.putExtra("exhibitor", obj);
				intent.setClass(this, ExhibitorDetailActivity.class);
				this.startActivity(intent);
			}
		} else {
			// Any type not matched above, including WEBPAGE, opens the subject and body in the web
			// detail screen.
			Intent intent = new Intent();
			intent.putExtra("title", data.getSubject());
			intent.putExtra("content", data.getBody());
			intent.setClass(this, HomeDetailWebActivity.class);
			this.startActivity(intent);
		}
		// WEBPAGE logs the subject. Every other type logs "type-objectId"; for example, ANNOUNCE_TYPE_PEOPLE
		// with object 57 logs "2-57".
		if(data.getType()==WEBPAGE){
			Configuration.logAction("announcement click", data.getId()+"", data.getSubject(), BaseActivity.getDeviceInfo());
		}else{
			Configuration.logAction("announcement click", data.getId()+"", data.getType()+"-"+data.getObjectId(), BaseActivity.getDeviceInfo());
		}
	}

}
