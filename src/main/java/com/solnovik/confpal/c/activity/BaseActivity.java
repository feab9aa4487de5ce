/*
 * Shared base for the app's screens. initialize stands in for the onCreate setup: it opens the
 * local database, loads the current conference and user into static fields, sends a visitor to
 * login where a screen needs it, and sets up the header buttons, the bottom tab bar and a rotating
 * banner ad. onResume and onPause pair up the shake listener and the banner timer, show splash or
 * popover ads picked by weight, and refresh request and chat counts on a background thread. The
 * conference, user, ticket, current tab and open-screen list are static, so every screen sees the
 * same values. The remaining helpers are called by subclasses for image decoding, text formatting,
 * survey pages, contact export, sharing, slide download and connection requests.
 */
package com.solnovik.confpal.c.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.solnovik.confpal.c.ConfForApp;
import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.DataLoader;
import com.solnovik.confpal.c.GroupWithImgAdapter;
import com.solnovik.confpal.c.ImageAdapter;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.ShakeEventListener;
import com.solnovik.confpal.c.model.Advertisement;
import com.solnovik.confpal.c.model.BizCard;
import com.solnovik.confpal.c.model.Category;
import com.solnovik.confpal.c.model.Conference;
import com.solnovik.confpal.c.model.ConnRequest;
import com.solnovik.confpal.c.model.Exhibitor;
import com.solnovik.confpal.c.model.Note;
import com.solnovik.confpal.c.model.Presentation;
import com.solnovik.confpal.c.model.Scorecard;
import com.solnovik.confpal.c.model.ScorecardAnswer;
import com.solnovik.confpal.c.model.Session;
import com.solnovik.confpal.c.model.Slot;
import com.solnovik.confpal.c.model.SurveyIndicator;
import com.solnovik.confpal.c.model.SurveyIndicatorChoice;
import com.solnovik.confpal.c.model.User;
import com.solnovik.confpal.c.util.AsyncRunner;
import com.solnovik.confpal.c.util.ConfpalException;
import com.solnovik.confpal.c.util.ConfpalListenerWithMethod;
import com.solnovik.confpal.c.util.ConfpalParameters;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.JSONUtil;
import com.solnovik.confpal.c.util.StringUtil;
import com.solnovik.confpal.c.util.TimeUtil;
import com.solnovik.confpal.c.util.Utilities;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Base activity which some commonly used values and functions are included.
 * 
 * if conference or user not loaded, it will load them from local storage
 * 
 */

public abstract class BaseActivity extends Activity implements RadioGroup.OnCheckedChangeListener {
	public static final String LOG_PREFIX_CONFPAL = "BaseActivity";
	/**
	 * Intent extra read into paramForMy by initialize; when it is YES_FOR_MY, onResume skips the
	 * popover ad for that screen.
	 */
	public static final String PARAM_FOR_MY = "paramForMy";
	public static final String PARAM_TITLE = "title";

	public static final int NO_FOR_MY = 0;
	public static final int YES_FOR_MY = 1;

	/**
	 * Static, so every screen reads the same conference; checkStatusResource fills it when null,
	 * and the reload and conference-switch tasks replace it.
	 */
	public static Conference conference;
	/**
	 * loadLocalUserIfNull restores this from the auto-login files or builds an anonymous local
	 * user, so code that runs after checkStatusResource calls getId without a null check;
	 * throughout this class an id below 1 means not signed in.
	 */
	public static User user;

	// today's date on the client
	protected static String clientDate = TimeUtil.getTodayStr();

	/**
	 * Guards refreshConnRequestsAndChatGroups: a new refresh thread starts only while this flag is
	 * false, and the running thread clears it when it ends.
	 */
	private static boolean inProgress = false;

	/**
	 * Session ticket read from ticket.txt during auto-login; logout, and auto-login with no
	 * matching user, set it back to an empty string.
	 */
	public static String ticket = "";
	/**
	 * Counts behind the attendee tab indicator: onResume resets and rereads them, and the
	 * background refresh thread writes them again when it finishes.
	 */
	private static int pendingRequests = 0;
	private static int newMsgCount = 0;

	/**
	 * Fallback scroll offset for the tab bar, used by getPositionXOfRadioId when the intent has no
	 * mbScrollX extra.
	 */
	public static int lastMBScrollX = 0;

	/**
	 * Cache for the reflective lookups in sendConnRequestFailedMethod and
	 * sendConnRequestCompletedMethod, filled on first use and reused afterwards.
	 */
	private static Method sendConnRequestFailedMethod = null;
	private static Method sendConnRequestCompletedMethod = null;
	// set when the app goes to background, cleared again on resume
	public static boolean isActivated = false;

	/**
	 * Filled in initialize from the default display; until then getDp returns its input unchanged.
	 */
	protected static DisplayMetrics dm = null; // screen metrics
	/**
	 * Id of the highlighted tab, shared by all screens; getCurrentRadioId, getTabActivityByIndex
	 * and tab clicks overwrite it.
	 */
	protected static int currentRadioId = R.id.radioHome;

	/**
	 * Built once by getDeviceInfoMap and reused, so the device id, version and server address
	 * present at that first call stay fixed for the process.
	 */
	private static Map<String, String> deviceInfoMap = null;
	private static String versionName = null;
	private static int editionNum = 0;
	private static String did = null;

	/**
	 * Lowercased image names mapped to drawables, used by imageGetter for non-numeric sources; the
	 * static block below fills it.
	 */
	protected static Map<String, Integer> imagesMap = new HashMap<String, Integer>();

	/**
	 * Each screen except the splash and home screens adds itself here in initialize;
	 * clearRunningActivity finishes every listed screen and empties the list when a tab is
	 * clicked.
	 */
	private static List<Activity> runningActivities = new ArrayList<Activity>();

	// variables for the bottom tab bar
	protected HorizontalScrollView sView;
	private RadioGroup radioderGroup;

	/**
	 * Message code that the banner timer posts to adBannerHandler to swap the banner.
	 */
	private static final int AD_BANNER_MSG = 10000;
	private ImageView ivAdBanner;
	/**
	 * A new timer is created each time startAdBannerReresh runs and is cancelled in onPause, so
	 * one resume's timer is stopped before the next resume makes another.
	 */
	private Timer adBannerTimer;
	private SensorManager mSensorManager;
	/**
	 * Registered in onResume and unregistered in onPause; a shake opens the shaker list screen.
	 */
	private ShakeEventListener mSensorListener;

	/**
	 * Shown by switchConf as a non-cancelable dialog and dismissed by SwitchLoadingShowTask when
	 * its work ends.
	 */
	protected ProgressDialog confSwitchLoadingDialog;

	protected TextView titleView = null;
	protected View header = null;
	protected Button headerLeftButton = null;
	protected Button headerRightButton = null;

	protected Intent thisIntent = null;
	/**
	 * Set in both onPause and onStop.
	 */
	protected boolean isFromPaused = false;
	/**
	 * One dialog instance serves both ad dialog ids; onCreateDialog swaps its content view, and
	 * the timer from showAdBase dismisses it after the configured time.
	 */
	protected Dialog adDlg = null;
	protected Handler scrollHandler = new Handler();
	/**
	 * True from initialize until mScrollView first runs, so the tab bar scroll is restored after
	 * creation and not on later resumes.
	 */
	protected boolean fromCreateForMenubar = false;

	/**
	 * Per instance: onResume clears it on its first pass, so each screen instance tries the
	 * popover ad only once.
	 */
	protected boolean displayAd = true;

	/**
	 * Items shown in the action popup; subclasses fill the list and handle clicks by overriding
	 * actionItemClick.
	 */
	protected List<Category> groupsAction = new ArrayList<Category>();
	protected PopupWindow popupWindowAction;
	protected AlertDialog.Builder baseTips;
	protected AlertDialog.Builder showNoPdfReader;
	protected User toUser = null;
	/**
	 * Exhibitor id and portrait image of the popover ad picked in onResume; case 1002 of
	 * onCreateDialog shows this image.
	 */
	protected int exhibitorIdForAdInToc = 0;
	protected String exhibitorImageForAdInToc = null;

	/**
	 * Kept so an item's icon can change in place; onActivityResultForNote switches noteActionItem
	 * between the blank and filled note icons.
	 */
	protected Category checkinActionItem;
	protected Category favoriteActionItem;
	protected Category noteActionItem;
	protected Category shareOnTwitterActionItem;

	/**
	 * Popover ads loaded in onResume for this screen's tab; currentAdPopover holds the one picked,
	 * which the popover click opens.
	 */
	List<Advertisement> adsPopover = null;
	protected Advertisement currentAdPopover = null;
	/**
	 * EditTexts of the current survey page; clearEditTextFocus uses them so each box's focus-lost
	 * listener saves its text.
	 */
	protected List<EditText> editTexts = new ArrayList<EditText>();
	/**
	 * Set by slideDownload just before LoadingPdfShowTask starts; the task's onPostExecute
	 * dismisses it.
	 */
	protected ProgressDialog loadingDialog;
	private ProgressDialog confLoadingDialog;
	/**
	 * Created in initialize only when there are two or more banners; it handles messages on the
	 * thread that built it, so the timer's messages swap the banner there rather than on the timer
	 * thread.
	 */
	private Handler adBannerHandler = null;

	protected TelephonyManager tm;

	private List<Advertisement> adBannerList = null;

	/**
	 * Read from the PARAM_FOR_MY extra in initialize; defaults to NO_FOR_MY when the extra is
	 * absent.
	 */
	protected int paramForMy = NO_FOR_MY;
	protected String paramTitle = null;

	/**
	 * Restores the bottom tab bar's horizontal scroll to the offset handed over by the previous
	 * screen; onResume posts it with a 10 ms delay, and it acts only while fromCreateForMenubar is
	 * set.
	 */
	protected Runnable mScrollView = new Runnable() {
		public void run() {
			if ((sView != null) && fromCreateForMenubar) {
				int x = getPositionXOfRadioId();
				int y = sView.getScrollY();
				String s = ", x:" + x + ", y:" + y;
				sView.scrollTo(x, y);
			}
			// Cleared after the first run, so later resumes keep whatever scroll position the user
			// left.
			fromCreateForMenubar = false;
		}
	};

	private ListView lv_groupAction;
	private GroupWithImgAdapter groupActionAdapter;
	/**
	 * The keys must be lowercase, since imageGetter lowercases a name before it looks it up here.
	 */
	static
	{
		imagesMap.put("contacts", R.drawable.contacts_in);
		imagesMap.put("star+", R.drawable.star_plus);
	}

	/**
	 * Resolves img sources for Html.fromHtml: a numeric source is used directly as a drawable id;
	 * any other source goes through getNameWithoutExt and lowercasing and is looked up in
	 * imagesMap, for example contacts gives contacts_in; an unknown name returns null.
	 */
	private Html.ImageGetter imageGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			Drawable drawable;
			int id = 0;
			try {
				id = Integer.parseInt(source);
			}
			catch (Exception ex) {
				String name = StringUtil.getNameWithoutExt(source);
				name = name.toLowerCase();
				Integer rsrc = imagesMap.get(name);
				if (rsrc == null) {
					return null;
				}
				id = rsrc;
			}

