/*
 * Shows the signed-in user's contacts grouped by first letter, or their incoming or outgoing
 * connection requests, as rows in a TableLayout with a name search row on top. onCreate reads the
 * intent extras, shows a loading dialog and runs LoadingShowTask, which refreshes backend data off
 * the UI thread, starts a separate thread for user icons, and then builds the screen through
 * generateView. generateView clears and rebuilds the whole table on every call. lastDBObjects
 * holds the last unfiltered list, searchObjects holds the search matches, and a non-empty
 * lastSearchString decides which of the two is drawn.
 */
package com.solnovik.confpal.c.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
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

import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.DataLoader;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.Attendee;
import com.solnovik.confpal.c.model.ConnRequest;
import com.solnovik.confpal.c.model.Contact;
import com.solnovik.confpal.c.model.Note;
import com.solnovik.confpal.c.model.User;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.StringUtil;
import com.solnovik.confpal.c.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/*
 * contact list page. 
 * 1. show contact list, conn req from others, conn req from user
 */
public class ContactListActivity extends BaseActivity {
	
	public final static String LOG_PREFIX_CONFPAL = "ContactListActivity";
	
	/**
	 * Intent extra key for the tab to open; its value is one of the TYPE_ constants and defaults
	 * to TYPE_CONTACTS.
	 */
	public final static String TAB_PARAM="tabParam";
	public final static int TYPE_CONTACTS=0;
	public final static int TYPE_INCOMING=1;
	public final static int TYPE_OUTGOING=2;
	
	/**
	 * Values of the "forRequest" extra; YES_FOR_REQUEST skips the request reload, cancels the
	 * request notification and forces the incoming tab.
	 */
	public static final int NO_FOR_REQUEST = 0;
	public static final int YES_FOR_REQUEST = 1;
	
	private TextView contactListTipTV;
	

	private EditText etSearch;
	/**
	 * Unfiltered list from the last non-search build, kept only so the search button can filter
	 * it; each element is cast to User there.
	 */
	private List lastDBObjects;
	/**
	 * Matches of the last search; they are drawn instead of loaded data while lastSearchString is
	 * non-empty.
	 */
	private List searchObjects=new ArrayList();
	private String lastSearchString="";
	/**
	 * Tab last drawn, so onResume can rebuild the same one.
	 */
	private int currentGroup=TYPE_CONTACTS;
	private int connType=TYPE_CONTACTS;

	/**
	 * onResume also runs right after onCreate, while the background task is still loading; this
	 * flag skips that first rebuild, since onPostExecute builds the view.
	 */
	private boolean firstRun = true;
	
	/* (non-Javadoc)
	 * @see com.solnovik.confpal.c.activity.BaseActivity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.initialize(savedInstanceState, R.layout.contact_list,-1);
		String name = I18nUtil.getStr(this, R.string.txt_Contacts);

		// A "title" extra replaces the localized default title.
		if (thisIntent.getStringExtra("title") != null)
			name=thisIntent.getStringExtra("title");

		titleView.setText(name);
		// The extra defaults to 0, which is NO_FOR_REQUEST.
		int forRequest = thisIntent.getIntExtra("forRequest", 0);
		int tabParam = thisIntent.getIntExtra(TAB_PARAM, TYPE_CONTACTS);
		connType = tabParam;
		
		contactListTipTV = (TextView) this.findViewById(R.id.contactListTipTV);
		loadingDialog = getNewLoadingDialog();
		loadingDialog.show();
		// Parameters are passed as [forRequest, tabParam]; the task returns the same array to
		// onPostExecute.
		new LoadingShowTask().execute(new Integer[]{forRequest,tabParam});
	}

    /**
     * Loads data in doInBackground and then builds the view on the UI thread in onPostExecute,
     * which also dismisses the dialog opened in onCreate.
     */
    private class LoadingShowTask extends AsyncTask<Integer, Integer, Integer[]> {    
        // Do the long-running work in here 
        protected Integer[] doInBackground(Integer... params) {
        	// No backend loading without a positive user id; generateView then shows the
        	// not-logged-in tip for id 0.
        	if (user.getId()>0)
        	{
				// load contacts from the backend
				//- not needed if requested from push reminder
 
				int tabParam = params[1];
				// Contacts are only reloaded from the backend when the contacts tab is opened.
				if (tabParam == TYPE_CONTACTS)
				{
					DataLoader.sloadContact(user.getId());
				}
				
				if (params[0] != YES_FOR_REQUEST)
					loadConnRequestAndAlert(tabParam);
				
				// load contact list user icons
				Runnable runnable=new Runnable() {
					public void run() {
						loadContactListUserIcons();
					}
				};
				Thread thread=new Thread(runnable);
				thread.start();
        	}
            return params;
        }

