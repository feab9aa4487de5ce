package com.solnovik.confpal.c.util;

import android.os.AsyncTask;
import android.util.Log;

import com.solnovik.confpal.c.Constants;

/**
 * Executes HTTP requests without blocking the caller. Mode 1 runs the request
 * on a new thread, mode 2 runs it through an AsyncTask. When a request
 * completes, the passed in RequestListener's <code>onComplete()</code> method
 * is fired with the response; failed requests fire its <code>onError()</code>
 * method.
 * 
 * @see HttpManager
 * 
 */
public class AsyncRunner {

	public static final String LOG_PREFIX_CONFPAL = "AsyncRunner";

	/**
	 * Mode 1 runs the request on a new thread and mode 2 through an AsyncTask. Any other mode only
	 * logs, and the listener is never called.
	 */
	public static void request(final int runningMode, final String url, final ConfpalParameters params,
			final String httpMethod, final RequestListener listener) {
		if (runningMode == Constants.RUNNING_IN_BACKGROUND) {
			new Thread() {
				@Override
				public void run() {
					// The thread is named after the URL so it can be picked out in thread dumps.
					Thread.currentThread().setName("openUrl:" + url);
					String resp = null;

					try {
						// params is read here without a null check, so mode 1 needs non-null
						// params.
						resp = HttpManager.openUrl(url, httpMethod, params, params.getValue("pic"));
						listener.onComplete(resp);
					} catch (ConfpalException ofe) {
						listener.onError(ofe);
					}
				}
			}.start();
		} else if (runningMode == Constants.RUNNING_ON_UI) {
			// The slot order 0 to 4 must match the casts in runOnUI.doInBackground. Slot 3 stays
			// null when params is null.
			Object[] localParams = new Object[5];
			localParams[0] = url;
			localParams[1] = httpMethod;
			localParams[2] = params;
			if (params != null) {
				localParams[3] = params.getValue("pic");
			} else
				localParams[2] = null;
			localParams[4] = listener;

			(new runOnUI()).execute(localParams);
		} else {
			Log.e(LOG_PREFIX_CONFPAL, "Invalid mode: " + runningMode);
		}
	}

	private static class runOnUI extends AsyncTask<Object, Integer, String> {

		RequestListener listener = null;
		ConfpalException error = null;

		@Override
		protected String doInBackground(Object... objs) {

			String url = (String) objs[0];
			String httpMethod = (String) objs[1];
			ConfpalParameters params = (ConfpalParameters) objs[2];
			String fileName = (String) objs[3];
			// Kept in a field because onPostExecute reads it after this method returns.
			listener = (RequestListener) objs[4];
			String resp = null;

			Thread.currentThread().setName("runOnUI:" + url);

			try {
				resp = HttpManager.openUrl(url, httpMethod, params, fileName);
			} catch (ConfpalException ofe) {
				error = ofe;
			}

			return resp;
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the UI thread: the error, if any, else whatever doInBackground returned.
			if (error != null) {
				listener.onError(error);
			} else {
				listener.onComplete(result);
			}

		}

	}

}
