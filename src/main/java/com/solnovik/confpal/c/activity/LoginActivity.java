/*
 * Drives the sign-in screen: it collects a user name and, when the server asks, a password, posts
 * it to the login endpoint and reacts to the numeric result code in the reply. signInClick builds
 * the request and hands it to AsyncRunner together with reflective callbacks;
 * logIntoServerCompleted branches on the code and may ask the user to pick one of several matching
 * accounts in the spinner or to enter a password, each of which leads back into signInClick. State
 * carried between these rounds lives in selectedUserId, sid, wsUsers and the visibility of the
 * password row. On success the user name, ticket and user id are written to small files,
 * SyncDataTask syncs data in the background, and its onPostExecute opens the screen named by the
 * launching intent's "redirect" extra, or HomeActivity.
 */
package com.solnovik.confpal.c.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.client.android.CaptureActivity;
import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.DataLoader;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.Attendee;
import com.solnovik.confpal.c.model.Exhibitor;
import com.solnovik.confpal.c.model.LoginResult;
import com.solnovik.confpal.c.model.Presentation;
import com.solnovik.confpal.c.model.Scorecard;
import com.solnovik.confpal.c.model.Session;
import com.solnovik.confpal.c.model.User;
import com.solnovik.confpal.c.ui.MySpinner;
import com.solnovik.confpal.c.util.AsyncRunner;
import com.solnovik.confpal.c.util.ConfpalException;
import com.solnovik.confpal.c.util.ConfpalListenerWithMethod;
import com.solnovik.confpal.c.util.ConfpalParameters;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.StringUtil;
import com.solnovik.confpal.c.util.Utilities;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;

public class LoginActivity extends BaseActivity {
	public static final String LOG_PREFIX_CONFPAL = "LoginActivity";
	/**
	 * Reflective handles to the two login callbacks, looked up once and then reused for every
	 * later request; being static, the lookup is shared by all instances of this activity.
	 */
	private static Method logIntoServerFailedMethod = null;
	private static Method logIntoServerCompletedMethod = null;
	
	private Button signInButton = null;
	private EditText usernameTxt = null;
	private EditText passwordTxt = null;
	private View loginLayout = null;
	private String usernameFilename = "";//file storing the username input by the user
	/**
	 * Raised when Enter in the user name field moved focus to the password field; the password
	 * listener clears it and ignores that one Enter instead of signing in.
	 */
	private boolean enterKeyFromUsername = false;
	private String inputUsername = null;
	private ArrayAdapter<String> adapter = null;
	/**
	 * Accounts offered by a result-code-2 reply; spinner positions index into this list because
	 * the adapter is filled from it in the same order.
	 */
	private List<User> wsUsers = null;
	/**
	 * One dialog builder reused for every error and prompt; each caller sets the message just
	 * before calling show.
	 */
	private AlertDialog.Builder showRightorNot = null;
	private Button signOutButton = null;
	private TextView loginedTip = null;
	private TextView loginPrompts = null;
	private CheckBox loginAutoLogin = null;
	private View loginPasswordTR = null;
	/**
	 * -1 means no account has been picked; otherwise it is sent as the userid parameter with the
	 * next user-name request, and it is reset to -1 whenever a login reply arrives.
	 */
	private int selectedUserId = -1;
	private MySpinner spinner = null;
	/**
	 * Taken from a result-code-3 reply and sent back alongside the password in the next request.
	 */
	private int sid = 0;
	/**
	 * Trimmed inputs captured by the last signInClick; userName is later passed on to
	 * ChangePasswordActivity.
	 */
	private String userName = null;
	private String password = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.initialize(savedInstanceState, R.layout.login, R.string.btn_signIn);
		titleView.setText(I18nUtil.getStr(this, R.string.txt_Login));
		usernameTxt = (EditText) findViewById(R.id.loginName_in);
		passwordTxt = (EditText) findViewById(R.id.loginPassword_in);
		loginPasswordTR = findViewById(R.id.loginPasswordTR);
		usernameTxt.clearFocus();
		passwordTxt.clearFocus();
		