			drawable = getResources().getDrawable(id);
			// Html.fromHtml lays the image out with these bounds, so the drawable is shown at its
			// intrinsic size, unscaled.
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			return drawable;
		}
	};

	/**
	 * Init the activity, optionally with a layout.
	 * @param savedInstanceState
	 * @param rsrcId, set to -1 if not to call setContentView
	 * @param titleRsrcId, title resource, ignored if not positive
	 * @return false if the activity was finished to redirect to the login
	 */

	public boolean initialize(Bundle savedInstanceState, int rsrcId, int titleRsrcId) {
		// Calls Activity.onCreate itself, so a subclass calls initialize in the place where it
		// would call super.onCreate.
		super.onCreate(savedInstanceState);

		// Splash and home are left out of the list, so a tab click that finishes the open screens
		// keeps those two.
		if (!(this instanceof SplashActivity) && !(this instanceof HomeActivity)) {
			runningActivities.add(this);
		}

		thisIntent = getIntent();
		paramForMy = thisIntent.getIntExtra(PARAM_FOR_MY, NO_FOR_MY);
		paramTitle = thisIntent.getStringExtra(PARAM_TITLE);

		fromCreateForMenubar = true;
		// Must be set before getEncodedDeviceId below, which reads the telephony device id through
		// it.
		tm = (TelephonyManager)getSystemService(Activity.TELEPHONY_SERVICE);
		// The version name and device id are looked up once per process and kept in statics; the
		// edition number is read again on every call.
		if (StringUtil.isEmpty(versionName)) {
			versionName = getVersionName();
		}
		if (StringUtil.isEmpty(did)) {
			did = getEncodedDeviceId();
		}
		editionNum = getEdition();

		// Opens the database and loads the conference and user before the user.getId() check below
		// reads them.
		checkStatusResource();

		//register sensor listener
		mSensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
		mSensorListener = new ShakeEventListener();
		mSensorListener.setOnShakeListener(new ShakeEventListener.OnShakeListener() {

			public void onShake() {
				Intent intent = new Intent();
				intent.setClass(BaseActivity.this, ShakerListActivity.class);
				startActivity(intent);
			}
		});

		// Anonymous visitor: attendee screens redirect to login and finish only when
		// attendeeRequireLogin is set; home and splash open login under appRequireLogin but
		// continue their setup; shaker and meeting screens always redirect and finish. A false
		// return tells the subclass to stop its own onCreate work.
		if (user.getId() < 1) {
			if ((this instanceof AttendeeListActivity) || (this instanceof AttendeeGroupActivity)) {
				if (Configuration.findBoolConfigByKey("attendeeRequireLogin")) {
					Intent intent = new Intent();
					intent.putExtra("redirect", "attendeeRequireLogin");
					intent.setClass(this, LoginActivity.class);
					this.startActivity(intent);
					this.finish();
					return false;
				}
			}
			else if (((this instanceof HomeActivity) || (this instanceof SplashActivity)) && Configuration.findBoolConfigByKey("appRequireLogin")) {
				Intent intent = new Intent();
				intent.putExtra("redirect", "appRequireLogin");
				intent.setClass(this, LoginActivity.class);
				this.startActivity(intent);
			}
			else if (this instanceof ShakerListActivity) {
				Intent intent = new Intent();
				intent.putExtra("redirect", "redirectShakerLogin");
				intent.setClass(this, LoginActivity.class);
				this.startActivity(intent);
				this.finish();
				return false;

			}
			else if (this instanceof MyMeetingActivity) {
				Intent intent = new Intent();
				intent.putExtra("redirect", "redirectMeetingLogin");
				intent.setClass(this, LoginActivity.class);
				this.startActivity(intent);
				this.finish();
				return false;

			}
		}

		// Must come before setContentView, because Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// When rsrcId is 0 or below no layout is set, and titleView and both header buttons stay
		// null, so the enableHeader helpers must not be called on such a screen.
		if (rsrcId > 0) {
			setContentView(rsrcId);

			titleView = (TextView)findViewById(R.id.titleView);
			if (titleRsrcId > 0) {
				titleView.setText(titleRsrcId);
			}

			headerLeftButton = (Button)findViewById(R.id.hdrLeftBtn);
			headerRightButton = (Button)findViewById(R.id.hdrRightBtn);

		}
		// Shared tips builder: several helpers below change its title, message and OK action
		// before showing it, and those changes carry over to the next use.
		baseTips = new AlertDialog.Builder(this);
		baseTips.setTitle("Tips");
		baseTips.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// The layout decides whether the bottom tab bar exists; screens without bottomTabsSV skip
		// all tab setup and the scroll restore.
		sView = (HorizontalScrollView)findViewById(R.id.bottomTabsSV);
		// if sView is not null, it means tab bar is enabled
		if (sView != null) {
			radioderGroup = (RadioGroup)findViewById(R.id.main_radio);
			RadioButton rb = null;
			String label;

			rb = (RadioButton)findViewById(R.id.radioExibitors);
			// Each tab label can be overridden from configuration; a null lookup keeps the text
			// from the layout.
			label = Configuration.findStringConfigByKey("exhibitsCalled");
			if (label != null) {
				rb.setText(label);
			}
			if (ConfForApp.hideExhibitsTab) {
				rb.setVisibility(View.GONE);
			}

			rb = (RadioButton)findViewById(R.id.radioAttendees);
			label = Configuration.findStringConfigByKey("attendeeTabLabel");
			if (label != null) {
				rb.setText(label);
			}
			if (ConfForApp.hideAttendeeTab) {
				rb.setVisibility(View.GONE);
			}

			rb = (RadioButton)findViewById(R.id.radioMy);
			label = Configuration.findStringConfigByKey("myStuffTabLabel");
			if (label != null) {
				rb.setText(label);
			}
			if (ConfForApp.hideMyTab) {
				rb.setVisibility(View.GONE);
			}

			rb = (RadioButton)findViewById(R.id.radioProgram);
			label = Configuration.findStringConfigByKey("programTabLabel");
			if (label != null) {
				rb.setText(label);
			}

			rb = (RadioButton)findViewById(R.id.radioMaps);
			// The maps tab is made visible whenever at least one of the exhibits, attendee or my
			// tabs is hidden.
			if (ConfForApp.hideExhibitsTab || ConfForApp.hideAttendeeTab || ConfForApp.hideMyTab) {
				rb.setVisibility(View.VISIBLE);
			}

			// On screens 480 pixels wide or more the scroll arrows are hidden and the tab group is
			// stretched to the screen width; for example a 720-pixel screen gets a 720-pixel tab
			// group, while a 320-pixel screen keeps the arrows.
			if ((dm != null) && (dm.widthPixels >= 480))
			{
				findViewById(R.id.arrowL).setVisibility(View.INVISIBLE);
				findViewById(R.id.arrowR).setVisibility(View.INVISIBLE);
				if (radioderGroup != null) {
					radioderGroup.getLayoutParams().width = dm.widthPixels;
				}
			}

			if (radioderGroup != null) {
				radioderGroup.setOnCheckedChangeListener(this);
				// Highlights the tab that owns this screen, as chosen by getCurrentRadioId from
				// the screen's class.
				RadioButton rbTmp = (RadioButton)findViewById(getCurrentRadioId());
				rbTmp.setBackgroundResource(R.drawable.graybg25);
			}
		}

		if (displayAdBanner()) {
			ivAdBanner = (ImageView)findViewById(R.id.headerAdBannerIv);
			adBannerList = Configuration.loadAdvertisementsByType(Constants.AD_TYPE_BANNER);
			// The banner shows only when the layout has the banner image view and the
			// configuration lists at least one banner ad.
			if ((ivAdBanner != null) && (adBannerList.size() > 0)) {
				LinearLayout headerAdBanner = (LinearLayout)findViewById(R.id.headerAdBanner);
				headerAdBanner.setVisibility(View.VISIBLE);

				setIvAdBanner();

				// The image view's tag holds the ad last drawn by setIvAdBanner, so a click always
				// opens the banner currently on screen.
				headerAdBanner.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						Advertisement ad = (Advertisement)ivAdBanner.getTag();
						adItemOnClick("ad click", ad, false);
					}
				});

				// A rotation handler exists only with two or more banners, the same condition
				// startAdBannerReresh checks before it creates a timer.
				if (adBannerList.size() > 1) {
					adBannerHandler = new Handler() {
						public void handleMessage(Message msg) {
							switch (msg.what) {
								case AD_BANNER_MSG:
									setIvAdBanner();
							}
						}
					};
				}
			}
		}
		return(true);
	}

	/**
	 * Picks one banner at random with chance proportional to its weight and draws it. Example:
	 * weights 3 and 1 give a total of 4; a random index of 0, 1 or 2 falls in the first range
	 * [0,3) and picks the first banner, and 3 picks the second.
	 */
	private void setIvAdBanner() {
		int bannerTotalWeight = 0;

		for (int i = 0; i < adBannerList.size(); i++) {
			bannerTotalWeight += adBannerList.get(i).getWeight();
		}
		int rIndex = 0;
		if (adBannerList.size() > 0) {
			final Random r = new Random();
			// Random.nextInt needs a positive bound, so the banner weights must add up to more
			// than 0.
			rIndex = r.nextInt(bannerTotalWeight);
		}

		int start = 0;
		int end = 0;

		// pick the banner whose weight range contains the random index
		for (int i = 0; i < adBannerList.size(); i++) {
			end += adBannerList.get(i).getWeight();
			if ((rIndex >= start) && (rIndex < end)) {
				final Advertisement ad = adBannerList.get(i);
				ivAdBanner.setTag(ad);

				try {
					final String filename = DataLoader.sgetImagePathVendor(ad.getLandscapeImage());
					// The landscape image is decoded within a budget of 256 by 256 pixels; see
					// computeSampleSize.
					final Bitmap bm = getImageBitmapFromSDCard(filename, 256);
					// A file that does not decode is removed through deleteOneImage and the
					// built-in exhibits picture is shown in its place.
					if (bm == null) {
						Configuration.deleteOneImage(ad.getLandscapeImage());
						ivAdBanner.setImageResource(R.drawable.exhibits);
					}
					else {
						ivAdBanner.setImageBitmap(bm);
					}
					// Each time a banner is drawn, including every timed swap, an ad display
					// action is logged with the ad id and description.
					Configuration.logAction("ad display", "" + ad.getId(), ad.getDescription(), getDeviceInfo());
				}
				catch (Exception ex) {
				}
				break;
			}
			start += adBannerList.get(i).getWeight();
		}
	}

	/**
	 * Schedules rotation only with two or more banners: the first swap comes after 5000 ms plus
	 * addedDelay, then one every 5000 ms; with addedDelay 0 swaps happen at 5 s, 10 s, 15 s. The
	 * timer thread only posts a message, and the swap runs on adBannerHandler.
	 */
	private void startAdBannerReresh(int addedDelay) {
		if (ivAdBanner != null) {
			if ((adBannerList != null) && (adBannerList.size() > 1)) {
				adBannerTimer = new Timer("adBannerTimer_" + this.getClass().getSimpleName());
				TimerTask task = new TimerTask() {
						public void run() {
							try {
								adBannerHandler.sendEmptyMessage(AD_BANNER_MSG);
							}
							catch (Exception ex) {
							}
						}
					};
				adBannerTimer.schedule(task, 5000 + addedDelay, 5000);
			}
		}
	}

	/**
	 * Stops the rotation started in onResume; errors are logged and do not stop onPause.
	 */
	private void cancelAdBannerReresh() {
		if (ivAdBanner != null) {
			try {
				if (adBannerTimer != null) {
					adBannerTimer.cancel();
					adBannerTimer = null;
				}
			}
			catch (Exception ex) {
				Log.e(LOG_PREFIX_CONFPAL, "adBannerTimer cancel ex:" + ex, ex);
			}
		}
	}

	/**
	 * Only the screens listed here get the header banner; any other screen skips the banner block
	 * in initialize.
	 */
	private boolean displayAdBanner() {
		return(((this instanceof HomeActivity) || (this instanceof ProgramActivity) || (this instanceof ProgramListActivity) || (this instanceof AttendeeGroupActivity)
				|| (this instanceof AttendeeListActivity) || (this instanceof ContactListActivity) || (this instanceof ShakerListActivity) || (this instanceof ExhibitorGroupActivity)
				|| (this instanceof ExhibitorListActivity) || (this instanceof ConferenceListActivity) || (this instanceof ChatListActivity) || (this instanceof MyActivity)));
	}

	/**
	 * A fresh cancelable indeterminate dialog each call; switchConf turns cancelation off on its
	 * copy.
	 */
	protected ProgressDialog getNewLoadingDialog() {
		ProgressDialog loadingDialog = new ProgressDialog(this);
		loadingDialog.setMessage(I18nUtil.getStr(this, R.string.txt_TIP_Loading));
		loadingDialog.setIndeterminate(true);
		loadingDialog.setCancelable(true);
		return(loadingDialog);
	}

	/**
	 * Passes -1 as the text id, so only the background and click listener are changed.
	 */
	public Button enableHeaderLeftButton(int bgRsrcId, OnClickListener listener) {
		return(enableHeaderLeftButton(bgRsrcId, -1, listener));
	}

	/**
	 * A resource id of 0 or below leaves that part of the button as it is; headerLeftButton exists
	 * only when initialize loaded a layout.
	 */
	public Button enableHeaderLeftButton(int bgRsrcId, int txtRsrcId, OnClickListener listener) {
		if (bgRsrcId > 0) {
			headerLeftButton.setBackgroundResource(bgRsrcId);
		}
		if (txtRsrcId > 0) {
			headerLeftButton.setText(txtRsrcId);
		}
		headerLeftButton.setVisibility(View.VISIBLE);
		headerLeftButton.setOnClickListener(listener);
		return(headerLeftButton);
	}

	protected Button enableHeaderSignInButton(final Context ctx) {
		// FLAG_ACTIVITY_CLEAR_TOP returns to a LoginActivity already in the back stack and closes
		// the screens above it instead of stacking another.
		return(enableHeaderRightButton(R.drawable.btn_signin, R.string.btn_signIn, 0, new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setClass(ctx, LoginActivity.class);
				startActivity(intent);
			}
		}));
	}

	/**
	 * The content description is set only together with a background: it takes txtAccessibleId
	 * when that is positive, otherwise the string of txtRsrcId.
	 */
	protected Button enableHeaderRightButton(int bgRsrcId, int txtRsrcId, int txtAccessibleId, OnClickListener listener) {
		if (bgRsrcId > 0) {
			headerRightButton.setBackgroundResource(bgRsrcId);
			if (txtAccessibleId > 0) {
				headerRightButton.setContentDescription(I18nUtil.getStr(this, txtAccessibleId));
			}
			else {
				headerRightButton.setContentDescription(I18nUtil.getStr(this, txtRsrcId));
			}
		}
		if (txtRsrcId > 0) {
			headerRightButton.setText(txtRsrcId);
		}
		headerRightButton.setVisibility(View.VISIBLE);
		headerRightButton.setOnClickListener(listener);
		return(headerRightButton);
	}

	/**
	 * Same as the resource version but takes literal text; an empty string keeps the current text.
	 */
	protected Button enableHeaderRightButton(int bgRsrcId, String txt, OnClickListener listener) {
		if (bgRsrcId > 0) {
			headerRightButton.setBackgroundResource(bgRsrcId);
		}
		if (StringUtil.isNotEmpty(txt)) {
			headerRightButton.setText(txt);
		}
		headerRightButton.setVisibility(View.VISIBLE);
		headerRightButton.setOnClickListener(listener);
		return(headerRightButton);
	}

	public void onStart() {
		super.onStart();
	}

	public void onResume() {
		super.onResume();
		// Reloads the conference and user if either static is null, which can happen when the
		// process is restarted while a screen is restored.
		checkStatusResource();

		// Paired with removeShakerListener in onPause, so the accelerometer is watched only while
		// a screen is in front.
		registerShakerListener();

		// isActivated was set by onStop when the app went to the background; the first screen
		// resumed afterwards clears it and shows the splash ad, except on the four listed screens,
		// and the home screen also reloads the conference data.
		if (isActivated) {
			isActivated = false;
			//on the home page, coming back from background also reloads the conference data
			if (!(this instanceof SplashActivity) &&
					!(this instanceof BizCardEditActivity) &&
					!(this instanceof HomeDetailWebActivity) &&
					!(this instanceof ShakerListActivity)) {
				if (this instanceof HomeActivity) {
					showAdBase(1001, true);
				}
				else {
					showAdBase(1001, false);
				}
			}
		}

		// Runs once per screen instance and never on screens opened with YES_FOR_MY.
		if (this.displayAd && (this.paramForMy == NO_FOR_MY)) {
			this.displayAd = false;
			final int tabIndex = getTabIndexByActivity();
			// Popover ads are filtered by this screen's tab index; screens outside the five tabs
			// use index 0, the home tab.
			adsPopover = Configuration.loadAdvertisementsByType(Constants.AD_TYPE_POPOVER, tabIndex);
			if (adsPopover.size() > 0) {
				int totalWeight = 0;
				for (int i = 0; i < adsPopover.size(); i++) {
					totalWeight += adsPopover.get(i).getWeight();
				}

				// Same weighted pick as the banner: weights 2, 5 and 3 total 10; index 0 or 1
				// picks the first ad, 2 to 6 the second, 7 to 9 the third.
				int rIndex = 0;
				if (adsPopover.size() > 0) {
					final Random r = new Random();
					rIndex = r.nextInt(totalWeight);
				}

				int start = 0;
				int end = 0;

				for (int i = 0; i < adsPopover.size(); i++) {
					end += adsPopover.get(i).getWeight();
					if ((rIndex >= start) && (rIndex < end)) {
						final Advertisement ad = adsPopover.get(i);
						currentAdPopover = ad;
						exhibitorIdForAdInToc = ad.getExhibitorId();
						exhibitorImageForAdInToc = ad.getP5PortraitImage();
						// Goes through showAdBase, which also starts the timer that closes the
						// popover after the configured seconds.
						showAdBase(1002);
						break;
					}
					start += adsPopover.get(i).getWeight();
				}
			}
		}
		// Paired with cancelAdBannerReresh in onPause; started with no extra delay.
		startAdBannerReresh(0);

		// The counters are read from the stored data here, and again by the background refresh
		// once it has brought the chat groups from the server.
		pendingRequests = 0;
		newMsgCount = 0;

		// Only signed-in users have requests or chats; an anonymous user keeps both counts at 0
		// and gets the plain attendee icon.
		if (user.getId() > 0) {
			pendingRequests = Configuration.loadConnectionRequestsForUser(user.getId()).size();
			newMsgCount = Configuration.getNewMsgCount();
			refreshConnRequestsAndChatGroups();
		}
		// The indicator reflects the counts read just above; values found later by the background
		// refresh are shown on the next resume.
		RadioButton radioAttendees = (RadioButton)findViewById(R.id.radioAttendees);
		if (radioAttendees != null) {
			if ((pendingRequests > 0) || (newMsgCount > 0)) {
				radioAttendees.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.attendees_indicator, 0, 0);
			}
			else {
				radioAttendees.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.attendees, 0, 0);
			}
		}

		scrollHandler.postDelayed(mScrollView, 10);
	}

	/**
	 * Rereads the pending request count and then fetches chat groups from the server on a separate
	 * thread, so the network call never blocks the screen.
	 */
	protected void refreshConnRequestsAndChatGroups() {
		if (inProgress == false) {
			new Thread() {
				public void run() {
					Thread.currentThread().setName("refreshConnRequestsAndChatGroups");
					inProgress = true;
					List<ConnRequest> connRequestsTmp = Configuration.loadConnectionRequestsForUser(user.getId());
					if (connRequestsTmp != null) {
						pendingRequests = connRequestsTmp.size();
					}
					try {
						// A failed chat group load is ignored, so newMsgCount is still reread from
						// the stored data afterwards.
						DataLoader.sloadChatGroups(user.getId());
					}
					catch (Exception ex) {
					}

					newMsgCount = Configuration.getNewMsgCount();
					inProgress = false;
				}
			}.start();
		}
	}

	protected void registerShakerListener() {
		mSensorManager.registerListener(mSensorListener,
			mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
			SensorManager.SENSOR_DELAY_UI);
	}

	/**
	 * Errors in either step are swallowed, so the caller continues with whatever the static
	 * conference and user already hold.
	 */
	protected void checkStatusResource() {
		try {
			Configuration.openDatabase(this);
		}
		catch (Exception ex) {
		}

		try {
			loadLocalConference();
			loadLocalUserIfNull();
		}
		catch (Exception e) {
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		isFromPaused = true;
		removeShakerListener();
		// Stops the banner timer so no swap is posted while the screen is not visible.
		cancelAdBannerReresh();
	}

	protected void removeShakerListener() {
		mSensorManager.unregisterListener(mSensorListener);
	}

	public void onStop() {
		super.onStop();

		// Only a real move to the background sets isActivated; switching between screens inside
		// the app leaves it false.
		if (Utilities.isInBackground2(this)) {
			isActivated = true;
		}
		isFromPaused = true;
	}

	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Loads an image from the app's assets at full size; an empty name or a read error leaves the
	 * view unchanged.
	 */
	protected void setImageBitmap(ImageView iv, String name) {
		if ((name == null) || (name.trim().length() < 1)) {
			return;
		}
		Bitmap bitmap = null;
		try {
			InputStream is = getAssets().open(name);

			bitmap = BitmapFactory.decodeStream(is);
			is.close();
			iv.setImageBitmap(bitmap);
		}
		catch (IOException ex) {
			bitmap = null;
		}
	}

	/**
	 * Turns the initial factor into a decode sample size: up to 8 it rounds up to a power of two,
	 * above 8 to a multiple of 8. Examples: 3 gives 4, 7 gives 8, 11 gives 16, 17 gives 24.
	 */
	private static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		int initialSize = computeInitialSampleSize(options, minSideLength, maxNumOfPixels);

		int roundedSize;
		if (initialSize <= 8) {
			roundedSize = 1;
			while (roundedSize < initialSize) {
				roundedSize <<= 1;
			}
		}
		else {
			roundedSize = (initialSize + 7) / 8 * 8;
		}

		return(roundedSize);
	}

	/**
	 * lowerBound is the smallest factor that brings the pixel count within maxNumOfPixels;
	 * upperBound the largest that keeps both sides at least minSideLength, or 128 when there is no
	 * side limit. -1 turns either limit off, and when the limits conflict the pixel budget wins.
	 */
	private static int computeInitialSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		double w = options.outWidth;
		double h = options.outHeight;

		// Example: a 2000 by 1500 image with a budget of 65536 pixels gives sqrt(3000000 / 65536),
		// about 6.77, so 7; with no side limit 7 is returned and computeSampleSize rounds it to 8,
		// decoding 250 by 187.
		int lowerBound = (maxNumOfPixels == -1) ? 1 : (int)Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
		// Example with a side limit: a 4000 by 3000 image and minSideLength 500 gives min(8, 6) =
		// 6.
		int upperBound = (minSideLength == -1) ? 128 : (int)Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));

		if (upperBound < lowerBound) {
			// return the larger one when there is no overlapping zone.
			return(lowerBound);
		}

		if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
			return(1);
		}
		else if (minSideLength == -1) {
			return(lowerBound);
		}
		else {
			return(upperBound);
		}
	}

	/**
	 * maxWidth is taken as dp, converted with getDp and squared into a pixel budget; 256 at
	 * density 2 gives 512 and a budget of 262144 pixels. The first decode with inJustDecodeBounds
	 * reads only the size, the second decodes at the chosen sample. The bitmap is returned even
	 * when iv is null, so callers can use this as a decoder only.
	 */
	protected static Bitmap setImageBitmapFromSDCard(ImageView iv, String fileName, int maxWidth) {
		Bitmap bitmap;
		if (StringUtil.isEmpty(fileName)) {
			bitmap = null;
		}
		else {
			try {
				if (maxWidth > 1) {
					int maxW = getDp(maxWidth);
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inJustDecodeBounds = true;
					bitmap = BitmapFactory.decodeFile(fileName, opts);
					opts.inSampleSize = computeSampleSize(opts, -1, maxW * maxW);
					opts.inJustDecodeBounds = false;

					bitmap = BitmapFactory.decodeFile(fileName, opts);
				}
				else {
					bitmap = BitmapFactory.decodeFile(fileName);
				}

				if (bitmap != null && bitmap.getHeight() > 0) {
					if (iv != null) {
						iv.setImageBitmap(bitmap);
						iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
					}
				}
			}
			catch (Exception ex) {
				bitmap = null;
			}
		}
		return(bitmap);
	}

	protected Bitmap setImageBitmapFromSDCard(ImageView iv, String fileName) {
		return(setImageBitmapFromSDCard(iv, fileName, 256));
	}

	/**
	 * Same two-pass decode as setImageBitmapFromSDCard, but maxWidth is in raw pixels with no dp
	 * conversion, and any error gives null.
	 */
	private Bitmap getImageBitmapFromSDCard(String fileName, int maxWidth) {
		Bitmap bitmap = null;
		if (!StringUtil.isEmpty(fileName)) {
			try {
				if (maxWidth > 1) {
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inJustDecodeBounds = true;
					bitmap = BitmapFactory.decodeFile(fileName, opts);
					opts.inSampleSize = computeSampleSize(opts, -1, maxWidth * maxWidth);
					opts.inJustDecodeBounds = false;

					bitmap = BitmapFactory.decodeFile(fileName, opts);
				}
				else {
					bitmap = BitmapFactory.decodeFile(fileName);
				}
			}
			catch (Exception ex) {
			}
		}
		return(bitmap);
	}

	/**
	 * Opens the file in any installed viewer for application/pdf; when none is installed, a dialog
	 * shows a tip with a tappable store link instead.
	 */
	protected void readPdfViewer(File file) {
		Uri path = Uri.fromFile(file);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setDataAndType(path, "application/pdf");
		try {
			startActivity(intent);
		}
		catch (ActivityNotFoundException e) {
			showNoPdfReader = new AlertDialog.Builder(this);
			showNoPdfReader.setTitle(R.string.noPdfReader);
			showNoPdfReader.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

			TextView view = new TextView(this);
			view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			view.setAutoLinkMask(Linkify.WEB_URLS);
			String content = I18nUtil.getStr(this, R.string.txt_TIPS_NO_PDF_VIEWER) + " <a href=\"https://play.google.com/store/apps/details?id=com.adobe.reader\">https://play.google.com/store/apps/details?id=com.adobe.reader</a>";
			view.setText(Html.fromHtml(content));
			view.setMovementMethod(LinkMovementMethod.getInstance());
			showNoPdfReader.setView(view);
			showNoPdfReader.show();
		}
	}

	/**
	 * Builds "First Middle Last, Suffix"; the middle name and the comma with suffix are added only
	 * when present, for example "First Last" when both are empty.
	 */
	protected static String getUserFullName(User user) {
		String suffix;
		if (StringUtil.isNotEmpty(user.getSuffix())) {
			suffix = ", " + user.getSuffix();
		}
		else {
			suffix = "";
		}
		if (StringUtil.isNotEmpty(user.getMiddleName())) {
			return(user.getFirstName() + " " + user.getMiddleName() + " " + user.getLastName() + suffix);
		}
		else {
			return(user.getFirstName() + " " + user.getLastName() + suffix);
		}
	}

	/**
	 * Appends the credentials after a comma and two spaces, giving "First Last,  Credentials".
	 */
	protected static String getUserNameCredentials(User user) {
		String titleText = getUserFullName(user);
		if (!StringUtil.isEmpty(user.getCredentials())) {
			titleText = String.format("%s,  %s", titleText, user.getCredentials());
		}

		return(titleText);
	}

	/**
	 * First line "Title, Organization" or whichever of the two exists; a second line is added from
	 * the second title and organization the same way. When only the second pair exists the result
	 * starts with a newline, for example "\nTitle2, Org2".
	 */
	protected static String getUserTitles(User user) {
		String titleText = "";
		if (!StringUtil.isEmpty(user.getOrganization())) {
			if (!StringUtil.isEmpty(user.getTitle())) {
				titleText = String.format("%s, %s", user.getTitle(), user.getOrganization());
			}
			else {
				titleText = user.getOrganization();
			}
		}
		else if (!StringUtil.isEmpty(user.getTitle())) {
			titleText = user.getTitle();
		}

		if (!StringUtil.isEmpty(user.getOrganization2())) {
			if (!StringUtil.isEmpty(user.getTitle2())) {
				titleText = String.format("%s\n%s, %s", titleText, user.getTitle2(), user.getOrganization2());
			}
			else {
				titleText = String.format("%s\n%s", titleText, user.getOrganization2());
			}
		}
		else if (!StringUtil.isEmpty(user.getTitle2())) {
			titleText = String.format("%s\n%s", titleText, user.getTitle2());
		}

		return(titleText);
	}

	/**
	 * Joins the two titles with a space; when only the second title exists the result starts with
	 * a space.
	 */
	protected String getUserTitlesOnly(User user) {
		String titleText = "";
		if (!StringUtil.isEmpty(user.getTitle())) {
			titleText = user.getTitle();
		}
		if (!StringUtil.isEmpty(user.getTitle2())) {
			titleText = String.format("%s %s", titleText, user.getTitle2());
		}
		return(titleText);
	}

	/**
	 * Joins the two organizations with a space; when only the second exists the result starts with
	 * a space.
	 */
	protected String getUserOrgsOnly(User user) {
		String titleText = "";
		if (!StringUtil.isEmpty(user.getOrganization())) {
			titleText = user.getOrganization();
		}
		if (!StringUtil.isEmpty(user.getOrganization2())) {
			titleText = String.format("%s %s", titleText, user.getOrganization2());
		}
		return(titleText);
	}

	/**
	 * Falls back to a placeholder conference named after the app when no current conference is
	 * stored, so later code can read the static without a null check.
	 */
	protected void loadLocalConference() {
		if (conference == null) {
			conference = Configuration.findCurrentConference();
			if (conference == null) {
				conference = Configuration.getFakeConference(ConfForApp.APP_CONF_NAME);
			}
		}
	}

	protected void loadLocalUserIfNull() {
		if (user == null) {
			if (user == null) {
				try {
					String autoLogin = Utilities.readLineFromFile(this,"autoLogin.txt");
					// Auto-login is tried only when the flag file starts with true.
					if (!StringUtil.isEmpty(autoLogin) && autoLogin.startsWith("true")) {
						String userName = Utilities.readLineFromFile(this,getResources().getString(R.string.usernameFile));
						int p = autoLogin.indexOf("#");
						// The flag must be followed by a '#' after position 0, as in the "true#"
						// that logoutClick writes, before the stored user id is tried.
						if (p>0) {
							String userId = Utilities.readLineFromFile(this, "userId.txt");
							// -1 is passed as the fallback when userId.txt holds no number; when
							// no user matches, the ticket stays empty and the anonymous user is
							// used below.
							user = Configuration.findUserById(StringUtil.parseInt(userId, -1));
							ticket = "";
							if (user != null) {
							  ticket = Utilities.readLineFromFile(this, "ticket.txt");
								Configuration.logAction("autologin", ""+user.getId(),getDeviceInfo());
							}
						}
					}
				}
				catch (IOException ex) {
				}
				if (user == null) {
					user = getLocalUser();
				}
			}
		}
	}

	/**
	 * Anonymous placeholder with LOCAL_USER_ID and the localized anonymous name; checks in this
	 * class treat it as not signed in.
	 */
	protected User getLocalUser() {
		User user = new User();
		user.setId(Constants.LOCAL_USER_ID);
		user.setFirstName(I18nUtil.getStr(this, R.string.txt_Anonymous));
		user.setLastName("");
		return(user);
	}

	protected static String getAppSvnVersion() {
		// An empty build number from ConfForApp falls back to "1".
		String appSvnVerion = ConfForApp.svnVersion;
	  if (StringUtil.isEmpty(appSvnVerion)) {
	  	appSvnVerion = "1";
	  }
	  return appSvnVerion;
	}

	/**
	 * Fills the query string template from the cached map and then percent-encodes the whole
	 * string, separators included, so '&' becomes %26 and '=' becomes %3D; if encoding fails the
	 * raw string is returned.
	 */
	public static String getDeviceInfo() {
		Map<String,String> map = getDeviceInfoMap();
		String result = String.format("os=%s&model=%s&app=%s&version=%s&build=%s&ip=%s&agent=Android",
			map.get("os"),
			map.get("model"),
			map.get("app"),
			map.get("version"),
			map.get("build"),
			map.get("ip"));
		try {
			result = URLEncoder.encode(result, "UTF-8");
		}
		catch (Exception e) {
			Log.e(LOG_PREFIX_CONFPAL, "getDeviceInfo: "+e);
		}
		return result;
	}

	/**
	 * The map also holds the device id under did, which getDeviceInfo does not put into its
	 * string. Because the map is built once, did, versionName and editionNum must be set by
	 * initialize before the first call.
	 */
	public static Map<String,String> getDeviceInfoMap() {
		Map<String,String> result;
		if (deviceInfoMap != null) {
			result = deviceInfoMap;
		}
		else {
			deviceInfoMap= new HashMap<String,String>();
			deviceInfoMap.put("did", did);
			deviceInfoMap.put("model", Build.MODEL);
			deviceInfoMap.put("os", Build.VERSION.RELEASE);
			deviceInfoMap.put("app", ConfForApp.APP_CONF_NAME);
			deviceInfoMap.put("build", getAppSvnVersion());
			// The version is the version name and the edition joined by a dot, for example
			// versionName 2.1 with edition 3 gives 2.1.3.
			deviceInfoMap.put("version", versionName+"."+editionNum);

			String ip = "";
			try {
				String tmpIp = Configuration.findStringConfigByKey("ipServer");
				if (tmpIp != null) {
					ip = tmpIp;
				}
			} catch (Exception ex) {
			}
			deviceInfoMap.put("ip", ip);
			result = deviceInfoMap;
		}

		return result;
	}


	/**
	 * Prefers the telephony device id and falls back to the Android ID when that is null, empty or
	 * the text null; the result is percent-encoded for use in URLs.
	 */
	protected String getEncodedDeviceId() {
		String deviceId = null;
		if (tm != null) {
			deviceId = tm.getDeviceId();
		}
		if ((deviceId == null) || (deviceId.length() == 0) || deviceId.equals("null")) {
			deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		try {
			deviceId = URLEncoder.encode(deviceId, "UTF-8");
		}
		catch (Exception ex) {
		}
		return deviceId;
	}

	/** Listens for when the radio tabs are selected. */
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Ids below 1 are ignored. A real tab first finishes the screens opened since the last tab
		// click, then logs the old tab (rbInt) and the new tab (rbIndex); going from program to
		// attendees logs "1-2".
		if (checkedId >= 1) {
			clearRunningActivity();
			RadioButton rbTmp = (RadioButton)findViewById(getCurrentRadioId());
			if (rbTmp != null)
				((RadioButton)findViewById(getCurrentRadioId())).setBackgroundResource(R.drawable.graybg25);
			int rbInt = 0;
			if (currentRadioId == R.id.radioHome) {
				rbInt = 0;
			}
			else if (currentRadioId == R.id.radioProgram) {
				rbInt = 1;
			}
			else if (currentRadioId == R.id.radioAttendees) {
				rbInt = 2;
			}
			else if (currentRadioId == R.id.radioExibitors) {
				rbInt = 3;
			}
			else if (currentRadioId == R.id.radioMy) {
				rbInt = 4;
			}
			else if (currentRadioId == R.id.radioMaps) {
				rbInt = 5;
			}

			int rbIndex;
			Intent intent = new Intent();
			// CLEAR_TOP returns to the tab's screen if it is already in the back stack, and the
			// current scroll offset goes along so the next screen's tab bar opens at the same
			// position.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("mbScrollX", sView.getScrollX());
			intent.putExtra("fromTabClick", true);
			if (checkedId==R.id.radioHome) {
				rbIndex = 0;
				currentRadioId = R.id.radioHome;
				intent.setClass(this, HomeActivity.class);
			}
			else if (checkedId==R.id.radioProgram) {
				currentRadioId = R.id.radioProgram;
				rbIndex = 1;
				intent.setClass(this, ProgramActivity.class);
			}
			else if (checkedId==R.id.radioAttendees) {
				currentRadioId = R.id.radioAttendees;
				rbIndex = 2;
				intent.setClass(this,AttendeeGroupActivity.class);
			}
			else if (checkedId==R.id.radioExibitors) {
				currentRadioId = R.id.radioExibitors;
				rbIndex = 3;
				intent.setClass(this,ExhibitorGroupActivity.class);
			}
			else if (checkedId==R.id.radioMy) {
				currentRadioId = R.id.radioMy;
				rbIndex = 4;
				intent.setClass(this,MyActivity.class);
			}
			else if (checkedId==R.id.radioMaps) {
				rbIndex = 5;
				intent.setClass(this,MapActivity.class);
			}
			else {
				rbIndex = 0;
				currentRadioId = R.id.radioHome;
				intent.setClass(this, HomeActivity.class);
			}
			Configuration.logAction("tab click", "" + rbInt, rbInt + "-" + rbIndex, getDeviceInfo());
			startActivity(intent);
		}
	}

	/**
	 * Finishes every screen recorded by initialize and empties the list, so the back stack above
	 * the home screen is closed before a tab screen starts.
	 */
	protected void clearRunningActivity() {
		for (Activity act : runningActivities) {
			if (act != null) {
				act.finish();
			}
		}
		runningActivities.clear();
	}

	/**
	 * -999 marks a missing mbScrollX extra, in which case the static lastMBScrollX is used.
	 */
	private int getPositionXOfRadioId() {
		int ret = -999;
		if (thisIntent != null) {
			ret = thisIntent.getIntExtra("mbScrollX", -999);
		}
		if (ret == -999) {
			ret = lastMBScrollX;
		}
		return ret;
	}

	/**
	 * Indices 0 to 4 are the tab screens, and 1 to 4 also select their tab; 5 to 8 are other
	 * screens; any other index returns null.
	 */
	protected Class<? extends Activity> getTabActivityByIndex(int index) {
		Class<? extends Activity> result = null;

		if (index==0) {
			result = HomeActivity.class;
		}
		else if (index==1) {
			currentRadioId = R.id.radioProgram;
			result = ProgramActivity.class;
		}
		else if (index==2) {
			currentRadioId = R.id.radioAttendees;
			result = AttendeeGroupActivity.class;
		}
		else if (index==3) {
			currentRadioId = R.id.radioExibitors;
			result = ExhibitorGroupActivity.class;
		}
		else if (index==4) {
			currentRadioId = R.id.radioMy;
			result = MyActivity.class;
		}
		else if (index==5) {
			result = MySessionActivity.class;
		}
		else if (index==6) {
			result = MyScheduleActivity.class;
		}
		else if (index==7) {
			result = MapActivity.class;
		}
		else if (index==8) {
			result = MyNotesActivity.class;
		}

		return(result);
	}

	/**
	 * Tab index used to filter popover ads: 0 to 4 for the five tab screens, and 0 for any other
	 * screen.
	 */
	protected int getTabIndexByActivity() {
		int tabIndex = 0;
		if (this instanceof HomeActivity) {
			tabIndex = 0;
		}
		else if (this instanceof ProgramActivity) {
			tabIndex = 1;
		}
		else if (this instanceof AttendeeGroupActivity) {
			tabIndex = 2;
		}
		else if (this instanceof ExhibitorGroupActivity) {
			tabIndex = 3;
		}
		else if (this instanceof MyActivity) {
			tabIndex = 4;
		}

		return(tabIndex);
	}

	/**
	 * Maps this screen's class to the tab that owns it, stores it in the static currentRadioId and
	 * returns it; unlisted screens fall back to the home tab.
	 */
	private int getCurrentRadioId() {
		if ((this instanceof HomeActivity) ||
			(this instanceof HomeDetailKeynoteSpeakersActivity) ||
			(this instanceof MapActivity) ||
			(this instanceof HomeDetailWebActivity)) {
			currentRadioId = R.id.radioHome;
		}
		else if ((this instanceof ProgramActivity) ||
			(this instanceof ProgramListActivity) ||
			(this instanceof ProgramDetailActivity) ||
			(this instanceof ProgramDetailPresentationWebActivity)) {
			currentRadioId = R.id.radioProgram;
		}
		else if ((this instanceof AttendeeDetailActivity) ||
			(this instanceof AttendeeGroupActivity) ||
			(this instanceof AttendeeListActivity) ||
			(this instanceof ContactListActivity) || (this instanceof ChatListActivity)) {
			currentRadioId = R.id.radioAttendees;
		}
		else if ((this instanceof ExhibitorDetailActivity) ||
			(this instanceof ExhibitorGroupActivity) || (this instanceof ExhibitorListActivity) ||
			(this instanceof ProductDetailActivity)) {
			currentRadioId = R.id.radioExibitors;
		}
		else if ((this instanceof MyActivity) ||
			(this instanceof MyScheduleActivity) || (this instanceof MySessionActivity) ||
			(this instanceof MyNotesListActivity)
			|| (this instanceof MyMeetingActivity)
		) {
			currentRadioId = R.id.radioMy;
		}
		else {
			currentRadioId = R.id.radioHome;
		}
		return currentRadioId;
	}


	/**
	 * Date, times and location on up to two lines: "date  start-end\nlocation". With minLines 2 a
	 * single line gets a leading newline, so location only gives "\nlocation"; with neither part
	 * the result is null.
	 */
	protected String getSessionDateInfo(Session program, int minLines) {
		String result = null;
		if (program.getDate() != null) {
			result = String.format(
				"%s  %s-%s",
				TimeUtil.getReadableDate(program.getDateStr()),
				TimeUtil.getStringForTime(program.getStartTime()),
				TimeUtil.getStringForTime(program.getEndTime()).trim());
		}

		if (StringUtil.isNotEmpty(program.getLocName())) {
			if (result != null) {
				result = String.format("%s\n%s", result, program.getLocName());
			}
			else {
				if (minLines==2) {
					result = String.format("\n%s", program.getLocName());
				}
				else {
					result = String.format("%s", program.getLocName());
				}
			}
		}
		else {
			if (result == null) {
			}
			else {
				if (minLines==2) {
					result = String.format("\n%s", result);
				}
			}
		}
		return result;
	}


	/**
	 * Builds "start-end date" on one line, with no location.
	 */
	protected String getSessionTimeDate(Session program) {
		String result = String.format(
			"%s-%s %s",
			TimeUtil.getStringForTime(program.getStartTime()),
			TimeUtil.getStringForTime(program.getEndTime()),
			TimeUtil.getReadableDate(program.getDateStr()));

		return result;
	}

	/**
	 * Returns the location name, or an empty string when there is none.
	 */
	protected String getSessionLocation(Session program) {
		String result = "";
		if (StringUtil.isNotEmpty(program.getLocName())) {
			result = String.format("%s", program.getLocName());
		}

		return result;
	}

	/**
	 * After the note editor returns, the stored note decides the icon: a missing or empty body
	 * shows the blank note, any text shows the filled note, on both the image view and the action
	 * item.
	 */
	protected void onActivityResultForNote(int requestCode, int resultCode, String prefix, ImageView ivNote, int objectId, int type) {
		if (requestCode == Constants.RQ_NOTE_UPDATE) {
			Note note = Configuration.findNoteByObjectIdTypeAndUserId(objectId, type, user.getId());
			if ((note == null) || StringUtil.isEmpty(note.getBody())) {
				ivNote.setImageResource(R.drawable.note_blank);
				if (noteActionItem != null) {
					noteActionItem.setIcon("" + R.drawable.note_blank);
				}
			} else {
				ivNote.setImageResource(R.drawable.note);
				if (noteActionItem != null) {
					noteActionItem.setIcon("" + R.drawable.note);
				}
			}
		}
	}


	/**
	 * Serializes the editable profile fields into a JSON string; address parts are trimmed with
	 * myTrim, the others are sent as stored.
	 */
	protected String getProfileJsonData(User localUser) {
		Map<String,Object> tmpMap = new HashMap<String,Object>();
		tmpMap.put("userId", localUser.getId());
		tmpMap.put("email1", localUser.getEmail1());
		tmpMap.put("email2", localUser.getEmail2());
		tmpMap.put("company", localUser.getOrganization());
		tmpMap.put("title", localUser.getTitle());
		tmpMap.put("phone", localUser.getPhone());
		tmpMap.put("cellphone", localUser.getCellphone());
		tmpMap.put("url", localUser.getUrl());
		tmpMap.put("linkedin", localUser.getLinkedin());
		tmpMap.put("twitter", localUser.getTwitter());
		tmpMap.put("facebook", localUser.getFacebook());
		tmpMap.put("bio", localUser.getBio());
		tmpMap.put("addrStreet1", StringUtil.myTrim(localUser.getAddrStreet1()));
		tmpMap.put("addrStreet2", StringUtil.myTrim(localUser.getAddrStreet2()));
		tmpMap.put("addrCity", StringUtil.myTrim(localUser.getAddrCity()));
		tmpMap.put("addrState", StringUtil.myTrim(localUser.getAddrState()));
		tmpMap.put("addrZip", StringUtil.myTrim(localUser.getAddrZip()));
		tmpMap.put("addrCountry", StringUtil.myTrim(localUser.getAddrCountry()));
		return JSONUtil.getJSONObjectFromMapString(tmpMap).toString();
	}

	protected void logoutClick() {
		try {
			boolean checked = true;
			String autoLogin = Utilities.readLineFromFile(this, "autoLogin.txt");
			// Logout keeps the user's auto-login choice: it stays true unless the file starts with
			// false, and is written back with a trailing '#' while the ticket and user id files
			// are emptied, so the next start finds no user to log in.
			if (!StringUtil.isEmpty(autoLogin) && autoLogin.startsWith("false")) {
				checked = false;
			}
			Utilities.writeLineToFile(this, "autoLogin.txt", ""+checked+"#");
			Utilities.writeLineToFile(this, "ticket.txt", "");
			Utilities.writeLineToFile(this, "userId.txt", "");
			user = getLocalUser();
			ticket = "";
		} catch (IOException ex) {

		}

	}

	/**
	 * Entry point for clicks inside the splash dialog; logs them as splash clicks and closes the
	 * dialog afterwards.
	 */
	private void adItemOnClick(final List<HashMap<String, Object>> mItemlist, final int position) {
		final Advertisement ad = (Advertisement)mItemlist.get(position).get("ad");
		adItemOnClick("splash click", ad, true);
	}

	/**
	 * Ads with clickable 0 do nothing. With no exhibitor, a link opens in the web screen; with an
	 * exhibitor, a link still wins and is titled with the exhibitor's name, otherwise the
	 * exhibitor's detail screen opens. Each opened target is logged under logType.
	 */
	private void adItemOnClick(String logType, final Advertisement ad, boolean withDialog) {
		if (ad.getClickable() != 0) {
			final Exhibitor exhibitor = Configuration.loadExhibitorById(ad.getExhibitorId(), user.getId());
			if (exhibitor == null) {
				if (StringUtil.isAUrl(ad.getUrl())) {
					Intent intent = new Intent();
					String content = ad.getUrl();
					intent.putExtra("content", content);
					intent.putExtra("originalContent", content);
					Configuration.logAction(logType, "" + ad.getId(), ad.getUrl(), getDeviceInfo());
					intent.putExtra("title", "");
					intent.setClass(BaseActivity.this, HomeDetailWebActivity.class);
					startActivity(intent);
				}
				// The dialog is dismissed even when the ad has no usable link and nothing opens.
				if (withDialog) {
					adDlg.dismiss();
				}

			}
			else {
				Intent intent = new Intent();
				if (StringUtil.isAUrl(ad.getUrl())) {
					String content = ad.getUrl();
					intent.putExtra("content", content);
					intent.putExtra("originalContent", content);
					Configuration.logAction(logType, "" + ad.getId(), ad.getUrl(), getDeviceInfo());
					intent.putExtra("title", exhibitor.getName());
					intent.setClass(BaseActivity.this, HomeDetailWebActivity.class);
				}
				else {
					Configuration.logAction(logType, "" + ad.getId(), "" + ad.getExhibitorId(), getDeviceInfo());
					intent.putExtra("exhibitor", exhibitor);
					intent.setClass(BaseActivity.this, ExhibitorDetailActivity.class);
				}
				startActivity(intent);
				if (withDialog) {
					adDlg.dismiss();
				}
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Id 1001 builds the splash ad dialog and 1002 the popover picked in onResume; any other
		// id, or no ads to show, returns null so nothing is displayed.
		Dialog dialog = null;

		LayoutInflater inflater;
		View jumpView;
		switch (id) {
			case 1001: {
				final List<Advertisement> ads = Configuration.loadAdvertisementsByType(Constants.AD_TYPE_SPLASH);
				if (ads.size() == 0) {
					break;
				}
				String ids = "";
				for (Iterator<Advertisement> iter = ads.iterator(); iter.hasNext();) {
					Advertisement ad = iter.next();
					ids = ids + "," + ad.getId();
				}
				if (ids.length() > 0) {
					ids.substring(1);
				}

				// showAdBase removes the dialog before each showDialog, so the pick below happens
				// on every show. Ids 1001 and 1002 share the one adDlg instance and only swap its
				// content view.
				if (adDlg == null) {
					adDlg = new Dialog(this, R.style.TransparentNoTitle);
				}
				inflater = adDlg.getLayoutInflater();
				// splashScreenAds set to 1 shows one ad picked by weight in the single-image
				// layout; any other value shows a four-cell grid.
				int adNum = Configuration.findIntConfigByKey("splashScreenAds");
				int adCellNum;
				if (adNum == 1) {
					adCellNum = 1;
					jumpView = inflater.inflate(R.layout.ad_one, null);
				}
				else {
					adCellNum = 4;
					jumpView = inflater.inflate(R.layout.ad, null);
				}
				adDlg.setContentView(jumpView);

				final List<HashMap<String, Object>> mItemlist = new ArrayList<HashMap<String, Object>>();
				if (adNum == 1) {
					if (ads.size() > 0) {
						int totalWeight = 0;
						for (int i = 0; i < ads.size(); i++) {
							totalWeight += ads.get(i).getWeight();
						}
						int rIndex = 0;
						if (ads.size() > 0) {
							final Random r = new Random();
							rIndex = r.nextInt(totalWeight);
						}
						int start = 0;
						int end = 0;

						for (int i = 0; i < ads.size(); i++) {
							end += ads.get(i).getWeight();
							if ((rIndex >= start) && (rIndex < end)) {
								final Advertisement ad = ads.get(i);
								Configuration.logAction("splash display", "" + ad.getId(), ad.getDescription(), getDeviceInfo());
								final HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("ad", ad);
								try {
									final String filename = DataLoader.sgetImagePathVendor(ad.getP5PortraitImage());
									// A single full-screen ad is decoded within a budget of 2048
									// by 2048 pixels.
									final Bitmap bm = getImageBitmapFromSDCard(filename, 2048);
									if (bm == null) {
										Configuration.deleteOneImage(ad.getP5PortraitImage());
										map.put("adIV", R.drawable.exhibits);
									}
									else {
										map.put("adIV", bm);
									}
								}
								catch (Exception ex) {
								}
								mItemlist.add(map);
								break;
							}
							start += ads.get(i).getWeight();
						}
					}
				}
				else {
					for (int i = 0; i < adCellNum; i++) {
						// Cells cycle through the ads by index modulo the count: with 3 ads the
						// four cells show ads 0, 1, 2 and 0 again.
						final Advertisement ad = ads.get(i % ads.size());
						final HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("ad", ad);
						try {
							final String filename = DataLoader.sgetImagePathVendor(ad.getP5PortraitImage());
							// Each of the four cells gets 2048 / 4 = 512, a budget of 512 by 512
							// pixels.
							final Bitmap bm = getImageBitmapFromSDCard(filename, (2048 / adCellNum));
							if (bm == null) {
								Configuration.deleteOneImage(ad.getP5PortraitImage());
								map.put("adIV", R.drawable.exhibits);
							}
							else {
								map.put("adIV", bm);
							}
						}
						catch (Exception ex) {
						}
						mItemlist.add(map);
					}
				}

				if (adCellNum == 1) {
					ImageView iv = (ImageView)jumpView.findViewById(R.id.adOneIV);
					Object adIV = mItemlist.get(0).get("adIV");
					// The map holds either a drawable id, for the placeholder after a failed
					// decode, or a decoded bitmap, so the type decides how it is set.
					if (adIV instanceof Integer) {
						iv.setImageResource((Integer)adIV);
					}
					else {
						iv.setImageBitmap((Bitmap)adIV);
					}
					iv.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							adItemOnClick(mItemlist, 0);
						}
					});
				}
				else {
					GridView gridview = (GridView)jumpView.findViewById(R.id.adGV);

					// The grid adapter is sized from the visible window height computed by
					// getVisibleHeight.
					int visibleHeight = getVisibleHeight();
					ImageAdapter mAdaper = new ImageAdapter(this, mItemlist, visibleHeight);
					gridview.setAdapter(mAdaper);
					gridview.setOnItemClickListener(new OnItemClickListener() {
						public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
							adItemOnClick(mItemlist, position);
						}
					});
				}

				dialog = adDlg;
			}
			break;
			case 1002: {
				// Needs both the popover ad and its image set by onResume; otherwise no dialog is
				// built.
				if ((exhibitorImageForAdInToc == null) || (currentAdPopover == null)) {
					break;
				}
				Configuration.logAction("ad display", "" + currentAdPopover.getId(), currentAdPopover.getDescription(), getDeviceInfo());
				if (adDlg == null) {
					adDlg = new Dialog(this, R.style.TransparentNoTitle);
				}
				inflater = adDlg.getLayoutInflater();
				jumpView = inflater.inflate(R.layout.ad_one, null);
				adDlg.setContentView(jumpView);

				ImageView iv = (ImageView)jumpView.findViewById(R.id.adOneIV);
				try {
					final String filename = DataLoader.sgetImagePathVendor(exhibitorImageForAdInToc);
					final Bitmap bm = getImageBitmapFromSDCard(filename, 2048);
					if (bm == null) {
						iv.setImageResource(R.drawable.exhibits);
					}
					else {
						iv.setImageBitmap(bm);
					}
					iv.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							adItemOnClick("ad click", currentAdPopover, true);
						}
					});
				}
				catch (Exception ex) {
				}

				dialog = adDlg;
			}
			break;
		}

		return(dialog);
	}

	/**
	 * Height of the visible window frame; when it equals the full display height, 40 pixels are
	 * taken off. Example: a 1280-pixel display with a 1280-pixel frame gives 1240, while a
	 * 1230-pixel frame is kept as is.
	 */
	protected int getVisibleHeight() {
	  Rect frame = new Rect();
    getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
    int height = frame.height();

  	int fullHeight=getWindow().getWindowManager().getDefaultDisplay().getHeight();
    if (height>=fullHeight) {
    	height=height-40;
    }
		return height;
	}

	@Deprecated
	protected void showAdDlg() {
		Handler mHandler = new Handler();
		mHandler.post(new Runnable() {
				public void run() {
					Looper.prepare();

					showDialog(1001);
					Looper.loop();
				}
			});

	}

	/**
	 * Turns an icon name into a drawable id: lowercased with '-' replaced by '_', so Star-Plus
	 * becomes star_plus; an empty name gives -1, and a name with no drawable gives what
	 * getIdentifier returns for a miss, 0.
	 */
	protected int getResIdByName(String icon) {
		int resID = -1;
		if (StringUtil.isNotEmpty(icon)) {
			String s = icon.toLowerCase();
			try {
				s = s.replaceAll("-", "_");
				resID = getResources().getIdentifier(s, "drawable", ConfForApp.packageName);
			}
			catch (Exception ex) {
			}
		}

		return(resID);
	}

	protected void showAdBase(int dialogId) {
		showAdBase(dialogId, false);
	}

	/**
	 * With fromActiviated set, the conference is reloaded in the background while the ad shows,
	 * and afterwards the user may be offered the latest conference.
	 */
	protected void showAdBase(int dialogId, boolean fromActiviated) {
		if (fromActiviated) {
			//reloading conference data in case they have changed
			new ConfLoadingShowTask().execute(conference.getId());
		}

		// dismiss the ad dialog after the configured display time
		Timer timer = new Timer("showAdBase_" + this.getClass().getSimpleName());
		TimerTask task = new TimerTask() {
				public void run() {
					if (adDlg != null) {
						adDlg.dismiss();
					}
				}
			};
		// The timer closes the dialog after the configured time; adDisplaySeconds 8 gives 8000 ms.
		int millis = getAdDialogMillis();
		timer.schedule(task, millis);

		// removeDialog drops the cached dialog so showDialog calls onCreateDialog again and a new
		// ad is picked on every show.
		removeDialog(dialogId);
		showDialog(dialogId);
	}

	/**
	 * adDisplaySeconds below 1, including an unset value read as 0, falls back to 5 seconds, 5000
	 * ms.
	 */
	private int getAdDialogMillis() {
		int secs = Configuration.findIntConfigByKey("adDisplaySeconds");
		if (secs < 1) {
			secs = 5;
		}
		return(secs * 1000);
	}

	/**
	 * Offers a switch only when a newer conference with a different id exists and
	 * getSwitchToLatestAlert has not already offered that id.
	 */
	protected void switchToLatestConf() {
		Conference latestConference = Configuration.findLatestConference();
		if ((latestConference != null) && (latestConference.getId() != conference.getId())) {
			AlertDialog.Builder switchToLatestAlert = getSwitchToLatestAlert(latestConference);
			if (switchToLatestAlert != null) {
				switchToLatestAlert.show();
			}
		}
	}

	/**
	 * Waits delay seconds on its own thread, then sends stored scorecards with the encoded device
	 * id; each call starts a separate thread.
	 */
	protected void sendScorecardInSingleThread(final int delay) {
		new Thread() {
			public void run() {
				try {
					Thread.sleep(delay * 1000);
				}
				catch (InterruptedException ex) {
				}
				DataLoader.sendScorecards(getEncodedDeviceId());
			}
		}.start();
	}

	/**
	 * Shows the shared tips dialog; centering must happen after show, because the message view
	 * exists only once the dialog is created.
	 */
	protected void baseTipsCenter(boolean alignCenter) {
		AlertDialog dialog = baseTips.show();
		if (alignCenter) {
			TextView tv = ((TextView)dialog.findViewById(android.R.id.message));
			tv.setGravity(Gravity.CENTER);
			dialog.show();
		}
	}

	/**
	 * Returns the input unchanged for a null or empty bitmap or an empty path; otherwise reads the
	 * EXIF orientation of the file.
	 */
	protected Bitmap getCorrectOrientationImage(String filePath, Bitmap bitmap) throws IOException {
		if ((bitmap == null) || (bitmap.getHeight() <= 0) || (!StringUtil.isNotEmpty(filePath))) {
			return(bitmap);
		}
		ExifInterface exif = new ExifInterface(filePath);
		int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);

		if ((orientation == ExifInterface.ORIENTATION_ROTATE_90)
				|| (orientation == ExifInterface.ORIENTATION_ROTATE_180)
				|| (orientation == ExifInterface.ORIENTATION_ROTATE_270)) {
			Matrix matrix = new Matrix();
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
				matrix.postRotate(90);
			}
			else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
				matrix.postRotate(180);
			}
			else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
				matrix.postRotate(270);
			}
			// createBitmap with the rotation matrix returns a new bitmap turned to match the EXIF
			// tag; a file without the tag reads -1 and is returned as it is.
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true); // rotating bitmap
		}

		return(bitmap);
	}

	/**
	 * Version name from the package manager, or null if the lookup fails.
	 */
	protected String getVersionName() {
		String versionName = null;
		try {
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		}
		catch (Exception ex) {
		}
		return(versionName);
	}

	/**
	 * Edition number from the edition string resource; a value that is not a whole number gives 0.
	 */
	protected int getEdition() {
		int edition = 0;
		try {
			edition = Integer.parseInt(getString(R.string.edition));
		}
		catch (Exception e) {
		}

		return(edition);
	}

	/**
	 * Wraps the trimmed text in a paragraph at 11 pt Helvetica and turns zoom off; an empty string
	 * leaves the WebView untouched.
	 */
	protected void loadWebViewContent(WebView webView, String str) {
		if (!StringUtil.isEmpty(str)) {
			int fontSize = 11;

			String content = String.format("<p style='font-family:helvetica; font-size:%dpt;'>%s</p>", fontSize, StringUtil.myTrim(str));

			webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
			webView.getSettings().setSupportZoom(false);
			webView.getSettings().setBuiltInZoomControls(false);
		}
	}

	protected Html.ImageGetter getImageGetter() {
		return(imageGetter);
	}

	// resolves the photo path of each given user
	protected void loadUserIcon(List<? extends User> users, String logPrefix) {
		if (users != null) {
			for (int j = 0; j < users.size(); j++) {
				User userTmp = users.get(j);
				try {
					// Errors are skipped per user, so one failing photo does not stop the rest of
					// the list.
					DataLoader.sgetImagePathPeople(userTmp);
				}
				catch (Exception ex) {
				}
			}
		}
	}

	/**
	 * Params are the logo name, the ImageView and the conference id, in that order; the path is
	 * resolved off the main thread and the image is set in onPostExecute within a 128 dp budget.
	 */
	protected class GetConferenceLogo extends AsyncTask<Object, Integer, String> {
		ImageView iv = null;
		@Override
		protected String doInBackground(Object... params) {
			final String logo = (String)params[0] ;
			iv = (ImageView)params[1];
			final int confId = (Integer)params[2];
			String filePath = null;
			try {
			  filePath = DataLoader.sgetImagePathConference(logo,confId);
			} catch (Exception ex) {
			}
			return filePath;
		}

		@Override
		protected void onPostExecute(String filePath) {
	    BaseActivity.setImageBitmapFromSDCard(iv,filePath,128);
		}
	}

	/**
	 * Reloads contacts and connection requests for the signed-in user in the background, then
	 * shows the message from the returned card.
	 */
	protected class LoadContactAndConnRequest extends AsyncTask<BizCard, Integer, Integer> {
		BizCard card = null;

		@Override
		protected Integer doInBackground(final BizCard... params) {
			card = params[0];
			DataLoader.sloadContact(user.getId());
			DataLoader.sloadConnRequest(user.getId());
			return(null);
		}

		@Override
		protected void onPostExecute(final Integer noUse) {
			// The shared baseTips builder keeps this OK action, which finishes the screen, until
			// another helper sets a new positive button.
			BaseActivity.this.baseTips.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finish();
					dialog.dismiss();
				}
			});
			BaseActivity.this.baseTips.setMessage(card.getMessage());
			BaseActivity.this.baseTips.setTitle("");
			BaseActivity.this.baseTips.show();
		}
	}

	/**
	 * Params are the user and the ImageView; the photo path is resolved in the background, then
	 * decoded, turned upright and set on the main thread.
	 */
	protected class SetUserPhotoBitmap extends AsyncTask<Object, Integer, String> {
		ImageView iv = null;

		@Override
		protected String doInBackground(final Object... params) {
			User user = (User)params[0];
			iv = (ImageView)params[1];
			String filePath = null;
			if (user == null) {
			}
			else {
				try {
					filePath = DataLoader.sgetImagePathPeople(user);
			  } catch (Exception e) {
			  	Log.e(LOG_PREFIX_CONFPAL, "SetUserPhotoBitMap userId: " + user.getId() + " e:" + e.getMessage());
			  }
			}
			return(filePath);
		}

		@Override
		protected void onPostExecute(final String filePath) {
			if (filePath != null) {
	      Bitmap bitmap = BaseActivity.this.setImageBitmapFromSDCard(null,filePath);
	      try {
	      	bitmap = getCorrectOrientationImage(filePath, bitmap);
	      }
	      catch (IOException e) {
	      	Log.e(LOG_PREFIX_CONFPAL, "getCorrectOrientationImage e:" + e.getMessage());
	      }
	      if (iv != null && bitmap != null) {
	    		iv.setImageBitmap(bitmap);
	    		iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
	    	}
			}
      else {
      	// With no path, the view shows the unknown-person picture.
      	iv.setImageResource(R.drawable.unknown);
      }
		}
	}

	/**
	 * Resolves the slide's local file path in the background; onPostExecute opens it in a PDF
	 * viewer or shows a toast when no file was found.
	 */
	protected class LoadingPdfShowTask extends AsyncTask<Presentation, Integer, String> {

		@Override
		protected String doInBackground(Presentation... params) {
			String fileName = null;
			try {
				fileName = DataLoader.sgetSlidePath(params[0], getDeviceInfo());
			}
			catch (Exception ex) {
			}

			return fileName;
		}

		@Override
		protected void onPostExecute(String result) {
			// loadingDialog must have been set by slideDownload before this task was started.
			loadingDialog.dismiss();
			if (result == null) {
				Toast.makeText(BaseActivity.this, I18nUtil.getStr(BaseActivity.this, R.string.txt_TIPS_NO_FILE_IN_DB) + ".", Toast.LENGTH_LONG).show();
			}
			else {
				File file = new File(result);
				readPdfViewer(file);
			}
		}
	}

	/**
	 * Reloads the conference from the server in the background; a null result keeps the current
	 * static conference.
	 */
	private class ConfLoadingShowTask extends AsyncTask<Integer, Integer, Integer> {

		@Override
		protected Integer doInBackground(Integer... noUse) {
			try {
        Log.d("BaseActivity", "sload called from ConfLoadingShowTask");
        Conference localConference = DataLoader.sload(getDeviceInfo(),getEdition());
        Log.d("BaseActivity", "sload finished from ConfLoadingShowTask");
				if (localConference != null) {
					conference = localConference;
				}
			}
			catch (Exception ex) {
			}

			return(0);
		}

		@Override
		protected void onPostExecute(Integer result) {
      // doInBackground always returns 0, so switchToLatestConf runs after every reload, success or
      // not.
      if (result >= 0) {
        switchToLatestConf();
      }
		}
	}

	/**
	 * Switches the app to another conference: checks the network, wipes the stored conference
	 * data, marks the new one current, signs the user out and loads the new data.
	 */
	protected class SwitchLoadingShowTask extends AsyncTask<Conference, Integer, Integer> {

		@Override
		protected Integer doInBackground(Conference... params) {
			try {
				// Without a network the task stops before touching stored data and returns
				// ERROR_NO_NETWORK for onPostExecute.
				if (!Utilities.isConnect(BaseActivity.this)) {
					return(Constants.ERROR_NO_NETWORK);
				}
				final Conference data = params[0];
				// Order matters: the old data is cleaned before the new conference is marked
				// current and loaded.
				Configuration.cleanConferenceData();

				Configuration.makeConferenceCurrent(data.getId());
				conference = data;
				logoutClick();
				// The user's id is set to the local value again before the new conference's data
				// is loaded.
				user.setId(Constants.LOCAL_USER_ID);
				DataLoader.sloadCurrentConferenceData(getDeviceInfo(),data,data.getCid(),0,0);
			}
			catch (Exception ex) {
			}
			return(0);
		}

		@Override
		protected void onPostExecute(Integer result) {
			// A result of 0 or above shows the switched message, and its OK returns to the home
			// screen; ERROR_NO_NETWORK shows the no-network tip.
			if (result >= 0) {
				confSwitchLoadingDialog.dismiss();
				baseTips.setTitle(null);
				baseTips.setMessage(String.format(I18nUtil.getStr(BaseActivity.this, R.string.txt_YourAppSwitched), conference.getName()));
				baseTips.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.setClass(BaseActivity.this, HomeActivity.class);
						startActivity(intent);
					}
				});
				baseTips.show();
			}
			else if (result == Constants.ERROR_NO_NETWORK) {
				confSwitchLoadingDialog.dismiss();
				showSimpleDialog(I18nUtil.getStr(BaseActivity.this, R.string.txt_TIPS_NO_NETWORK));
			}
		}
	}

	/**
	 * Scales a dp value by the screen density; 220 at density 2 gives 440 pixels, and while dm is
	 * null the input is returned as is.
	 */
	protected static int getDp(int pixels) {
		return dm != null ? (int)(pixels*dm.density) : pixels;
	}

	/**
	 * The popup and its adapter are built once per screen on the first call; later calls reuse
	 * them and only refresh the adapter, so changes to groupsAction appear on the next show.
	 */
	protected void showWindowAction(View parent) {
		if (popupWindowAction == null) {
			LayoutInflater layoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = layoutInflater.inflate(R.layout.group_list, null);

			lv_groupAction = (ListView)view.findViewById(R.id.lvGroup);
			groupActionAdapter = new GroupWithImgAdapter(this,groupsAction);
			lv_groupAction.setAdapter(groupActionAdapter);
			popupWindowAction = new PopupWindow(view, getDp(220), ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		popupWindowAction.setFocusable(true);
		popupWindowAction.setOutsideTouchable(true);
		// 这个是为了点击"返回Back"也能使其消失，并且并不会影响你的背景
		popupWindowAction.setBackgroundDrawable(new BitmapDrawable());
		WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		// Horizontal offset that centers the popup on the screen; a 720-pixel screen with a
		// 440-pixel popup gives 360 - 220 = 140.
		int xPos = windowManager.getDefaultDisplay().getWidth() / 2 - popupWindowAction.getWidth() / 2;
		popupWindowAction.showAsDropDown(parent, xPos, 0);

		//refresh the adapter
		groupActionAdapter.notifyDataSetChanged();

		// The click listener is set again on every show; a click closes the popup and hands the
		// item to actionItemClick.
		lv_groupAction.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
					if (popupWindowAction != null)
						popupWindowAction.dismiss();
					Category cate = groupsAction.get(position);
					actionItemClick(cate);
				}
			});
	}

	/**
	 * Empty hook for subclasses, called with the action item clicked in the popup.
	 */
	protected void actionItemClick(Category cate) {
  }

	/**
	 * Builds a popup item for an action id with its icon and label; favorite and schedule get only
	 * the id, and an unknown id returns null.
	 */
	protected Category getActionItem(int actionId) {
		Category cate = new Category();
		cate.setId(actionId);

		if (actionId==Constants.ACTION_FAVORITE || actionId==Constants.ACTION_SCHEDULE) {
			// only the id is set
		}
		else if (actionId==Constants.ACTION_CHECKIN)
			cate.setIcon("" + R.drawable.todo);
		else if (actionId==Constants.ACTION_NOTE)
			cate.setDname(I18nUtil.getStr(this, R.string.txt_WriteNotes));
		else if (actionId==Constants.ACTION_EMAIL) {
			cate.setIcon("" + R.drawable.mail);
			cate.setDname(I18nUtil.getStr(this, R.string.txt_SendEmail));
		}
		else if (actionId==Constants.ACTION_CONTACT) {
			cate.setIcon("" + R.drawable.contacts);
			cate.setDname(I18nUtil.getStr(this, R.string.txt_SendConnectionRequest));
		}
		else if (actionId==Constants.ACTION_MAP) {
			cate.setIcon("" + R.drawable.maps);
			cate.setDname(I18nUtil.getStr(this, R.string.txt_Map));
		}
		else if (actionId==Constants.ACTION_NAVIGATION) {
			cate.setIcon("" + R.drawable.maps);
			cate.setDname(I18nUtil.getStr(this, R.string.txt_Navigation));
		}
		else if (actionId==Constants.ACTION_SURVEY) {
			cate.setIcon("" + R.drawable.survey);
			cate.setDname(I18nUtil.getStr(this, R.string.txt_Survey));
		}
		else if (actionId==Constants.ACTION_QUESTION) {
			cate.setIcon("" + R.drawable.question);
			cate.setDname(I18nUtil.getStr(this, R.string.txt_AskQuestions));
		}
		else if (actionId==Constants.ACTION_MEETING) {
			cate.setIcon("" + R.drawable.handshake);
			cate.setDname(I18nUtil.getStr(this, R.string.txt_MeetingRequest));
		}
		else if (actionId==Constants.ACTION_QRCODE) {
			cate.setIcon("" + R.drawable.qr);
			cate.setDname(I18nUtil.getStr(this, R.string.txt_ExhibitorQRCode));
		}
		else if (actionId==Constants.ACTION_SHARE_ON_TWITTER) {
			cate.setIcon("" + R.drawable.twitter);
			cate.setDname(I18nUtil.getStr(this, R.string.txt_ShareonTwitter));
		}
		else if (actionId==Constants.ACTION_CHAT) {
			cate.setIcon("" + R.drawable.chat);
			cate.setDname(I18nUtil.getStr(this, R.string.txt_Chat));
		}
		else if (actionId == Constants.ACTION_EXPORT_CONTACT) {
			cate.setIcon("" + R.drawable.action);
			cate.setDname(I18nUtil.getStr(this, R.string.txt_ExportContact));
		}
		else {
			cate = null;
		}

		return(cate);
	}




	/**
	 * Reloads connection requests and posts one system notification when there are new ones,
	 * unless tabParam is 1; tapping it opens the incoming requests list.
	 */
	protected void loadConnRequestAndAlert(int tabParam) {
		int newRequestNum = DataLoader.sloadConnRequest(user.getId());
		if (newRequestNum>0 && tabParam!=1) {
	        Notification baseNF = new Notification();
	        baseNF.icon = R.drawable.icon;
	        String msg = String.format(I18nUtil.getStr(this, R.string.txt_NewConnectionRequests), newRequestNum);
	        baseNF.tickerText = msg;
	        baseNF.defaults = Notification.DEFAULT_LIGHTS;
	        Intent intent = new Intent();
	        // NEW_TASK lets the notification start the screen from outside any task, and
	        // REORDER_TO_FRONT brings an open contact list forward rather than creating a second
	        // one.
	        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	        intent.putExtra("forRequest", 1);
	        intent.putExtra("tabParam",ContactListActivity.TYPE_INCOMING);
	        intent.putExtra("title",I18nUtil.getStr(this, R.string.txt_IncomingRequests));
	        intent.setClass(this, ContactListActivity.class);
	        PendingIntent pd = PendingIntent.getActivity(this, 0, intent, 0 );
	        baseNF.setLatestEventInfo(this, I18nUtil.getStr(this, R.string.txt_NewRequests), msg, pd);

	        NotificationManager notManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	        notManager.notify(Constants.NOTICEID_REQUEST, baseNF);
		}
	}

	/**
	 * Runs the request check on a background thread for signed-in users only; -1 as tabParam means
	 * the notification is never suppressed.
	 */
	protected void loadConnRequestAndAlertInThread() {
		if (user.getId() > 0) {
  		new Thread() {
  			public void run() {
  				try {
  					loadConnRequestAndAlert(-1);
        	}
        	catch (Exception ex) {
        	}
  			}
  		}.start();
		}
	}

	/**
	 * Moves focus to the given layout, then hides the keyboard using the window token of whatever
	 * view holds focus; with no focused view a null token is passed.
	 */
	protected void hiddeIME(View loginLayout) {
		loginLayout.requestFocus();

		InputMethodManager imm =
			(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		View v = getCurrentFocus();
		IBinder i = null;
		if (v != null) {
			i = v.getWindowToken();
		}

		imm.hideSoftInputFromWindow(i, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Clearing focus triggers each comment box's focus-lost listener, which saves its text to the
	 * scorecard.
	 */
	protected void clearEditTextFocus() {
		for (EditText et : editTexts) {
			if (et != null)
				et.clearFocus();
		}
	}

	/**
	 * Saves one answer: the scorecard is stored as unsent, reread from storage when it has no id
	 * yet so the answer gets the id, and a new answer is filled by answer type and stored. A send
	 * is then scheduled 60 seconds later.
	 */
	protected void surveyOnclick(Scorecard scorecard, SurveyIndicator curSurveyIndicator, int curScore, String msg, int choiceMask) {
		// With the base isValidScore every call passes this test; subclasses that override it can
		// reject a score with no comment.
		if (isValidScore(curScore) || StringUtil.isNotEmpty(msg)) {
			scorecard.setSent(0);
			DataLoader.saveScorecard(scorecard);
			if (scorecard.getId() <= 0) {
				scorecard = DataLoader.findScorecard(scorecard);
			}
			ScorecardAnswer curSa = null;
			if (curSa == null) {
				curSa = new ScorecardAnswer();
				curSa.setScorecardId(scorecard.getId());
				curSa.setIndicatorId(curSurveyIndicator.getIndicatorId());
				// The answer starts at the N/A score, so choice and comment answers never carry a
				// score.
				curSa.setScoreInt(Constants.SURVEY_ANSWER_SCORE_NA);
			}

			// answer type 1: score
			if (curSurveyIndicator.getAnswerType() == Constants.SURVEY_ANSWER_TYPE_COMMENT_AND_SCORE) {
				if (isValidScore(curScore)) {
					curSa.setScoreInt(curScore);
				}
			}

			// answer types 3 and 2: checkbox and radio
			if (curSurveyIndicator.getAnswerType() == Constants.SURVEY_ANSWER_TYPE_MULTICHOICE || curSurveyIndicator.getAnswerType() == Constants.SURVEY_ANSWER_TYPE_SINGLECHOICE) {
				curSa.setChoiceMask(choiceMask);
			}

			if (StringUtil.isNotEmpty(msg)) {
				curSa.setComment(msg);
			}

			DataLoader.saveScorecardAnswer(curSa);
			sendScorecardInSingleThread(60);
		}
	}

	/**
	 * Accepts every score here; subclasses override it to narrow which scores count.
	 */
	protected boolean isValidScore(int curScore) {
		return true;
	}

	// This method is used to generate the suvery page, which need to be implemented here to keep layout clean and make the survey page can be reused.
	protected void initSurveyPage(final TableLayout table, Scorecard scorecardIn) {
		// Tapping the empty part of the table saves any open comment and hides the keyboard.
		table.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				clearEditTextFocus();
				hiddeIME(table);
			}
		});

		// Comment boxes from an earlier build of the page are forgotten before new ones are added.
		editTexts.clear();

		// must be final for the onClickListener
		Scorecard scorecardInDb = DataLoader.findScorecard(scorecardIn);
		// A scorecard already in storage replaces the one passed in, so saved answers load and new
		// ones attach to its stored id.
		final Scorecard scorecard = (scorecardInDb == null) ? scorecardIn : scorecardInDb;

		final List<SurveyIndicator> surveyIndicators = DataLoader.loadSurveyIndicators(scorecard.getSurveyId());
		int counter = 0;
		for (int m = 0; m < surveyIndicators.size(); m++) {
			TableRow titleRow = new TableRow(this);
			TableRow.LayoutParams fullWidth = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1);
			fullWidth.setMargins(0, 0, 0, 0);

			final SurveyIndicator surveyIndicator = surveyIndicators.get(m);

			WebView titleWV = new WebView(this);
			titleWV.setLayoutParams(fullWidth);

			loadWebViewContent(titleWV, surveyIndicator.getBody());
			titleRow.addView(titleWV);
			table.addView(titleRow);

			// The saved answer, if any, decides which score, choice or text is shown as the
			// starting state.
			final ScorecardAnswer sa = DataLoader.findScorecardAnswer(scorecard, surveyIndicator.getIndicatorId());
			TableRow contentRow = new TableRow(this);

			TableRow.LayoutParams wrapContent = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
			wrapContent.setMargins(0, 0, 0, 0);

			// Score
			if (surveyIndicator.getAnswerType() == Constants.SURVEY_ANSWER_TYPE_COMMENT_AND_SCORE) {
				// A maximum below the minimum, or a minimum rejected by isValidScore, leaves the
				// score row empty.
				if ((surveyIndicator.getMaxScore() < surveyIndicator.getMinScore()) || !isValidScore(surveyIndicator.getMinScore())) {
				}
				else {
					LinearLayout lay = new LinearLayout(this);
					lay.setGravity(Gravity.CENTER_HORIZONTAL);
					lay.setLayoutParams(fullWidth);

					LinearLayout layInner = new LinearLayout(this);
					layInner.setGravity(Gravity.CENTER_HORIZONTAL);
					layInner.setLayoutParams(wrapContent);

					// -99999 stands for "N/A"
					int answeredScore = Constants.SURVEY_ANSWER_SCORE_NA;
					if (sa != null) {
						answeredScore = sa.getScoreInt();
					}
					counter = 0;

					// Buttons are N/A followed by each score from min to max; min 1 and max 5
					// gives six buttons: N/A, 1, 2, 3, 4, 5.
					List<Integer> validScores = new ArrayList<Integer>();
					validScores.add(Constants.SURVEY_ANSWER_SCORE_NA);
					for (int i = surveyIndicator.getMinScore(); i <= surveyIndicator.getMaxScore(); i++) {
						validScores.add(i);
					}

					final Button[] scoreBtns = new Button[validScores.size()];

					// Side padding shares half of the width beyond 240 pixels among the buttons,
					// capped at 14 dp; a 720-pixel screen with six buttons gives 240 / 6 = 40,
					// capped to 28 at density 2.
					int leftRightPadding = ((dm.widthPixels - 240) / 2) / scoreBtns.length;
					int maxPadding = getDp(14);
					if (leftRightPadding > maxPadding) {
						leftRightPadding = maxPadding;
					}

					for (final Integer k : validScores) {

						final Button bt = new Button(this);
						bt.setPadding(leftRightPadding, 12, leftRightPadding, 12);
						scoreBtns[counter] = bt;
						counter = counter + 1;
						if (k == Constants.SURVEY_ANSWER_SCORE_NA) {
							bt.setText("N/A");
						}
						else {
							bt.setText("" + k);
						}

						if (k == answeredScore) {
							bt.setBackgroundResource(R.drawable.graybg25_narrow);
						}
						else {
							bt.setBackgroundColor(getResources().getColor(R.color.tsdarkgrayLess));
						}

						// A click grays every button, marks this one and saves its score at once.
						bt.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								for (Button btn : scoreBtns) {
									btn.setBackgroundColor(getResources().getColor(R.color.tsdarkgrayLess));
								}
								bt.setBackgroundResource(R.drawable.graybg25_narrow);
								surveyOnclick(scorecard, surveyIndicator, k, null, 0);
							}
						});

						layInner.addView(bt);

						// Layout params exist only after addView, so the 2-pixel gap is set here
						// and only between buttons, not before the first.
						LinearLayout.LayoutParams btLayout = (LinearLayout.LayoutParams)bt.getLayoutParams();
						if (counter != 1) {
							btLayout.leftMargin = 2;
						}
					}
					lay.addView(layInner);
					layInner.setBackgroundColor(getResources().getColor(R.color.tsdarkgray));
					contentRow.addView(lay);
				}
			}

			// Radio
			else if (surveyIndicator.getAnswerType() == Constants.SURVEY_ANSWER_TYPE_SINGLECHOICE) {
				int counter2 = 0;

				int checkedId = -1;
				List<SurveyIndicatorChoice> choices = surveyIndicator.getChoices();
				if (choices != null && choices.size() > 0) {
					RadioGroup rg = new RadioGroup(this);
					rg.setOrientation(LinearLayout.VERTICAL);
					rg.setLayoutParams(fullWidth);
					rg.setPadding(20, 0, 0, 0);

					for (SurveyIndicatorChoice choice : choices) {
						RadioButton rb = new RadioButton(this);
						rb.setText(choice.getLabel());
						rb.setTextColor(Color.BLACK);
						rb.setTag(choice);
						// Buttons get ids 0 to n-1 so the saved choice can be checked by position;
						// if several saved bits match, the last one wins.
						rb.setId(counter2);
						if ((sa != null) && ((sa.getChoiceMask() & choice.getMask()) > 0)) {
							checkedId = counter2;
						}
						counter2++;
						rg.addView(rb);
					}

					contentRow.addView(rg);
					// checkedId stays -1 when no saved choice matches, and checking -1 leaves the
					// group with nothing selected.
					rg.check(checkedId);

					rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
						public void onCheckedChanged(RadioGroup radioGroup, int checkedRBId) {
							// -1 means the selection was cleared, which saves nothing.
							if (checkedRBId != -1) {
								RadioButton rb = (RadioButton)radioGroup.findViewById(checkedRBId);
								int mask = ((SurveyIndicatorChoice)rb.getTag()).getMask();

								surveyOnclick(scorecard, surveyIndicator, 0, null, mask);
							}
						}
					});
				}
			}
			// Checkbox
			else if (surveyIndicator.getAnswerType() == Constants.SURVEY_ANSWER_TYPE_MULTICHOICE) {
				List<SurveyIndicatorChoice> choices = surveyIndicator.getChoices();
				if (choices != null && choices.size() > 0) {
					LinearLayout lay = new LinearLayout(this);
					lay.setOrientation(LinearLayout.VERTICAL);

					lay.setLayoutParams(fullWidth);

					final CheckBox[] cbs = new CheckBox[choices.size()];
					counter = 0;
					for (SurveyIndicatorChoice choice : choices) {
						LinearLayout layInner = new LinearLayout(this);
						layInner.setPadding(20, 0, 0, 0);
						layInner.setLayoutParams(wrapContent);


						CheckBox cb = new CheckBox(this);

						cb.setText(choice.getLabel());
						cb.setTextColor(Color.BLACK);
						if ((sa != null) && ((sa.getChoiceMask() & choice.getMask()) > 0)) {
							cb.setChecked(true);
						}

						cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								int mask = 0;
								// The mask is rebuilt from every box on each change; with choice
								// masks 1, 2 and 4 and the first and third checked, the saved mask
								// is 5.
								for (CheckBox cbTmp : cbs) {
									if (cbTmp.isChecked()) {
										mask |= ((SurveyIndicatorChoice)cbTmp.getTag()).getMask();
									}
								}

								surveyOnclick(scorecard, surveyIndicator, 0, null, mask);
							}
						});
						cb.setTag(choice);
						cbs[counter] = cb;
						counter = counter + 1;
						layInner.addView(cb);
						lay.addView(layInner);
					}
					contentRow.addView(lay);
				}
			}
			// Text and comments
			else if (surveyIndicator.getAnswerType() == Constants.SURVEY_ANSWER_TYPE_TEXT || surveyIndicator.getAnswerType() == Constants.SURVEY_ANSWER_TYPE_COMMENT) {
				final EditText comments = new EditText(this);
				editTexts.add(comments);
				comments.setLines(3);
				comments.setGravity(Gravity.TOP);
				comments.setLayoutParams(fullWidth);
				comments.setText("");

				if (sa != null) {
					comments.setText(sa.getComment());
				}
				// Comment text is saved only when the box loses focus, trimmed.
				comments.setOnFocusChangeListener(new OnFocusChangeListener() {
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus == false) {
							surveyOnclick(scorecard, surveyIndicator, 0, StringUtil.getTextStringTrim(comments), 0);
						}
					}
				});

				contentRow.addView(comments);
			}
			table.addView(contentRow);
		}

		TableRow submitRow = new TableRow(this);
		TableRow.LayoutParams fullWidth = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1);

		fullWidth.setMargins(0, 0, 0, 0);

		submitRow.setGravity(Gravity.CENTER);

		Button submitButton = new Button(this);
		submitButton.setText(I18nUtil.getStr(this, R.string.btn_submit));
		submitButton.setTypeface(Typeface.DEFAULT_BOLD);
		submitButton.setTextColor(Color.BLACK);
		submitButton.setGravity(Gravity.CENTER);
		submitButton.setBackgroundColor(getResources().getColor(R.color.tsdarkgray));
		submitButton.setClickable(true);
		submitButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Clearing focus first fires the focus-lost save of a comment box still being
				// edited, so its text is stored before the page closes and the scorecards are sent
				// without delay.
				clearEditTextFocus();
				onBackPressed();
				Configuration.logAction("survey submission", "" + scorecard.getSurveyId(), scorecard.getObjectType() + "-" + scorecard.getObjectId(), getDeviceInfo());
				sendScorecardInSingleThread(0);
			}
		});

		submitRow.addView(submitButton);

		table.addView(submitRow);
	}

	/**
	 * Shows a one-off message with an OK button, leaving the shared baseTips builder untouched.
	 */
	protected void showSimpleDialog(String str) {
		AlertDialog.Builder simpleTips = new AlertDialog.Builder(this);
		simpleTips.setTitle(null);
		simpleTips.setMessage(str);
		simpleTips.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		simpleTips.show();
	}

	/**
	 * Anonymous users are asked to log in, and OK opens the login screen; signed-in users download
	 * the slide's PDF unless it has no attachment list id.
	 */
	protected void slideDownload(Presentation slide) {
		if (user.getId() < 1) {
			AlertDialog.Builder selectTip = new AlertDialog.Builder(this);
			selectTip.setTitle(null);
			selectTip.setMessage(I18nUtil.getStr(this, R.string.txt_LoginToDownloadSlides));
			selectTip.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					Intent intent = new Intent();
					intent.putExtra("redirect", "redirectJustFinishLogin");
					intent.setClass(BaseActivity.this, LoginActivity.class);
					BaseActivity.this.startActivity(intent);
				}
			});
			selectTip.show();
		}
		else {
			if (slide.getAttachmentlistId() < 1) {
				Toast.makeText(this, I18nUtil.getStr(this, R.string.txt_TIPS_NO_FILE_IN_DB), Toast.LENGTH_LONG).show();
			}
			else {
				loadingDialog = getNewLoadingDialog();
				loadingDialog.show();
				new LoadingPdfShowTask().execute(slide);
				Configuration.logAction("slide download", "" + slide.getAttachmentlistId(), slide.getSubject(), getDeviceInfo());
			}
		}
	}

	/**
	 * Builds "date, from - to", where the date is the conference start date moved by the slot's
	 * from time through caculateDate.
	 */
	protected String getTimeStr(Slot data) {
		String timeStr = TimeUtil.getDateStr(TimeUtil.caculateDate(conference.getFromDateDate(), data.getFromTime())) + ", ";
		timeStr += TimeUtil.getStringForTime2(data.getFromTime());
		timeStr += " - ";
		timeStr += TimeUtil.getStringForTime2(data.getToTime());
		return timeStr;
	}

	/**
	 * Builds the QR generator URL with a JSON data parameter, for example type 1, id 42 and
	 * conference 7 give data={"type":1,"id":42,"conf":7}, then percent-encodes the whole URL; if
	 * encoding fails the raw URL is returned.
	 */
	protected String generateQRCodeString(int type, int id) {
		String urlString = Constants.get_SERVER_ROOT() + Constants.URL_PREFIX_GEN_QRCODE;
		String result = String.format("%s?data={\"type\":%d,\"id\":%d,\"conf\":%d}&app=%s://%s", urlString, type, id, conference.getId(), ConfForApp.APP_KEYNAME.toLowerCase(), "com.solnovik.agendapop");

		try {
			result = URLEncoder.encode(result, "UTF-8");
		}
		catch (Exception e) {
		}

		return result;
	}

	/**
	 * A configured confLabel wins; an empty one falls back to the default label resource.
	 */
	protected String getConfLabel() {
		String label = Configuration.findStringConfigByKey("confLabel");
		if (StringUtil.isEmpty(label)) {
			label = I18nUtil.getStr(this, R.string.txt_LABEL_DEFAULT_CONFERENCES);
		}
		return label;
	}

	/**
	 * Returns null instead of an empty string when allTracksLabel is not configured.
	 */
	protected String getAllTracksLabel() {
		String label = Configuration.findStringConfigByKey("allTracksLabel");
		if (StringUtil.isEmpty(label)) {
			label = null;
		}
		return label;
	}

	/**
	 * A configured tracksLabel wins, otherwise the default label resource; static so callers
	 * without a screen can pass their own context.
	 */
	public static String getTracksLabel(final Context ctx) {
		String label = Configuration.findStringConfigByKey("tracksLabel");
		if (StringUtil.isEmpty(label)) {
			label = I18nUtil.getStr(ctx, R.string.txt_LABEL_DEFAULT_TRACKS);
		}
		return label;
	}

	protected String getTracksLabel() {
		return getTracksLabel(this);
	}

  /**
   * Conferences with a negative data version have no data to load and only show a toast; otherwise
   * a non-cancelable loading dialog stays up until SwitchLoadingShowTask ends.
   */
  protected void switchConf(final Conference data) {
  	if (data.getDataVersion() < 0) {
  		Toast.makeText(BaseActivity.this, I18nUtil.getStr(BaseActivity.this, R.string.txt_ConferenceDataNA), Toast.LENGTH_LONG).show();
		}
		else {
			confSwitchLoadingDialog = getNewLoadingDialog();
			confSwitchLoadingDialog.setCancelable(false);
			confSwitchLoadingDialog.show();

			new SwitchLoadingShowTask().execute(data);
		}
  }

  /**
   * Remembers the last offered conference id in shared preferences, with -9 when none was stored,
   * and returns null for an id already offered, so each latest conference is offered only once.
   * The id is stored before the user answers, so saying no also stops later prompts.
   */
  protected AlertDialog.Builder getSwitchToLatestAlert(final Conference data) {
		SharedPreferences mSP = getSharedPreferences(ConfForApp.APP_KEYNAME, Context.MODE_PRIVATE);
		int kLatestconfId = mSP.getInt("kLatestconfId", -9);
		AlertDialog.Builder switchToLatestAlert;
		if (data.getId() == kLatestconfId) {
			switchToLatestAlert = null;
		}
		else {
			mSP.edit().putInt("kLatestconfId", data.getId()).commit();

			switchToLatestAlert = new AlertDialog.Builder(this);
			switchToLatestAlert.setTitle("");
			switchToLatestAlert.setMessage(String.format(I18nUtil.getStr(BaseActivity.this, R.string.txt_TIP_SWITCH_CONFERENCE),
					getConfLabel()));
			switchToLatestAlert.setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			switchToLatestAlert.setPositiveButton(R.string.btn_yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					switchConf(data);
				}
			});
		}
		return switchToLatestAlert;
  }

  /**
   * Posts a connection request with the URL-encoded message and both user ids; the reply is parsed
   * into a BizCard and delivered to sendConnRequestCompleted or sendConnRequestFailed, found by
   * reflection.
   */
  protected void sendDirectConnRequest(final String action, final int toUserId, final String message) {
  	String msg = message;
  	try {
  		msg = URLEncoder.encode(msg, "UTF-8");
  	}
  	catch (Exception ex) {
  	}
  	boolean exchangeBiz = "connect".equals(action);
  	// The URL is the request prefix, the conference id and the encoded device info, joined by '&'.
  	String url = String.format(Constants.URL_PREFIX_SEND_CONN_REQUEST_CONNECT + conference.getId() + "&%s", getDeviceInfo());
  	try {
  		// If a callback lookup throws NoSuchMethodException, no request is sent and the error is
  		// only logged.
  		ConfpalListenerWithMethod<BizCard> listener = new ConfpalListenerWithMethod<BizCard>(this, Constants.JSON_RESPONSE_OBJECT, "message", BizCard.class, Constants.TS_ID_NO_NEED, sendConnRequestCompletedMethod(), sendConnRequestFailedMethod());
  		ConfpalParameters params = new ConfpalParameters();
  		params.add("msg", msg);
  		params.add("fmuserid", user.getId());
  		params.add("touserid", toUserId);

  		AsyncRunner.request(Constants.RUNNING_ON_UI, url, params, "POST", listener);
  	}
  	catch (Exception ex) {
  		Log.e(LOG_PREFIX_CONFPAL, "sendClick exception: " + ex.getMessage());
  	}
  }

  /**
   * True only when the screen was opened with the directContacted extra and the user is signed in.
   */
  protected boolean getDirectContacted() {
  	return((thisIntent != null) && thisIntent.getBooleanExtra("directContacted", false) && (user.getId() > 0));
  }

  /**
   * Exports a user to the phone's contacts in one batch: a new raw contact, then name, conference
   * note, organization, and the phones, emails, address, web links and photo that are present; a
   * confirmation or failure message follows.
   */
  protected void exportDirectly(final int userId) {
  	String tips = I18nUtil.getStr(this, R.string.btn_done);
  	User viewedUser = Configuration.findUserById(userId);
		if (viewedUser != null) {
			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
			// The raw contact insert is the first operation, index 0, and every data row refers
			// back to that index for its raw contact id.
			final long rawContactId = ops.size();
			ops.add(ContentProviderOperation.newInsert(android.provider.ContactsContract.RawContacts.CONTENT_URI).withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null).withValue(android.provider.ContactsContract.RawContacts.ACCOUNT_NAME, null).build());

			ops.add(getOpsBuilder(rawContactId).withValue(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE).withValue(StructuredName.GIVEN_NAME, viewedUser.getFirstName()).withValue(StructuredName.FAMILY_NAME, viewedUser.getLastName()).build());

			ops.add(getOpsBuilder(rawContactId).withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE).withValue(ContactsContract.CommonDataKinds.Note.NOTE, "Added at " + conference.getName()).build());

			ops.add(getOpsBuilder(rawContactId).withValue(ContactsContract.Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE).withValue(Organization.COMPANY, viewedUser.getOrganization()).withValue(Organization.TITLE, viewedUser.getTitle()).withValue(Organization.TYPE, Organization.TYPE_WORK).build());

			if (StringUtil.isNotEmpty(viewedUser.getPhone())) {
				ops.add(getOpsBuilder(rawContactId).withValue(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE).withValue(Phone.NUMBER, viewedUser.getPhone()).withValue(Phone.TYPE, Phone.TYPE_WORK).build());
			}
			if (StringUtil.isNotEmpty(viewedUser.getCellphone())) {
				ops.add(getOpsBuilder(rawContactId).withValue(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE).withValue(Phone.NUMBER, viewedUser.getCellphone()).withValue(Phone.TYPE, Phone.TYPE_MOBILE).build());
			}
			if (StringUtil.isNotEmpty(viewedUser.getEmail1())) {
				ops.add(getOpsBuilder(rawContactId).withValue(ContactsContract.Data.MIMETYPE, Email.CONTENT_ITEM_TYPE).withValue(Email.DATA, viewedUser.getEmail1()).withValue(Email.TYPE, Email.TYPE_WORK).build());
			}
			if (StringUtil.isNotEmpty(viewedUser.getEmail2())) {
				ops.add(getOpsBuilder(rawContactId).withValue(ContactsContract.Data.MIMETYPE, Email.CONTENT_ITEM_TYPE).withValue(Email.DATA, viewedUser.getEmail2()).withValue(Email.TYPE, Email.TYPE_HOME).build());
			}
			if (StringUtil.isNotEmpty(viewedUser.getAddrStreet1())) {
				String street = viewedUser.getAddrStreet1();
				if (StringUtil.isNotEmpty(viewedUser.getAddrStreet2())) {
					// The second street line is joined to the first with a comma, and only when a
					// first line exists.
					street += ", " + viewedUser.getAddrStreet2();
				}
				ops.add(getOpsBuilder(rawContactId).withValue(ContactsContract.Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE).withValue(StructuredPostal.STREET, street).withValue(StructuredPostal.CITY, viewedUser.getAddrCity()).withValue(StructuredPostal.REGION, viewedUser.getAddrState()).withValue(StructuredPostal.POSTCODE, viewedUser.getAddrZip()).withValue(StructuredPostal.COUNTRY, viewedUser.getAddrCountry()).withValue(StructuredPostal.TYPE, StructuredPostal.TYPE_WORK).build());
			}
			if (StringUtil.isNotEmpty(viewedUser.getUrl())) {
				ops.add(getOpsBuilder(rawContactId).withValue(ContactsContract.Data.MIMETYPE, Website.CONTENT_ITEM_TYPE).withValue(Website.URL, viewedUser.getUrl()).withValue(Website.TYPE, Website.TYPE_HOMEPAGE).build());
			}
			if (StringUtil.isNotEmpty(viewedUser.getLinkedin())) {
				ops.add(getOpsBuilder(rawContactId).withValue(ContactsContract.Data.MIMETYPE, Website.CONTENT_ITEM_TYPE).withValue(Website.URL, viewedUser.getLinkedin()).withValue(Website.TYPE, Website.TYPE_PROFILE).build());
			}
			if (StringUtil.isNotEmpty(viewedUser.getFacebook())) {
				ops.add(getOpsBuilder(rawContactId).withValue(ContactsContract.Data.MIMETYPE, Website.CONTENT_ITEM_TYPE).withValue(Website.URL, viewedUser.getFacebook()).withValue(Website.TYPE, Website.TYPE_HOME).build());
			}

			Bitmap photo = null;
			try {
				String filePath = DataLoader.sgetImagePathPeople(viewedUser);
				photo = BaseActivity.this.setImageBitmapFromSDCard(null, filePath);
			}
			catch (Exception ex) {
			}
			if ((photo != null) && (photo.getHeight() > 0)) {
				try {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					// The photo is PNG-encoded at quality 100 into the bytes stored in the
					// contact's photo row.
					photo.compress(Bitmap.CompressFormat.PNG, 100, baos);
					ops.add(getOpsBuilder(rawContactId).withValue(ContactsContract.Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE).withValue(Photo.PHOTO, baos.toByteArray()).build());
				}
				catch (Exception ex) {
					Log.e(LOG_PREFIX_CONFPAL, "Export address booker, uid: " + viewedUser.getId() + ",photo ex:" + ex);
				}
			}

			// Success shows a centered confirmation; a failed batch shows the failure message
			// left-aligned.
			boolean alignCenter = true;
			try {
				getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
			}
			catch (Exception ex) {
				Log.e(LOG_PREFIX_CONFPAL, "Export address booker, uid: " + viewedUser.getId() + ",ex:" + ex);
				tips = I18nUtil.getStr(BaseActivity.this, R.string.txt_ExportContactFailed);
				alignCenter = false;
			}

			baseTips.setTitle(null);
			baseTips.setMessage(tips);
			baseTipsCenter(alignCenter);
		}
  }

	/**
	 * Each data row is an insert whose raw contact id comes from the result of the batch operation
	 * at the given index.
	 */
	private ContentProviderOperation.Builder getOpsBuilder(long rawContactId) {
		return ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, (int)rawContactId);
	}

  /**
   * Looks for an installed share target whose package name starts with the Twitter app's prefix
   * and sends the text there directly; with no match a not-found toast is shown.
   */
  protected void sendToTwitter(String msg) {
		Intent intent = new Intent();
		intent.putExtra(Intent.EXTRA_TEXT, msg);
		intent.setAction(Intent.ACTION_SEND);
		intent.setType("text/plain");

		boolean resolved = false;
		List<ResolveInfo> resolvedInfoList = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
    for(ResolveInfo resolveInfo: resolvedInfoList){
      if(resolveInfo.activityInfo.packageName.startsWith("com.twitter.android")){
      	intent.setClassName(
          resolveInfo.activityInfo.packageName,
          resolveInfo.activityInfo.name
      		);
      	resolved = true;
      	break;
      }
    }
    if (resolved) {
			Configuration.logAction("share on twitter", "0", msg, getDeviceInfo());
      startActivity(intent);
    }
    else {
    	Toast.makeText(this, I18nUtil.getStr(BaseActivity.this, R.string.txt_TwitterAppNotFound),Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Checks that the Facebook app can be launched, then sends the text as a plain-text share
   * limited to that package; otherwise a not-found toast is shown.
   */
  protected void sendToFacebook(String msg) {
		String toPackage = "com.facebook.katana";
		Intent intent = getPackageManager().getLaunchIntentForPackage(toPackage);
		if (intent != null) {
			Intent shareIntent = new Intent();
			shareIntent.putExtra(Intent.EXTRA_TEXT, msg);
			shareIntent.setAction(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			shareIntent.setPackage(toPackage);
			Configuration.logAction("share on facebook", "0", msg, getDeviceInfo());
	    startActivity(shareIntent);
		}
		else {
    	Toast.makeText(this, I18nUtil.getStr(BaseActivity.this, R.string.txt_FacebookAppNotFound),Toast.LENGTH_LONG).show();
		}
  }

	/**
	 * Looks up sendConnRequestCompleted(Object) by reflection once and caches it; renaming or
	 * changing that method's parameter makes this throw NoSuchMethodException.
	 */
	public static Method sendConnRequestCompletedMethod() throws NoSuchMethodException {
		if (sendConnRequestCompletedMethod != null) {
			return sendConnRequestCompletedMethod;
		}

		@SuppressWarnings("rawtypes")
		Class<BaseActivity> c = BaseActivity.class;
		@SuppressWarnings("rawtypes")
		Class[] cArg = new Class[1];
		cArg[0] = Object.class;
		sendConnRequestCompletedMethod = c.getDeclaredMethod("sendConnRequestCompleted", cArg);
		return sendConnRequestCompletedMethod;
	}

	/**
	 * Looks up sendConnRequestFailed(ConfpalException) by reflection once and caches it; its name
	 * and parameter type must match the method below.
	 */
	public static Method sendConnRequestFailedMethod() throws NoSuchMethodException {
		if (sendConnRequestFailedMethod != null) {
			return sendConnRequestFailedMethod;
		}

		@SuppressWarnings("rawtypes")
		Class<BaseActivity> c = BaseActivity.class;
		@SuppressWarnings("rawtypes")
		Class[] cArg = new Class[1];
		cArg[0] = ConfpalException.class;

		sendConnRequestFailedMethod = c.getDeclaredMethod("sendConnRequestFailed",cArg);
		return sendConnRequestFailedMethod;
	}

	/**
	 * Success callback of sendDirectConnRequest: a missing card or message shows the failure tip;
	 * otherwise, for a signed-in user, contacts and requests are reloaded before the card's
	 * message is shown.
	 */
	public void sendConnRequestCompleted(Object obj) {
		BizCard bizCard = (BizCard)obj;
		if ((bizCard == null) || (bizCard.getMessage() == null)) {
  		baseTips.setMessage(I18nUtil.getStr(BaseActivity.this, R.string.txt_BusinessCardSentFailed));
    	baseTips.setTitle("");
    	baseTips.show();
		}
		else {
			if (user.getId() > 0) {
				new LoadContactAndConnRequest().execute(bizCard);
			}
		}
	}

	/**
	 * Failure callback of sendDirectConnRequest: logs the error and shows the same failure tip as
	 * a missing card.
	 */
	public void sendConnRequestFailed(ConfpalException e) {
		Log.e(LOG_PREFIX_CONFPAL, "sendConnRequestFailed: " + e.getMessage());
		baseTips.setMessage(I18nUtil.getStr(BaseActivity.this, R.string.txt_BusinessCardSentFailed));
		baseTips.setTitle("");
		baseTips.show();
	}

}
