package com.solnovik.confpal.c.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.solnovik.confpal.c.activity.BizCardEditActivity;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

/**
 * Helpers for the screens: network state, small private files, raw and asset text, web views.
 */
public class Utilities {

	public static final String LOG_PREFIX_CONFPAL = "Utilities";

	/**
	 * True when a network connection is up.
	 */
	public static boolean isConnect(Context context) {
		// getSystemService can return null here, and that case counts as no connection.
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		// getActiveNetworkInfo is null when there is no default network, so a missing network and
		// a connecting one both give false.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * True when no process of this app is in the foreground, i.e. the app went to the background.
	 */
	public static boolean isInBackground2(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		// A null process list gives no proof of a foreground process, so it counts as background.
		if (processes == null) {
			return true;
		}
		String packageName = context.getPackageName();
		for (ActivityManager.RunningAppProcessInfo p : processes) {
			// Only processes at foreground importance count. A process qualifies when any package
			// in its pkgList equals this app's package, so a process shared with other packages
			// also counts.
			if (p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
					&& p.pkgList != null) {
				for (String pkg : p.pkgList) {
					if (pkg.equals(packageName)) {
						return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * The first line of the app's private file fileName; null when the file doesn't exist or is
	 * empty.
	 */
	public static String readLineFromFile(Context context, String fileName) throws IOException {
		// getFileStreamPath resolves the name in the same private files directory that
		// openFileInput reads from, so the existence check matches the open below.
		File file = context.getFileStreamPath(fileName);
		if (!file.exists()) {
			return null;
		}
		BufferedReader reader = new BufferedReader(new InputStreamReader(context.openFileInput(fileName), "UTF-8"));
		try {
			// Only the first line is returned, without its terminator. An empty file gives null,
			// the same as a missing one.
			return reader.readLine();
		} finally {
			reader.close();
		}
	}

	/**
	 * Replaces the app's private file fileName with the given line.
	 */
	public static void writeLineToFile(Context context, String fileName, String line) throws IOException {
		FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
		try {
			// MODE_PRIVATE truncates the old content, and no newline is added. A null line writes
			// an empty file, which readLineFromFile then reads back as null.
			out.write((line == null ? "" : line).getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}

	/**
	 * The whole raw resource as UTF-8 text.
	 */
	public static String loadRaw(Context context, int resId) throws IOException {
		return readAll(context.getResources().openRawResource(resId));
	}

	/**
	 * The whole asset file as UTF-8 text.
	 */
	public static String loadAsset(AssetManager assets, String fileName) throws IOException {
		return readAll(assets.open(fileName));
	}

	/**
	 * Loads the url (a web page or a file:// url) in the view.
	 */
	public static void embedWebView(Context context, WebView webView, String url) {
		// Setting a WebViewClient makes links load inside this view instead of being handed to
		// another app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(url);
	}

	/**
	 * Loads the web page in the view, following links inside it; the progress bar shows the load
	 * progress and hides when the page is done. A page that sends the view on to the LinkedIn
	 * callback URL ends the sign-in: the activity finishes with RESULT_OK and the callback's
	 * oauth_verifier, oauth_token and callbackUrl as extras.
	 */
	public static void embedWebView(final Context context, WebView webView, String url, final ProgressBar progressBar) {
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets the view load the URL itself. A context that is not an
				// Activity cannot deliver a result, so even the callback URL just loads there.
				if (!url.startsWith(BizCardEditActivity.callbackUrl) || !(context instanceof Activity)) {
					return false;
				}
				// For a callback such as ...?oauth_token=t&oauth_verifier=v, the extras become t
				// and v. A missing parameter puts a null extra.
				Uri uri = Uri.parse(url);
				Intent result = new Intent();
				result.putExtra("oauth_verifier", uri.getQueryParameter("oauth_verifier"));
				result.putExtra("oauth_token", uri.getQueryParameter("oauth_token"));
				result.putExtra("callbackUrl", url);
				((Activity) context).setResult(Activity.RESULT_OK, result);
				((Activity) context).finish();
				// Returning true keeps the view from loading the callback URL while the activity
				// finishes.
				return true;
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Without a bar, progress is ignored, and the bar is null-checked again before
				// loading.
				if (progressBar == null) {
					return;
				}
				progressBar.setProgress(newProgress);
				// 100 means the load is complete; for example 40 keeps the bar visible and 100
				// hides it.
				progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
			}
		});
		if (progressBar != null) {
			// The bar is shown before loading so it is visible before the first progress callback
			// arrives.
			progressBar.setVisibility(View.VISIBLE);
		}
		webView.loadUrl(url);
	}

	/**
	 * Shows data (in the given mime type and encoding, e.g. "base64") in the view.
	 */
	public static void embedWebView(Context context, WebView webView, String data, String mimeType, String encoding) {
		webView.setWebViewClient(new WebViewClient());
		webView.loadData(data, mimeType, encoding);
	}

	/**
	 * Shows HTML whose images are local file:// urls (assets, app resources or data files).
	 */
	public static void embedWebViewWithLocalPic(Context context, WebView webView, String data, String mimeType,
			String encoding) {
		loadWithLocalPic(webView, data, mimeType, encoding);
	}

	/**
	 * The about page: HTML with the app icon as a local file:// image.
	 */
	public static void embedWebViewWithLocalPicForAbout(Context context, WebView webView, String data,
			String mimeType, String encoding) {
		loadWithLocalPic(webView, data, mimeType, encoding);
	}

	/**
	 * A floor map: HTML with the map image as a local file, zoomable.
	 */
	public static void embedWebViewWithLocalPicMap(Context context, WebView webView, String data, String mimeType,
			String encoding) {
		// Zoom and wide viewport are set before loading so the map page opens with them.
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setUseWideViewPort(true);
		loadWithLocalPic(webView, data, mimeType, encoding);
	}

	/**
	 * A file:// base url lets the page load file:// images, which a page loaded with loadData
	 * may not.
	 */
	private static void loadWithLocalPic(WebView webView, String data, String mimeType, String encoding) {
		webView.getSettings().setAllowFileAccess(true);
		webView.setWebViewClient(new WebViewClient());
		webView.loadDataWithBaseURL("file:///android_asset/", data, mimeType, encoding, null);
	}

	/**
	 * Reads to the end in 4096-byte chunks and decodes once at the end, so a multi-byte character
	 * split across chunks stays whole. The stream is closed even when reading fails, so callers
	 * hand over ownership.
	 */
	private static String readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
