/*
 * Builds the conference home menu as one flat list of rows, opens the matching screen when a row
 * is tapped, and runs the background work behind some rows. display() fills the shared datas list
 * once; HomeTocLVAdapter draws rows from it and onClickItem reads it by tap position, so both
 * depend on the same order. onCreate wires the list, the pull-to-refresh reload confirmation, the
 * new-announcement notification and the quit dialog. Reloads, PDF downloads and share-message
 * requests run off the UI thread: ConfLoadingShowTask, LoadingShowTask and LoadingShowTaskUrl are
 * AsyncTasks, and the share flows pass Method callbacks, found by reflection, to AsyncRunner.
 */
package com.solnovik.confpal.c.activity;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.client.android.CaptureActivity;
import com.solnovik.confpal.c.ConfForApp;
import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.DataLoader;
import com.solnovik.confpal.c.MyBaseAdapter;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.Advertisement;
import com.solnovik.confpal.c.model.Attendee;
import com.solnovik.confpal.c.model.BaseModel;
import com.solnovik.confpal.c.model.Conference;
import com.solnovik.confpal.c.model.InfoDesk;
import com.solnovik.confpal.c.model.MiscItem;
import com.solnovik.confpal.c.model.Scorecard;
import com.solnovik.confpal.c.model.SimpleMessage;
import com.solnovik.confpal.c.model.TOC;
import com.solnovik.confpal.c.ui.PullToRefreshBase;
import com.solnovik.confpal.c.ui.PullToRefreshListView;
import com.solnovik.confpal.c.util.AsyncRunner;
import com.solnovik.confpal.c.util.ConfpalException;
import com.solnovik.confpal.c.util.ConfpalListenerWithMethod;
import com.solnovik.confpal.c.util.ConfpalParameters;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.StringUtil;
import com.solnovik.confpal.c.util.Utilities;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Uses fields it does not declare, such as user, conference, titleView, thisIntent, loadingDialog
 * and currentRadioId, so they come from BaseActivity or above; onCreate must let initialize fill
 * them before anything here reads them.
 */
public class HomeActivity extends BaseActivity 
{
	/**
	 * Tag passed to Log.e by the share callbacks and click handlers below.
	 */
	public static final String LOG_PREFIX_CONFPAL ="HomeActivity";
	
	/**
	 * Section codes tag each row. fillDataToView and onClickItem pick their branch by comparing
	 * getBmSection() with these values; a row matching none of the adapter's branches falls to its
	 * final else and is drawn as a separator.
	 */
	public static final int BMSECTION_TOC = 1;
	public static final int BMSECTION_MISC_ITEM=2;
	public static final int BMSECTION_ANNOUNCEMENTS=3;
	public static final int BMSECTION_OTHER_CONFERENCES=4;
	public static final int BMSECTION_FIND_PEOPLE_NEARBY=5;
	/**
	 * onClickItem and the adapter cast any row with this section to InfoDesk, so only InfoDesk
	 * objects may carry it.
	 */
	public static final int BMSECTION_INFODESK=101;
	public static final int BMSECTION_GENERAL_SURVEY=102;
	public static final int BMSECTION_QRCODE=112;
	public static final int BMSECTION_ABOUT=110;
	public static final int BMSECTION_SHARE_ON_TWITTER = 120;
	public static final int BMSECTION_SHARE_ON_FACEBOOK = 121;
	
	/**
	 * A TOC type defined here rather than in Constants; it marks the "My QR code" row that
	 * display() builds as a TOC, and onClickItem and the adapter compare toc.getType() with it.
	 */
	public static final int EXT_QRCODE = -987;
	public static final int EXT_WITH_LOCAL_PIC =100;
	
	/**
	 * Built in onCreate only when initialize succeeds; onBackPressed shows it.
	 */
	protected AlertDialog.Builder backKeyAlert;
	/**
	 * Replaced by a new dialog on each confirmed reload and dismissed in
	 * ConfLoadingShowTask.onPostExecute.
	 */
	protected ProgressDialog confLoadingDialog;
	private ListView homeTocListView=null;
	private PullToRefreshListView homeTocListViewPull=null;
	private HomeTocLVAdapter adapter=null;
	/**
	 * Single source for the rows and for click lookup: list position N is both the Nth row drawn
	 * and the row onClickItem receives. display() fills it only while it is empty, so repeated
	 * onResume calls do not add the rows again.
	 */
	List<BaseModel> datas=new ArrayList<BaseModel>();
	private String title="";
	/**
	 * Set by display() from the configuration; onClickItem sends it to the survey page or to login
	 * for the general survey row.
	 */
	private int generalSurveyId=0;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// When initialize returns false none of the list, dialogs or listeners below are set up.
		boolean ret = super.initialize(savedInstanceState, R.layout.home, R.string.title_home);
		if (ret)
		{

			// Only a signed-in user (id > 0) gets a greeting; the title becomes the current title
			// text, a comma and the first name, e.g. "Home, <first name>".
			if(user.getId()>0)
			{
				title=titleView.getText()+", "+user.getFirstName();
				titleView.setText(title);
			}
			homeTocListViewPull=(PullToRefreshListView) this.findViewById(R.id.homeTocView);
			// The click listener goes on the inner ListView returned by getRefreshableView, while
			// the refresh listener goes on the pull wrapper.
			homeTocListView=homeTocListViewPull.getRefreshableView();
			
			AdapterView.OnItemClickListener mLeftListOnItemClick = new AdapterView.OnItemClickListener()
			{
		
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) 
				{
					// The tap position is passed through unchanged and used as an index into
					// datas.
					onClickItem(position);
				}
			};
			homeTocListView.setOnItemClickListener(mLeftListOnItemClick);
			
			// Declared final so the refresh listener below can show the same builder each time the
			// list is pulled.
			final AlertDialog.Builder reloadConfirm=new AlertDialog.Builder(this);
			reloadConfirm.setTitle(I18nUtil.getStr(this, R.string.txt_ReloadDataFromServer));
			reloadConfirm.setMessage(I18nUtil.getStr(this, R.string.txt_ReloadDataFromServer_TIPS));
			reloadConfirm.setPositiveButton(I18nUtil.getStr(this, R.string.btn_yes), new android.content.DialogInterface.OnClickListener(){

				public void onClick(DialogInterface dialog, int which) 
				{
					HomeActivity.this.confLoadingDialog=HomeActivity.this.getNewLoadingDialog();
					// Not cancelable, so the user cannot dismiss it while the reload runs;
					// onPostExecute is what closes it.
					HomeActivity.this.confLoadingDialog.setCancelable(false);
					HomeActivity.this.confLoadingDialog.show();
					// Stored conference data is cleared before the reload task starts, unless there
					// is no network. If the task fails, the data stays cleared.
					if(Utilities.isConnect(HomeActivity.this))
						Configuration.cleanConferenceData();
					// Hands over the current conference; doInBackground does a full load when its
					// id is 0 or less and otherwise reloads that conference's data.
					new ConfLoadingShowTask().execute(conference);
				}
				
			});
			reloadConfirm.setNegativeButton(I18nUtil.getStr(this, R.string.btn_no), new android.content.DialogInterface.OnClickListener(){

				public void onClick(DialogInterface dialog, int which) 
				{
					dialog.dismiss();
				}
				
			});
			