		protected void onPostExecute(Integer[] result) {
			int group = result[1];
			// When opened for a request, the request notification is cancelled and the incoming
			// tab is shown whatever tab was passed.
			if (result[0] == YES_FOR_REQUEST)
			{
		    	NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		    	nm.cancel(Constants.NOTICEID_REQUEST);
		    	group = TYPE_INCOMING;
			}
			generateView(group);
			loadingDialog.dismiss();
		}	
    }
	
	/* (non-Javadoc)
	 * @see com.solnovik.confpal.c.activity.BaseActivity#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (firstRun)
		{
			firstRun = false;
		}
		else
		{
		   	// Later resumes rebuild the current tab so changes made in other screens show up.
		   	generateView(currentGroup);
		}
	}

	
	/**
	 * Rebuilds the table for one tab. The search listener closes over group, so a search redraws
	 * the same tab.
	 */
	private void generateView(final int group) {
		currentGroup = group;
		long timee=System.currentTimeMillis();
		TableLayout table = (TableLayout) findViewById(R.id.contactListTL);
		// Clearing first keeps repeated calls from stacking duplicate rows.
		table.removeAllViews();
		
		if (user.getId()==0)
		{

			contactListTipTV.setVisibility(View.VISIBLE);
			contactListTipTV.setText(R.string.contactNoLogin);
		}
		else
		{
			// search
			TableRow rowSearch = new TableRow(this);
			rowSearch.setGravity(Gravity.CENTER);
			TableRow.LayoutParams fwSearch = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1f);
			fwSearch.setMargins(20, 5, 20, 5);
			LinearLayout laySearch = new LinearLayout(this);
			laySearch.setLayoutParams(fwSearch);
			laySearch.setOrientation(LinearLayout.HORIZONTAL);
			// A new EditText is made on each rebuild; restoring lastSearchString keeps the typed
			// search visible after the redraw.
			etSearch = new EditText(this);
			etSearch.setText(lastSearchString);
			LinearLayout.LayoutParams etLayParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			etSearch.setLayoutParams(etLayParams);
			laySearch.addView(etSearch);
			final Button btSearch=new Button(this);
			btSearch.setBackgroundResource(R.drawable.btn_signin);
			btSearch.setText(I18nUtil.getStr(ContactListActivity.this,R.string.txt_Search));
			btSearch.setPadding(10, 10, 10, 10);
			btSearch.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					String thisSeachStr=etSearch.getText().toString().trim();
					// Acts when the input is empty or differs from the last search ignoring case,
					// so repeating a search does nothing. Empty input clears lastSearchString and
					// shows a toast without redrawing, so the full list returns on the next
					// rebuild, such as onResume.
					if (thisSeachStr.equals("") || !thisSeachStr.equalsIgnoreCase(lastSearchString))
					{
						lastSearchString=thisSeachStr;
						if (lastSearchString.length()>0)
						{
							searchObjects.clear();
							String searchStr=lastSearchString.toLowerCase();
							// Case-insensitive substring match on first or last name: "an" matches
							// Anna and Dean. A null name becomes the text "null" through the "" +
							// concatenation.
							for (int j=0;lastDBObjects!=null && j<lastDBObjects.size();j++)
							{
								User obj=(User)lastDBObjects.get(j);
								if (("" + obj.getFirstName()).toLowerCase().indexOf(searchStr) >= 0
										|| ("" + obj.getLastName()).toLowerCase().indexOf(searchStr) >= 0)
									searchObjects.add(obj);
							}
							// lastSearchString is now non-empty, so this redraw shows
							// searchObjects.
							generateView(group);
						}
						else
							Toast.makeText(ContactListActivity.this, I18nUtil.getStr(ContactListActivity.this,R.string.txt_TIPS_SEARCH_NO_INPUT), Toast.LENGTH_LONG).show();
					}
				}
			});
			etSearch.setOnKeyListener(new View.OnKeyListener() {
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					boolean bReturn=false;
				    // All Enter events are consumed so the field does not handle Enter itself, but
				    // only the first key-up runs the search, once per press.
				    if (keyCode == KeyEvent.KEYCODE_ENTER) {
				        if (event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_UP) {
				        	btSearch.performClick();
				        }
				        bReturn=true;
				    }
				    return bReturn; 
				}
			});
			laySearch.setFocusable(true);
			laySearch.setFocusableInTouchMode(true);
			laySearch.requestFocus();
			laySearch.addView(btSearch);
			rowSearch.addView(laySearch);
			table.addView(rowSearch);

			long timee2=System.currentTimeMillis();
			timee=timee2;

			if (group==TYPE_CONTACTS)
			{
				
				Map<String, List<Contact>> contactMaps = null;

				// Data is loaded only when no search is active; in search mode contactMaps stays
				// null, which selects the searchObjects branch below.
				if (lastSearchString.length()<=0)
				{
					// use startWith index!!!
					contactMaps = Configuration.loadContactsStartWith(user.getId());
					// prepare for search
					lastDBObjects=new ArrayList();
					// Keys run "A" to "Z" (65 + 0 to 65 + 25, so i = 2 gives "C"); contacts stored
					// under any other key are neither searchable nor shown.
					for (int i = 0; i < 26; i++) {
						String key = "" + (char) (65 + i);
						{
							List<Contact> contacts = contactMaps.get(key);
							if (contacts != null) {
								lastDBObjects.addAll(contacts);

							}
						}						
					}
					// With no contacts, a configured HTML intro replaces the list, or a default
					// string if none is configured; returning leaves only the search row.
					if (contactMaps.size()==0)
					{
						contactListTipTV.setVisibility(View.VISIBLE);
						String tips = Configuration.findStringConfigByKey("MyContactsIntro");
						if(tips != null){
							CharSequence con = Html.fromHtml(tips, super.getImageGetter(), null);
							contactListTipTV.setText(con);
						}else{
							contactListTipTV.setText(R.string.contactNoContact);
						}
						return;
					}
					contactListTipTV.setVisibility(View.GONE);
				}
				timee2=System.currentTimeMillis();
				timee=timee2;
				
				if (contactMaps==null)
				{

					displayOneSection(table,searchObjects);
				}
				else
				{					
					
					// Sections are drawn in A to Z order, and letters without contacts get no
					// header.
					for (int i = 0; i < 26; i++) {
						String key = "" + (char) (65 + i);
							
		
						// 生成每个section开始的行:
						List<Contact> contacts = contactMaps.get(key);
						// add section title
						// don't show empty sections when no contacts in it
						if (contacts != null) {
							TableRow row = new TableRow(this);
							TextView tv = new TextView(this);
							TableRow.LayoutParams fullWidth = new TableRow.LayoutParams(
									TableRow.LayoutParams.FILL_PARENT,
									TableRow.LayoutParams.WRAP_CONTENT, 1f);
							fullWidth.setMargins(0, 0, 0, 0);
							tv.setLayoutParams(fullWidth);
							tv.setTextColor(Color.BLACK);
							tv.setText(" " + key);
							tv.setBackgroundColor(this.getResources().getColor(R.color.tsdarkgray));
							row.addView(tv);
							table.addView(row);
		
							// 跟着的行：whole one section!!
							displayOneSection(table,contacts);
						}
					}
				}
			}
			else
			{
				List<ConnRequest> connRequests=null;
				// Search results replace the loaded requests while a search is active.
				if (lastSearchString.length()>0)
				{
					connRequests=searchObjects;
				}
				else
				{
					String skey;
					if (group==TYPE_INCOMING)
					{
						// Incoming means requests sent to the user, outgoing means requests the
						// user sent; each tab has its own intro config key.
						connRequests=Configuration.loadConnectionRequestsForUser(user.getId());
						skey="IncomingConnectionRequestsIntro";
					}
					else 
					{
						connRequests=Configuration.loadConnectionRequestsFromUser(user.getId());
						skey="OutgoingConnectionRequestsIntro";
					}
					// Saved so a later search filters this tab's requests.
					lastDBObjects=connRequests;
					
					// With no requests, the tab's HTML intro is shown if configured, else a
					// default string, and only the search row stays.
					if(connRequests.size()==0)
					{				
						contactListTipTV.setVisibility(View.VISIBLE);
						String tips = Configuration.findStringConfigByKey(skey);
						if(tips != null){
							CharSequence con = Html.fromHtml(tips, super.getImageGetter(), null);
							contactListTipTV.setText(con);
						}else{
							contactListTipTV.setText(R.string.contactNoConnRequest);
						}
						return;
					}
					contactListTipTV.setVisibility(View.GONE);
					
				}
				timee2=System.currentTimeMillis();
				timee=timee2;

				for (int j = 0; j < connRequests.size(); j++) 
				{
					final ConnRequest connRequest=connRequests.get(j);
					
					TableRow row = new TableRow(this);

					final View v=this.getOneLineView();
					ImageView ivIn = (ImageView) v.findViewById(R.id.contactListIV);
					// Image errors are ignored so the row still shows, just without a picture.
					try {
						String filePath = DataLoader.sgetImagePathPeople(connRequest,false);
						this.setImageBitmapFromSDCard(ivIn, filePath, 64);

					} catch (Exception e) {
					}					
					// star
					ImageView starIV = (ImageView) v.findViewById(R.id.contactListStarIV);
					// The star marks requests with positive interests.
					if (connRequest.getInterests()>0)
						starIV.setVisibility(View.VISIBLE);
					
					// note
					Note note=Configuration.findNoteByObjectIdTypeAndUserId(connRequest.getId(), 1, user.getId());
					// The note icon is shown only when a note with a non-empty body exists for
					// this request id and user.
					if (note!=null && StringUtil.isNotEmpty(note.getBody()))
					{
						ImageView noteIV = (ImageView) v.findViewById(R.id.contactListNoteIV);
						noteIV.setVisibility(View.VISIBLE);
					}
					
					TextView tvIn=(TextView) v.findViewById(R.id.contactListTV);									
					// Name is shown as "First Last", with ", Suffix" appended when a suffix is
					// set.
					String txt=connRequest.getFirstName()+" "+connRequest.getLastName();	
					if (!StringUtil.isEmpty(connRequest.getSuffix()))
						txt+=", "+connRequest.getSuffix(); 
					tvIn.setText(txt);
					TextView tvOrgIn=(TextView) v.findViewById(R.id.contactListOrgTV);
					// Second line shows the organization and the date the request was sent.
					tvOrgIn.setText(connRequest.getOrganization()+" - "+I18nUtil.getStr(this,R.string.txt_SentOn)+" "+TimeUtil.getReadableDate(connRequest.getRequestTime()));
					// listeners
					// set details listener
					row.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							Intent intent = new Intent();
							Attendee attendee;
							// group is the tab shown. Incoming requests open the sender's profile,
							// and the others open the receiver's.
							if (group==TYPE_INCOMING)
								attendee=Configuration.loadAttendeeByUserId(connRequest.getFromUserId(), user.getId());
							else
								attendee=Configuration.loadAttendeeByUserId(connRequest.getToUserId(), user.getId());
							intent.putExtra("attendee", attendee);
							intent.setClass(ContactListActivity.this,AttendeeDetailActivity.class);
							startActivity(intent);
						}
					});
					row.addView(v);
					table.addView(row);									
				}
			}		
		}
	}

	/**
	 * Adds one clickable row per contact, using the same line layout, star and note rules as the
	 * request rows; a click opens the attendee profile loaded by the contact's user id.
	 */
	private void displayOneSection(TableLayout table,List<Contact> contacts)
	{
		for (int j = 0; j < contacts.size(); j++) 
		{
			final Contact contact=contacts.get(j);
			TableRow row = new TableRow(this);
			final View v=this.getOneLineView();
			ImageView ivIn = (ImageView) v.findViewById(R.id.contactListIV);
			try {
				String filePath = DataLoader.sgetImagePathPeople(contact,false);
				this.setImageBitmapFromSDCard(ivIn, filePath, 64);

			} catch (Exception e) {
			}				
			
			// star
			if (contact.getInterests()>0)
			{
				ImageView starIV = (ImageView) v.findViewById(R.id.contactListStarIV);
				starIV.setVisibility(View.VISIBLE);
			}
			
			// note
			Note note=Configuration.findNoteByObjectIdTypeAndUserId(contact.getId(), 1, user.getId());
			if (note!=null && StringUtil.isNotEmpty(note.getBody()))
			{
				ImageView noteIV = (ImageView) v.findViewById(R.id.contactListNoteIV);
				noteIV.setVisibility(View.VISIBLE);
			}
			
			TextView tvIn=(TextView) v.findViewById(R.id.contactListTV);									
			tvIn.setText(getUserNameCredentials(contact));
			TextView tvOrgIn=(TextView) v.findViewById(R.id.contactListOrgTV);
			tvOrgIn.setText(contact.getOrganization());
			// listeners
			// set details listener
			row.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent();
					Attendee attendee=Configuration.loadAttendeeByUserId(contact.getUserId(), user.getId());
					intent.putExtra("attendee", attendee);
					intent.setClass(ContactListActivity.this,AttendeeDetailActivity.class);					
					startActivity(intent);
				}
			});
			row.addView(v);
			table.addView(row);
		}			
	}

	/**
	 * Inflated with no parent, so the layout params are set by hand to make the line fill the row
	 * with weight 1.
	 */
	protected View getOneLineView()
	{
		View v=LayoutInflater.from(this).inflate(R.layout.contact_list_line, null);
		TableRow.LayoutParams fullWidth = new TableRow.LayoutParams(
				TableRow.LayoutParams.FILL_PARENT,
				TableRow.LayoutParams.WRAP_CONTENT, 1f);
		v.setLayoutParams(fullWidth);
		return v;
	}
	
	/**
	 * Runs on the thread started by LoadingShowTask. It walks the same A to Z keys as
	 * generateView, then both request lists, passing each list and a label to loadUserIcon;
	 * letters without contacts pass null.
	 */
	private void loadContactListUserIcons() {
		
		Map<String, List<Contact>> contactMaps = Configuration.loadContactsStartWith(user.getId());
		for (int i = 0; i < 26; i++) {
			String key = "" + (char) (65 + i);
			List<Contact> contacts = contactMaps.get(key);
			loadUserIcon(contacts,"loadContactsStartWith");
		}
		List<ConnRequest> connRequestsTmp = Configuration.loadConnectionRequestsForUser(user.getId());
		loadUserIcon(connRequestsTmp,"loadConnectionRequestsForUser");
		connRequestsTmp = Configuration.loadConnectionRequestsFromUser(user.getId());
		loadUserIcon(connRequestsTmp,"loadConnectionRequestsFromUser");
	}
}
