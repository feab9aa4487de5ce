/*
 * Stand-in for the camera QR scanner app's CaptureActivity (com.google.zxing.client.android), which
 * is not served as a library and needs a camera. HomeActivity, LoginActivity and
 * ProgramDetailActivity start it with a user_id extra (and session_id) and expect no result: the
 * capture is the scanner's own work. In place of the camera the person types the scanned text in a
 * field; OK captures it as the app keeps captures (a CapturedData sent with
 * DataLoader.sSendCapturedData, kept unsent in captured_data when that fails, for the background
 * sync) and closes. An empty field captures nothing.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.DataLoader;
import com.solnovik.confpal.c.activity.BaseActivity;
import com.solnovik.confpal.c.model.CapturedData;
import com.solnovik.confpal.c.util.TimeUtil;

import java.net.URLDecoder;

import org.json.JSONObject;

public class CaptureActivity extends Activity {

	/** Object types as the wsqrcode.do codes number them: 1 an exhibitor, 2 a person, 3 a session. */
	private static final int SESSION = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The typed field and the OK button replace the ZXing scanner's camera preview and barcode
		// decoding, so any text entered here is taken as a scan.
		final EditText scanned = new EditText(this);
		scanned.setId(android.R.id.edit);
		scanned.setHint("Scanned text (no camera here)");
		Button ok = new Button(this);
		ok.setId(android.R.id.button1);
		ok.setText(android.R.string.ok);
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				capture(scanned.getText().toString().trim());
			}
		});
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(scanned);
		layout.addView(ok);
		setContentView(layout);
	}

	private void capture(String text) {
		if (text.isEmpty()) {
			return;
		}
		final CapturedData cap = new CapturedData();
		cap.setUserId(getIntent().getIntExtra("user_id", 0));
		cap.setConfId(BaseActivity.conference.getId());
		int sessionId = getIntent().getIntExtra("session_id", -1);
		if (sessionId > 0) {
			cap.setOType(SESSION);
			cap.setOId(sessionId);
		}
		cap.setMethod("QR_CODE");
		cap.setData(text);
		cap.setCaptureTime(TimeUtil.getNowStr());
		named(cap, text);
		new Thread() {
			@Override
			public void run() {
				cap.setCaptureId(nextCaptureId());
				if (!DataLoader.sSendCapturedData(cap)) {
					DataLoader.updateCapturedDataAsSent(cap); // stores it with sent 0
				}
			}
		}.start();
		finish();
	}

	/** The cap_id its captured_data row gets (rows are not deleted): the row and the server share it. */
	private static int nextCaptureId() {
		Cursor cur = Configuration.getDBUtil().select("SELECT IFNULL(MAX(cap_id), 0) + 1 FROM captured_data");
		cur.moveToFirst();
		int id = cur.getInt(0);
		cur.close();
		return id;
	}

	/**
	 * The person or object that one of the app's own codes names, in this conference: the
	 * URL-encoded <root>/wsqrcode.do?data={"type":T,"id":I,"conf":C}&app=... of
	 * BaseActivity.generateQRCodeString.
	 */
	private static void named(CapturedData cap, String text) {
		try {
			Uri code = Uri.parse(URLDecoder.decode(text, "UTF-8"));
			JSONObject named = new JSONObject(code.getQueryParameter("data"));
			if (code.getPath().endsWith(Constants.URL_PREFIX_GEN_QRCODE) && named.getInt("conf") == cap.getConfId()) {
				cap.setTType(named.getInt("type"));
				cap.setTId(named.getInt("id"));
			}
		} catch (Exception e) {
			// any other text is captured as it is
		}
	}
}
