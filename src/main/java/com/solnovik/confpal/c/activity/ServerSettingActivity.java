/*
 * Lets the user point the app at a different server root and then reloads all conference data from
 * it. The Load button turns the typed address into Constants.SERVER_ROOT and then starts
 * LoadingShowTask. The task checks connectivity, clears stored conference data and fetches a new
 * conference in the background, while a non-cancelable progress dialog covers the wait.
 * onPostExecute dismisses that dialog on every path, then either offers a return to HomeActivity
 * or shows a no-network or try-later message.
 */
package com.solnovik.confpal.c.activity;

import android.app.ProgressDialog;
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
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.StringUtil;
import com.solnovik.confpal.c.util.Utilities;

public class ServerSettingActivity extends BaseActivity {
	public static final String LOG_PREFIX_CONFPAL = "ServerSettingActivity";
	protected ProgressDialog confLoadingDialog;
	private EditText urlET;
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.initialize(savedInstanceState, R.layout.server_setting, -1);
        titleView.setText(I18nUtil.getStr(this, R.string.txt_Setting));
        urlET = (EditText) findViewById(R.id.serverSettingUrlET);
        // The field is pre-filled only when the root differs from the initial one. Otherwise it
        // starts empty, and loading with it empty keeps the initial root.
        if (!Constants.SERVER_ROOT.equals(Constants.INIT_SERVER_ROOT)) {
        	urlET.setText(Constants.SERVER_ROOT);
		}
        final Button sendBtn = (Button) findViewById(R.id.serverSettingLoad);
        sendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String inputUrl = StringUtil.getTextStringTrim(urlET);
				// Empty input resets the root to INIT_SERVER_ROOT.
				if (StringUtil.isEmpty(inputUrl)) {
					inputUrl = Constants.INIT_SERVER_ROOT;
				}else{
					//check url for customer
					if (!StringUtil.isAUrl(inputUrl)) {
						//no scheme given: assume http and append the default context path
						inputUrl = "http://"+inputUrl;
						if (!inputUrl.endsWith("/")) {
							inputUrl+="/";
						}
						inputUrl+="confpal";
					}
				}
				// Set before the task starts, so the load below runs with the new root already in
				// place.
				Constants.SERVER_ROOT = inputUrl;
				confLoadingDialog = getNewLoadingDialog();
				// The dialog cannot be cancelled, so the user stays put while the clean and the
				// load run; each branch of onPostExecute dismisses it.
				confLoadingDialog.setCancelable(false);
				confLoadingDialog.show();
				new LoadingShowTask().execute(0);
			}
		});
    }
	private class LoadingShowTask extends AsyncTask<Integer, Integer, Integer> {
		@Override
        protected Integer doInBackground(Integer... noUse) {
			try{
				if (!Utilities.isConnect(ServerSettingActivity.this)) {
					return Constants.ERROR_NO_NETWORK;
				}
				// Clears the stored conference data before fetching from the new server.
				Configuration.cleanConferenceData();
				
				Log.d(LOG_PREFIX_CONFPAL, "sload called from LoadingShowTask");
				// Assigns the inherited conference field from the background thread; the return
				// value below tests that field.
				conference = DataLoader.sload(getDeviceInfo(), getEdition());
				Log.d(LOG_PREFIX_CONFPAL, "sload finished from LoadingShowTask");
			}catch (Exception e) {
				return Constants.ERROR;
			}
			// -1: the clean or the load failed, or the server gave no conference.
			return conference == null ? Constants.ERROR : 0;
		}
		@Override
		protected void onPostExecute(Integer result) {
			// Any non-negative result counts as success, and the task returns 0 for that case. The
			// negative codes are then told apart as no network or any other error.
			if (result >=0) {
				confLoadingDialog.dismiss();
				baseTips.setTitle(null);
				baseTips.setMessage(I18nUtil.getStr(ServerSettingActivity.this, R.string.txt_LOAD_FINISH_FOR_TEST));
				baseTips.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
						// With CLEAR_TOP, if HomeActivity is already in the back stack, the
						// activities above it are finished, this one included.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.setClass(ServerSettingActivity.this,HomeActivity.class);
						startActivity(intent);
					}
				});
				baseTips.show();
			} else if (result == Constants.ERROR_NO_NETWORK) {
				// NO_NETWORK	
				confLoadingDialog.dismiss();
				showSimpleDialog(I18nUtil.getStr(ServerSettingActivity.this, R.string.txt_TIPS_NO_NETWORK));
			} else {
				confLoadingDialog.dismiss();
				showSimpleDialog(I18nUtil.getStr(ServerSettingActivity.this, R.string.txt_PleaseTryAgainLater));
			}
		}
	}
}