		usernameFilename = this.getResources().getString(R.string.usernameFile);
		usernameTxt.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean handled = true;
				// Only the first event of a held key counts (repeat count 0); focus moves on and
				// the flag is raised, while any other key is left unhandled so normal typing still
				// reaches the field.
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getRepeatCount() == 0) {
					passwordTxt.requestFocus();
					enterKeyFromUsername = true;
				} else {
					handled = false;
				}
				return handled; 
			}
		});
		passwordTxt.setOnKeyListener(new View.OnKeyListener() {
			@Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean handled = false;
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getRepeatCount() == 0) {
                	// The first Enter after focus came from the user name field only clears the
                	// flag; a later Enter hides the keyboard and starts a TimerAnimiation, which
                	// calls signInClick after a short wait.
                	if (enterKeyFromUsername) {
                		enterKeyFromUsername = false;
                	} else {
	                	hiddeIME();
	                	TimerAnimiation timerAnimation = new TimerAnimiation();
	                	timerAnimation.start();
                	}
                	handled = true;
                }
                return handled;
            }
		});
	
		signInButton = (Button) this.findViewById(R.id.signInBtn);
		this.enableSignInButton(signInButton, R.drawable.btn_signin, R.string.btn_signIn,
				new View.OnClickListener() {
			        public void onClick(View v) {
			        	signInClick();
			        }
				});

		// The user name saved by the last successful login prefills the field, and an IOException
		// leaves it as laid out; a non-empty "username" extra in the launching intent then
		// overrides it.
		try {
			String username = Utilities.readLineFromFile(this, usernameFilename);
			usernameTxt.setText(username);
		} catch (IOException e) {
			//Nothing can be done.
		}

		if (thisIntent != null) {
			inputUsername = thisIntent.getStringExtra("username");
			if (StringUtil.isNotEmpty(inputUsername)) {
				usernameTxt.setText(inputUsername);
			}
		}

		showRightorNot = new AlertDialog.Builder(this);
		showRightorNot.setTitle(R.string.loginFailed);
		showRightorNot.setPositiveButton(R.string.btn_ok, new AlertDialog.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		showRightorNot.setMessage(R.string.loginFailedDefaultMsg);

		loginLayout = findViewById(R.id.loginLayout);
		// Tapping empty space in the layout dismisses the soft keyboard.
		loginLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hiddeIME();
			}
		});

		signOutButton = (Button) findViewById(R.id.signOutBtn);
		// The sign-out button reuses the same helper; after logoutClick, switchStatus shows the
		// form again and replaces BaseActivity.user with the local user.
		this.enableSignInButton(signOutButton, R.drawable.btn_signin, R.string.btn_signOut,
				new View.OnClickListener() {
			        public void onClick(View v) {
			        	logoutClick();
			        	switchStatus(false);
			        }
				});
		signOutButton.setVisibility(View.GONE);
		loginedTip = (TextView) findViewById(R.id.loginedTipTV);
		
		loginPrompts = (TextView) findViewById(R.id.loginPrompts);
		// Configuration may override the prompt and instruction texts; empty or missing values
		// keep the layout's strings.
		String loginPrompt = Configuration.findStringConfigByKey("loginPrompt");
		if (StringUtil.isNotEmpty(loginPrompt)) {
			loginPrompts.setText(loginPrompt);
		}
		
		String loginInstruction = Configuration.findStringConfigByKey("loginInstruction");
		if (StringUtil.isNotEmpty(loginInstruction)) {
			TextView loginInstructionTV = (TextView) findViewById(R.id.loginTips);
			loginInstructionTV.setText(loginInstruction);
		}

		// Must run after signOutButton and loginedTip are looked up, because switchStatus touches
		// both; it also reads BaseActivity.user, which must not be null here.
		switchStatus(BaseActivity.user.getId() > 0);
		loginAutoLogin = (CheckBox) findViewById(R.id.loginAutoLogin);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		spinner = (MySpinner) findViewById(R.id.selectUserSpinner);
		// Picking an account records its id and immediately resubmits the user name, so that
		// request carries the userid parameter.
		spinner.setOnItemSelectedEvenIfUnchangedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            	// Position matches wsUsers because case 2 of logIntoServerCompleted adds the names
            	// to the adapter in list order.
            	User tmp = wsUsers.get(position);
            	selectedUserId = tmp.getId();
            	signInClick();
            }

			public void onNothingSelected(AdapterView<?> parent) {
            }
		});
		spinner.setAdapter(adapter);
		
		// The create-account entry replaces this screen rather than stacking on top of it, since
		// this activity finishes right after starting the new one.
		if (Configuration.findBoolConfigByKey("supportCreateAccount")) {
			findViewById(R.id.createAccountLL).setVisibility(View.VISIBLE);
			Button createAccountButton = (Button) findViewById(R.id.createAccountBtn);
			createAccountButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.setClass(LoginActivity.this, CreateAccountActivity.class);
					startActivity(intent);
					LoginActivity.this.finish();
					}
			});
		}
	}
	
	/**
	 * Looks up and caches the logIntoServerCompleted(Object) handle; renaming that method or
	 * changing its parameter type makes this throw NoSuchMethodException, which signInClick
	 * catches and only logs, so no request is sent.
	 */
	public static Method logIntoServerCompletedMethod() throws NoSuchMethodException {
		if (logIntoServerCompletedMethod != null) {
			return logIntoServerCompletedMethod;
		}

		Class<LoginActivity> loginClass = LoginActivity.class;
		Class[] cArg = {Object.class}; 
		logIntoServerCompletedMethod = loginClass.getDeclaredMethod(
			"logIntoServerCompleted", cArg);
		return logIntoServerCompletedMethod;
	}
	
	/**
	 * Same cached lookup for logIntoServerFailed; its parameter type must stay exactly
	 * ConfpalException for getDeclaredMethod to find it.
	 */
	public static Method logIntoServerFailedMethod() throws NoSuchMethodException  {
		if (logIntoServerFailedMethod != null) {
			return logIntoServerFailedMethod;
		}

		Class<LoginActivity> loginClass = LoginActivity.class;
		Class[] cArg = {ConfpalException.class}; 
		logIntoServerFailedMethod = loginClass.getDeclaredMethod(
			"logIntoServerFailed", cArg);
		return logIntoServerFailedMethod;
	}
	
	/**
	 * Handles a decoded login reply by its result code: 0 signs in, 1 and 11 show the server's
	 * message, 2 asks the user to pick an account, 3 asks for a password, and anything else shows
	 * a generic failure. A null reply is treated like a network failure.
	 */
	public void logIntoServerCompleted(Object obj) {
		LoginResult loginResult = null;
		loginResult = (LoginResult) obj;
		User user = null;
		int changepwd = 0;
		// Cleared on every reply, so an account picked from the spinner is sent with exactly one
		// request.
		selectedUserId = -1;

		if (loginResult == null) {
			showRightorNot.setMessage(I18nUtil.getStr(this, R.string.txt_TIPS_NO_NETWORK));
			showRightorNot.show();
			return;			
		}

		switch(loginResult.getResult()) {
		case 0: //succeed
			User wsUser = loginResult.getUser();
			// A success reply counts only if it carries a user with a positive id; otherwise the
			// code below shows the generic failure message.
			if (wsUser != null && wsUser.getId() > 0) {
				Configuration.updateOneUser(wsUser);
				user = wsUser;
				ticket = loginResult.getTicket();
				changepwd = loginResult.getForceChangePwd();
			}
			boolean loginToServer = user != null && user.getId() > 0;
			if (loginToServer) {
				BaseActivity.user = user;
				// The files are written in order; an IOException from any write skips the
				// remaining writes and the logAction call, but sign-in still goes on.
				try {
					String username = usernameTxt.getText().toString();
					Utilities.writeLineToFile(this, usernameFilename, username);
					// Stored as the checkbox state followed by "#", e.g. "true#" or "false#".
					Utilities.writeLineToFile(this, "autoLogin.txt", loginAutoLogin.isChecked() + "#");
	    			Utilities.writeLineToFile(this, "ticket.txt", ticket);
	    			Utilities.writeLineToFile(this, "userId.txt", user.getId()+"");
	    			Configuration.logAction("login", user.getId() + "", getDeviceInfo());
				} catch (IOException e) {
					//Nothing we can do.
				}
				// A forced password change opens ChangePasswordActivity without syncing data and
				// without finishing this screen.
				if(changepwd == 1) {
					Intent intent = new Intent(this, ChangePasswordActivity.class);
					intent.setClass(LoginActivity.this, ChangePasswordActivity.class);
					intent.putExtra("com.solnovik.confpal.constants.ForceChangePassword", true);
					intent.putExtra("com.solnovik.confpal.constants.UserName", userName);
					startActivity(intent);
				} else {
					// Otherwise a loading dialog covers the screen while SyncDataTask runs; its
					// onPostExecute dismisses it.
					loadingDialog = getNewLoadingDialog();
					loadingDialog.show();
					new SyncDataTask().execute(Integer.valueOf(0));
				}
			} else {
				showRightorNot.setMessage(R.string.loginFailedDefaultMsg);
				showRightorNot.show();
			}
			break;
		case 1: case 11:
			String message = loginResult.getMessage();
			if (StringUtil.isEmpty(message)) {
				message = I18nUtil.getStr(this, R.string.txt_InvalidLoginName);
			}

			showRightorNot.setMessage(message);
			showRightorNot.show();
			break;
		case 2:
			// Several accounts matched; their names fill the spinner and performClick opens its
			// list at once. A null list leaves the spinner empty.
			wsUsers = loginResult.getUsers();
			String prompt = loginResult.getMessage();
			if (StringUtil.isEmpty(prompt)) {
				prompt = I18nUtil.getStr(this, R.string.txt_PleaseIdentifyYourself);
			}
			spinner.setPrompt(prompt);
			adapter.clear();
			if (wsUsers != null) {
				for (User tmp : wsUsers) {
					adapter.add(tmp.getName());
				}
			}
			spinner.performClick();
			break;
		case 3: //please enter password
			showRightorNot.setMessage(I18nUtil.getStr(this, R.string.txt_PleaseEnterPassword));
			showRightorNot.show();
			// The sid is kept for the password request; showing the password row switches
			// signInClick into password mode, and the user name field is disabled while the
			// password is pending.
			sid = loginResult.getSid();
			loginPasswordTR.setVisibility(View.VISIBLE);
			usernameTxt.setEnabled(false);
			break;
		default:
			showRightorNot.setMessage(R.string.loginFailedDefaultMsg);
			showRightorNot.show();
			break;
		}
	}

    /**
     * Called when the request itself fails; the cause is only logged and the user sees the
     * no-network message.
     */
    public void logIntoServerFailed(ConfpalException e) {
        Log.e(LOG_PREFIX_CONFPAL, "logIntoServerFailed: " + e.getMessage());
        showRightorNot.setMessage(I18nUtil.getStr(this, R.string.txt_TIPS_NO_NETWORK));
        showRightorNot.show();
    }
    
    /**
     * Runs after a successful login: syncs data off the UI thread, then routes to the next screen
     * on the UI thread.
     */
    private class SyncDataTask extends AsyncTask<Integer, Integer, Integer> {
    	@Override
		protected Integer doInBackground(Integer... noUse) {
    		try {
        		if (Configuration.findBoolConfigByKey("appRequireLogin")) {
        			Log.d(LOG_PREFIX_CONFPAL, "sload called from SyncDataTask");
        			DataLoader.sload(getDeviceInfo(), getEdition());
        			Log.d(LOG_PREFIX_CONFPAL, "sload finished from SyncDataTask");
        		}
        		if (BaseActivity.user != null && BaseActivity.user.getId() > 0) {
        			DataLoader.syncFavorites(BaseActivity.user.getId()); //This is to ensure favorites sync to server
        			DataLoader.syncNotes(BaseActivity.user.getId()); //This is to ensure notes sync to server
        		}
    		} catch (Exception e) {
    			//do nothing
    		}
			return Integer.valueOf(0);
    	}
    	
		protected void onPostExecute(Integer result) {
			Configuration.resetChatGroupsLastMsgTime();
			if (result.intValue() >= 0) {
				loadingDialog.dismiss();
				Intent returnIntent = new Intent();
				// If the target activity is already in the task, the activities above it are
				// removed instead of a second copy being stacked.
				returnIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				if (thisIntent != null) {
					// The "redirect" extra names where the user was headed; each branch copies the
					// extras that screen needs, starts it and finishes this activity. A missing or
					// unknown value falls through to HomeActivity.
					String redirect = thisIntent.getStringExtra("redirect");
					if ("attendeeRequireLogin".equals(redirect)) {
						returnIntent.setClass(LoginActivity.this, AttendeeListActivity.class);
						startActivity(returnIntent);
						LoginActivity.this.finish();
						return;
					} else if ("redirectShakerLogin".equals(redirect)) {
						returnIntent.setClass(LoginActivity.this, ShakerListActivity.class);
						startActivity(returnIntent);
						LoginActivity.this.finish();
						return;
					} else if ("redirectJustFinishLogin".equals(redirect)) {
						LoginActivity.this.finish();
						return;
					} else if ("redirectMeetingLogin".equals(redirect)) {
						returnIntent.setClass(LoginActivity.this, MyMeetingActivity.class);
						startActivity(returnIntent);
						LoginActivity.this.finish();
						return;
					} else if ("redirectJoinGroup".equals(redirect)) {
						// The group is forwarded with its name reused as the title; a missing
						// member_group extra becomes -1.
						String groupName = thisIntent.getStringExtra("group_name");
						String groupDesc = thisIntent.getStringExtra("group_desc");
						int groupId = thisIntent.getIntExtra("member_group", -1);
						returnIntent.putExtra("group", Constants.I_ATTENDEE_MEMBER_GROUPS);	
						returnIntent.putExtra("group_name", groupName);
						returnIntent.putExtra("group_desc", groupDesc);
						returnIntent.putExtra("member_group", groupId);
						returnIntent.putExtra("title", groupName);
						returnIntent.setClass(LoginActivity.this, AttendeeListActivity.class);
						startActivity(returnIntent);
						LoginActivity.this.finish();
						return;
					} else if ("redirectChatList".equals(redirect)) {
						returnIntent.setClass(LoginActivity.this, ChatListActivity.class);
						startActivity(returnIntent);
						LoginActivity.this.finish();
						return;
					} else if ("redirectChatWithAttendee".equals(redirect)) {
						Attendee attendee = (Attendee) thisIntent.getSerializableExtra("attendee");
						returnIntent.setClass(LoginActivity.this, AttendeeDetailActivity.class);
						returnIntent.putExtra("attendee", attendee);
						startActivity(returnIntent);
						LoginActivity.this.finish();
						return;
					} else if ("redirectSurvey".equals(redirect)) {
						int surveyId = thisIntent.getIntExtra("survey_id", 0);
						int objectId = thisIntent.getIntExtra("survey_obj_id", 0);
						int objectType = thisIntent.getIntExtra("survey_obj_type", 0);
						Boolean noTitlePrefix = thisIntent.getBooleanExtra("no_title_prefix", false);
						String surveyTitle = thisIntent.getStringExtra("survey_title");
						// Builds a lookup key from survey, user and object; if a scorecard for
						// that key is already stored it is opened instead, so earlier answers are
						// kept.
						Scorecard scorecard = new Scorecard();
						scorecard.setSurveyId(surveyId);
						scorecard.setUserId(BaseActivity.user.getId());
						scorecard.setObjectId(objectId);
						scorecard.setObjectType(objectType);
						Scorecard scorecardInDb = DataLoader.findScorecard(scorecard);
						if (scorecardInDb != null) {
							scorecard = scorecardInDb;
						}
						returnIntent.putExtra("scorecard", scorecard);
						returnIntent.putExtra("title", surveyTitle);
						returnIntent.putExtra("no_title_prefix", noTitlePrefix);
						returnIntent.setClass(LoginActivity.this, SurveyPageActivity.class);
						startActivity(returnIntent);
						LoginActivity.this.finish();
						return;
					} else if ("redirectDownLoadSlidesFromPresentation".equals(redirect)) {
						Bundle bundle = thisIntent.getExtras();
						String presenterStr = bundle.getString("presenterStr");
						Session session = (Session)bundle.getSerializable("session");
						Presentation presentation = (Presentation)bundle.getSerializable("slide");
						returnIntent.putExtra("slide", presentation);
						returnIntent.putExtra("session", session);
						returnIntent.putExtra("presenterStr", presenterStr);
						returnIntent.setClass(LoginActivity.this, ProgramDetailPresentationWebActivity.class);
						startActivity(returnIntent);
						LoginActivity.this.finish();
						return;
					} else if ("redirectDownloadSlidesFromSession".equals(redirect)) {
						Bundle bundle = thisIntent.getExtras();
						Session session = (Session) bundle.getSerializable("program");
						returnIntent.putExtra("program", session);
						returnIntent.setClass(LoginActivity.this, ProgramDetailActivity.class);
						startActivity(returnIntent);
						LoginActivity.this.finish();
						return;
					} else if ("checkInOrRSVP".equals(redirect)) {
						// pref is added to the attendee's directoryOptout mask only when (mask &
						// pref) is 0. For example, with mask 4 and pref 2 the bit is clear and the
						// mask becomes 6; with mask 6 it stays 6.
						int pref = thisIntent.getIntExtra("pref_value", 0);
						Attendee userAsAttendee = Configuration.loadAttendeeByUserId(user.getId(),user.getId());
						int directoryOptOut = userAsAttendee.getDirectoryOptout();
						if ((directoryOptOut & pref) == 0) {
							directoryOptOut += pref;
						}
						int attendeeId = userAsAttendee.getAttendeeId();
						DataLoader.sSendUserPreference(conference.getId(), attendeeId, user.getId(), directoryOptOut); 
						String alertTitle;
						// The dialog title comes from configuration: the check-in label when pref
						// equals AS_CHECKED_IN, otherwise the RSVP label.
						if(pref == Constants.AS_CHECKED_IN) {
							alertTitle = Configuration.findStringConfigByKey("checkinSettingLabel");
						} else {
							alertTitle = Configuration.findStringConfigByKey("rsvpSettingLabel");
						}
						AlertDialog.Builder selectTip = new AlertDialog.Builder(LoginActivity.this);
						selectTip.setTitle(alertTitle);
						selectTip.setMessage(I18nUtil.getStr(LoginActivity.this, R.string.txt_PrefChangeConfirmed));
						// Not cancelable, so the only way out is OK, which opens HomeActivity and
						// finishes this screen; this branch returns before the default navigation.
						selectTip.setCancelable(false);
						selectTip.setPositiveButton(R.string.btn_ok, new AlertDialog.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								Intent returnIntent = new Intent();
								returnIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								returnIntent.setClass(LoginActivity.this, HomeActivity.class);
								startActivity(returnIntent);
								LoginActivity.this.finish();
							}
						});
						selectTip.show();
						return;
					} else if ("redirectQRCodeScanner".equals(redirect)) {
						int sessionId = thisIntent.getIntExtra("session_id", -1);
						returnIntent.putExtra("session_id", sessionId);
						// The scanner receives the session and the signed-in user id; a missing
						// session_id becomes -1.
						returnIntent.putExtra("user_id", user.getId());
						returnIntent.setClass(LoginActivity.this, CaptureActivity.class);
						startActivity(returnIntent);
						LoginActivity.this.finish();
						return;
					} else if ("redirectExhibitorMeeting".equals(redirect)) {
						Bundle bundle = thisIntent.getExtras();
						Exhibitor exhibitor = (Exhibitor) bundle.getSerializable("exhibitor");
						returnIntent.putExtra("exhibitor", exhibitor);
						returnIntent.setClass(LoginActivity.this, MyMeetingActivity.class);
						startActivity(returnIntent);
						LoginActivity.this.finish();
						return;
					} else if ("questionBoard".equals(redirect)) {
						Bundle bundle = thisIntent.getExtras();
						Session program = (Session) bundle.getSerializable("program");
						returnIntent.putExtra("program", program);
						returnIntent.setClass(LoginActivity.this, QuestionBoardActivity.class);
						startActivity(returnIntent);
						LoginActivity.this.finish();
						return;
					} else if ("noteView".equals(redirect)) {
						int objId = thisIntent.getIntExtra("objectId", -1);
						int noteType = thisIntent.getIntExtra("type", -1);
						int authorId = user.getId(); // the sender, signed out, put 0
						String title = thisIntent.getStringExtra("title");
						returnIntent.putExtra("objectId", objId);
						returnIntent.putExtra("type", noteType);
						returnIntent.putExtra("noteAuthorId", authorId);
						returnIntent.putExtra("title", title);
						returnIntent.setClass(LoginActivity.this, NoteActivity.class);
						startActivityForResult(returnIntent, Constants.RQ_NOTE_UPDATE);
						LoginActivity.this.finish();
						return;
					} else if ("attendeeDetail".equals(redirect)) {
						Bundle bundle = thisIntent.getExtras();
						Attendee attendee = (Attendee) bundle.getSerializable("attendee");
						returnIntent.putExtra("attendee", attendee);
						returnIntent.setClass(LoginActivity.this, AttendeeDetailActivity.class);
						startActivity(returnIntent);
						LoginActivity.this.finish();
						return;
					} else if ("contactAction".equals(redirect)) {
						Bundle bundle = thisIntent.getExtras();
						User attendee = (User) bundle.getSerializable("attendee"); // an exhibitor's contact is a User
						returnIntent.putExtra("attendee", attendee);
						returnIntent.setClass(LoginActivity.this, BizCardActivity.class);
						startActivity(returnIntent);
						LoginActivity.this.finish();
						return;
					} else if ("programDetail".equals(redirect)) {
						Bundle bundle = thisIntent.getExtras();
						Session program = (Session) bundle.getSerializable("program");
						returnIntent.putExtra("program", program);
						returnIntent.setClass(LoginActivity.this, ProgramDetailActivity.class);
						startActivity(returnIntent);
						LoginActivity.this.finish();
						return;
					} else if ("exhibitorDetail".equals(redirect)) {
						Bundle bundle = thisIntent.getExtras();
						Exhibitor exhibitor = (Exhibitor) bundle.getSerializable("exhibitor");
						returnIntent.putExtra("exhibitor", exhibitor);
						returnIntent.setClass(LoginActivity.this, ExhibitorDetailActivity.class);
						startActivity(returnIntent);
						LoginActivity.this.finish();
						return;
					}
				}
				// Default destination when there is no launching intent or no redirect value
				// matched.
				returnIntent.setClass(LoginActivity.this, HomeActivity.class);
				startActivity(returnIntent);
				LoginActivity.this.finish();
			}
		}
    }
	
	/**
	 * Sends either a user-name request or, when the password row is visible, a password request
	 * paired with the stored sid; both go out as POST through AsyncRunner with this activity's
	 * reflective callbacks. An empty user name does nothing.
	 */
	private void signInClick() {
		userName = StringUtil.getTextStringTrim(usernameTxt);
		password = StringUtil.getTextStringTrim(passwordTxt);
		String pwd = null;
		if (StringUtil.isNotEmpty(userName)) {
			// In password mode an empty password shows a prompt and sends nothing.
			if (loginPasswordTR.getVisibility() == View.VISIBLE) {
				if (StringUtil.isEmpty(password)) {
					showRightorNot.setMessage(I18nUtil.getStr(LoginActivity.this, R.string.txt_PleaseEnterPassword));
					showRightorNot.show();
					return;
				} else {
					pwd = password;
				}
			}

			// Without a loaded conference whose id is positive, no request is sent and the
			// no-network message is shown.
			if (conference == null || conference.getId() < 1) {
				showRightorNot.setMessage(I18nUtil.getStr(LoginActivity.this, R.string.txt_TIPS_NO_NETWORK));
		    	showRightorNot.show();
				return;
			}

			String url;
			ConfpalParameters params = new ConfpalParameters();
			
			if (pwd != null) {
				url = Constants.URL_PREFIX_SEND_PASSWORD;
				params.add("sid", sid);
				params.add("password", pwd);
			} else {
				params.add("username", userName);
				// The user name travels both as a parameter and in the query string, where
				// Uri.encode escapes it, e.g. "Ann Lee" becomes "Ann%20Lee".
				url = Constants.URL_PREFIX_LOGIN + "username=" + Uri.encode(userName);
				if (selectedUserId >= 0) {
					params.add("userid", selectedUserId);
				}
			}
			// Relative endpoint constants are prefixed with the server root; absolute ones are
			// used as they are.
			if (!url.startsWith("https://") && !url.startsWith("http://")) {
				url = Constants.get_SERVER_ROOT() + url;
			}
			
			try {
				ConfpalListenerWithMethod<LoginResult> listener = new ConfpalListenerWithMethod<LoginResult>(this, Constants.JSON_RESPONSE_LOGIN_RESULT, Constants.ROOT_NOT_NEEDED, LoginResult.class, Constants.TS_ID_NO_NEED, logIntoServerCompletedMethod(), logIntoServerFailedMethod());
				AsyncRunner.request(Constants.RUNNING_ON_UI, url, params, "POST", listener);
			} catch (Exception e) {
				Log.e(LOG_PREFIX_CONFPAL, "signInClick exception: " + e.getMessage());
			}
		}
	}
    
	@Override
	protected void registerShakerListener() {
		//We don't need shaker on login page
	}
	@Override
	protected void removeShakerListener() {
		//We don't need shaker on login page
	}
    
    /**
     * Switches between the signed-in view (credentials hidden, name and sign-out shown) and the
     * form; the signed-out branch also clears the password and sets BaseActivity.user to
     * getLocalUser().
     */
    private void switchStatus(boolean logined) { 
    	if(logined) {
    		findViewById(R.id.loginUserPwdView).setVisibility(View.GONE);
    		// Last name comes first, e.g. first name Ann and last name Lee show "Lee Ann has
    		// logged in".
    		loginedTip.setText(BaseActivity.user.getLastName() + " " + BaseActivity.user.getFirstName() + " has logged in");
    		loginedTip.setVisibility(View.VISIBLE);
    		signOutButton.setVisibility(View.VISIBLE);
    	} else {
    		passwordTxt.setText("");
    		findViewById(R.id.loginUserPwdView).setVisibility(View.VISIBLE);
    		BaseActivity.user = this.getLocalUser();
    		loginedTip.setText("");
    		loginedTip.setVisibility(View.GONE);
    		signOutButton.setVisibility(View.GONE);
    	}
    }
    
    //this function is used to hide keyboard
    private void hiddeIME() {
    	// Focus moves to the layout first; the window token then comes from whatever view holds
    	// focus, and null is passed when none does. HIDE_NOT_ALWAYS leaves a keyboard the user
    	// explicitly forced open on screen.
    	loginLayout.requestFocus();
		InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		View v = getCurrentFocus();
		IBinder token = null;
		if (v != null) {
			token = v.getWindowToken();
		}
    	imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
    }
    
    /**
     * Sets the label only for a positive resource id, makes the button visible, attaches the
     * listener and returns the same button.
     */
    public Button enableSignInButton(Button signInButton, int bgRsrcId, int txtRsrcId,
    		View.OnClickListener listener) {
		if (txtRsrcId > 0) {
			signInButton.setText(txtRsrcId);
		}

		signInButton.setVisibility(View.VISIBLE);
		signInButton.setOnClickListener(listener);
		return signInButton;
    }
        
    /**
     * Delays a sign-in and runs it through a Handler created with the object, so it lands on the
     * creating thread's looper, here the UI thread of the key listener. Because stop starts true
     * and is never cleared, run waits 200 ms once, posts one signInClick and ends.
     */
    class TimerAnimiation extends Thread {
    	private Handler handler = new Handler();
    	private final static int intervals = 200; 
    	private boolean running = false;
    	private boolean stop = true;
    	private boolean pause = false;
    	public void run() {
    		running = true;
    		while(true) {
    			synchronized(this) {
    				try {
    					// When paused, wait() has no timeout and only doResume or doStop wakes it;
    					// otherwise the wait ends after intervals milliseconds or on a notify.
    					if (pause) {
    						wait();
    					} else {
    						wait(intervals);
    					}
    				} catch(InterruptedException e) {}
    			}
    			handler.post(new Runnable() {
					@Override
					public void run() {
						signInClick();
					}
    			});
    			// Checked after posting, so even a stopped timer posts one signInClick before it
    			// leaves the loop.
    			if (stop) break;
    		}
    		running = false;
    	}
    	
    	public boolean isRunning() {
    		return running;
    	}
    	
    	/**
    	 * Setting stop and then notifying wakes a waiting run, which posts once more and exits.
    	 */
    	public void doStop() {
    		stop = true;
    		synchronized(this) {
    			notifyAll();
    		}
    	}
    	
    	public void doPause() {
    		pause = true;
    	}
    	
    	public void doResume() {
    		pause = false;
    		synchronized(this) {
    			notifyAll();
    		}
    	}
    }
    
 }