			homeTocListViewPull.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener()
			{
				public void onRefresh() 
				{
					// The header is reset right after the confirm dialog is shown, so it springs
					// back whether the user answers yes or no.
					reloadConfirm.show();
					homeTocListViewPull.resetHeader();
				}
			});
			
			// Checked once per onCreate; with a count of, say, 3 the ticker and body show the
			// formatted txt_NewAccouncementsNum text for 3, and a tap opens AnnouncementActivity.
			int newAnnouncementNum=Configuration.getNewAnnouncementNum();
			if(newAnnouncementNum>0)
			{
				Notification baseNF=new Notification();
				baseNF.icon=R.drawable.icon;
				String msg=String.format(I18nUtil.getStr(this, R.string.txt_NewAccouncementsNum), newAnnouncementNum);
				baseNF.tickerText=msg;
				baseNF.defaults=Notification.DEFAULT_LIGHTS;
				Intent intent = new Intent();
				// REORDER_TO_FRONT brings an existing AnnouncementActivity forward instead of
				// stacking another; NEW_TASK goes with starting an activity from outside the
				// current one, as a notification tap does.
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT|Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("forRequest", 1); 
				intent.setClass(this, AnnouncementActivity.class);
				
				// With request code 0 and no flags, PendingIntent.getActivity returns an existing
				// matching PendingIntent as it stands instead of building a new one.
				PendingIntent pd=PendingIntent.getActivity(this, 0, intent, 0);
				baseNF.setLatestEventInfo(this, I18nUtil.getStr(this, R.string.txt_NewAnnouncements), msg, pd);
				
				NotificationManager mn=(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				// Posting under the fixed id Constants.NOTICEID_ANNOUNCEMENT replaces an earlier
				// announcement notification instead of adding a second one.
				mn.notify(Constants.NOTICEID_ANNOUNCEMENT, baseNF);
			}
			if(thisIntent!=null)
			{
				// The caller opts in with the boolean extra "displayHomeAd"; when it is missing
				// the default false skips the ad.
				Boolean isDisplayHomeAd=thisIntent.getBooleanExtra("displayHomeAd", false);
				if(isDisplayHomeAd)
				{
					showAdBase(1001);
				}
			}
			// Back-key confirmation: Cancel only dismisses, OK finishes this activity and then
			// ends the process with System.exit(0).
			backKeyAlert=new AlertDialog.Builder(this);
			backKeyAlert.setTitle("");
			// The quit question is formatted with ConfForApp.APP_CONF_NAME.
			backKeyAlert.setMessage(String.format(I18nUtil.getStr(this, R.string.txt_SureToQuit),ConfForApp.APP_CONF_NAME));
			backKeyAlert.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			});
			backKeyAlert.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which)
				{
					HomeActivity.this.finish();
					System.exit(0);
				}
			});
			loadConnRequestAndAlertInThread();
			// The extra key "isFromSpalsh" is matched exactly as spelled here, so a caller must
			// use the same spelling for switchToLatestConf to run.
			if(thisIntent!=null && thisIntent.getBooleanExtra("isFromSpalsh", false))
			{
				switchToLatestConf();
			}
		}
		
    }
	
	/**
	 * Sets the background, sets the text only when txtRsrcId > 0 (0 keeps the current text), makes
	 * the button visible, attaches the listener and returns the same button so calls can be
	 * chained.
	 */
	public Button enableSignInButton(Button signInButton, int bgRsrcId, int txtRsrcId, View.OnClickListener listener)
	{
		signInButton.setBackgroundResource(bgRsrcId);
        if(txtRsrcId>0)
        	signInButton.setText(txtRsrcId);
        signInButton.setVisibility(View.VISIBLE);
        signInButton.setOnClickListener(listener);        
		return signInButton;
	}
	
	@Override
	public void onResume()
	{
		// Records R.id.radioHome in the inherited currentRadioId field before the rest of onResume
		// runs.
		this.currentRadioId=R.id.radioHome;
		// Builds the rows on the first resume only; later resumes reach notifyDataSetChanged
		// below, which redraws rows so values read at bind time, such as the new-announcement
		// count, are fetched again.
		display();
		if(user.getId()>0)
		{
			// Signed-in users get a Settings button on the right of the header that opens
			// SettingsActivity with CLEAR_TOP; everyone else gets the sign-in button.
			enableHeaderRightButton(R.drawable.btn_signin, R.string.btn_settings, 0, new View.OnClickListener(){
				public void onClick(View v)
				{
					Intent intent = new Intent();
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.setClass(HomeActivity.this, SettingsActivity.class);
	                startActivity(intent);
				}
			});
		}
		else 
		{
			enableHeaderSignInButton(this);
		}
		// adapter is null until display() has built the list.
		if(adapter!=null)
			adapter.notifyDataSetChanged();
		super.onResume();
	}
	
	private void display()
	{
		// A non-empty list means this instance has already built its rows, so nothing is rebuilt
		// or duplicated.
		if(datas.size()>0)
			return;
		// Row order built here: conference-name header, TOC entries, Social section, Utilities
		// section, announcements, info desks, general survey, More Information items, other
		// conferences, About. Changing the order changes which row each tap position opens.
		List<TOC> tocs = Configuration.loadToc();
        
        datas.add(BaseModel.getSeperator(conference.getName()));
        // Set to true both here and in the TOC branch, so the Utilities header is added every time
        // the list is built.
        boolean haveFirstSeparate=true;
        
        if(tocs.size()>0)
        {
        	datas.addAll(tocs);
        	haveFirstSeparate=true;
        }

    	List<MiscItem> miscItems=Configuration.loadMiscItems();
    	int socialItemsCount=0;
    	// Counts misc items whose summary is exactly "social"; contentEquals is case-sensitive, so
    	// "Social" does not count.
    	for(int i=0;i<miscItems.size();i++)
        {
        	if(miscItems.get(i).getSummary().contentEquals("social"))
        	{
        		socialItemsCount++;
        	}
        }
        // The Social header appears if either feature flag is off or any social misc item exists.
        // With disableConnection and disableSocialSharing both true and no social items, neither
        // the header nor any row under it is added.
        if((!Configuration.findBoolConfigByKey("disableConnection") || !Configuration.findBoolConfigByKey("disableSocialSharing") || socialItemsCount>0) ){
        	datas.add(BaseModel.getSeperator(I18nUtil.getStr(this, R.string.txt_Social)));
        }
        // Each branch below creates a fresh BaseModel before adding it, so no two rows share one
        // object; reusing one instance would make them all show the last text set.
        BaseModel item = new BaseModel();
        if(!Configuration.findBoolConfigByKey("disableConnection")){
        	item = new BaseModel();
        	item.setBmSection(BMSECTION_FIND_PEOPLE_NEARBY);
        	item.setBmText(I18nUtil.getStr(this, R.string.txt_FindPeopleNearby));
        	datas.add(item);
        }
        if(!Configuration.findBoolConfigByKey("disableSocialSharing")){
        	item = new BaseModel();
        	item.setBmSection(BMSECTION_SHARE_ON_TWITTER);
        	item.setBmText(I18nUtil.getStr(this, R.string.txt_ShareonTwitter));
        	datas.add(item);
        	
        	item = new BaseModel();
        	item.setBmSection(BMSECTION_SHARE_ON_FACEBOOK);
        	item.setBmText(I18nUtil.getStr(this, R.string.txt_ShareonFacebook));
        	datas.add(item);
        }
        
        // A second pass over the same list appends the social misc items after the share rows, in
        // their loaded order.
        for(int i=0;i<miscItems.size();i++)
        {
        	if(miscItems.get(i).getSummary().contentEquals("social")){
        		datas.add(miscItems.get(i));
        	}
        }
        
        if(haveFirstSeparate)
        	datas.add(BaseModel.getSeperator(I18nUtil.getStr(this, R.string.txt_Utilities)));
        
        // "My QR code" needs a signed-in user, supportQRCode on and disableConnection off; the
        // scanner row below needs the same two flags but no sign-in.
        if(user.getId()>0 && Configuration.findBoolConfigByKey("supportQRCode") && Configuration.findBoolConfigByKey("disableConnection")==false)
        {
        	// Built as a TOC with section BMSECTION_TOC and type EXT_QRCODE, so clicks reach the
        	// EXT_QRCODE branch inside the TOC handling of onClickItem.
        	TOC qr=new TOC();
        	qr.setTitle(I18nUtil.getStr(this, R.string.txt_MyQRCode));
        	qr.setType(EXT_QRCODE);
        	qr.setBmSection(BMSECTION_TOC);
        	datas.add(qr);
        }
        if(Configuration.findBoolConfigByKey("supportQRCode") && Configuration.findBoolConfigByKey("disableConnection")==false)
        {   
        	item = new BaseModel();
        	item.setBmSection(BMSECTION_QRCODE);
        	item.setBmText(I18nUtil.getStr(this, R.string.txt_QRCodeScanner));
        	datas.add(item);
        }

    	// The announcements row is added whatever the flags, even when no announcements are
    	// stored; the tap handler covers the empty case.
    	item = new BaseModel();
		item.setBmSection(BMSECTION_ANNOUNCEMENTS);
		item.setBmText(I18nUtil.getStr(this, R.string.txt_Announcements));
		datas.add(item);
        
        // Info desks are added as their own InfoDesk objects; their section value comes from the
        // model itself.
        List<InfoDesk> infodesks=Configuration.loadInfodesks();
        datas.addAll(infodesks);
        
        // Looks up the conference-wide survey of type 4; the row appears only when the resulting
        // id is above 0.
        generalSurveyId=Configuration.getSurveyId(Configuration.findGeneralSurveyOfType(4));
        if(generalSurveyId>0)
        {
        	item = new BaseModel();
			item.setBmSection(BMSECTION_GENERAL_SURVEY);
			item.setBmText(I18nUtil.getStr(this, R.string.txt_GeneralSurvey));
			datas.add(item);
        }

        // Loads the misc items again and adds the non-social ones under a "More Information"
        // header, which is added once, just before the first such item; with no non-social items
        // there is no header.
        miscItems=Configuration.loadMiscItems();
        Boolean addTitle=true;
        for(int i=0;i<miscItems.size();i++)
        {
        	if(!miscItems.get(i).getSummary().contentEquals("social")){
	        	if(addTitle)
	        	{
	        		datas.add(BaseModel.getSeperator(I18nUtil.getStr(this, R.string.txt_MoreInformation)));
	        		addTitle=false;
	        	}
	        		datas.add(miscItems.get(i));
        	}
        }
        
        List<Conference> otherConferences=Configuration.loadOtherConferences();
        if(otherConferences.size()>0)
        {
        	// A separator with empty text is drawn as a short blank bar by the adapter (minimum
        	// height 20, label and icon hidden).
        	BaseModel conferencesSeperator=BaseModel.getSeperator("");
        	datas.add(conferencesSeperator);
        	
        	BaseModel conferences=new BaseModel();
        	conferences.setBmSection(BMSECTION_OTHER_CONFERENCES);
        	// The label is txt_Other followed directly by getConfLabel(), with no space added
        	// here.
        	conferences.setBmText(I18nUtil.getStr(this, R.string.txt_Other)+getConfLabel());
        	datas.add(conferences);
        }
        
        // The blank separator and About row are added on every build, so About is always the last
        // row.
        BaseModel aboutSeperator=BaseModel.getSeperator("");
    	datas.add(aboutSeperator);
        
        BaseModel about=new BaseModel();
    	about.setBmSection(BMSECTION_ABOUT);
    	about.setBmText(I18nUtil.getStr(this, R.string.txt_About));
    	datas.add(about);

		// The adapter receives the same list object that onClickItem indexes, keeping drawn rows
		// and tap targets in step.
		adapter=new HomeTocLVAdapter(this, datas);
		homeTocListView.setAdapter(adapter);
	}

	
	private void onClickItem(final int position)
	{
		// Every tap is logged with the row's text and device info before it is handled.
		final BaseModel data=datas.get(position);
		Configuration.logAction("home click", "0", data.getBmText(), getDeviceInfo());
        // Dispatches first on section; TOC rows are then dispatched again on toc.getType().
        if(data.getBmSection()==BMSECTION_TOC)
    	{
    		final TOC toc=(TOC)data;
    		// Web pages and videos both open HomeDetailWebActivity with the description as both
    		// content and originalContent.
    		if(toc.getType()==Constants.TOC_TYPE_WEBPAGE || toc.getType()==Constants.TOC_TYPE_VIDEO)
    		{
    			Intent intent = new Intent();
    			intent.putExtra("content", toc.getDescription());
    			intent.putExtra("originalContent",toc.getDescription());
    			intent.putExtra("title", toc.getTitle());
    			intent.setClass(this, HomeDetailWebActivity.class);
                startActivity(intent);
    		}
    		else if(toc.getType()==Constants.TOC_TYPE_SPONSOR)
    		{
    			Intent intent = new Intent();
    			intent.putExtra("title", toc.getTitle());
    			intent.putExtra("content", toc.getDescription());
    			intent.setClass(this, HomeDetailSponsorsActivity.class);
                startActivity(intent);
    		}
    		else if(toc.getType()==Constants.TOC_TYPE_SPEAKER)
    		{
    			Intent intent = new Intent();
    			intent.setClass(this, HomeDetailKeynoteSpeakersActivity.class);
                startActivity(intent);
    		}
    		else if(toc.getType()==Constants.TOC_TYPE_ADVERTISEMENT)
    		{
    			// If ad.html cannot be loaded, the exception is dropped and content stays empty,
    			// so the page shows only the banner image from assets.
    			Intent intent = new Intent();
    			intent.putExtra("type", EXT_WITH_LOCAL_PIC);
    			String content = "";
    	        try {
    	        	content = Utilities.loadAsset(getAssets(), "ad.html");
    			} catch (Exception ex) {}
    	        content = String.format("<p style='font-family:arial; font-size:13pt;'><img src='%s'>%s</p>", "file:///android_asset/banner.jpg",content);
    			intent.putExtra("content", content);
    			intent.putExtra("originalContent",content);
    			intent.putExtra("title", toc.getTitle());
    			intent.setClass(this, HomeDetailWebActivity.class);
                startActivity(intent);
    		}
    		else if(toc.getType()==Constants.TOC_TYPE_RICHTEXT)
    		{	
    			Intent intent=new Intent();
    			// Rich text is wrapped in a styled div; no originalContent extra is sent for this
    			// type.
    			String content = String.format("<div style='font-family:helvetica;font-size:12pt;word-wrap:break-word'>%s</div>",toc.getDescription());
    			intent.putExtra("content", content);
    			intent.putExtra("title", toc.getTitle());
    			intent.setClass(this, HomeDetailWebActivity.class);
				this.startActivity(intent);
      		}
    		else if(toc.getType() == Constants.TOC_TYPE_PDF){
    			// The description is either a URL or a file base name; readPdf handles both.
    			readPdf(toc.getDescription());
    		}
			else if(toc.getType() == Constants.TOC_TYPE_VENDORS)
			{
				Intent intent=new Intent();
				// Vendors open the same activity as sponsors; the extra "tocType" is what differs.
				intent.putExtra("title", toc.getTitle());
				intent.putExtra("tocType", toc.getType());
				intent.putExtra("content", toc.getDescription());
				intent.setClass(this, HomeDetailSponsorsActivity.class);
                startActivity(intent);
            }
    		else if(toc.getType() == Constants.TOC_TYPE_FOR_BADGES)
    		{
    			Intent intent=new Intent();
    			intent.putExtra("title", toc.getTitle());
    			intent.putExtra("content", toc.getDescription());
    			intent.setClass(this, HomeDetailKeynoteSpeakersActivity.class);
                startActivity(intent);
    		}
    		else if(toc.getType() == Constants.TOC_TYPE_TABS)
    		{
    			// The description is parsed as a tab index with -1 passed as the fallback; when
    			// getTabActivityByIndex gives null a toast shows the index that had no activity.
    			int tabIndex = StringUtil.parseInt(toc.getDescription(),-1);
    			Class cls = getTabActivityByIndex(tabIndex);
    			if(cls != null) {
    				Intent intent=new Intent();
    				intent.setClass(this, cls);
                    startActivity(intent);
    			}
    			else {
    				Toast.makeText(this, "None existed tabIndex: " + tabIndex, Toast.LENGTH_LONG).show();
    			}
    		}
    		else if(toc.getType() == Constants.TOC_TYPE_MAPS)
    		{
    			Intent intent=new Intent();
    			intent.setClass(this, MapActivity.class);
                startActivity(intent);
    		}
    		else if(toc.getType() == Constants.TOC_TYPE_SPONSORAD)
    		{
    			// Both branches set the ad type to 1, store the ad in currentAdPopover, set the
    			// inherited exhibitor id and image fields, then call showAdBase(1002). They differ
    			// only in the source: a stored ad supplies its own exhibitor id and image, while a
    			// missing ad is built from the TOC's object id and an image name taken from the
    			// description.
    			Advertisement ad=Configuration.loadAdvertisementById(toc.getObjectId());
    			if(ad==null)
    			{
    				ad = new Advertisement();
    				ad.setExhibitorId(toc.getObjectId());
    				currentAdPopover=ad;
    				ad.setType(1);
        			exhibitorIdForAdInToc=toc.getObjectId();
        			// read file name in toc's description
        			exhibitorImageForAdInToc=DataLoader.getP5ImageNameForTOCAd(toc.getDescription());
    				ad.setClickable(1);
    				showAdBase(1002);
    			}else
    			{
    				ad.setType(1);
    				currentAdPopover=ad;
    				exhibitorIdForAdInToc=ad.getExhibitorId();
    				exhibitorImageForAdInToc=ad.getP5PortraitImage();
    				showAdBase(1002);
    			}
    		}
    		else if(toc.getType() == Constants.TOC_TYPE_SESSIONS)
    		{
    			Intent intent=new Intent();
        		intent.putExtra("trackId", toc.getObjectId());
        		intent.putExtra("name", toc.getTitle());
        		// Tracks that Configuration reports as poster-board tracks get the poster-board
        		// display type; all others use the track list type.
        		int displayType = Constants.PROGRAM_DISPLAY_TYPE_TRACK;
        		if(Configuration.isPosterBoardTrack(toc.getObjectId()))
        		{
        			displayType = Constants.PROGRAM_DISPLAY_TYPE_POSTERBOARD;
        		}
        		intent.putExtra("displayType", displayType);
	        	intent.setClass(this, ProgramListActivity.class);
	            startActivity(intent);
    		}else if(toc.getType() == EXT_QRCODE){
    			Intent intent=new Intent();
    			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    			// The QR payload comes from generateQRCodeString with the people type and the
    			// signed-in user's id; this row only exists for signed-in users.
    			intent.putExtra("code", generateQRCodeString(Constants.TYPE_QRCODE_PEOPLE, user.getId()));
    			intent.putExtra("name", getUserFullName(user));
		    	intent.setClass(this, QrCodeActivity.class);
		        startActivity(intent);
    		}
    		else if(toc.getType() == Constants.TOC_TYPE_NAVIGATION)
    		{
        		// Builds a directions URL ending in the conference's latitude and longitude and
        		// limits the intent to the maps app package; when no activity resolves it, nothing
        		// opens and no message is shown.
        		Uri mapUri = Uri.parse("https://www.google.com/maps/dir//"+ conference.getLatitude() + "," + conference.getLongitude()); 
        		Intent intent = new Intent(Intent.ACTION_VIEW,mapUri);
        		intent.setPackage( "com.google.android.apps.maps");
        		if(intent.resolveActivity(getPackageManager()) != null){
        			startActivity(intent);
        		}
    		}else if(toc.getType() == Constants.TOC_TYPE_AD_HOC_SURVEY){
    			// Login is required only when adHocSurveyRequireLogin is on and the user is not
    			// signed in (id <= 0); the dialog shows the TOC description if there is one,
    			// otherwise the default text.
    			if(Configuration.findBoolConfigByKey("adHocSurveyRequireLogin") && user.getId()<=0)
    			{
    				AlertDialog.Builder selectTip=new AlertDialog.Builder(this);
    				selectTip.setTitle(null);
    				if(StringUtil.isNotEmpty(toc.getDescription()))
    				{
    					selectTip.setMessage(toc.getDescription());
    				}
    				else
    				{
    					selectTip.setMessage(I18nUtil.getStr(this, R.string.txt_LoginToFillSurvey));
    				}
    				selectTip.setPositiveButton(R.string.btn_ok,new DialogInterface.OnClickListener(){
    					public void onClick(DialogInterface dialog, int which)
    					{
    						dialog.dismiss();
    						// The survey id, conference id, object type, title and no_title_prefix
    						// travel with "redirect" = "redirectSurvey" to LoginActivity.
    						Intent intent = new Intent();
    						intent.putExtra("redirect", "redirectSurvey");
	    					intent.putExtra("survey_id", toc.getObjectId());
	    					intent.putExtra("survey_obj_id", conference.getId());
	    					intent.putExtra("survey_obj_type", Constants.OBJ_TYPE_AD_HOC_SURVEY);
	    					intent.putExtra("no_title_prefix", true);
	    					intent.putExtra("survey_title", toc.getTitle());
	    					intent.setClass(HomeActivity.this, LoginActivity.class);
		    				startActivity(intent);
    					}
    				});
    				selectTip.show();
    			}
    			else
    			{
    				// Builds a lookup key from survey id, user id, conference id and the ad hoc
    				// object type; a stored scorecard matching it replaces the new one, otherwise
    				// the blank one is sent to SurveyPageActivity.
    				Scorecard scorecard = new Scorecard();
    	    		scorecard.setSurveyId(toc.getObjectId());
    	    		scorecard.setUserId(user.getId());
    	    		scorecard.setObjectId(conference.getId());
    	    		scorecard.setObjectType(Constants.OBJ_TYPE_AD_HOC_SURVEY);
    	    		Scorecard scorecardInDb = DataLoader.findScorecard(scorecard);
    	    		if(scorecardInDb != null) scorecard = scorecardInDb;
    	    		Intent intent = new Intent();
    	        	intent.putExtra("scorecard", scorecard );
    	        	intent.putExtra("title", toc.getTitle());
    	        	intent.putExtra("no_title_prefix", true);
    	        	intent.setClass(this, SurveyPageActivity.class);
    	            startActivity(intent); 
    			}
    		}else if(toc.getType() == Constants.TOC_TYPE_CONFERENCE_CHECKIN || toc.getType() == Constants.TOC_TYPE_CONFERENCE_RSVP){
    			// Check-in and RSVP both need a signed-in user; the login redirect carries
    			// "checkInOrRSVP" and the matching flag as "pref_value".
    			if(user.getId() <= 0)
    			{
    				AlertDialog.Builder selectTip=new AlertDialog.Builder(this);
    				selectTip.setTitle(null);
    				if(StringUtil.isNotEmpty(toc.getDescription()))
    				{
    					selectTip.setMessage(toc.getDescription());
    				}
    				else
    				{
    					selectTip.setMessage(I18nUtil.getStr(this, R.string.txt_LoginFirst));
    				}
    				selectTip.setPositiveButton(R.string.btn_ok,new DialogInterface.OnClickListener(){
    					public void onClick(DialogInterface dialog, int which)
    					{
    						dialog.dismiss();
    						Intent intent = new Intent();
    						intent.putExtra("redirect", "checkInOrRSVP");
	    					if(toc.getType() == Constants.TOC_TYPE_CONFERENCE_CHECKIN)
	    						intent.putExtra("pref_value", Constants.AS_CHECKED_IN);
	    					else
	    						intent.putExtra("pref_value", Constants.AS_RSVP);
	    					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			    			intent.setClass(HomeActivity.this, LoginActivity.class);
			                startActivity(intent);
    					}
    				});
    				selectTip.show();
    			}
    			else
    			{
    				//check current status
        			Attendee userAsAttendee = Configuration.loadAttendeeByUserId(user.getId(),user.getId());
        			// The preference value is a bit set: a flag is added only when its bit is
        			// clear, so the sum equals an OR. If the flag were 4 and the stored value 1,
        			// the result is 5; a second tap sees bit 4 set and sends 5 again unchanged.
        			int directoryOptOut = userAsAttendee.getDirectoryOptout();
        			if(toc.getType() == Constants.TOC_TYPE_CONFERENCE_CHECKIN)
        			{
        				if((directoryOptOut & Constants.AS_CHECKED_IN) == 0) {
        					directoryOptOut = directoryOptOut + Constants.AS_CHECKED_IN;
        				}
        			}
        			else
        			{
        				if((directoryOptOut & Constants.AS_RSVP) == 0) {
        					directoryOptOut = directoryOptOut + Constants.AS_RSVP;
        				}
        			}
        			// The preference is sent and the confirmation is shown right after, without
        			// checking any result from the send.
        			DataLoader.sSendUserPreference(conference.getId(), userAsAttendee.getAttendeeId(), user.getId(), directoryOptOut);
    				AlertDialog.Builder selectTip=new AlertDialog.Builder(this);
    				String title;
    				if(toc.getType() == Constants.TOC_TYPE_CONFERENCE_CHECKIN)
    				{
    					// The dialog title is taken from the configuration labels
    					// checkinSettingLabel or rsvpSettingLabel.
    					title = Configuration.findStringConfigByKey("checkinSettingLabel");
    				}
    				else
    				{
    					title = Configuration.findStringConfigByKey("rsvpSettingLabel");
    				}
    				selectTip.setTitle(title);
    				selectTip.setMessage(I18nUtil.getStr(this, R.string.txt_PrefChangeConfirmed));
    				selectTip.setPositiveButton(R.string.btn_ok,new DialogInterface.OnClickListener(){
    					public void onClick(DialogInterface dialog, int which)
    					{
    						dialog.dismiss();
    						Intent intent = new Intent();
		    				// OK restarts HomeActivity with CLEAR_TOP, the same way the reload
		    				// does.
		    				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    				intent.setClass(HomeActivity.this, HomeActivity.class);
		                    startActivity(intent);
    					}
    				});
    				selectTip.show();
    			}
    		}
    	}
    	else if(data.getBmSection()==BMSECTION_MISC_ITEM)
    	{
    		MiscItem miscItem=(MiscItem)data;
    		// Misc items of type 3 are opened as PDFs using the body as the URL or file name.
    		if(miscItem.getType()==3){
    			readPdf(miscItem.getBody());
    		}else{
	    		Intent intent = new Intent();
	    			String summary = miscItem.getSummary();
	    			if(summary != null){
		    			// indexOf(...) > 0 matches only when the file name appears after the first
		    			// character, as inside an img src; replace then rewrites every occurrence
		    			// into an asset path.
		    			if(summary.indexOf("banner.jpg")>0 || summary.indexOf("banner.png")>0)
		    			{
		    				intent.putExtra("type", EXT_WITH_LOCAL_PIC);
		    				if(summary.indexOf("banner.jpg")>0)
		    				{
		    					summary=summary.replace("banner.jpg", "file:///android_asset/banner.jpg");
		    				}else
		    				{
		    					summary=summary.replace("banner.png", "file:///android_asset/banner.jpg");
		    				}
		    			}
	    			}
	    			String body = miscItem.getBody();
	    			if(body != null){
		    			if(body.indexOf("confpal-logo.png")>0)
		    			{
		    				intent.putExtra("type", EXT_WITH_LOCAL_PIC);
		    				body=body.replace("confpal-logo.png", "file:///android_asset/confpal-logo.png");
		    			}
	    			}
	    			// Content is the rewritten summary and body joined by a line break in one
	    			// styled paragraph.
	    			intent.putExtra("content", String.format("<p style='font-family:arial; font-size:13pt;'>%s<br />%s</p>",summary,body));
	    			// originalContent keeps the body as it was before any asset rewriting.
	    			intent.putExtra("originalContent",miscItem.getBody());
				intent.putExtra("title", miscItem.getSubject());
	    		intent.setClass(this, HomeDetailWebActivity.class);
	            startActivity(intent);
    		}
    	}
    	else if(data.getBmSection()==BMSECTION_ANNOUNCEMENTS)
    	{
    		// The list screen opens only when at least one announcement is stored; otherwise a
    		// dialog says there are none.
    		if(Configuration.loadAnnouncements().size()>0)
    		{
    			Intent intent = new Intent();
        		intent.setClass(this, AnnouncementActivity.class);
                startActivity(intent);
    		}
    		else
    		{
    			AlertDialog.Builder selectTip=new AlertDialog.Builder(this);
    			selectTip.setTitle(null);
            	selectTip.setMessage(I18nUtil.getStr(this, R.string.txt_NoAnnouncements));
            	selectTip.setPositiveButton(R.string.btn_ok,new DialogInterface.OnClickListener(){
                  public void onClick(DialogInterface dialog, int which)
                  {
                  	dialog.dismiss();
                  }
                });
                selectTip.show();    
    		}
    	}
    	else if(data.getBmSection()==BMSECTION_FIND_PEOPLE_NEARBY)
    	{
    		Intent intent = new Intent();
			intent.setClass(this, ShakerListActivity.class);
            startActivity(intent);
    	}else if(data.getBmSection() == BMSECTION_QRCODE){
	    	Intent intent = new Intent();
	    	// The scanner gets the user's id, which is 0 or less for users who are not signed in.
	    	intent.putExtra("user_id", user.getId());
	    	intent.setClass(this, CaptureActivity.class);
	    	startActivity(intent);
		}else if(data.getBmSection() == BMSECTION_SHARE_ON_TWITTER){
			twitterClick();
		}else if(data.getBmSection() == BMSECTION_SHARE_ON_FACEBOOK){
			facebookClick();
		}else if(data.getBmSection()==BMSECTION_INFODESK)
    	{
    		InfoDesk obj=(InfoDesk)data;
    		Intent intent=new Intent();
    		intent.putExtra("infodeskId", obj.getId());
    		intent.putExtra("infodeskName", obj.getName());
    		intent.setClass(this, InfoQnaListActivity.class);
            startActivity(intent);
    	}
    	else if(data.getBmSection()==BMSECTION_ABOUT)
    	{
    		Intent intent = new Intent();
			intent.putExtra("type", EXT_WITH_LOCAL_PIC);
			String content = "";
	        try {
	        	// If the raw about text fails to load, the exception is dropped and the page shows
	        	// only the icon, name and version lines.
	        	content = Utilities.loadRaw(this, R.raw.about);
			} catch (Exception ex) {}
	        content = String.format("<p align='center' style='font-family:arial; font-size:13pt;'><br />"
					+ "<img src='%s' height='100px' weight='100px'/><br />"
					+ "<div align='center' style='font-size:18pt; font-weight:bold;'>%s</div><br />"
					+ "<div align='center' style='font-size:13pt;'>Version %s (%s)</div><br />"
					+ "%s</p>", 
					"file:///android_res/drawable/icon.png", ConfForApp.APP_CONF_NAME,
					getVersionName()+"."+getEdition(), getAppSvnVersion(),
					content);
			intent.putExtra("content", content);
			intent.putExtra("originalContent",content);
			intent.putExtra("title", data.getBmText());
			intent.putExtra("about", true);
			intent.setClass(this, HomeDetailWebActivity.class);
            startActivity(intent);
    	}
    	else if(data.getBmSection()==BMSECTION_GENERAL_SURVEY)
    	{
    		// Same login gate as the ad hoc survey, but driven by surveyRequireLogin, using
    		// generalSurveyId and the conference object type, and always showing the default
    		// message.
    		if(Configuration.findBoolConfigByKey("surveyRequireLogin") && user.getId()<=0)
			{
				AlertDialog.Builder selectTip=new AlertDialog.Builder(this);
				selectTip.setTitle(null);
				selectTip.setMessage(I18nUtil.getStr(this, R.string.txt_LoginToFillSurvey));
				selectTip.setPositiveButton(R.string.btn_ok,new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						Intent intent = new Intent();
						intent.putExtra("redirect", "redirectSurvey");
    					intent.putExtra("survey_id", generalSurveyId);
    					intent.putExtra("survey_obj_id", conference.getId());
    					intent.putExtra("survey_obj_type", Constants.OBJ_TYPE_CONFERENCE);
    					intent.putExtra("no_title_prefix", true);
    					intent.putExtra("survey_title", data.getBmText());
    					intent.setClass(HomeActivity.this, LoginActivity.class);
	    				startActivity(intent);
					}
				});
				selectTip.show();
			}
			else
			{
				// The scorecard key uses generalSurveyId and OBJ_TYPE_CONFERENCE; a stored match
				// replaces the blank scorecard, as in the ad hoc survey case.
				Scorecard scorecard = new Scorecard();
	    		scorecard.setSurveyId(generalSurveyId);
	    		scorecard.setUserId(user.getId());
	    		scorecard.setObjectId(conference.getId());
	    		scorecard.setObjectType(Constants.OBJ_TYPE_CONFERENCE);
	    		Scorecard scorecardInDb = DataLoader.findScorecard(scorecard);
	    		if(scorecardInDb != null) scorecard = scorecardInDb;
	    		Intent intent = new Intent();
	        	intent.putExtra("scorecard", scorecard );
	        	intent.putExtra("title", data.getBmText());
	        	intent.putExtra("no_title_prefix", true);
	        	intent.setClass(this, SurveyPageActivity.class);
	            startActivity(intent);
			}
    	}
    	else if(data.getBmSection()==BMSECTION_OTHER_CONFERENCES)
    	{
    		Intent intent = new Intent();
    		intent.setClass(this, ConferenceListActivity.class);
            startActivity(intent);
    	}
	}

	
	/**
	 * An inner class, so fillDataToView reads the activity's datas field; the constructor
	 * parameter is only used for its size, taken once when the adapter is built.
	 */
	public class HomeTocLVAdapter extends MyBaseAdapter
	{
		public HomeTocLVAdapter(Context ctx,List<BaseModel> datas)
		{
			super(ctx, datas.size(), "homeT");
			setUseCachedView(false);
		}

		@Override
		protected View buildView(int position) 
		{
			// A new row view is inflated from listview_item_withpic each time buildView runs, with
			// no parent passed.
			View itemView=inflater.inflate(R.layout.listview_item_withpic, null);
			return itemView;
		}

		@Override
		protected void customView(View vSrc,int position) 
		{
		}

		
		@Override
		protected void fillDataToView(View v, int position) 
		{
			BaseModel data=datas.get(position);
			
			// TOC icons are picked in a fixed order with the first match winning: a drawable named
			// by the TOC's icon, then video, badge and speaker types, then case-sensitive title
			// words, then the remaining types, then a star. A navigation row titled "Local News"
			// without an icon resource therefore gets the newspaper icon, not the car.
			if(data.getBmSection()==BMSECTION_TOC)
			{
				TOC toc=(TOC)data;
				TextView tv=(TextView)v.findViewById(R.id.homeNameTV);
				String title=toc.getTitle();
				tv.setText(title);
				ImageView iv=(ImageView)v.findViewById(R.id.listItemLeftIV);
				int resID = getResIdByName(toc.getIcon());
				if(resID > 0)
				{
					iv.setImageResource(resID);
				}
				else if(toc.getType() == Constants.TOC_TYPE_VIDEO)
				{
					iv.setImageResource(R.drawable.movie);
				}
				else if(toc.getType() == Constants.TOC_TYPE_FOR_BADGES)
				{
					// Badge rows load a 32-size bitmap from the stored icon file path when there
					// is one, otherwise the attendees drawable.
					if(toc.getIconFilePath()!=null)
						setImageBitmapFromSDCard(iv,toc.getIconFilePath(),32);
					else
						iv.setImageResource(R.drawable.attendees);
				}
				else if(toc.getType() == Constants.TOC_TYPE_SPEAKER)
				{
					iv.setImageResource(R.drawable.keynote);
				}
				else if(title.indexOf("Schedule")>=0)
				{
					iv.setImageResource(R.drawable.clock);
				}
				else if(title.indexOf("Keynote")>=0)
				{
					iv.setImageResource(R.drawable.keynote);
				}
				else if(title.indexOf("Sponsor")>=0)
				{
					iv.setImageResource(R.drawable.sponsors);
				}
				else if(title.indexOf("Overview")>=0)
				{
					iv.setImageResource(R.drawable.overview);
				}
				else if(title.indexOf("Video")>=0)
				{
					iv.setImageResource(R.drawable.movie);
				}
				else if(title.indexOf("Winner")>=0)
				{
					iv.setImageResource(R.drawable.trophy);
				}
				else if(title.indexOf("News")>=0)
				{
					iv.setImageResource(R.drawable.newspaper);
				}
				else if(toc.getType() == EXT_QRCODE)
				{
					iv.setImageResource(R.drawable.qr);
				}
				else if(toc.getType() == Constants.TOC_TYPE_NAVIGATION)
				{
					iv.setImageResource(R.drawable.car);
				}
				else if(toc.getType() == Constants.TOC_TYPE_AD_HOC_SURVEY)
				{
					iv.setImageResource(R.drawable.survey);
				}
				else if(toc.getType() == Constants.TOC_TYPE_CONFERENCE_CHECKIN)
				{
					iv.setImageResource(R.drawable.todo);
				}
				else if(toc.getType() == Constants.TOC_TYPE_CONFERENCE_RSVP)
				{
					iv.setImageResource(R.drawable.todo);
				}
				else if(toc.getType() == Constants.TOC_TYPE_RICHTEXT)
				{
					iv.setImageResource(R.drawable.note);
				}
				else
				{
					iv.setImageResource(R.drawable.star);
				}
			}
			else if(data.getBmSection()==BMSECTION_MISC_ITEM)
			{
				// Misc items prefer a drawable named by their icon, then match title words in
				// order; "About" and the fallback both give the heart icon.
				MiscItem miscItem=(MiscItem)data;
				String title=miscItem.getSubject();
				String icon=miscItem.getIcon();
				TextView tv=(TextView)v.findViewById(R.id.homeNameTV);
				tv.setText(title);
				ImageView iv=(ImageView)v.findViewById(R.id.listItemLeftIV);
				int resID = getResIdByName(icon);
				if(resID > 0)
				{
					iv.setImageResource(resID);
				}
				else if(title.indexOf("Around")>=0)
				{
					iv.setImageResource(R.drawable.martini);
				}
				else if(title.indexOf("Website")>=0)
				{
					iv.setImageResource(R.drawable.spiderweb);
				}
				else if(title.indexOf("Guide")>=0)
				{
					iv.setImageResource(R.drawable.glasses);
				}
				else if(title.indexOf("Help")>=0)
				{
					iv.setImageResource(R.drawable.help);
				}
				else if(title.indexOf("Photo")>=0)
				{
					iv.setImageResource(R.drawable.camera);
				}
				else if(title.indexOf("YouTube")>=0)
				{
					iv.setImageResource(R.drawable.movie);
				}
				else if(title.indexOf("About")>=0)
				{
					iv.setImageResource(R.drawable.heart);
				}
				else
				{
					iv.setImageResource(R.drawable.heart);
				}
			}
			else if(data.getBmSection()==BMSECTION_ANNOUNCEMENTS)
			{
				TextView tv=(TextView)v.findViewById(R.id.homeNameTV);
				String title=data.getBmText();
				tv.setText(title);
				ImageView iv=(ImageView)v.findViewById(R.id.listItemLeftIV);
				// Read on every bind, which is why onResume's notifyDataSetChanged refreshes the
				// badge.
				int newAnnouncementNum=Configuration.getNewAnnouncementNum();
				if(newAnnouncementNum>0)
				{
					TextView countTv=(TextView)v.findViewById(R.id.txt_Counts);
					countTv.setVisibility(View.VISIBLE);
					// Leading spaces pad the count to three characters: 7 becomes "  7" and 42
					// becomes " 42".
					if(newAnnouncementNum<10)
					{
						countTv.setText("  "+newAnnouncementNum);
					}
					if(newAnnouncementNum>=10 && newAnnouncementNum<100)
					{
						countTv.setText(" "+newAnnouncementNum);
					}
				}
				iv.setImageResource(R.drawable.broadcast);
				
			}
			else if(data.getBmSection()==BMSECTION_FIND_PEOPLE_NEARBY)
			{
				TextView tv=(TextView)v.findViewById(R.id.homeNameTV);
				String title=data.getBmText();
				tv.setText(title);
				ImageView iv=(ImageView)v.findViewById(R.id.listItemLeftIV);
				iv.setImageResource(R.drawable.meeting);
			}
			else if(data.getBmSection() == BMSECTION_INFODESK)
			{
				InfoDesk obj=(InfoDesk)data;
				String title = obj.getName();
				String icon  = obj.getIcon();
				TextView tv=(TextView)v.findViewById(R.id.homeNameTV);
				tv.setText(title);
				ImageView iv=(ImageView)v.findViewById(R.id.listItemLeftIV);
				// Info desks use the drawable named by their icon, or the help icon when none is
				// found.
				int resID = getResIdByName(icon);
				if(resID > 0)
				{
					iv.setImageResource(resID);
				}
				else
				{
					iv.setImageResource(R.drawable.help);
				}
			}
			else if(data.getBmSection()==BMSECTION_ABOUT)
			{
				TextView tv=(TextView)v.findViewById(R.id.homeNameTV);
				tv.setText(data.getBmText());
				ImageView iv=(ImageView)v.findViewById(R.id.listItemLeftIV);
				iv.setImageResource(R.drawable.agendapop_green);
			}
			else if(data.getBmSection() == BMSECTION_QRCODE)
			{
				TextView tv=(TextView)v.findViewById(R.id.homeNameTV);
				tv.setText(data.getBmText());
				ImageView iv=(ImageView)v.findViewById(R.id.listItemLeftIV);
				iv.setImageResource(R.drawable.camera);
			}
			else if(data.getBmSection() == BMSECTION_SHARE_ON_TWITTER)
			{
				TextView tv=(TextView)v.findViewById(R.id.homeNameTV);
				tv.setText(data.getBmText());
				ImageView iv=(ImageView)v.findViewById(R.id.listItemLeftIV);
				iv.setImageResource(R.drawable.twitter);
			}
			else if(data.getBmSection() == BMSECTION_SHARE_ON_FACEBOOK)
			{
				TextView tv=(TextView)v.findViewById(R.id.homeNameTV);
				tv.setText(data.getBmText());
				ImageView iv=(ImageView)v.findViewById(R.id.listItemLeftIV);
				iv.setImageResource(R.drawable.facebook);
			}
			else if(data.getBmSection()==BMSECTION_OTHER_CONFERENCES)
			{
				TextView tv=(TextView)v.findViewById(R.id.homeNameTV);
				String title=data.getBmText();
				tv.setText(title);
				ImageView iv=(ImageView)v.findViewById(R.id.listItemLeftIV);
				iv.setImageResource(R.drawable.city);
			}
			else if(data.getBmSection()==BMSECTION_GENERAL_SURVEY)
			{
				TextView tv=(TextView)v.findViewById(R.id.homeNameTV);
				String title=data.getBmText();
				tv.setText(title);
				ImageView iv=(ImageView)v.findViewById(R.id.listItemLeftIV);
				iv.setImageResource(R.drawable.survey);
			}
			else 
			{
				//For seperator
				if("".equals(data.getBmText()))
				{
					((TextView)v.findViewById(R.id.homeNameTV)).setVisibility(View.GONE);
					((ImageView)v.findViewById(R.id.listItemLeftIV)).setVisibility(View.GONE);
					// Separators with empty text collapse into a 20-minimum-height bar with label
					// and icon hidden.
					v.setMinimumHeight(20);
				}
				else
				{
					// Titled separators get a taller minimum height of 70 and keep their label.
					v.setMinimumHeight(70);
				}
				// Both kinds of separator get the dark gray background, which sets them apart from
				// normal rows.
				v.setBackgroundColor(getResources().getColor(R.color.tsdarkgray));
				TextView tv=(TextView)v.findViewById(R.id.homeNameTV);
				tv.setText(data.getBmText());
			}
		}
		
	}
	
	/**
	 * Returns 0 on success, Constants.ERROR_NO_NETWORK when a known conference cannot be refreshed
	 * offline, or Constants.ERROR when any step throws.
	 */
	private class ConfLoadingShowTask extends AsyncTask<Conference, Integer, Integer> 
	{

        @Override
        protected Integer doInBackground(Conference... params) {
        	try
			{
				// Only the first conference passed to execute is used.
				Conference data=params[0];
				if(data.getId()<=0)
				{
					// With no valid id, a full load runs and its result replaces the activity's
					// conference field from the background thread.
					conference=DataLoader.sload(getDeviceInfo(), getEdition());
				}else
				{
					// A known conference needs a network connection to refresh; offline the task
					// returns at once without loading.
					if(Utilities.isConnect(HomeActivity.this)==false)
					{
						return Constants.ERROR_NO_NETWORK;
					}
					else
					{
						// Reloads using the conference's cid and data version, with the flag that
						// does not force a reload.
						DataLoader.sloadCurrentConferenceData(getDeviceInfo(), data, data.getCid(), data.getDataVersion(), Constants.CONF_DATA_VERSION_DONT_FORCE_RELOAD);
					}
				}
			}catch(Exception e) {
				// Any exception from either load ends up as the generic error code.
				return Constants.ERROR;
			}
            return 0;
        }
        @Override
        protected void onPostExecute(Integer result) 
        {
        	HomeActivity.this.confLoadingDialog.dismiss();
			// Any non-negative result restarts HomeActivity with CLEAR_TOP, so display() runs
			// again on the reloaded data. -11 means there is no network and only shows a tip;
			// -1 means the load failed and asks to try again later.
			if(result>=0){
	        	// On success HomeActivity is started again with CLEAR_TOP.
	        	Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setClass(HomeActivity.this, HomeActivity.class);
	            startActivity(intent);
			}
			else if(result==Constants.ERROR_NO_NETWORK)
			{
				showSimpleDialog(I18nUtil.getStr(HomeActivity.this, R.string.txt_TIPS_NO_NETWORK));
			}
			else
			{
				showSimpleDialog(I18nUtil.getStr(HomeActivity.this, R.string.txt_PleaseTryAgainLater));
			}
        }
    }
	
	@Override
	public void onBackPressed()
	{
		// Back asks for confirmation instead of closing the activity at once.
		backKeyAlert.show();
	}
	
	private class LoadingShowTask extends AsyncTask<String, Integer, String>
	{

        @Override
        protected String doInBackground(String... params) {
        	// If the fetch throws, null is returned and no viewer opens.
        	String fileName = null;
        	// params[0] is the file name readPdf built from the description.
        	try{
        		fileName = DataLoader.sgetData(params[0]);
        	}catch(Exception e){}
            return fileName;
        }

        @Override
        protected void onPostExecute(String result) 
        {
        	// loadingDialog is the inherited field that readPdf sets right before starting this
        	// task.
        	loadingDialog.dismiss();
        	if (result == null) {
        		Toast.makeText(HomeActivity.this, I18nUtil.getStr(HomeActivity.this, R.string.txt_PleaseTryAgainLater), Toast.LENGTH_LONG).show();
        		return;
        	}
        	// The returned path is opened in the viewer; only a null path leads to the retry
        	// toast.
        	File file = new File(result);
    		readPdfViewer(file);
        }
    }
		
  private class LoadingShowTaskUrl extends AsyncTask<String, Integer, String>
  {
	
      @Override
      protected String doInBackground(String... params) {
      	// On failure this returns null, and no viewer opens.
      	String fileName = null;
      	// params[0] is the local cache path and params[1] the trimmed URL, the order readPdf
      	// passes them in.
      	try{
      		fileName = DataLoader.sgetFileFromUrl(params[0], params[1]);
      	}catch(Exception e){}
          return fileName;
      }

      @Override
      protected void onPostExecute(String result) 
      {
      	// Shares the inherited loadingDialog field with LoadingShowTask; readPdf assigns it just
      	// before starting either task.
      	loadingDialog.dismiss();
      	if (result == null) {
      		Toast.makeText(HomeActivity.this, I18nUtil.getStr(HomeActivity.this, R.string.txt_PleaseTryAgainLater), Toast.LENGTH_LONG).show();
      		return;
      	}
      	File file = new File(result);
		readPdfViewer(file);
      }
  }
  /**
   * The callback Method objects are looked up by name and parameter type on first use and then
   * kept in static fields.
   */
  private static Method loadTwitterMsgFailedMethod = null;
  private static Method loadTwitterMsgCompletedMethod = null;
  public static Method loadTwitterMsgCompletedMethod() throws NoSuchMethodException {
		if(loadTwitterMsgCompletedMethod != null)
		  return loadTwitterMsgCompletedMethod;
	  // getDeclaredMethod throws NoSuchMethodException if loadTwitterMsgCompleted is renamed or
	  // its parameter stops being exactly Object; twitterClick then only logs.
	  loadTwitterMsgCompletedMethod = HomeActivity.class.getDeclaredMethod("loadTwitterMsgCompleted", new Class[] { Object.class });
	  return loadTwitterMsgCompletedMethod;
	}
  public static Method loadTwitterMsgFailedMethod() throws NoSuchMethodException {
		if(loadTwitterMsgFailedMethod != null)
			return loadTwitterMsgFailedMethod;
		// The failure callback must keep exactly one ConfpalException parameter for this lookup to
		// find it.
		loadTwitterMsgFailedMethod = HomeActivity.class.getDeclaredMethod("loadTwitterMsgFailed", new Class[] { ConfpalException.class });
		return loadTwitterMsgFailedMethod;
	}
  private void twitterClick(){
  	try{
  		// Any reflection or request error is caught and logged, so a failed lookup means no share
  		// screen appears.
  		loadTwitterMsg(loadTwitterMsgCompletedMethod(), loadTwitterMsgFailedMethod());
  	} 
  	catch(Exception e){
  		Log.e(LOG_PREFIX_CONFPAL,"laodTwitterMsg exception: " + e.getMessage());
  	}
  }
  private void loadTwitterMsg(Method successMethod, Method failMethod){
  	// The request URL is the post-info prefix followed by the conference id, sent as GET with the
  	// media parameter set to Twitter.
  	String url = Constants.URL_PREFIX_WSPOSTINFO+conference.getId();
  	// The listener is given the activity and both Method objects, which are the callbacks
  	// loadTwitterMsgCompleted and loadTwitterMsgFailed found above.
  	ConfpalListenerWithMethod<SimpleMessage> listener = new ConfpalListenerWithMethod<SimpleMessage>(this,Constants.JSON_RESPONSE_STRING,"message",SimpleMessage.class, Constants.TS_ID_NO_NEED, successMethod,failMethod);
  	ConfpalParameters params = new ConfpalParameters();
  	params.add("media", Constants.MEDIA_TWITTER);
  	AsyncRunner.request(Constants.RUNNING_ON_UI, url, params, "GET", listener);
  }
  public void loadTwitterMsgCompleted(Object obj){
		// The result is cast to String; a null message still opens the share with empty text.
		String msg = (String)obj;
		if(msg != null)
			sendToTwitter(msg);
		else
			sendToTwitter("");
	}
  public void loadTwitterMsgFailed(ConfpalException e){
		Log.e(LOG_PREFIX_CONFPAL,"loadTwitterMsgFailed: " + e.getMessage());
		// A failed request still opens Twitter sharing, only with empty text.
		sendToTwitter("");
	}
	private static Method loadFacebookMsgCompletedMethod = null;
  private static Method loadFacebookMsgFailedMethod = null;
  public static Method loadFacebookMsgCompletedMethod() throws NoSuchMethodException {
		if(loadFacebookMsgCompletedMethod != null)
		  return loadFacebookMsgCompletedMethod;
	  // Same lookup rule as for Twitter: renaming loadFacebookMsgCompleted or changing its Object
	  // parameter makes this throw.
	  loadFacebookMsgCompletedMethod = HomeActivity.class.getDeclaredMethod("loadFacebookMsgCompleted", new Class[] { Object.class });
	  return loadFacebookMsgCompletedMethod;
	}
  public static Method loadFacebookMsgFailedMethod() throws NoSuchMethodException {
		if(loadFacebookMsgFailedMethod != null)
			return loadFacebookMsgFailedMethod;
		// The Facebook failure callback must keep exactly one ConfpalException parameter.
		loadFacebookMsgFailedMethod = HomeActivity.class.getDeclaredMethod("loadFacebookMsgFailed", new Class[] { ConfpalException.class });
		return loadFacebookMsgFailedMethod;
	}
  private void facebookClick(){
  	try{
  		// Errors are only logged, so a failed lookup leaves the user with no share screen.
  		loadFacebookMsg(loadFacebookMsgCompletedMethod(), loadFacebookMsgFailedMethod());
  	} 
  	catch(Exception e){
  		Log.e(LOG_PREFIX_CONFPAL,"laodFacebookMsg exception: " + e.getMessage());
  	}
  }
  private void loadFacebookMsg(Method successMethod, Method failMethod){
  	// Same endpoint as the Twitter flow; only the media parameter differs.
  	String url = Constants.URL_PREFIX_WSPOSTINFO+conference.getId();
  	ConfpalListenerWithMethod<SimpleMessage> listener = new ConfpalListenerWithMethod<SimpleMessage>(this,Constants.JSON_RESPONSE_STRING,"message",SimpleMessage.class, Constants.TS_ID_NO_NEED, successMethod,failMethod);
  	ConfpalParameters params = new ConfpalParameters();
  	params.add("media", Constants.MEDIA_FACEBOOK);
  	AsyncRunner.request(Constants.RUNNING_ON_UI, url, params, "GET", listener);
  }
  public void loadFacebookMsgCompleted(Object obj){
		// The result is cast to String; null becomes an empty message, as in the Twitter callback.
		String msg = (String)obj;
		if(msg != null)
			sendToFacebook(msg);
		else
			sendToFacebook("");
	}
  public void loadFacebookMsgFailed(ConfpalException e){
		Log.e(LOG_PREFIX_CONFPAL,"loadFacebookMsgFailed: " + e.getMessage());
		// A failed request still opens Facebook sharing with empty text.
		sendToFacebook("");
	}
  
  /**
   * Opens a PDF from a cached file under Configuration.DATA_ROOT_PATH, downloading it in the
   * background first when the file is missing or empty, so a zero-length file is fetched again.
   * Any exception shows the retry toast.
   */
  private void readPdf(String desc){
  	try {
  		boolean fileLocalExisit = false;
  		if(StringUtil.isAUrl(desc)){
  			String s = desc.trim();
  			// URLs are cached under the MD5 of the trimmed URL plus ".pdf", so the same URL always
  			// maps to the same local file.
  			String tmpFn = StringUtil.md5Str(s)+".pdf";
  			File fileLocal = new File( Configuration.DATA_ROOT_PATH + File.separator + tmpFn);
  			if(fileLocal.exists() && fileLocal.length() > 0)
  				fileLocalExisit = true;
  			// A cache miss starts the URL download with the target path first and the URL second;
  			// a hit opens the viewer at once.
  			if(fileLocalExisit == false){
  				 loadingDialog=HomeActivity.this.getNewLoadingDialog();
  				 loadingDialog.show();
  				 LoadingShowTaskUrl task=new LoadingShowTaskUrl();
  				 task.execute(fileLocal.getAbsolutePath(), s);
  			}
  			else{
  				readPdfViewer(fileLocal);
  			}
  		}else{
  			// Non-URL descriptions are file base names: "guide" becomes "guide.pdf" under
  			// DATA_ROOT_PATH, and that same name is what LoadingShowTask fetches on a miss.
  			String tmpFn = desc+".pdf";
	  			File fileLocal = new File( Configuration.DATA_ROOT_PATH + File.separator + tmpFn);
	  			if(fileLocal.exists() && fileLocal.length() > 0)
	  				fileLocalExisit = true;
	  			if(fileLocalExisit == false){
   					loadingDialog=HomeActivity.this.getNewLoadingDialog();
   	   				loadingDialog.show();
   	   				LoadingShowTask task=new LoadingShowTask();
   	   				task.execute(tmpFn);
	  			}
	  			else{
	  				readPdfViewer(fileLocal);
	  			}
  		}
  	}catch(Exception e){
  		Toast.makeText(this, I18nUtil.getStr(this, R.string.txt_PleaseTryAgainLater), Toast.LENGTH_LONG).show();
  	}
  }
	

}
