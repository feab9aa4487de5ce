/*
 * Shows one conference attendee's profile and lets the signed-in user act on it: mark as
 * favourite, write a note, request or answer a connection, export the contact, share on Twitter,
 * or start a chat. onCreate reads the attendee from the intent, replaces it with the stored copy,
 * loads any pending connection requests both ways, and then calls displayAttendeeInfo, which reads
 * those requests to choose icons, panels and the action list in groupsAction. The speaker's
 * sessions are added as table rows once in onCreate. UpdateAttendeeTask then refreshes the
 * attendee in the background and calls displayAttendeeInfo again. Each icon and its matching
 * action item route to the same click handlers, and network replies for Twitter and connection
 * requests come back through reflected Method objects.
 */
package com.solnovik.confpal.c.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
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
import com.solnovik.confpal.c.model.BizCard;
import com.solnovik.confpal.c.model.Category;
import com.solnovik.confpal.c.model.ConnRequest;
import com.solnovik.confpal.c.model.Group;
import com.solnovik.confpal.c.model.Note;
import com.solnovik.confpal.c.model.Session;
import com.solnovik.confpal.c.model.SimpleMessage;
import com.solnovik.confpal.c.model.User;
import com.solnovik.confpal.c.util.AsyncRunner;
import com.solnovik.confpal.c.util.ConfpalException;
import com.solnovik.confpal.c.util.ConfpalListenerWithMethod;
import com.solnovik.confpal.c.util.ConfpalParameters;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.StringUtil;
import com.solnovik.confpal.c.util.TimeUtil;

import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.List;

/**
 * Activity showing one attendee's details, with a header action window and icon buttons that share
 * one set of handlers.
 */
public class AttendeeDetailActivity extends BaseActivity {
	public static final String LOG_PREFIX_CONFPAL = "AttendeeDetailActivity";
	
	/**
	 * Reflected callback methods are cached in static fields, so every instance reuses the first
	 * successful lookup.
	 */
	private static Method loadTwitterMsgFailedMethod = null;
	private static Method loadTwitterMsgCompletedMethod = null;	

	/**
	 * Holds the last error dialog built by CreateOneOnOneChat.
	 */
	private AlertDialog.Builder alertBox;

	private ImageView ivFavorite, ivNote;
	/**
	 * Stays -1 until onCreate reads an attendee; the chat and refresh tasks read it off the UI
	 * thread to identify the other user.
	 */
	private int attendeeUserId = -1;
	private Attendee attendee = null;
	/**
	 * Pending requests from the signed-in user to this attendee and from the attendee to the
	 * signed-in user; null when there is none, and their presence hides the connect icon.
	 */
	private ConnRequest connRequestToUser = null;
	private ConnRequest connRequestFromUser = null;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Base setup inflates the attendee_detail layout and provides thisIntent, titleView, user
		// and conference, which everything below reads.
		this.initialize(savedInstanceState, R.layout.attendee_detail, -1);
		
		attendee = (Attendee) thisIntent.getSerializableExtra("attendee");		
		// Generic title first, so the header still has text when no attendee extra was passed and
		// the rest of setup is skipped.
		titleView.setText(I18nUtil.getStr(this, R.string.txt_Attendee));
			
