/*
 * Lets a new user sign up for the current conference in two steps. Create sends names and email
 * and asks the server to send a code, Resend asks again, and Submit sends the code. All three
 * steps go through createAccountIn, which builds the sign-up URL and POSTs the password. It parses
 * the server's answer into a LoginResult and then updates the form or the dialog. The isVerifying
 * flag, set by each button before the request, decides whether a success reply opens the
 * code-entry rows or stores the new user. A stored user leads on to ProfileActivity, and an
 * existing account leads back to LoginActivity.
 */
package com.solnovik.confpal.c.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.DataLoader;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.LoginResult;
import com.solnovik.confpal.c.model.User;
import com.solnovik.confpal.c.model.ws.CreateAccountResultWS;
import com.solnovik.confpal.c.util.HttpUtil;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.StringUtil;
import com.solnovik.confpal.c.util.Utilities;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;

/**
 * registration for confpal.
 * 
 */
public class CreateAccountActivity extends BaseActivity {

	/**
	 * Log tag for the debug lines written by SyncDataTask.
	 */
	public final static String LOG_PREFIX_CONFPAL = "CreateAccountActivity";

	/**
	 * Values compared with LoginResult.getResult(); any other value is shown as a sign-up failure.
	 */
	private final static int SIGNUP_DENY = 0;

	private final static int SIGNUP_SUCCESS = 1;

	/**
	 * Bound once in onCreate; their trimmed text feeds both sendCodeAction and
	 * createAccountAction.
	 */
	private EditText firstName, lastName, email, password, password2, code;

	private Button createAccountButton, createAccountResendButton,
			createAccountSubmitButton;

	// true when the verification code is being submitted
	private boolean isVerifying = false;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.initialize(savedInstanceState, R.layout.create_account_edit, -1);

		titleView.setText(I18nUtil.getStr(this, R.string.txt_CreateAnAccount));

		firstName = (EditText) findViewById(R.id.createAccountFirstName);
		lastName = (EditText) findViewById(R.id.createAccountLastName);
		email = (EditText) findViewById(R.id.createAccountEmail);
		password = (EditText) findViewById(R.id.createAccountPassword);
		password2 = (EditText) findViewById(R.id.createAccountPassword2);
		code = (EditText) findViewById(R.id.createAccountCode);

