/*
 * Stand-in for the camera QR scanner app's CaptureActivity (com.google.zxing.client.android), which
 * is not served as a library and needs a camera. HomeActivity, LoginActivity and
 * ProgramDetailActivity start it with a user_id extra (and session_id) and expect no result.
 * There is no camera here: it says so, answers RESULT_CANCELED and finishes.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Toast.makeText(this, "No camera scanner on this device", Toast.LENGTH_LONG).show();
		setResult(RESULT_CANCELED);
		finish();
	}
}
