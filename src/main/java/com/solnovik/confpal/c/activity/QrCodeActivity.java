/*
 * Shows a QR code built from the "code" intent extra, with the user's photo, the conference name
 * and the "name" extra, and lets the user save the code image to the device's media store.
 * onCreate encodes the string through create2DCode into the myQrcode field, and saveClick reads
 * that same field when the header Save button is pressed. When no code extra arrives, none of the
 * header buttons or views are filled in.
 */
package com.solnovik.confpal.c.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.util.I18nUtil;

public class QrCodeActivity extends BaseActivity {
	public static final String LOG_PREFIX_CONFPAL = "QrCodeActivity";
	
	/**
	 * Written once in onCreate and read by saveClick; it stays null if create2DCode throws.
	 */
	private Bitmap myQrcode;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.initialize(savedInstanceState, R.layout.qr_code, -1);
		titleView.setText(I18nUtil.getStr(this, R.string.txt_QRCode));
		
		String code = thisIntent.getStringExtra("code");
		String name = thisIntent.getStringExtra("name");
		
		// Everything below, the Save button included, is set up only when a code extra is present,
		// so saveClick is only reachable after an encode was attempted.
		if (code != null) {
			enableHeaderRightButton(R.drawable.btn_signin,I18nUtil.getStr(this, R.string.txt_Save), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					saveClick();
				}
			});
			enableHeaderLeftButton(R.drawable.btn_signin, -1, new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			headerLeftButton.setText(I18nUtil.getStr(this, R.string.btn_close));
			
			ImageView ivIcon = (ImageView) findViewById(R.id.qrcodeIconIV);
			new SetUserPhotoBitmap().execute(user, ivIcon);
			
			TextView tvName1 = (TextView) findViewById(R.id.qrcodeNameTV);
			tvName1.setText(conference.getName());
			
			TextView tvName2 = (TextView) findViewById(R.id.qrcodeNameTV2);
			tvName2.setText(name);
			ImageView ivQrcode = (ImageView) findViewById(R.id.qrcodeIV);
			// An encoding failure is swallowed here, which leaves the image view empty and
			// myQrcode null.
			try {
				myQrcode = create2DCode(code);
				ivQrcode.setImageBitmap(myQrcode);
			} catch (Exception ex) {
			}
		}
	}
	
	private void saveClick(){
		try {
			// insertImage returns the new image's URI string, or null when it could not store the
			// image; both a null result and an exception fall through to the failure toast. The
			// title and description embed the user id.
			String savedImageURL = MediaStore.Images.Media.insertImage(
                    getContentResolver(),
                    myQrcode,
                    "myQrcode_" + user.getId()+".jpg",
                    "My qr code " + user.getId()
            );
            if (savedImageURL!=null) {
            	Toast.makeText(QrCodeActivity.this, I18nUtil.getStr(this, R.string.txt_SavedCameraRoll), Toast.LENGTH_LONG).show();
            	return;
            }
		} catch (Exception e) {
			Log.e(QrCodeActivity.LOG_PREFIX_CONFPAL, "myQrcode", e);
		}
		// Reached both when insertImage returns null and when it throws.
		Toast.makeText(QrCodeActivity.this, I18nUtil.getStr(this, R.string.txt_SaveImageFailed), Toast.LENGTH_SHORT).show();
    }
	protected Bitmap create2DCode(String content) throws WriterException {
		Bitmap bitmap; 	
		// Asks for a 240 dp square, converted to pixels by getDp. The loop below sizes itself from
		// the matrix, not from these values.
		int QR_WIDTH = getDp(240);
		int QR_HEIGHT = getDp(240);
		//create the matrix instance, and encode the content into it  
		BitMatrix matrix = new MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT);  
		int width = matrix.getWidth();
		int height = matrix.getHeight();  
		int[] pixels = new int[width * height];  
		for (int y = 0; y < height; y++) {  
            for (int x = 0; x < width; x++) {  
                //a set bit is colored black, an unset bit white
                if (matrix.get(x, y)) {  
                    // Pixels are stored row by row, so (x, y) maps to y * width + x; with width
                    // 300, the point (2, 1) lands at index 302. Each value is an opaque ARGB
                    // colour.
                    pixels[y * width + x] = 0xff000000;  
                } else {  
                    pixels[y * width + x] = 0xffffffff;  
                }  
  
            }  
        }  
        // ARGB_8888 matches the 32-bit ARGB ints in pixels, and a stride equal to width means the
        // rows are packed with no padding.
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);  
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;  
	}
}
