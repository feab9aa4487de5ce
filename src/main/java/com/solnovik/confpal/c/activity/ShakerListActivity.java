/*
 * Lists people near the user, with their distance in yards. While the screen is resumed, a Timer
 * fires after 100 ms and then every 15 seconds, posting a message to mHandler so that generateView
 * runs on the main thread. generateView reads the GPS provider's last known location and starts
 * LoadShakers, which fetches entries in the background and then builds one table row for each
 * entry whose user is known locally. GPS updates are requested in onResume to keep the last known
 * location current, and both the timer and the updates stop in onPause. If GPS is off when the
 * screen is created, the system location settings are opened.
 */
package com.solnovik.confpal.c.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.DataLoader;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.Attendee;
import com.solnovik.confpal.c.model.Shaker;
import com.solnovik.confpal.c.model.User;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.StringUtil;

import java.text.NumberFormat;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ShakerListActivity extends BaseActivity {

	public static final String LOG_PREFIX_CONFPAL = "ShakerListActivity";

	/**
	 * Earth radius in meters; gps2yd multiplies the central angle by it.
	 */
	private static final double EARTH_RADIUS = 6378137.0;

	/**
	 * lm, loclistener and provider are set in onCreate and then used by onResume, onPause and
	 * generateView.
	 */
	LocationManager lm;
	LocationListener loclistener;
	String provider;

	/**
	 * Refresh interval of the nearby list.
	 */
	private static final int periodMills = 15 * 1000; // 15 seconds.
	/**
	 * Minimum time between the GPS updates requested in onResume; the minimum distance passed
	 * there is 1 meter.
	 */
	private static final int periodGpsUpdatesMills = 6 * 1000; // 6 seconds.

	private Timer timer;
	/**
	 * Created on the main thread, so messages sent from the timer thread are handled there, where
	 * generateView can touch views.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Only what == 1, sent by the task in loadingData, triggers a refresh.
			if (msg.what == 1) {
				generateView();
			}
			super.handleMessage(msg);
		}
	};

	// Great-circle distance between two points, converted from meters to yards
	private static double gps2yd(double lat_a, double lng_a, double lat_b, double lng_b) {
		// Haversine formula: a and b are the latitude and longitude differences in radians.
		double radLat1 = (lat_a * Math.PI / 180.0);
		double radLat2 = (lat_b * Math.PI / 180.0);
		double a = radLat1 - radLat2;
		double b = (lng_a - lng_b) * Math.PI / 180.0;
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2.0), 2.0) + Math.cos(radLat1) * Math.cos(radLat2)
				* Math.pow(Math.sin(b / 2.0), 2.0)));
		// The central angle times the radius gives meters, which are rounded to 4 decimals and
		// multiplied by 1.093613 yards per meter. Example: points 0.001 degrees of latitude apart
		// give about 111.3195 m, which is about 121.74 yd.
		s = s * EARTH_RADIUS;
		return Math.abs(Math.round(s * 10000) / 10000.0 * 1.093613);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		boolean ret = super.initialize(savedInstanceState, R.layout.shaker, -1);
		if (ret) {
			String name = I18nUtil.getStr(ShakerListActivity.this, R.string.txt_FindPeopleNearby);
			this.titleView.setText(name);

			lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			provider = LocationManager.GPS_PROVIDER;
			// The callbacks only read the last known location; the value the list uses is read
			// again in generateView.
			loclistener = new LocationListener() {
				@Override
				public void onStatusChanged(String provider, int status, Bundle extras) {
					lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				}

				@Override
				public void onProviderEnabled(String provider) {
				}

				@Override
				public void onProviderDisabled(String provider) {
				}

				@Override
				public void onLocationChanged(Location location) {
					lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				}
			};
			// initGPS only checks whether the GPS provider is on; location updates start in
			// onResume.
			initGPS();
		}
	}

	private void generateView() {
		// With no last known location, latitude and longitude stay 0, and every row then hides its
		// distance.
		final Location location = lm.getLastKnownLocation(provider);
		double longitude = 0;
		double latitude = 0;
		if (location != null) {
			longitude = location.getLongitude();
			latitude = location.getLatitude();
		}

		TableLayout table = (TableLayout) this.findViewById(R.id.shakerTL);
		// Old rows are cleared before the load starts, so the table is empty until onPostExecute
		// adds the new rows.
		table.removeAllViews();
		// Packed as Double, Double, TableLayout, matching the casts in doInBackground.
		Object[] localParams = new Object[3];
		localParams[0] = longitude;
		localParams[1] = latitude;
		localParams[2] = table;
		new LoadShakers().execute(localParams);
	}

	/**
	 * The fetch runs in doInBackground off the main thread, and onPostExecute builds the rows on
	 * it; the coordinates and the table are kept in fields so that onPostExecute can use them.
	 */
	protected class LoadShakers extends AsyncTask<Object, Integer, Integer> {
		List<Shaker> shakers = null;
		double longitude;
		double latitude;
		long start = System.currentTimeMillis();
		long mid1 = 0;
		long mid2 = 0;
		TableLayout table = null;

		@Override
		protected Integer doInBackground(Object... params) {
			longitude = (Double) params[0];
			latitude = (Double) params[1];
			table = (TableLayout) params[2];
			mid1 = System.currentTimeMillis();
			// The server gets the user's position, and each returned Shaker carries its own
			// coordinates and user id.
			shakers = DataLoader.sloadShakers(conference.getId(), user.getId(), longitude, latitude);
			mid2 = System.currentTimeMillis();

			return shakers.size();
		}

		@SuppressLint("InflateParams")
		@Override
		protected void onPostExecute(Integer shakersSize) {
			// Entries whose user id is not found locally are skipped, so the table can have fewer
			// rows than shakersSize.
			if (shakersSize > 0) {
				for (int j = 0; j < shakers.size(); j++) {
					final Shaker shaker = shakers.get(j);
					final User attendee = Configuration.findUserById(shaker.getUserId());
					if (attendee != null) {

						TableRow row = new TableRow(ShakerListActivity.this);
						TableLayout.LayoutParams fw = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,
								TableLayout.LayoutParams.WRAP_CONTENT);
						row.setLayoutParams(fw);

						RelativeLayout v = (RelativeLayout) LayoutInflater.from(ShakerListActivity.this).inflate(
								R.layout.shaker_line, null);
						ImageView ivIn = (ImageView) v.findViewById(R.id.shakerListIV);
						// The photo loads in its own task and is set on ivIn later; without a
						// photo the image view keeps its layout default.
						if (!StringUtil.isEmpty(attendee.getPhoto())) {
							Object[] localParams = new Object[2];
							localParams[0] = attendee;
							localParams[1] = ivIn;
							new SetUserPhotoBitmap().execute(localParams);
						}

						TextView tvIn = (TextView) v.findViewById(R.id.shakerListTV);
						String txt = attendee.getFirstName() + " " + attendee.getLastName();
						// The name is the first and last name, plus ", suffix" when a suffix
						// exists.
						if (!StringUtil.isEmpty(attendee.getSuffix())) {
							txt += ", " + attendee.getSuffix();
						}
						tvIn.setText(txt);

						TextView title = (TextView) v.findViewById(R.id.shakerListTitleTV);
						title.setText(getUserTitlesOnly(attendee));

						TextView org = (TextView) v.findViewById(R.id.shakerListOrgTV);
						org.setText(getUserOrgsOnly(attendee));

						TextView distance = (TextView) v.findViewById(R.id.shakerListDistanceTV);
						// The distance is made invisible, though it still takes its space, when
						// either side is at 0,0, which is how a missing position shows up here.
						if ((latitude == 0 && longitude == 0) || (shaker.getLatitude() == 0 && shaker.getLongitude() == 0)) {
							distance.setVisibility(View.INVISIBLE);
						} else {
							double d = gps2yd(latitude, longitude, shaker.getLatitude(), shaker.getLongitude());
							// Exactly one decimal in the device locale, so 121.74 shows as
							// 121.7yd.
							NumberFormat format = NumberFormat.getInstance();
							format.setMaximumFractionDigits(1);
							format.setMinimumFractionDigits(1);
							distance.setText(format.format(d) + "yd");
						}

						// The user's own row gets no click action and keeps the profile button
						// hidden.
						if (attendee.getId() != user.getId()) {
							row.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent();
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									// A user id above 0 marks a registered user, who gets the
									// business card; anyone else is sent to login.
									if (user.getId() > 0) { // registered user
										intent.putExtra("attendee", attendee);
										intent.setClass(ShakerListActivity.this, BizCardActivity.class);
									} else {
										intent.setClass(ShakerListActivity.this, LoginActivity.class);
									}
									startActivity(intent);
								}
							});
						
							Button shakerListProfileIV = (Button) v.findViewById(R.id.shakerListProfileIV);
							shakerListProfileIV.setVisibility(View.VISIBLE);
							shakerListProfileIV.setOnClickListener(new View.OnClickListener() {
								  @Override
								  public void onClick(View v) {
									// The profile button looks up the attendee record rather than
									// the User; if it is missing, a toast shows the not-found text
									// and the user id.
									Attendee attendeeIn = Configuration.findAttendeeByUserId(shaker.getUserId());
									if (attendeeIn == null) {
										Toast.makeText(ShakerListActivity.this, I18nUtil.getStr(ShakerListActivity.this, R.string.txt_TIP_ATTENDEE_NOT_FOUND)
												+ " uid: " + attendee.getId(),Toast.LENGTH_LONG).show();
									} else {
										Intent intent = new Intent();
										intent.putExtra("attendee", attendeeIn);
										intent.setClass(ShakerListActivity.this, AttendeeDetailActivity.class);
										startActivity(intent);
									}
								}
							});
						}
						row.addView(v);
						// The table comes from the task's parameters, so rows land in the table
						// that generateView cleared.
						table.addView(row);
					}
				}
			}

		}
	}

	protected void isGpsOpen() {
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		boolean GPS_status = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean NETWORK_status = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		String status = "";
		if (GPS_status)
			status += "GPS open";
		else
			status += "GPS close";

		if (NETWORK_status)
			status += "NETWORK open";
		else
			status += "NETWORK close";
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Uses its own LocationManager lookup and checks only the GPS provider, not the network
	 * provider.
	 */
	private void initGPS() {
		String str;
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		boolean isOpen = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		if (!isOpen) {
			str = I18nUtil.getStr(ShakerListActivity.this, R.string.txt_GPSNOTOPEN);
			Toast.makeText(ShakerListActivity.this, str, Toast.LENGTH_LONG).show();
			// Opens the system location settings so GPS can be turned on. The screen keeps running
			// meanwhile.
			Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			startActivityForResult(intent, Constants.RQ_OPEN_GPS);
		}
	}

	@Override
	public void onResume() {
		// A new Timer is made on each resume because onPause cancels the old one, and a cancelled
		// Timer cannot schedule tasks again.
		timer = new Timer("Shaker List Timer");
		loadingData();

		// request location updates every periodGpsUpdatesMills
		lm.requestLocationUpdates(provider, periodGpsUpdatesMills, 1, loclistener);
		super.onResume();
	}

	/**
	 * The first tick comes after 100 ms, then one every 15 seconds; the TimerTask runs on the
	 * timer's own thread, so it only posts a message.
	 */
	private void loadingData() {
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				Message msg = mHandler.obtainMessage();
				msg.what = 1;
				msg.sendToTarget();
			}
		};
		timer.schedule(task, 100, periodMills);
	}

	@Override
	public void onPause() {
		// Stops any further ticks until the next onResume creates a new timer.
		timer.cancel();
		if (lm != null) {
			lm.removeUpdates(loclistener);// if not remove location listener, this program will continue running in the
			// background.
		}
		super.onPause();
	}

	/* no shaker listener on this screen */
	@Override
	protected void registerShakerListener() {
	}

	/* no shaker listener on this screen */
	@Override
	protected void removeShakerListener() {
	}
}