		if (attendee != null) {
			titleView.setText(getUserNameCredentials(attendee));
			
			attendeeUserId = attendee.getUserId();
			// Both requests must be loaded before displayAttendeeInfo, which decides the contact
			// icon, the request panel and the accept and ignore buttons from them.
			connRequestFromUser = Configuration.loadConnectionRequestFromUser(attendeeUserId);
			connRequestToUser = Configuration.loadConnectionRequestToUser(attendeeUserId);
			// Replaces the intent's copy with the stored record for this user id as seen by the
			// current user, so fields such as interests come from local storage.
			attendee = Configuration.loadAttendeeByUserId(attendeeUserId, user.getId());

			displayAttendeeInfo(attendee);		
								
			final TableLayout table = (TableLayout)this.findViewById(R.id.attendeeDetailTL);
						
			// Session rows are built only here and not in displayAttendeeInfo, so the later
			// refresh redraw does not add them a second time.
			List<Session> programs = Configuration.loadSpeakerSessions(0, attendee.getUserId());
			// With an empty list neither the header row nor any session rows are added.
			if(programs.size()>0){
				TableRow rowSpeakerTitle = new TableRow(this);														
				TextView tv = new TextView(this);	
				// One layout-params object with weight 1.0 is shared by the header text and every
				// inflated session line so each fills the row's width.
				TableRow.LayoutParams fullWidth=new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);
				tv.setPadding(0, 10, 0, 10);
				fullWidth.setMargins(0, 0, 0, 0);						
				tv.setLayoutParams(fullWidth);				
				tv.setTextColor(Color.BLACK);
				tv.setText(I18nUtil.getStr(this, R.string.txt_Sessions));
				tv.setTextSize(15f);
				tv.setTypeface(Typeface.DEFAULT_BOLD);
				tv.setBackgroundColor(getResources().getColor(R.color.tsdarkgray));
											
				rowSpeakerTitle.addView(tv);
				table.addView(rowSpeakerTitle);
				
				for(int j=0; j<programs.size(); j++){
					final Session program = programs.get(j);
					TableRow row = new TableRow(this);

					// Each session line comes from attendee_detail_slide_line; its icon is hidden
					// and both text views take the session's colour.
					View v=LayoutInflater.from(this).inflate(R.layout.attendee_detail_slide_line, null);	
					v.setLayoutParams(fullWidth);
											
					TextView tvSpeaker=(TextView)v.findViewById(R.id.attendeeDetailSlideTV);
					tvSpeaker.setText(program.getName());
					tvSpeaker.setBackgroundColor(StringUtil.convertToAndroidColor(program.getColor()));
					
					TextView tvSpeakerContent = (TextView)v.findViewById(R.id.attendeeDetailSlideContentTV);												

					ImageView icon = (ImageView)v.findViewById(R.id.attendeeDetailSlideIV);
					icon.setVisibility(View.GONE);
					String dateInfo = getSessionDateInfo(program, 1);
					// When no date text is returned the content view keeps whatever text the
					// layout gives it.
					if(dateInfo != null)
						tvSpeakerContent.setText(dateInfo);

					tvSpeakerContent.setBackgroundColor(StringUtil.convertToAndroidColor(program.getColor()));
					
					// The click listener is set on the row, and the session object captured in the
					// loop is passed to ProgramDetailActivity.
					row.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {								
							Intent intent = new Intent();										
							intent.putExtra("program", program);
							intent.setClass(AttendeeDetailActivity.this, ProgramDetailActivity.class);
							startActivity(intent);
						}
					});
					row.addView(v);
					table.addView(row);
				}
			}
			
			// 检查Attendee信息是否需要更新
			UpdateAttendeeTask updateTask = new UpdateAttendeeTask();
			// The integer argument is ignored by the task; on success it reloads the attendee and
			// redraws the detail views.
			updateTask.execute(0);			
			
			// The header button opens the action window built from groupsAction, which
			// displayAttendeeInfo fills.
			enableHeaderRightButton(R.drawable.btn_signin, R.string.btn_actions, 0,
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							showWindowAction(v);
						}
				    });				
		}
	}

	/**
	 * Fills the header, the action icons and the contact sections from one attendee; runs once
	 * from onCreate and again after a successful refresh, and does nothing on null.
	 */
	private void displayAttendeeInfo(Attendee attendee) {
		if(attendee != null){
			ImageView ivPhoto = (ImageView)findViewById(R.id.attendeeDetailIV);							
			// The photo is loaded by a separate task given the attendee and the target ImageView.
			new SetUserPhotoBitmap().execute(attendee, ivPhoto);
											
			String fullName = getUserNameCredentials(attendee);					
			TextView name = (TextView)findViewById(R.id.attendeeDetailTV);
			name.setText(fullName);
				
			TextView title = (TextView)findViewById(R.id.attendeeDetailTV2);

			title.setText(getUserTitles(attendee));																									
										
			// if the attendee is a contact
			Boolean attendeeIsAContact = (Configuration.attendeeIsAContact(attendee.getUserId(), user.getId()) || Configuration.findBoolConfigByKey("allUsersAsContacts")) 
				&& ((attendee.getDirectoryOptout() & Constants.USER_PREF_CONTACT_OPTOUT) == 0);

			// Cleared first because this method can run twice; without it the action window would
			// list every item twice after the refresh.
			groupsAction.clear();
			
			favoriteActionItem = this.getActionItem(Constants.ACTION_FAVORITE);
			groupsAction.add(favoriteActionItem);						
			ivFavorite = (ImageView)findViewById(R.id.attendeeDetailIconFavorite);
			// Any positive interests value counts as a favourite; the star icon, its description
			// and the action item's name and icon are set to match, so favoriteClick must keep all
			// of them in step.
			if(attendee.getInterests() > 0){
				ivFavorite.setImageResource(R.drawable.star_cut);
				
				ivFavorite.setContentDescription(I18nUtil.getStr(this, R.string.txt_ACTION_FAVORITE_TEXT_YES));
				favoriteActionItem.setDname(I18nUtil.getStr(this, R.string.txt_ACTION_FAVORITE_TEXT_YES));
				favoriteActionItem.setIcon(""+R.drawable.star_cut);
			}
			else{
				favoriteActionItem.setDname(I18nUtil.getStr(this, R.string.txt_ACTION_FAVORITE_TEXT_NO));
				favoriteActionItem.setIcon(""+R.drawable.star_plus);
				
				ivFavorite.setContentDescription(I18nUtil.getStr(this, R.string.txt_ACTION_FAVORITE_TEXT_NO));
			}
			ivFavorite.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {						
					favoriteClick(attendee);
				}
			});

			noteActionItem = this.getActionItem(Constants.ACTION_NOTE);
			groupsAction.add(noteActionItem);
			ivNote = (ImageView)findViewById(R.id.attendeeDetailIconNote);
			// Looks up the note by the attendee's user id, type 1 and the current user's id, the
			// same values noteClick and onActivityResult pass; only a note with a non-empty body
			// shows the filled icon.
			Note note = Configuration.findNoteByObjectIdTypeAndUserId(attendee.getUserId(), 1, user.getId());
			if(note != null && StringUtil.isNotEmpty(note.getBody())){
				ivNote.setImageResource(R.drawable.note);
				
				noteActionItem.setIcon(""+R.drawable.note);
			}
			else
				noteActionItem.setIcon(""+R.drawable.note_blank);
						
			ivNote.setContentDescription(I18nUtil.getStr(this, R.string.txt_WriteNotes));
			ivNote.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					noteClick(attendee);
				}
			});
			
			ImageView ivContact = (ImageView)findViewById(R.id.attendeeDetailIconContact);
			
			// Connect is offered only when the attendee has not opted out of contact, connections
			// are not disabled in config, the attendee is not already a contact, and no request is
			// pending in either direction.
			if(((attendee.getDirectoryOptout() & Constants.USER_PREF_CONTACT_OPTOUT) == 0) && 
					!Configuration.findBoolConfigByKey("disableConnection") && attendeeIsAContact == false && connRequestToUser ==null && connRequestFromUser == null){					
	
				ivContact.setContentDescription(I18nUtil.getStr(this, R.string.txt_SendConnectionRequest));
				
				groupsAction.add(this.getActionItem(Constants.ACTION_CONTACT));
				ivContact.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {						
						contactClick(attendee);
					}
				});
			}
			else{
				ivContact.setVisibility(View.GONE);
			}
			
			
			ImageView ivExportContact = (ImageView)findViewById(R.id.attendeeDetailIconExportContact);
			// Export is offered only to contacts, using the flag computed above that also covers
			// the allUsersAsContacts setting.
			if(attendeeIsAContact){
				
				groupsAction.add(this.getActionItem(Constants.ACTION_EXPORT_CONTACT));
				ivExportContact.setContentDescription(I18nUtil.getStr(this, R.string.txt_ExportToCalendar));
				ivExportContact.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {						
						exportContactClick();
					}
				});
			}
			else{
				ivExportContact.setVisibility(View.GONE);
			}
			
			ImageView ivTwitter = (ImageView)findViewById(R.id.attendeeDetailIconTwitter);				
			// Sharing needs the bit with value 8 set in the attendee's functions and social
			// sharing not disabled in config.
			if(((attendee.getFunctions() & 8)>0) && 
					!Configuration.findBoolConfigByKey("disableSocialSharing")){
								
				groupsAction.add(this.getActionItem(Constants.ACTION_SHARE_ON_TWITTER));
				ivTwitter.setContentDescription(I18nUtil.getStr(this, R.string.txt_ShareonTwitter));
				ivTwitter.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {						
						twitterClick(attendee);
					}
				});
			}
			else{
				ivTwitter.setVisibility(View.GONE);
			}
			
			
			ImageView ivChat = (ImageView)findViewById(R.id.attendeeDetailIconChat);				
			// Chat needs the attendee not to block messaging, messaging support on in config, and
			// the attendee's id to differ from the current user's id.
			if(((attendee.getDirectoryOptout() & Constants.USER_PREF_BLOCK_MESSAGING)==0) && 
					Configuration.findBoolConfigByKey("supportMessaging") && attendee.getId()!=user.getId()){
								
				groupsAction.add(this.getActionItem(Constants.ACTION_CHAT));
				ivChat.setContentDescription(I18nUtil.getStr(this, R.string.txt_Chat));
				ivChat.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {						
						chatClick(attendee);
					}
				});
			}
			else{
				ivChat.setVisibility(View.GONE);
			}

			
			
			// An incoming request shows the request panel plus accept and ignore buttons; with a
			// non-empty trimmed personal message a second template is used and the message text is
			// shown too.
			if(connRequestFromUser != null){
				String personalMsg = StringUtil.myTrim(connRequestFromUser.getPersonalMsg());
				String msgTitle = "";
				if(personalMsg.length()>0){
					TextView msgTitleTV =(TextView)findViewById(R.id.contactMessageTitleTV);
					// Both templates receive six arguments in the same order: first name, last
					// name, readable date, readable time, then first and last name again.
					msgTitle = MessageFormat.format(I18nUtil.getStr(this, R.string.txt_ContactRequestWithMessageTips), connRequestFromUser.getFirstName(), connRequestFromUser.getLastName(), TimeUtil.getReadableDate(connRequestFromUser.getRequestTime()), TimeUtil.getReadableTime(connRequestFromUser.getRequestTime()), connRequestFromUser.getFirstName(), connRequestFromUser.getLastName());
					
					msgTitleTV.setText(StringUtil.myTrim(msgTitle));
				
					LinearLayout contactMsgLL =(LinearLayout)findViewById(R.id.contactMessageLL);					
					contactMsgLL.setVisibility(View.VISIBLE);
					
					TextView msgTV =(TextView)findViewById(R.id.contactMessageTV);
					msgTV.setText(personalMsg);
					msgTV.setVisibility(View.VISIBLE);
				}
				else{					
					TextView msgTitleTV =(TextView)findViewById(R.id.contactMessageTitleTV);
					msgTitle = MessageFormat.format(I18nUtil.getStr(this, R.string.txt_ContactRequestTips), connRequestFromUser.getFirstName(), connRequestFromUser.getLastName(), TimeUtil.getReadableDate(connRequestFromUser.getRequestTime()), TimeUtil.getReadableTime(connRequestFromUser.getRequestTime()), connRequestFromUser.getFirstName(), connRequestFromUser.getLastName());
					
					msgTitleTV.setText(StringUtil.myTrim(msgTitle));
					
					LinearLayout contactMsgLL =(LinearLayout)findViewById(R.id.contactMessageLL);					
					contactMsgLL.setVisibility(View.VISIBLE);
				}
				
				LinearLayout contactActionLL = (LinearLayout)findViewById(R.id.contactActionLL);
				contactActionLL.setVisibility(View.VISIBLE);

				Button connRequestAcceptBtn = (Button) findViewById(R.id.connRequestAcceptBtn);
				connRequestAcceptBtn.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						sendClick(true);						
					}
				});
				
				Button connRequestIgnoreBtn = (Button) findViewById(R.id.connRequestIgnoreBtn);
				connRequestIgnoreBtn.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						sendClick(false);						
					}
				});				
			}
			
			// An outgoing request writes its four-argument text into the same title view; if both
			// requests exist this one runs last and its text is what remains.
			if(connRequestToUser != null){				
				TextView msgTitleTV =(TextView)findViewById(R.id.contactMessageTitleTV);
				String msgTitle = MessageFormat.format(I18nUtil.getStr(this, R.string.txt_ConnectionRequestSentAt), connRequestToUser.getFirstName(), connRequestToUser.getLastName(), TimeUtil.getReadableDate(connRequestToUser.getRequestTime()), TimeUtil.getReadableTime(connRequestToUser.getRequestTime()));
				
				msgTitleTV.setText(StringUtil.myTrim(msgTitle));
			
				LinearLayout contactMsgLL =(LinearLayout)findViewById(R.id.contactMessageLL);					
				contactMsgLL.setVisibility(View.VISIBLE);				
			}
			
												
			// Contact details come from the separate User record; if it is missing, none of the
			// phone, email, address or social rows are shown.
			User attendeeUser = Configuration.findUserById(attendee.getUserId());
			if(attendeeUser != null){
				String phone = attendeeUser.getPhone();
				// Phones, emails and the full address appear only for contacts, and only when the
				// trimmed value is non-empty.
				if(attendeeIsAContact && StringUtil.myTrim(phone).length()>0){
					TextView valueView = (TextView)findViewById(R.id.attendeeDetailWorkPhoneTV);
					valueView.setText(StringUtil.myTrim(phone));
					LinearLayout fullPhoneLL = (LinearLayout)findViewById(R.id.attendeeWorkPhoneLL);
					fullPhoneLL.setVisibility(View.VISIBLE);
				}	
				
				String cellphone = attendeeUser.getCellphone();
				if(attendeeIsAContact && StringUtil.myTrim(cellphone).length()>0){
					TextView valueView = (TextView)findViewById(R.id.attendeeDetailMobilePhoneTV);
					valueView.setText(StringUtil.myTrim(cellphone));
					LinearLayout fullPhoneLL = (LinearLayout)findViewById(R.id.attendeeMobilePhoneLL);
					fullPhoneLL.setVisibility(View.VISIBLE);
				}	
				
				String email1 = attendeeUser.getEmail1();
				if(attendeeIsAContact && StringUtil.myTrim(email1).length()>0){
					TextView valueView = (TextView)findViewById(R.id.attendeeDetailEmailTV);
					valueView.setText(StringUtil.myTrim(email1));
					LinearLayout emailLL = (LinearLayout)findViewById(R.id.attendeeEmailLL);
					emailLL.setVisibility(View.VISIBLE);
				}
				
				String email2 = attendeeUser.getEmail2();
				if(attendeeIsAContact && StringUtil.myTrim(email2).length()>0){
					TextView valueView = (TextView)findViewById(R.id.attendeeDetailEmail2TV);
					valueView.setText(StringUtil.myTrim(email2));
					LinearLayout email2LL = (LinearLayout)findViewById(R.id.attendeeEmail2LL);
					email2LL.setVisibility(View.VISIBLE);
				}	
										
				String fullAddress = StringUtil.getFullAddress(attendeeUser.getAddrStreet1(),attendeeUser.getAddrStreet2(),
									  attendeeUser.getAddrCity(),attendeeUser.getAddrState(),attendeeUser.getAddrZip(),
									  attendeeUser.getAddrCountry());
				if(attendeeIsAContact && StringUtil.myTrim(fullAddress).length()>0){
					TextView valueView = (TextView)findViewById(R.id.attendeeDetailAddressTV);
					valueView.setText(StringUtil.myTrim(fullAddress));
					LinearLayout fullAdressLL = (LinearLayout)findViewById(R.id.attendeeAddressLL);
					fullAdressLL.setVisibility(View.VISIBLE);
				}
				else{
					// Non-contacts, or contacts with no address, see just city, state and country,
					// and only when displayAttendeeAddr is enabled and that partial address is
					// non-empty.
					if(Configuration.findBoolConfigByKey("displayAttendeeAddr")){
						String partialAddress = StringUtil.getHalfFullAddress(attendeeUser.getAddrCity(),attendeeUser.getAddrState(),attendeeUser.getAddrCountry());
						TextView content = (TextView)findViewById(R.id.attendeeDetailAddrTV);
						if(partialAddress.length()>0){						
							content.setText(StringUtil.myTrim(partialAddress));
							content.setVisibility(View.VISIBLE);
						}
					}
				}
				// The web, LinkedIn, Twitter and Facebook rows do not depend on contact status.
				String url = attendeeUser.getUrl();
				if(StringUtil.myTrim(url).length()>0){
					TextView valueView = (TextView)findViewById(R.id.attendeeDetailURLTV);
					valueView.setText(StringUtil.myTrim(url));
					LinearLayout urlLL = (LinearLayout)findViewById(R.id.attendeeURLLL);
					urlLL.setVisibility(View.VISIBLE);
				}	
							
				String linkedin = attendeeUser.getLinkedin();
				if(StringUtil.myTrim(linkedin).length()>0){								
					TextView valueView = (TextView)findViewById(R.id.attendeeDetailLinkedInTV);
					valueView.setText(StringUtil.myTrim(linkedin));
					
					LinearLayout linkedInLL = (LinearLayout)findViewById(R.id.attendeeLinkedInLL);
					linkedInLL.setVisibility(View.VISIBLE);
				}	
				
				String twitter = attendeeUser.getTwitter();
				if(StringUtil.myTrim(twitter).length()>0){								
					TextView valueView = (TextView)findViewById(R.id.attendeeDetailTwitterTV);
					valueView.setText(StringUtil.myTrim(twitter));
					
					LinearLayout twitterLL = (LinearLayout)findViewById(R.id.attendeeTwitterLL);
					twitterLL.setVisibility(View.VISIBLE);
				}
				
				String facebook = attendeeUser.getFacebook();
				if(StringUtil.myTrim(facebook).length()>0){								
					TextView valueView = (TextView)findViewById(R.id.attendeeDetailFacebookTV);
					valueView.setText(StringUtil.myTrim(facebook));
					
					LinearLayout facebookLL = (LinearLayout)findViewById(R.id.attendeeFacebookLL);
					facebookLL.setVisibility(View.VISIBLE);
				}
			}
			
			
			if(StringUtil.myTrim(attendee.getBio()).length()>0){									
				TextView content = (TextView)findViewById(R.id.attendeeDetailBioTV);

				// HTML bios are rendered through Html.fromHtml; plain ones are only trimmed.
				if(StringUtil.isHtml(attendee.getBio())){
					content.setText(Html.fromHtml(attendee.getBio()));
				}											
				else{
					content.setText(StringUtil.myTrim(attendee.getBio()));
				}
				LinearLayout bioLL = (LinearLayout)findViewById(R.id.attendeeBioLL);
				bioLL.setVisibility(View.VISIBLE);				
			}																			    
		}
	}
	
	/**
	 * Answers the attendee's incoming connection request: true accepts with a localized greeting,
	 * false ignores with an empty message.
	 */
	private void sendClick(boolean accept) {			
		String msg = "";
		String uri = "";
		if(accept){
			uri = Constants.URL_PREFIX_SEND_CONN_REQUEST_CONNECT;
			try {
		       msg = I18nUtil.getStr(this, R.string.txt_NiceMeetingYou);
		       // The greeting is URL-encoded because it is placed directly into the query string
		       // below.
		       msg = URLEncoder.encode(msg, "UTF-8");
		    } catch(Exception e){
		    	
		    }
		}
		else{
			uri = Constants.URL_PREFIX_SEND_CONN_REQUEST_IGNORE;
		}
				
		// The conference id is joined to the format string right after the first %s, so the URL is
		// the prefix, the conference id, then the from and to user ids, the message and the device
		// info; for example prefix P, conference 12, user 5, requester 9 gives
		// P12&fmuserid=5&touserid=9&msg=...&device info.
		String url = String.format("%s" + conference.getId() + "&fmuserid=%d&touserid=%d&msg=%s&%s", uri, user.getId(), connRequestFromUser.getFromUserId(), msg, getDeviceInfo());	
		try{	     
	        // The reply is read as a BizCard under the key "message" and sent to the completion or
	        // failure methods provided by the base class.
	        ConfpalListenerWithMethod<BizCard> listener = new ConfpalListenerWithMethod<BizCard>(this, Constants.JSON_RESPONSE_OBJECT, "message", BizCard.class, Constants.TS_ID_NO_NEED, sendConnRequestCompletedMethod(), sendConnRequestFailedMethod());
	        AsyncRunner.request(Constants.RUNNING_ON_UI, url, null, "POST", listener);		        
	    }catch(Exception e){
	    	Log.e(LOG_PREFIX_CONFPAL, "sendClick exception: " + e.getMessage());	    	
	    }
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Hands the note icon view, the attendee's user id and the same type 1 used by noteClick
		// to the base note-result handler.
		super.onActivityResultForNote(requestCode, resultCode,"Attendee", ivNote, attendee.getUserId(), 1);
			
	}
	
	/**
	 * Toggles the favourite locally, updates the star and action item, then syncs in the
	 * background; users with id 0 or less go to login instead.
	 */
	private void favoriteClick(Attendee attendee) {
		if(user.getId() > 0){
			if(attendee.getInterests() >0){
				// Removal subtracts one and adding sets the low bit, so a value of 1 becomes 0 and
				// 0 becomes 1.
				attendee.setInterests(attendee.getInterests()-1);
				Configuration.removeFavoritePeople(user.getId(), attendee.getId(), 1);
				Toast.makeText(AttendeeDetailActivity.this, I18nUtil.getStr(AttendeeDetailActivity.this, R.string.txt_RemovedFromMyFavorite), Toast.LENGTH_LONG).show();
				ivFavorite.setImageResource(R.drawable.star_plus);
				
				favoriteActionItem.setDname(I18nUtil.getStr(AttendeeDetailActivity.this, R.string.txt_ACTION_FAVORITE_TEXT_NO));
				favoriteActionItem.setIcon(""+R.drawable.star_plus);
			}
			else{
				attendee.setInterests(attendee.getInterests() | 1);
				Configuration.saveFavoritePeople(user.getId(), attendee.getId(), attendee.getInterests());
				Toast.makeText(AttendeeDetailActivity.this, I18nUtil.getStr(AttendeeDetailActivity.this, R.string.txt_AddedToMyFavorite), Toast.LENGTH_LONG).show();
				ivFavorite.setImageResource(R.drawable.star_cut);
				
				favoriteActionItem.setDname(I18nUtil.getStr(AttendeeDetailActivity.this, R.string.txt_ACTION_FAVORITE_TEXT_YES));
				favoriteActionItem.setIcon(""+R.drawable.star_cut);
			}
			// Runs after either branch so the server copy follows the local change.
			SynchFavoritePeople synchTask = new SynchFavoritePeople();
			synchTask.execute();
		}
		else{					
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
			// The redirect tag and the attendee let the login screen return here afterwards.
			intent.putExtra("redirect", "attendeeDetail");
			intent.putExtra("attendee", attendee);
			intent.setClass(AttendeeDetailActivity.this, LoginActivity.class);
			startActivity(intent);
		}
	}
		
	/**
	 * Signed-in users open the note editor for a result, which comes back to onActivityResult with
	 * RQ_NOTE_UPDATE; others go to login with the same extras and redirect "noteView".
	 */
	private void noteClick(Attendee attendee) {
		if(user.getId() > 0){
			Intent intent = new Intent();										
			intent.putExtra("objectId", attendee.getUserId());
			intent.putExtra("type", 1);
			intent.putExtra("noteAuthorId", user.getId());
			intent.putExtra("title", getUserNameCredentials(attendee));
			intent.setClass(AttendeeDetailActivity.this, NoteActivity.class);
			startActivityForResult(intent,Constants.RQ_NOTE_UPDATE);
		}
		else{
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
			intent.putExtra("redirect", "noteView");
			intent.putExtra("objectId", attendee.getUserId());
			intent.putExtra("type", 1);
			intent.putExtra("noteAuthorId", user.getId());
			intent.putExtra("title", getUserNameCredentials(attendee));
			intent.setClass(AttendeeDetailActivity.this, LoginActivity.class);
			startActivity(intent);			
		}
	}

	/**
	 * When the base class allows direct contact, the request is sent at once with a fixed message;
	 * otherwise signed-in users get the business card screen and others go to login with redirect
	 * "contactAction".
	 */
	private void contactClick(Attendee attendee) {						
		if (getDirectContacted()) {
        	sendDirectConnRequest(null, attendee.getUserId(), "Nice meeting you!");
        } else {
        	Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			if(user.getId() > 0){												
				intent.putExtra("attendee", attendee);
				intent.setClass(AttendeeDetailActivity.this, BizCardActivity.class);
			}
			else{
				intent.putExtra("redirect", "contactAction");
				intent.putExtra("attendee", attendee);
				intent.setClass(AttendeeDetailActivity.this, LoginActivity.class);
			}
			startActivity(intent);
        }
	}
		
	/**
	 * Looks the callback up by name and an Object parameter; renaming it or changing its signature
	 * makes this throw NoSuchMethodException, which twitterClick catches and logs.
	 */
	public static Method loadTwitterMsgCompletedMethod() throws NoSuchMethodException {		 
		 if (loadTwitterMsgCompletedMethod != null)
			 return loadTwitterMsgCompletedMethod;
		 
	 	 loadTwitterMsgCompletedMethod = AttendeeDetailActivity.class.getDeclaredMethod("loadTwitterMsgCompleted", new Class[] { Object.class });		
		 
	     return loadTwitterMsgCompletedMethod;
	}
	
	/**
	 * Same lazy lookup as above, keyed to the ConfpalException parameter type.
	 */
	public static Method loadTwitterMsgFailedMethod() throws NoSuchMethodException {
	    if (loadTwitterMsgFailedMethod != null) {
	    	return loadTwitterMsgFailedMethod;
	    }
	
	    loadTwitterMsgFailedMethod = AttendeeDetailActivity.class.getDeclaredMethod("loadTwitterMsgFailed", new Class[] { ConfpalException.class });
	    return loadTwitterMsgFailedMethod;
	}

	/**
	 * Only positive user ids trigger the request, and a failed method lookup is logged without
	 * reaching the network.
	 */
	private void twitterClick(Attendee attendee) {		
		int userId = attendee.getUserId();
		if (userId > 0) {
			 try{
				loadTwitterMsg(userId, loadTwitterMsgCompletedMethod(), loadTwitterMsgFailedMethod());				 	     
		    }catch(Exception e){
		    	Log.e(LOG_PREFIX_CONFPAL, "laodTwitterMsg exception: " + e.getMessage());
		    }
		}
	}

	/**
	 * Sends a GET to the post-info URL for this conference with the Twitter media type and the
	 * attendee's user id; the listener is set for a string reply under "message" and calls the
	 * given methods by reflection.
	 */
	private void loadTwitterMsg(int userId, Method successMethod, Method failMethod) {		
		String url = Constants.URL_PREFIX_WSPOSTINFO + conference.getId();			
        ConfpalListenerWithMethod<SimpleMessage> listener = new ConfpalListenerWithMethod<SimpleMessage>(this, Constants.JSON_RESPONSE_STRING, "message", SimpleMessage.class, Constants.TS_ID_NO_NEED, successMethod, failMethod);        
        ConfpalParameters params = new ConfpalParameters();
		params.add("media",Constants.MEDIA_TWITTER);
		params.add("userid", userId);
        AsyncRunner.request(Constants.RUNNING_ON_UI, url, params, "GET", listener);
	}
	
	//very important, must public
	public void loadTwitterMsgCompleted(Object obj) {
		// A null reply is treated as an empty message, so sharing always opens.
		String msg = (String)obj;				
		if (msg != null) {
			sendToTwitter(msg);
		}
		else{
			sendToTwitter("");	
		}
	}
	
	//very important, must public
	public void loadTwitterMsgFailed(ConfpalException exception) {
		Log.e(LOG_PREFIX_CONFPAL, "loadTwitterMsgFailed: " + exception.getMessage());
		// A failed load still opens sharing, with empty text.
		sendToTwitter("");
	}
		
	protected void chatClick(final Attendee attendee) {
		// Creating the chat goes to a background task; signed-out users see a dialog whose OK
		// button opens login with the attendee for return.
		if (user.getId() > 0) {
			new CreateOneOnOneChat().execute();
		} else {
			AlertDialog.Builder selectTip = new AlertDialog.Builder(this);
			selectTip.setTitle(null);
			selectTip.setMessage(I18nUtil.getStr(this, R.string.txt_LoginToChat));
			selectTip.setPositiveButton(R.string.btn_ok,  
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
												
												Intent intent = new Intent();
												intent.putExtra("redirect", "attendeeDetail");
												intent.putExtra("attendee", attendee);
												intent.setClass(AttendeeDetailActivity.this, LoginActivity.class);
												startActivity(intent);
											}
										});
			selectTip.show();
		}
	}
	
	
	/**
	 * Creates or fetches the one-on-one chat group off the UI thread and opens it, or shows an
	 * error dialog.
	 */
	private class CreateOneOnOneChat extends AsyncTask<Object, Integer, Integer> {
		Group chatGroup = null;
		@Override
		protected Integer doInBackground(Object... params) {
			// The group is kept in a field because onPostExecute needs its name, id and since
			// value.
			chatGroup = DataLoader.sCreateOneOnOneChat(user.getId(), attendeeUserId);
			
			// Maps the result to 0 for no group and 1 for success, the only two values
			// onPostExecute checks.
			return (chatGroup == null ? 0:1);
		}	
		@Override
		protected void onPostExecute(Integer result) {
			if (result == 0) {
				alertBox = new AlertDialog.Builder(AttendeeDetailActivity.this);
				alertBox.setTitle(R.string.txt_ErrorStartingChat);
				alertBox.setPositiveButton(R.string.btn_ok, 
													new DialogInterface.OnClickListener() {
					    								public void onClick(DialogInterface dialog, int which) {
					    									dialog.dismiss();						    								
					    								}
													});			
				alertBox.setMessage(R.string.txt_ChatErr);
				alertBox.show();
			} else {
				Intent intent = new Intent();										
				intent.putExtra("name", chatGroup.getName());
				intent.putExtra("chat_group_id", chatGroup.getId());
				// The group's since value is passed as sync_time for the chat screen.
				intent.putExtra("sync_time", chatGroup.getSince());
				intent.setClass(AttendeeDetailActivity.this, ChatMsgActivity.class);
				startActivity(intent);
			}						
        }
	}

	/**
	 * Asks for confirmation with the attendee's full name in the message; only the export button
	 * calls exportDirectly with the attendee's user id.
	 */
	protected void exportContactClick() {
		
		AlertDialog.Builder exportConfirm = new AlertDialog.Builder(this);
		exportConfirm.setTitle(null);
		exportConfirm.setMessage(String.format(I18nUtil.getStr(this, R.string.txt_ExportingToContacts), getUserFullName(attendee)));
		exportConfirm.setPositiveButton(R.string.btn_export,  
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												exportDirectly(attendee.getUserId());
											}
									    });
		exportConfirm.setNegativeButton(R.string.btn_cancel, 
										new DialogInterface.OnClickListener() {
		    								public void onClick(DialogInterface dialog, int which) {
		    									dialog.dismiss();						    								
		    								}
									    });
		exportConfirm.show();
	}
	
	@Override
	public void onResume(){		
		// Logs the view on every resume, before the base onResume, and only when an attendee is
		// loaded.
		if(attendee != null)
			Configuration.logAction("attendee detail",""+attendee.getUserId(),getUserNameCredentials(attendee),getDeviceInfo());
		super.onResume();
	}
	
	/**
	 * Fire-and-forget sync of the user's favourite people; it has no onPostExecute, so nothing in
	 * the UI reports the result.
	 */
	private class SynchFavoritePeople extends AsyncTask<Object, Integer, Integer> {
		@Override
		protected Integer doInBackground(Object... params) {
			DataLoader.syncFavoritePeople(user.getId());
			return null;
		}	
	}
	
	private class UpdateAttendeeTask extends AsyncTask<Integer, Integer, Integer> {
		@Override
		protected Integer doInBackground(Integer... noUse) {			
			// This local shadows the activity's user field only inside doInBackground;
			// onPostExecute still reads the activity's user.
			User user = null;
			// Stays -1 when there is no attendee or the server returns no user, which
			// onPostExecute treats as nothing to redraw.
			int ret = -1;
			if (attendee != null) {
				user = DataLoader.sloadOneUser(attendee);
				
				if (user != null) {
					try {
						// A failure fetching the image path is ignored and the update still counts
						// as a success.
						DataLoader.sgetImagePathPeople(user);
					} catch (Exception e){}
					
					ret = 1;
				}
			}
			
			return ret;
		}	
		
		@Override
		protected void onPostExecute(Integer result) {
			if (result > 0) { 
				// The stored record is read again, since the background load is what updated it,
				// before the detail views are redrawn.
				attendee = Configuration.loadAttendeeByUserId(attendeeUserId, user.getId());
				displayAttendeeInfo(attendee);
			}
        }
	}

	@Override
	protected void actionItemClick(Category cate) {
		// Maps action ids from the header window to the same handlers as the icons; any other id
		// is ignored.
		if (cate.getId() == Constants.ACTION_FAVORITE) {
			favoriteClick(attendee);
		} else if (cate.getId() == Constants.ACTION_NOTE) {
			noteClick(attendee);
		} else if (cate.getId() == Constants.ACTION_CONTACT) {
			contactClick(attendee);
		} else if (cate.getId() == Constants.ACTION_EXPORT_CONTACT) {
			exportContactClick();
		} else if (cate.getId() == Constants.ACTION_SHARE_ON_TWITTER) {
			twitterClick(attendee);
		} else if (cate.getId() == Constants.ACTION_CHAT) {
			chatClick(attendee);
		} 					
	}
}
