/*
 * Shows a place either by handing coordinates to the Google Maps app or by drawing a floor-map
 * image in the WebView. onCreate picks the target from the intent extras. An address is geocoded
 * in the background by GetLocationInfo, or parsed directly when it holds a "lat/long:" marker. A
 * matching floor map without an address is drawn by ShowFloorMap, and otherwise the conference's
 * convention-center coordinates are used. The header button opens a popup list of the same floor
 * maps, and picking an entry runs generateView, which applies the same rules; onCreate, the popup
 * and generateView all index floorMaps by position.
 */
package com.solnovik.confpal.c.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.Toast;

import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.DataLoader;
import com.solnovik.confpal.c.FloorMapGroupAdapter;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.FloorMap;
import com.solnovik.confpal.c.model.Location;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.Utilities;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class MapActivity extends BaseActivity {
	private WebView webView = null;

	private PopupWindow popupWindow;
	private ListView lv_group;
	/**
	 * Floor maps in configuration order; positions in this list are the indexes used by
	 * selectIndex, the popup and generateView, with position 0 standing for the convention center.
	 */
	private List<FloorMap> floorMaps;

	// Gps
	LocationManager lm;
	/**
	 * Set up by generateWebMapView together with lm; onResume registers this listener only once lm
	 * is no longer null.
	 */
	LocationListener loclistener;
	String provider; // 选取的位置项目
	private static final int periodGpsUpdatesMills = 6000; // check gps update every 6 seconds

	// 1. If a gps location was provided, show a google map with a maker on the
	// exact location
	// 2. Otherwise, if a floormap id is provided, please show the floor map
	// 3. Otherwise, please show a google map for the convention center
	Location location = null;

	/**
	 * @see android.app.Activity#onCreate(Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		initialize(savedInstanceState, R.layout.webviewinfo_map, -1);

		// These extras decide the target: a Location may match a floor map, and a given address or
		// title takes priority over what that floor map supplies.
		location = (Location) thisIntent.getSerializableExtra("location");
		String address = thisIntent.getStringExtra("address");
		String title = thisIntent.getStringExtra("title");

		webView = (WebView) findViewById(R.id.webViewMap);

		// 0 means no floor map was matched; the loop below never picks position 0, so a location
		// on the first floor map ends at the address or convention-center branch.
		int selectIndex = 0;
		floorMaps = Configuration.loadFloorMaps();

		// Enable the header right button
		this.enableHeaderRightButton(R.drawable.btn_signin,
				I18nUtil.getStr(this, R.string.btn_maps),
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						showWindow(view);
					}
				});

		// An explicit title wins, then the location's name, then the convention center name;
		// ShowFloorMap and generateWebMapView may set the title again later.
		if (title != null) {
			this.titleView.setText(title);
		} else {
			if (location != null) {
				this.titleView.setText(location.getLocName());
			} else {
				this.titleView.setText(conference.getConventionCenter());
			}
		}

		if (location != null) {
			int i = 0;
			for (FloorMap p : floorMaps) {
				// The first match after position 0 is kept: floor map ids [5, 8, 9] with a
				// location floormap id of 9 give selectIndex 2.
				if (location.getFloormapId() == p.getId()) { // found it
					if (i > 0) {
						selectIndex = i;
						break;
					}
				}
				i++;
			}
		}

		// A matched floor map supplies the address only when the intent gave none, and in that
		// case its name also replaces any title that was passed.
		if ((address == null || address.length() == 0) && selectIndex > 0) {
			FloorMap p = floorMaps.get(selectIndex);
			address = p.getAddress();
			title = p.getName();
		}

		// The literal text "null", in any letter case, counts as no address.
		if (address != null && address.length() > 0 && !address.equalsIgnoreCase("null")) {
			String addrTemp = address.toLowerCase();

			if (!addrTemp.contains("lat/long:")) {
				// Plain addresses are geocoded off the UI thread; returning here leaves opening
				// Maps to GetLocationInfo.onPostExecute.
				new GetLocationInfo().execute(address, title);
				return;
			} else {
				// "lat/long:" is 9 characters, so the coordinates follow it, split at the comma;
				// parseDouble trims blanks. So "Lat/Long: 40.7, -74.0" yields 40.7 and -74.0.
				// Without a comma the substring call throws.
				int index1 = addrTemp.indexOf("lat/long:");
				addrTemp = addrTemp.substring(index1+9);

				index1 = addrTemp.indexOf(",");
				double lat = Double.parseDouble(addrTemp.substring(0, index1));
				double lng = Double.parseDouble(addrTemp.substring(index1 + 1));

				// Returning here too skips the floor map and convention center steps below.
				sendToGoogleMap(lat, lng, title);
				return;
			}
		}

		if (selectIndex > 0) {
			// This fallback HTML is what the WebView shows when ShowFloorMap cannot resolve the
			// floor map's image path.
			String note = "<p style='font-family:arial; font-size:15pt;'><br />" + I18nUtil.getStr(this, R.string.txt_PleaseTryAgainLater) + "</p>";

			FloorMap p = floorMaps.get(selectIndex);
			new ShowFloorMap().execute( p, webView, note);
		} else {
			sendToGoogleMap(conference.getLatitude(), conference.getLongitude(), conference.getConventionCenter());
		}
	}

	/**
	 * Handles a popup pick by list position: 0 opens the convention center in Maps, a floor map
	 * with an address is geocoded or parsed as in onCreate, and one without an address has its
	 * image drawn in the WebView.
	 */
	private void generateView(int selectIdx) {
		TableLayout lv = (TableLayout) findViewById(R.id.webViewMapTL);
		// Empties the table layout of the map screen before each new pick is shown.
		lv.removeAllViews();

		if (selectIdx > 0) {
			FloorMap p = floorMaps.get(selectIdx);

			String address = p.getAddress();
			if (address != null && address.length() > 0 && !address.equalsIgnoreCase("null")) {
				String addrTemp = address.toLowerCase();

				if (!addrTemp.contains("lat/long:")) {
					new GetLocationInfo().execute(address, p.getName());
				} else {
					int index1 = addrTemp.indexOf("lat/long:");
					addrTemp = addrTemp.substring(index1+9);

					index1 = addrTemp.indexOf(",");
					double lat = Double.parseDouble(addrTemp.substring(0, index1));
					double lng = Double.parseDouble(addrTemp.substring(index1 + 1));

					sendToGoogleMap(lat, lng, p.getName());
				}
			} else {
				String note = "<p style='font-family:arial; font-size:15pt;'><br />" + I18nUtil.getStr(this, R.string.txt_PleaseTryAgainLater) + "</p>";

				p = floorMaps.get(selectIdx);
				new ShowFloorMap().execute(p, webView, note);
			}
		} else {
			sendToGoogleMap(conference.getLatitude(), conference.getLongitude(), conference.getConventionCenter());
		}
	}

	/**
	 * This method generates a webmap view.
	 *
	 * @param lat
	 *            The latitude of the location to be displayed.
	 * @param lng
	 *            The longitude of the location to be displayed.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public void generateWebMapView(double lat, double lng, String name){
		//google map URL
		String url = "https://maps.google.com/maps";
		// Loads the maps page for the coordinates into this activity's WebView and runs the GPS
		// setup; it is also what sets lm, which onResume needs before it can register for updates.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);
		
		//添加定位服务
		lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		this.provider = LocationManager.GPS_PROVIDER;
		loclistener = new LocationListener() {
			@Override
			public void onLocationChanged(android.location.Location location) {
				lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			}

			@Override
			public void onProviderDisabled(String provider) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
				lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			}

		};
		// initGPS only acts when the GPS provider is off, sending the user to the settings screen.
		initGPS();
		
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// a browser.
		webView.setWebViewClient(new WebViewClient());
		
		// %f prints six decimals, so 40.7 and -74.0 become "?q=40.700000,-74.000000&t=m&z=7".
		String params = String.format("?q=%f,%f&t=m&z=7", lat, lng);
		url += params;
		webView.loadUrl(url);
		
		titleView.setText(name);
	}

	public void sendToGoogleMap(double lat, double lng, String address) {
		String google_map = "https://www.google.com/maps/dir//" + lat + "," + lng;
		Uri uri = Uri.parse(google_map);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.setPackage("com.google.android.apps.maps");
		// The intent is limited to the Google Maps app package; if that app is not installed,
		// resolveActivity returns null and nothing is started.
		if (intent.resolveActivity(getPackageManager()) != null) {
			startActivity(intent);
		}
	}

	/**
	 * Geocodes synchronously, blocking the calling thread; network and protocol errors are
	 * swallowed, leaving an empty body that fails to parse, so the caller then gets an empty
	 * JSONObject rather than an exception.
	 */
	public static JSONObject getLocationInfo(String address) {

		StringBuilder stringBuilder = new StringBuilder();
		HttpClient client = new DefaultHttpClient();
		try {

			// URL-encoding as UTF-8 keeps spaces, commas and non-ASCII text intact in the query
			// string.
			address = URLEncoder.encode(address, "UTF-8");

			String url = Constants.GEOCODE_ROOT + "/maps/api/geocode/json?address="
					+ address;

			HttpPost httppost = new HttpPost(url);
			HttpResponse response;
			stringBuilder = new StringBuilder();

			response = client.execute(httppost);
			HttpEntity entity = response.getEntity();
			InputStream stream = entity.getContent();
			int b;
			while ((b = stream.read()) != -1) {
				stringBuilder.append((char) b);
			}
		} catch (ClientProtocolException e) {} catch (IOException e) {} finally {
			// Shutting the connection manager down in finally releases the connection whether the
			// request succeeded or threw.
			client.getConnectionManager().shutdown();
		}

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject = new JSONObject(stringBuilder.toString());
		} catch (JSONException e) {

			e.printStackTrace();
		}

		return jsonObject;

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	private void showWindow(View parent) {
		// The popup, its list and its adapter are built on the first click only and reused after
		// that.
		if (popupWindow == null) {
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View view = layoutInflater.inflate(R.layout.group_list, null);
			lv_group = (ListView) view.findViewById(R.id.lvGroup);
			// load the structure
			floorMaps = Configuration.loadFloorMaps();

			// Position 0 is relabeled with the convention center name to match generateView, which
			// treats position 0 as the convention center.
			floorMaps.get(0).setName(conference.getConventionCenter());

			FloorMapGroupAdapter groupAdapter = new FloorMapGroupAdapter(this, floorMaps);
			lv_group.setAdapter(groupAdapter);
			popupWindow = new PopupWindow(view, getDp(200),
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		popupWindow.setFocusable(true);
		// 点击空白区域关闭
		popupWindow.setOutsideTouchable(true);

		// On older platform versions a PopupWindow closes on outside touches only when it has a
		// background, hence the empty BitmapDrawable.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// Half the display width minus half the popup width, applied from the anchor's left edge:
		// a 1080-pixel display and a 400-pixel popup give 540 - 200 = 340.
		int xPos = manager.getDefaultDisplay().getWidth() / 2
				- popupWindow.getWidth() / 2;
		popupWindow.showAsDropDown(parent, xPos, 0);
		
		// The listener is set again on every call, replacing the previous one; the tapped position
		// goes straight to generateView.
		lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int index,
					long id) {
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				generateView(index);
			}
		});
	}

	private void initGPS() {
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// When GPS is already on, this does nothing.
		if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			Toast.makeText(this, I18nUtil.getStr(this, R.string.txt_GPSNOTOPEN), Toast.LENGTH_LONG).show();
			// let the user switch gps on in the settings
			Intent intent = new Intent("android.settings.SECURITY_SETTINGS");
			startActivityForResult(intent, Constants.RQ_OPEN_GPS);
		}
	}

	@Override
	public void onResume() {
		// lm is null until generateWebMapView has run, so no updates are requested before then;
		// after that, updates use a 6000 ms minimum interval and a 1 metre minimum distance.
		if (lm != null) {
			lm.requestLocationUpdates(provider, periodGpsUpdatesMills, 1.0f, loclistener);
		}
		super.onResume();
	}
	
	// Geocodes an address and opens it in google maps
	private class GetLocationInfo extends AsyncTask<Object, Integer, String> {
		/**
		 * Set in doInBackground and read in onPostExecute; AsyncTask makes the background writes
		 * visible on the UI thread.
		 */
		String address = null;
		String title = null;

		@Override
		protected String doInBackground(Object... params) {
			address = (String) params[0];
			title = (String) params[1];

			StringBuilder stringBuilder = new StringBuilder();

			// config the thread name:
			Thread.currentThread().setName("GetLocationInfo:" + address);

			HttpClient client = new DefaultHttpClient();
			try {
				address = URLEncoder.encode(address, "UTF-8");

				String url = Constants.GEOCODE_ROOT + "/maps/api/geocode/json?address=" + address;

				HttpPost httppost = new HttpPost(url);
				HttpResponse response;
				stringBuilder = new StringBuilder();

				response = client.execute(httppost);
				HttpEntity entity = response.getEntity();
				InputStream stream = entity.getContent();
				int b;
				while ((b = stream.read()) != -1) {
					stringBuilder.append((char) b);
				}
			} catch (ClientProtocolException e) {} catch (IOException e) {} finally {
				client.getConnectionManager().shutdown();
			}

			// After a network failure this is an empty string, which onPostExecute then fails to
			// parse.
			return stringBuilder.toString();
		}

		@Override
		protected void onPostExecute(String jsonStr) {
			// If the lookup fails or has no results, the user is asked to try again later and Maps
			// is not opened.
			double lat = 0;
			double lng = 0;

			JSONObject jsonObj = new JSONObject();
			try {
				jsonObj = new JSONObject(jsonStr);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (jsonObj != null) {
				try {
					// Only the first geocoding result is used; an empty results array throws here
					// and leads to the toast.
					lat = jsonObj.getJSONArray("results").getJSONObject(0)
							.getJSONObject("geometry").getJSONObject("location")
							.getDouble("lat");

					lng = jsonObj.getJSONArray("results").getJSONObject(0)
							.getJSONObject("geometry").getJSONObject("location")
							.getDouble("lng");
				} catch (JSONException e) {
					Log.e("BaseActivity", "json Error: " + e.getMessage());
					Toast.makeText(MapActivity.this, I18nUtil.getStr(MapActivity.this, R.string.txt_PleaseTryAgainLater), Toast.LENGTH_LONG).show();
					return;
				}
			}

			sendToGoogleMap(lat, lng, title);
		}
	}//end of GetLocationInfo

	private class ShowFloorMap extends AsyncTask<Object, Integer, String> {
		/**
		 * Filled from the execute arguments (floor map, WebView, fallback HTML) in doInBackground
		 * and used again in onPostExecute.
		 */
		FloorMap p = null;
		WebView webView = null;
		String note = null;

		@Override
		protected String doInBackground(Object... params) {
			p = (FloorMap) params[0];
			webView = (WebView) params[1];
			note = (String) params[2];

			// config the thread name:
			Thread.currentThread().setName("ShowFloorMap: " + p.getName());

			try {
				String floorPlan = DataLoader.sgetImagePathVendor(p.getFilePath());

				if (floorPlan != null) {
					note = "<html><body>" +
							"<p style='font-family:arial; font-size:15pt;'><br />" +
							"<img src='file://" + floorPlan + "' /><br /><br />" +
							"</p></body></html>";
				}
			} catch (Exception e) {}

			return note;
		}

		@Override
		protected void onPostExecute(String note) {
			// Runs on the UI thread, so the title and the WebView can be updated here.
			titleView.setText(p.getName());

			Utilities.embedWebViewWithLocalPicMap(MapActivity.this, webView, note, "text/html", "UTF-8");
		}
	}
}
