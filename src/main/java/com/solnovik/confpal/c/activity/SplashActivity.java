/*
 * Runs the launch sequence. onCreate prepares the local database and shows the splash layout, and
 * onResume starts a background load of the conference together with a once-per-second poll. The
 * static loadingStage is the only link between the loader and the poll. The loader moves it from
 * NOT_LOADING through LOADING_IN_PROGRESS to LOADING_FINISHED, and the poll hands over to
 * HomeActivity once it sees the finished stage. A missing conference sends the user to
 * GetConfIdActivity instead.
 */
package com.solnovik.confpal.c.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ProgressBar;

import com.solnovik.confpal.c.ConfForApp;
import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.DataLoader;
import com.solnovik.confpal.c.R;

import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends BaseActivity {
	public static final String LOG_PREFIX_CONFPAL = "SplashActivity";

	private static final int WAIT_MILLIS = 2000;

	private static int NOT_LOADING = 0;
	private static int LOADING_IN_PROGRESS = 1;
	private static int LOADING_FINISHED = 2;
	/**
	 * Static, so the stage survives activity recreation within the process and onResume starts
	 * loading only once per launch; handing over to Home sets it back for the next launch.
	 */
	private static int loadingStage = NOT_LOADING;

	/**
	 * Handler bound to the loader thread's own looper; switchScreen uses it only to reach that
	 * looper and quit it.
	 */
	private Handler loadingHandler = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		Boolean dbExist = Configuration.isDatabaseExist(this);
		// If db doesn't exist, remove the db_version history record.
		if (!dbExist) {
			SharedPreferences mSP = getSharedPreferences(ConfForApp.APP_KEYNAME, Context.MODE_PRIVATE);
			mSP.edit().remove("db_version").commit();
		}

		try {
			// The existence flag read before the preference cleanup is passed on to the copy step.
			Configuration.copyDatabase(this, dbExist);
			// Close any previously opened db connection.
			Configuration.closeDb();
		} catch (Exception e) {
		}

		// Both resource arguments are -1, where other screens pass a layout id; here the layout is
		// set directly on the next line.
		super.initialize(savedInstanceState, -1, -1);

		this.setContentView(R.layout.splash);

		ProgressBar pb = (ProgressBar) findViewById(R.id.splashProgressBar);
		pb.setProgress(0);

		getDeviceInfoMap();
	}

	private void loadingData() {

		final Timer timer = new Timer("Splash Loading Data Timer");
		TimerTask task = new TimerTask() {

			@Override
			public void run() {

				// One-shot: the timer's thread ends when this run returns.
				timer.cancel();
				// Timer threads have no looper, and creating a Handler needs one on the current
				// thread, so it is prepared first.
				Looper.prepare();

				loadingHandler = new Handler();

				int edition = 0;
				try {
					// A failure here leaves edition at 0, and loading still goes ahead with that
					// value.
					edition = getEdition();
				} catch (Exception e) {

				}

				try {
					loadingStage = LOADING_IN_PROGRESS;

					conference = DataLoader.sload(getDeviceInfo(),edition);

				} catch (Exception e) {
					Log.e(LOG_PREFIX_CONFPAL, "db/data init and open failed: " + e, e);
				}

				try {

					// Without a conference GetConfIdActivity takes over: this splash finishes, which
					// stops its polling timer, and a later launch loads again.
					if (conference == null) {
						loadingStage = NOT_LOADING;
						Intent intent = new Intent();
						intent.setClass(SplashActivity.this, GetConfIdActivity.class);
						startActivity(intent);
						SplashActivity.this.finish();
						return;
					}

					// An exception here is ignored, and the stage still becomes LOADING_FINISHED
					// below.
					loadLocalUserIfNull();
				} catch (Exception e) {

				}

				loadingStage = LOADING_FINISHED;

				// Blocks this thread to serve loadingHandler until switchScreen quits the looper;
				// until then the thread stays alive.
				Looper.loop();
			}
		};

		// Runs the loader once, 100 ms from now, on the timer's own thread rather than the UI
		// thread.
		timer.schedule(task, 100l);
	}

	private void switchScreen() {

		final Timer quitTimer = new Timer("Switch Screen Timer 2");
		final TimerTask quitTask = new TimerTask() {

			@Override
			public void run() {

				quitTimer.cancel();
				if (loadingHandler != null) {
					loadingHandler.getLooper().quit();
				}
			}
		};

		final Timer timer = new Timer("Switch Screen Timer");
		TimerTask task = new TimerTask() {

			@Override
			public void run() {

				// Stops polling once the activity is finishing, as after the hand-over to
				// GetConfIdActivity.
				if (isFinishing()) {
					timer.cancel();
					return;
				}
				if (loadingStage == LOADING_FINISHED) {
					timer.cancel();
					// WAIT_MILLIS * 60 = 2000 * 60 = 120,000 ms, so the loader's looper is quit
					// two minutes after loading finishes.
					quitTimer.schedule(quitTask, WAIT_MILLIS * 60);
					showAd();
				}
			}
		};

		// The first check comes after 2000 ms, then one every 1000 ms. A load done at 3.5 s is
		// seen at the 4 s check, and even a fast load keeps the splash up for at least 2 s.
		timer.schedule(task, WAIT_MILLIS, 1000);
	}

	private void showAd() {

		final Timer timer = new Timer("Splash Show Ad timer");
		TimerTask task = new TimerTask() {

			@Override
			public void run() {

				timer.cancel();
				// Reset before leaving so that the next launch's onResume loads again.
				loadingStage = NOT_LOADING;
				finish();

				Intent intent = new Intent();
				intent.putExtra("displayHomeAd", true);
				intent.putExtra("isFromSpalsh", true);
				intent.setClass(SplashActivity.this, HomeActivity.class);
				startActivity(intent);
				SplashActivity.this.finish();
			}
		};

		timer.schedule(task, 10);
	}

	@Override
	public void onResume() {

		super.onResume();

		if (loadingStage == NOT_LOADING) {
			loadingData();
			switchScreen();
		}
	}

	@Override
	protected void registerShakerListener() {
	}

	@Override
	protected void removeShakerListener() {
	}

}
