/*
 * Builds the attendee menu as a list of rows and opens a list screen for whichever row is tapped.
 * onCreate sets the title and the click handler, and onResume calls display, which fills datas
 * once. Each BaseModel row carries a section code in bmSection. Both the inner adapter, which
 * picks the icon, and onClickItem, which picks the target activity and its extras, switch on that
 * code. Rows for the chat list, badges, connections and member groups appear only when
 * configuration or loaded data allows. The chat count is loaded by LoadChatCounts after the row is
 * drawn.
 */
package com.solnovik.confpal.c.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.DataLoader;
import com.solnovik.confpal.c.MyBaseAdapter;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.Badges;
import com.solnovik.confpal.c.model.BaseModel;
import com.solnovik.confpal.c.model.ConnRequest;
import com.solnovik.confpal.c.model.Group;
import com.solnovik.confpal.c.util.I18nUtil;

import java.util.ArrayList;
import java.util.List;

public class AttendeeGroupActivity extends BaseActivity {
	@SuppressWarnings("unused")
	public static final String LOG_PREFIX_CONFPAL = "AttendeeGroupActivity";

	/**
	 * Section codes kept in each row's bmSection. The separator row uses
	 * Constants.TYPE_SEPERATOR_BMSECTION instead, which must differ from all of these because both
	 * switches list them as case labels.
	 */
	public static final int BMSECTION_ALL_ATTENDEES = 100;
	public static final int BMSECTION_FAVORITIES_ATTENDEES = 101;
	public static final int BMSECTION_ATTENDEE_MEMBER_GROUPS = 102;
	public static final int BMSECTION_MY_CONTACTS = 103;
	public static final int BMSECTION_INCOMMING_CONNECTIONS = 104;
	public static final int BMSECTION_OUTGOING_CONNECTIONS = 105;
	public static final int BMSECTION_SPEAKERS = 106;
	public static final int BMSECTION_ATTENDEE_BADGE_GROUPS = 107;
	public static final int BMSECTION_ACTIVE_CHAT_LIST = 108;
	private ListView attendeeGroupView = null;
	private AttendeeGroupLVAdapter adapter = null;
	private List<Group> groups;
	private List<Badges> badges;