		// Create and Resend both go through sendCodeAction's validation with isVerifying false.
		// The sender value becomes the resend query parameter, 0 here and 1 for Resend.
		createAccountButton = (Button) findViewById(R.id.createAccountDoBtn);
		createAccountButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				isVerifying = false;
				sendCodeAction(0);
			}
		});

		createAccountResendButton = (Button) findViewById(R.id.createAccountResendBtn);
		createAccountResendButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				isVerifying = false;
				sendCodeAction(1);
			}
		});

		createAccountSubmitButton = (Button) findViewById(R.id.createAccountSubmitBtn);
		// Submit sets isVerifying so that a success reply stores the user instead of opening the
		// code-entry rows again.
		createAccountSubmitButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				isVerifying = true;
				createAccountAction();
			}
		});
	}

	/**
	 * Unlike sendCodeAction, no field is checked here. An empty code sends the request down the
	 * registration branch of createAccountIn.
	 */
	private void createAccountAction() {

		String firstNameStr = StringUtil.getTextStringTrim(firstName);
		String lastNameStr = StringUtil.getTextStringTrim(lastName);
		String codeStr = StringUtil.getTextStringTrim(code);
		String emailStr = StringUtil.getTextStringTrim(email);
		String passwordStr = StringUtil.getTextStringTrim(password);

		createAccountIn(firstNameStr, lastNameStr, emailStr, passwordStr,
				codeStr, 0);
	}

	/**
	 * The verification URL is chosen only when a code is present and resend is 0. sendCodeAction
	 * always passes a null code, so Create and Resend always take the registration branch. For
	 * example, Resend gives "...&firstname=..&lastname=..&email=..&resend=1&" followed by the
	 * device info.
	 */
	private void createAccountIn(final String firstNameStr, final String lastNameStr,
			final String emailStr, final String passwordStr,
			final String codeStr, int resend) {

		String url = Constants.URL_PREFIX_SIGN_UP + conference.getId();

		if (StringUtil.isNotEmpty(codeStr) && resend == 0) {
			
			url = String.format(url + "&email=%s&code=%s&%s",
					encodeParam(emailStr),
					encodeParam(codeStr), getDeviceInfo());
		} else {
			url = String.format(
					url + "&firstname=%s&lastname=%s&email=%s&resend=%d&%s",
					encodeParam(firstNameStr), encodeParam(lastNameStr),
					encodeParam(emailStr), resend, getDeviceInfo());
		}

		// the password goes in the POST body, out of the URL
		String retStr = HttpUtil.httpPost(url, Collections.singletonMap("pwd", passwordStr));

		// A reply that yields no bean shows the generic failure and goes no further.
		CreateAccountResultWS wsOut = new CreateAccountResultWS(retStr);
		LoginResult ws = wsOut.getBean();

		if (ws == null) {

			baseTips.setMessage(I18nUtil.getStr(this, R.string.txt_SignUpFailed));
			baseTips.setTitle("");
			baseTips.show();
		} else {

			if (ws.getResult() == SIGNUP_DENY) {

				// 0 means account exists
				baseTips.setMessage(I18nUtil.getStr(this,	R.string.txt_UserExists));
				// The OK button reopens LoginActivity with the entered email as "username" and
				// closes this screen. CLEAR_TOP leaves no sign-up screens above it.
				baseTips.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
														
								Intent returnIntent = new Intent();
								returnIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				                returnIntent.putExtra("username", emailStr);
								returnIntent.setClass(CreateAccountActivity.this,LoginActivity.class);
								CreateAccountActivity.this.startActivity(returnIntent);
								finish();
								dialog.dismiss();
							}
						});
				
			} else if (ws.getResult() == SIGNUP_SUCCESS) {
				
				// The first successful send locks the identity fields and hides Create. It then
				// shows the Submit and Resend rows, so the later requests reuse the same names,
				// email and password.
				if (!isVerifying) {
					// verifying:
					firstName.setEnabled(false);
					lastName.setEnabled(false);
					email.setEnabled(false);
					password.setEnabled(false);
					password2.setEnabled(false);
					
					createAccountButton.setVisibility(View.GONE);
					findViewById(R.id.createAccountSubmitLL).setVisibility(View.VISIBLE);
					findViewById(R.id.createAccountResendLL).setVisibility(View.VISIBLE);
				} else {
					
					User wsUser = ws.getUser();
					// The user is stored only when the server returned one with a positive id.
					if (wsUser != null && wsUser.getId() > 0) {
						Configuration.updateOneUser(wsUser);
						user = wsUser;
	
						// save user id and username to local
						try {
							// Three local files get the email, the auto-login line "false#" and
							// the user id. A write failure is ignored, and the dialog is still set
							// up.
							Utilities.writeLineToFile(this,
									getResources().getString(R.string.usernameFile),
									user.getEmail());
							// auto login is false
							Utilities.writeLineToFile(this,
									"autoLogin.txt", "false#");
							Utilities.writeLineToFile(this,
									"userId.txt", ""
											+ user.getId());
	
						} catch (IOException e) {
						}
						
						baseTips.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								
								startProfileActivity();
								dialog.dismiss();
							}
						});
	
					}
				}
			} else {
				baseTips.setMessage(I18nUtil.getStr(this, R.string.txt_SignUpFailed));
			}
			
			// a ws message overwrites all above
			if (StringUtil.isNotEmpty(ws.getMessage())) {
				baseTips.setMessage(ws.getMessage());
			}

			baseTips.setTitle("");
			baseTips.show();
		}
		
		
	}

	/**
	 * String.valueOf turns a null argument into the text "null". If UTF-8 were unsupported, the
	 * raw string would be sent unencoded.
	 */
	private static String encodeParam(String value) {
		String str = String.valueOf(value);
		try {
			return URLEncoder.encode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return str;
		}
	}

	/**
	 * The checks run in order: first name, last name, email, then password. Only the first failing
	 * one is shown.
	 */
	private void sendCodeAction(int sender) {

		String firstNameStr = StringUtil.getTextStringTrim(firstName);
		String lastNameStr = StringUtil.getTextStringTrim(lastName);
		String emailStr = StringUtil.getTextStringTrim(email);

		if (StringUtil.isEmpty(firstNameStr) ) {
			
			baseTips.setMessage(I18nUtil.getStr(this, R.string.txt_InputFirstName));
			baseTips.setTitle("");
			baseTips.show();
		} else if (StringUtil.isEmpty(lastNameStr) ) {
			
			baseTips.setMessage(I18nUtil.getStr(this, R.string.txt_InputLastName));
			baseTips.setTitle("");
			baseTips.show();
			
		}  else if (StringUtil.isEmpty(emailStr) ) {
			
			baseTips.setMessage(I18nUtil.getStr(this, R.string.txt_InputEmail));
			baseTips.setTitle("");
			baseTips.show();
		} else {

			String passwordStr = StringUtil.getTextStringTrim(password);
			String password2Str = StringUtil.getTextStringTrim(password2);
			
			// An empty password and two passwords that differ get the same message.
			if (StringUtil.isEmpty(passwordStr) || !passwordStr.equals(password2Str)) {
				
				baseTips.setMessage(I18nUtil.getStr(this, R.string.txt_BothPassowrdsNotSame));
				baseTips.setTitle("");
				baseTips.show();
			} else {
				
				createAccountIn(firstNameStr, lastNameStr, emailStr, passwordStr, null, sender);
			}
		}
	}

	// implements abstract methods
	@Override
	protected void registerShakerListener() {
		// no need to implement
	}

	@Override
	protected void removeShakerListener() {
		// no need to implement
	}

	/**
	 * Runs DataLoader.sload off the UI thread, and only when the "appRequireLogin" config is true.
	 * Any exception is ignored and 0 is still returned, so onPostExecute always dismisses
	 * loadingDialog and opens the profile.
	 */
	private class SyncDataTask extends AsyncTask<Integer, Integer, Integer> {

		@Override
		protected Integer doInBackground(Integer... noUse) {
			try {
				if (Configuration.findBoolConfigByKey("appRequireLogin")) {
					Log.d(LOG_PREFIX_CONFPAL,
							"sload called from SyncDataTask");
					DataLoader.sload(getDeviceInfo(), getEdition());
					Log.d(LOG_PREFIX_CONFPAL,
							"sload finished from SyncDataTask");
				}
			} catch (Exception e) {
			}
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result >= 0) {
				loadingDialog.dismiss();
				startProfileActivity();
			}
		}
	}
	
	/**
	 * CLEAR_TOP together with finish() keeps this screen from being reached with Back.
	 */
	private void startProfileActivity() {

		Intent returnIntent = new Intent();
		returnIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		returnIntent.setClass(CreateAccountActivity.this, ProfileActivity.class);
		CreateAccountActivity.this.startActivity(returnIntent);

		finish();
	}
}
