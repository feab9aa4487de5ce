/*
 * Lets the signed-in user set a new password typed twice. Input is checked locally, then the
 * password is posted to the server, and one shared dialog reports every outcome. The server's
 * reply reaches two private callbacks, which the listener finds by reflection. Only after a
 * confirmed change does the dialog's OK either close the screen or, when the screen was opened to
 * force a change, sync data in SyncDataTask and return to HomeActivity.
 */
package com.solnovik.confpal.c.activity;

import android.app.AlertDialog;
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
import com.solnovik.confpal.c.model.User;
import com.solnovik.confpal.c.util.AsyncRunner;
import com.solnovik.confpal.c.util.ConfpalException;
import com.solnovik.confpal.c.util.ConfpalListenerWithMethod;
import com.solnovik.confpal.c.util.ConfpalParameters;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.StringUtil;

import java.lang.reflect.Method;

public class ChangePasswordActivity extends BaseActivity {
	public static final String LOG_PREFIX_CONFPAL = "ChangePasswordActivity";

	private EditText passwordTxt = null;
	private EditText passwordTxt2 = null;
	private View loginLayout = null;
	private Button submitButton = null;
	private AlertDialog.Builder showRightorNot = null;
	/**
	 * Set only when the server returns a user with a positive id. Until then, the dialog's OK just
	 * dismisses it.
	 */
	private boolean passwordChanged = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.initialize(savedInstanceState, R.layout.change_password, -1);
		titleView.setText(I18nUtil.getStr(this,R.string.txt_ChangePassword));
		passwordTxt = (EditText) findViewById(R.id.newPasswordET);
		passwordTxt2 = (EditText) findViewById(R.id.newPasswordET2);
		passwordTxt.clearFocus();
		passwordTxt2.clearFocus();
		submitButton = (Button) findViewById(R.id.newPasswordSubmit);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitClick();
			}
		});

		// One shared dialog. Its message is swapped before each show, and every message shown
		// through it shares this OK handler; it goes on only once the password is changed.
		showRightorNot = new AlertDialog.Builder(this);
		showRightorNot.setTitle(null);
		showRightorNot.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				if(!passwordChanged) {
					return;
				}
				// In the forced flow the screen is not simply closed: data is synced first and
				// then HomeActivity is opened.
				if(getIntent().getBooleanExtra("com.solnovik.confpal.constants.ForceChangePassword", false)) {
					loadingDialog = getNewLoadingDialog();
					loadingDialog.show();
					new SyncDataTask().execute(0);
				}
				else {
					finish();
				}
			}
		});
		// Default message, used when the dialog is shown before any other message is set.
		showRightorNot.setMessage(I18nUtil.getStr(this,R.string.txt_ChangePasswordFailed));

		loginLayout = findViewById(R.id.changePasswordRL);
		// Tapping the screen background hides the keyboard.
		loginLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				hiddeIME(loginLayout);
			}
		});

	}

	@Override
	protected void registerShakerListener()
	{}//not shake here
	
	@Override
	protected void removeShakerListener()
	{}//not shake here
	
	private void submitClick() {
		String password = StringUtil.getTextStringTrim(passwordTxt);
		String password2 = StringUtil.getTextStringTrim(passwordTxt2);

		// Both entries are trimmed before the checks, so " abc " and "abc" count as a match. The
		// empty check runs before the mismatch check.
		if(StringUtil.isEmpty(password)) {
			showRightorNot.setMessage(I18nUtil.getStr(this,R.string.txt_InputNewPassword));
			showRightorNot.show();
			return;
		}

		if(!password.equals(password2)) {
			showRightorNot.setMessage(I18nUtil.getStr(this,R.string.txt_NewPasswordsDontMatch));
			showRightorNot.show();
			return;
		}

		try {
			// The reply is read as a single object under "user" and mapped to User.
			ConfpalListenerWithMethod<User> listener = new ConfpalListenerWithMethod<User>(this, 
							Constants.JSON_RESPONSE_ONE_OBJECT, "user", User.class, Constants.TS_ID_USER, changePasswordCompletedMethod(), changePasswordFailedMethod());
			// The user id goes in the query string, and the password and conference id go in the
			// POST body.
			String url = String.format(Constants.URL_PREFIX_CHANGE_PWD + "userid=%d",user.getId());  
			ConfpalParameters params = new ConfpalParameters();
			params.add("password", password);
			params.add("confid", conference.getId());
			AsyncRunner.request(Constants.RUNNING_ON_UI, url, params, "POST", listener);
			
		} catch (Exception e) {
			Log.e(LOG_PREFIX_CONFPAL, "changePassword exception: " + e.getMessage());
		}
	}
	/**
	 * Reflection lookups are cached in static fields. The listener calls the private callbacks by
	 * name and parameter type, so renaming them or changing their parameters throws
	 * NoSuchMethodException, which submitClick catches and logs.
	 */
	private static Method changePasswordCompletedMethod = null;
	public static Method changePasswordCompletedMethod() throws NoSuchMethodException {
		if(changePasswordCompletedMethod != null)
			return changePasswordCompletedMethod;
		else {
			changePasswordCompletedMethod = ChangePasswordActivity.class.getDeclaredMethod("changePasswordCompleted", new Class[] { Object.class });
		}
		return changePasswordCompletedMethod;
	}
	private static Method changePasswordFailedMethod = null;
	public static Method changePasswordFailedMethod() throws NoSuchMethodException {
		if(changePasswordFailedMethod != null)
			return changePasswordFailedMethod;
		else {
			changePasswordFailedMethod = ChangePasswordActivity.class.getDeclaredMethod("changePasswordFailed", new Class[] { ConfpalException.class });
		}
		return changePasswordFailedMethod;
	}
	private void changePasswordCompleted(Object obj) {
		User changedUser = (User)obj;
		// A null reply is shown as a failed change.
		if(changedUser == null) {
			showRightorNot.setMessage(I18nUtil.getStr(this,R.string.txt_ChangePasswordFailed));
			showRightorNot.show();
			return;
		}
		if(changedUser.getId() > 0) {
			// The returned user is stored and replaces the activity's user, so the later sync runs
			// with it.
			Configuration.updateOneUser(changedUser);
			user = changedUser;
			passwordChanged = true;
			Configuration.logAction("pwd changed", ""+user.getId(), getDeviceInfo());
			showRightorNot.setMessage(I18nUtil.getStr(this,R.string.txt_ChangePasswordSucceeded));
			showRightorNot.show();
		}
		else {
			// A user id of zero or less means the change is not accepted, and passwordChanged
			// stays false.
			showRightorNot.setMessage(I18nUtil.getStr(this,R.string.txt_InvalidUser));
			showRightorNot.show();
		}
	}

	private void changePasswordFailed(ConfpalException excep) {
		Log.e(LOG_PREFIX_CONFPAL, "changePasswordFailed:" + excep.getMessage());
		showRightorNot.setMessage(I18nUtil.getStr(this,R.string.txt_ChangePasswordFailed));
		showRightorNot.show();
	}
	
	private class SyncDataTask extends AsyncTask<Integer, Integer, Integer> {
		@Override
		protected Integer doInBackground(Integer... noUse) {
			try {
				// A full data load happens only when the app requires login. Favorites and notes
				// are synced either way.
				boolean requreLogin = com.solnovik.confpal.c.Configuration
						.findBoolConfigByKey("appRequireLogin");
				if (requreLogin) {
					Log.d(LOG_PREFIX_CONFPAL, "sload called from SyncDataTask");
					DataLoader.sload(getDeviceInfo(), getEdition());
					Log.d(LOG_PREFIX_CONFPAL, "sload finished from SyncDataTask");
				}

				DataLoader.syncFavorites(user.getId()); // fav
				DataLoader.syncNotes(user.getId());

			} catch (Exception e) {
			}
			// Any exception is swallowed and the task always returns 0, so onPostExecute always
			// goes to the home screen.
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result >= 0) {
				loadingDialog.dismiss();
				Intent returnIntent = new Intent();
				// With CLEAR_TOP, an existing HomeActivity in the task is brought forward and the
				// activities above it are closed. This screen then finishes itself.
				returnIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				returnIntent.setClass(ChangePasswordActivity.this, HomeActivity.class);
				ChangePasswordActivity.this.startActivity(returnIntent);
				ChangePasswordActivity.this.finish();
			}
		}
	}
	
}