	/**
	 * The menu rows. A row's index here is its ListView position, and the adapter and
	 * LoadChatCounts read this same list by position.
	 */
	List<BaseModel> datas = new ArrayList<BaseModel>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// All setup below depends on initialize succeeding. When it returns false, the list view
		// and its click handler are never set.
		boolean ret = super.initialize(savedInstanceState,
				R.layout.attendee_group, R.string.title_home);
		if(ret) {
		// The title is resolved in steps: the localized default, then the "attendeeTabLabel"
		// config whenever it is non-null (even if empty), then paramTitle when paramForMy is 1.
		String name = I18nUtil.getStr(this,R.string.txt_Attendees);
		String attendeesCalled = com.solnovik.confpal.c.Configuration.findStringConfigByKey("attendeeTabLabel");
		if(attendeesCalled != null) {
			name = attendeesCalled;
		}
		if (paramForMy == 1) {
			if (paramTitle != null)
				name = paramTitle;
		}
		titleView.setText(name);
		attendeeGroupView = (ListView) findViewById(R.id.attendeeGroupView);

		AdapterView.OnItemClickListener mLeftListOnItemClick = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				onClickItem(position);
			}
		};
		attendeeGroupView.setOnItemClickListener(mLeftListOnItemClick);


		}
	}

	@Override
	public void onResume() {
		// Redraws rows of an adapter that already exists. display returns early once datas is
		// filled, so this is the only refresh a returning screen gets.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		super.onResume();
		display();
	}

	private void display() {
		// The menu is built only once per activity instance, and later resumes reuse it.
		if (datas.size() != 0)
			return;

		BaseModel baseModel = new BaseModel();
		baseModel.setBmSection(BMSECTION_ALL_ATTENDEES);
		String allAttendeesCalled = com.solnovik.confpal.c.Configuration.findStringConfigByKey("allAttendeesLabel");
		// An empty label counts as missing and falls back to the localized text.
		// "attendeeTabLabel" above only falls back on null.
		if(allAttendeesCalled != null && allAttendeesCalled.length() > 0) {
			baseModel.setBmText(allAttendeesCalled);
		}
		else
			baseModel.setBmText(I18nUtil.getStr(this,R.string.txt_AllAttendees));
		datas.add(baseModel);

		baseModel = new BaseModel();
		baseModel.setBmSection(BMSECTION_SPEAKERS);
		String speakersCalled = com.solnovik.confpal.c.Configuration.findStringConfigByKey("speakersLabel");
		if(speakersCalled != null && speakersCalled.length() > 0) {
			baseModel.setBmText(speakersCalled);
		}
		else
			baseModel.setBmText(I18nUtil.getStr(this,R.string.txt_Speakers));
		datas.add(baseModel);
		boolean supportMessaging = com.solnovik.confpal.c.Configuration.findBoolConfigByKey("supportMessaging");		
		// The chat row is optional, so the positions of every later row shift by one depending on
		// this flag.
		if (supportMessaging) {
			BaseModel chatListBM = new BaseModel();
			chatListBM.setBmSection(BMSECTION_ACTIVE_CHAT_LIST);
			chatListBM.setBmText(I18nUtil.getStr(this,R.string.txt_ActiveChatList));
			datas.add(chatListBM);
		}

		baseModel = new BaseModel();
		baseModel.setBmSection(BMSECTION_FAVORITIES_ATTENDEES);
		baseModel.setBmText(I18nUtil.getStr(this,R.string.txt_MyFavorites));
		datas.add(baseModel);
		
		badges = com.solnovik.confpal.c.Configuration.loadBadges(this);
		if(badges != null && badges.size() > 0) {
			// Each badge becomes a row. Its icon name goes in bmString and its icon file path in
			// other. Its short name goes in bmDescription, which onClickItem sends as the "badge"
			// extra.
			for(int j = 0; j < badges.size(); ++j) {
				BaseModel bm = new BaseModel();
				bm.setBmSection(BMSECTION_ATTENDEE_BADGE_GROUPS);
				bm.setBmText(badges.get(j).getDname());
				bm.setBmId(badges.get(j).getId());
				bm.setBmString(badges.get(j).getIcon());
				bm.setOther(badges.get(j).getIconFilePath());
				bm.setBmDescription(badges.get(j).getSname());
				datas.add(bm);
			}
		}
		
		boolean connDisabled = com.solnovik.confpal.c.Configuration
				.findBoolConfigByKey("disableConnection");
		// The contacts, incoming and outgoing rows are added together, or not at all when
		// connections are disabled.
		if (!connDisabled) {
			BaseModel meBM = new BaseModel();
			meBM.setBmSection(BMSECTION_MY_CONTACTS);
			meBM.setBmText(I18nUtil.getStr(this,R.string.txt_MyContacts));
			datas.add(meBM);

			BaseModel inBM = new BaseModel();
			inBM.setBmSection(BMSECTION_INCOMMING_CONNECTIONS);
			inBM.setBmText(I18nUtil.getStr(this,R.string.txt_IncomingRequests));
			datas.add(inBM);

			BaseModel outBM = new BaseModel();
			outBM.setBmSection(BMSECTION_OUTGOING_CONNECTIONS);
			outBM.setBmText(I18nUtil.getStr(this,R.string.txt_OutgoingRequests));
			datas.add(outBM);
		}

		groups = com.solnovik.confpal.c.Configuration.loadGroups(Constants.MY_GROUPS);
		// Member groups get a labelled separator row first, and only when at least one group was
		// loaded.
		if (groups != null && groups.size() > 0) {
			datas.add(BaseModel.getSeperator(I18nUtil.getStr(this,R.string.txt_MemberGroups)));

			for (int i = 0; i < groups.size(); i++) {
				baseModel = new BaseModel();
				baseModel.setBmText(groups.get(i).getName());
				baseModel.setBmSection(BMSECTION_ATTENDEE_MEMBER_GROUPS);
				baseModel.setBmId(groups.get(i).getId());
				baseModel.setBmDescription(groups.get(i).getDescription());
				datas.add(baseModel);
			}
		}

		// The adapter takes its row count from datas at this point. That count stays right because
		// datas is never rebuilt afterwards.
		adapter = new AttendeeGroupLVAdapter(this, datas);
		attendeeGroupView.setAdapter(adapter);
	}

	private void onClickItem(int position) {
		// A separator row matches none of the cases below, so it reaches default and the tap
		// starts nothing and logs nothing.
		BaseModel data = datas.get(position);

		Intent intent = new Intent();
		Class<?> target = null;
		// These extras go on every intent. The member-group case writes "title" again with the
		// same text and adds its own keys.
		intent.putExtra("title", data.getBmText());
		intent.putExtra("paramForMy", 0);
		intent.putExtra("category", data.getBmId());
		switch (data.getBmSection()) {
		case BMSECTION_ALL_ATTENDEES:
			target = AttendeeListActivity.class;
			intent.putExtra("group", Constants.I_ATTENDEE_GROUP_ALL_ATTENDEES);
			break;
		case BMSECTION_SPEAKERS:
			target = AttendeeListActivity.class;
			intent.putExtra("group", Constants.I_ATTENDEE_GROUP_SPEAKERS);
			break;
		case BMSECTION_FAVORITIES_ATTENDEES:
			target = AttendeeListActivity.class;
			intent.putExtra("group", Constants.I_ATTENDEE_GROUP_FAVORITES);
			break;
		case BMSECTION_ATTENDEE_BADGE_GROUPS:
			target = AttendeeListActivity.class;
			intent.putExtra("badge", data.getBmDescription());
			intent.putExtra("group", Constants.I_ATTENDEE_BADGE_GROUPS);
			break;
		case BMSECTION_MY_CONTACTS:
			target = ContactListActivity.class;
			break;
		case BMSECTION_INCOMMING_CONNECTIONS:
			intent.putExtra("tabParam", ContactListActivity.TYPE_INCOMING);
			target = ContactListActivity.class;
			break;
		case BMSECTION_OUTGOING_CONNECTIONS:
			intent.putExtra("tabParam", ContactListActivity.TYPE_OUTGOING);
			target = ContactListActivity.class;
			break;
		case BMSECTION_ATTENDEE_MEMBER_GROUPS:
			target = AttendeeListActivity.class;
			intent.putExtra("group", Constants.I_ATTENDEE_MEMBER_GROUPS);
			intent.putExtra("member_group", data.getBmId());
			intent.putExtra("group_name", data.getBmText());
			intent.putExtra("group_desc", data.getBmDescription());
			intent.putExtra("title", data.getBmText());
			break;
		case BMSECTION_ACTIVE_CHAT_LIST:
			target = ChatListActivity.class;
			break;
		default:
			return;
		}
		// The action is logged only once a target has been chosen, after the default case has
		// already returned.
		Configuration.logAction("attendees", "0", data.getBmText(), this.getDeviceInfo());
		intent.setClass(this, target);
		startActivity(intent);
	}

	public class AttendeeGroupLVAdapter extends MyBaseAdapter {

		public AttendeeGroupLVAdapter(Context ctx, List<BaseModel> datas) {
			super(ctx, datas.size(), "MyT");
			this.setUseCachedView(false);
		}

		@SuppressLint("InflateParams")
		@Override
		protected View buildView(int position) {
			// Inflated without a parent, which is why the InflateParams lint warning is
			// suppressed.
			View itemView = inflater.inflate(R.layout.listview_item_withpic,
					null);
			return itemView;
		}

		@Override
		protected void customView(View vSrc, int position) {
		}

		@Override
		protected void fillDataToView(View v, int position) {
			BaseModel data = datas.get(position);

			TextView tv = (TextView) v.findViewById(R.id.homeNameTV);
			tv.setText(data.getBmText());

			ImageView iv = (ImageView) v.findViewById(R.id.listItemLeftIV);
			TextView countTv = (TextView) v.findViewById(R.id.txt_Counts);
			// resID is used only by badge rows.
			int resID = 0;
			switch (data.getBmSection()) {
			case BMSECTION_ALL_ATTENDEES:
				iv.setImageResource(R.drawable.attendees);
				break;
			case BMSECTION_FAVORITIES_ATTENDEES:
				iv.setImageResource(R.drawable.star);
				break;
			case BMSECTION_SPEAKERS:
				iv.setImageResource(R.drawable.microphone);
				break;
			case BMSECTION_ATTENDEE_MEMBER_GROUPS:
				iv.setImageResource(R.drawable.attendees);
				break;
			case BMSECTION_ACTIVE_CHAT_LIST: {
				iv.setImageResource(R.drawable.chats);
				// the unread count is loaded in the background
				Object[] params = { v, position };
				new LoadChatCounts().execute(params);
				}
				break;
			case BMSECTION_MY_CONTACTS:
				iv.setImageResource(R.drawable.contacts);
				break;
			case BMSECTION_INCOMMING_CONNECTIONS:
			{
				iv.setImageResource(R.drawable.id_card);
				// The pending-request count is loaded each time this row is filled, and only for a
				// user with a positive id.
				if(user.getId() > 0) {
					List<ConnRequest> connRequestsTmp = Configuration.loadConnectionRequestsForUser(user.getId());
					int pendingRequests = 0;
					if(connRequestsTmp != null)
						pendingRequests = connRequestsTmp.size();
					if(pendingRequests > 0) {
						countTv.setVisibility(View.VISIBLE);
						// The count is padded with leading spaces: 7 becomes "  7" and 42 becomes
						// " 42". A count of 100 or more makes the view visible but sets no text
						// here.
						if(pendingRequests < 10)
							countTv.setText("  " + pendingRequests);
						if(pendingRequests >= 10 && pendingRequests < 100) {
							countTv.setText(" " + pendingRequests);
						}
					}
				}
			}
			break;
			case BMSECTION_OUTGOING_CONNECTIONS:
				iv.setImageResource(R.drawable.id_card);
				break;
			case BMSECTION_ATTENDEE_BADGE_GROUPS:
				// Icon order: the image file path if it is non-empty, then a drawable found by the
				// icon name, then the attendees icon when that lookup returns a negative id.
				if(data.getOther() != null && data.getOther().length() > 0) {
					setImageBitmapFromSDCard(iv, data.getOther(), 32);
				}
				else {
					resID = getResIdByName(data.getBmString());
					if(resID >= 0)
						iv.setImageResource(resID);
					else
						iv.setImageResource(R.drawable.attendees);
				}
				break;
			case Constants.TYPE_SEPERATOR_BMSECTION:
				// A separator with empty text becomes a blank 20-pixel spacer. A labelled one
				// keeps its text at 40 pixels high. Both get the dark gray background.
				if("".equals(data.getBmText())) {
					tv.setVisibility(View.GONE);
					iv.setVisibility(View.GONE);
					v.setMinimumHeight(20);
				}else{
					iv.setVisibility(View.GONE);
					tv.setHeight(40);
					v.setMinimumHeight(40);
				}
				v.setBackgroundColor(getResources().getColor(R.color.tsdarkgray));
				break;
			default:
				// Unknown sections show no icon.
				iv.setVisibility(View.GONE);
				break;
			}
		}
	}

	/**
	 * Loads the user's unread chat count off the UI thread. doInBackground stores the view and
	 * position in fields, and onPostExecute then resets that row's icon and title and shows the
	 * count.
	 */
	private class LoadChatCounts extends AsyncTask<Object, Integer, Integer> {
		View v = null;
		int position;
		@Override
		protected Integer doInBackground(Object... params) {
			v = (View)params[0];
			position = (Integer)params[1];
			int newMsgCount = 0;
			if(user.getId() > 0) {
				// Chat groups are loaded first. The unread count is read only when at least one
				// group exists, so otherwise the result is 0 and the badge stays hidden.
				int groupCount = DataLoader.sloadChatGroups(user.getId()); 
				if(groupCount > 0) {
					newMsgCount = Configuration.getNewMsgCount();
				}
			}
			return newMsgCount;
			
		}
        @Override
        protected void onPostExecute(Integer newMsgCount) {
			TextView tv = (TextView) v.findViewById(R.id.homeNameTV);
			ImageView iv = (ImageView) v.findViewById(R.id.listItemLeftIV);
			TextView countTv = (TextView) v.findViewById(R.id.txt_Counts);			
			// Uses the position captured when the task started.
			BaseModel data = datas.get(position);
			
			iv.setImageResource(R.drawable.chats);
			tv.setText(data.getBmText());
		
			if(newMsgCount>0) {
				countTv.setVisibility(View.VISIBLE);
				// Same padding as the request count, except that 100 and above is shown as is, so
				// 250 becomes "250".
				if(newMsgCount<10)
					countTv.setText("  " + newMsgCount);
				else if(newMsgCount>=10 && newMsgCount<100) {
					countTv.setText(" " + newMsgCount);
				}
				else {
					countTv.setText("" + newMsgCount);
				}
			}
        }
	};
}
