/*
 * Shows the signed-in user's contact card: a formatted block of name, title, organization, address
 * and contact fields, a bio, a photo loaded asynchronously and a button that opens a QR code for
 * the user. A header Edit button starts BizCardEditActivity for a result, and onActivityResult
 * redraws the card from the user field when that request returns. A Close button finishes the
 * screen. Nothing is filled in when no user is present.
 */
package com.solnovik.confpal.c.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.User;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.StringUtil;

public class ProfileActivity extends BaseActivity {
	public static final String LOG_PREFIX_CONFPAL = "ProfileActivity";
	
	private TextView info, bio;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.initialize(savedInstanceState, R.layout.profile, -1);
		
		// The header title uses the settings label, not the user's name.
		titleView.setText(I18nUtil.getStr(this, R.string.btn_settings));
		
		if (user != null) {
			displayContactInfo(user);
			
			enableHeaderRightButton(R.drawable.btn_signin, I18nUtil.getStr(this, R.string.txt_Edit), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(ProfileActivity.this, BizCardEditActivity.class);
							
					startActivityForResult(intent, Constants.RQ_BIZCARD_EDIT);
				}
			});
			
			enableHeaderLeftButton(R.drawable.btn_signin, -1, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			// The -1 passed above gives the button no resource label, so its text is set here
			// separately.
			headerLeftButton.setText(I18nUtil.getStr(this, R.string.btn_close));
		}
	}
	
	private void displayContactInfo(User me) {
		if (me != null) {
			info = (TextView)findViewById(R.id.bizCardInfo);
			// Clearing first matters because this method runs again after an edit, and appending
			// to the old text would duplicate the card.
			info.setText("");
			// Only the name line goes through Html.fromHtml to make it bold; each later field is
			// appended as plain text after a newline.
			info.append(Html.fromHtml("<b>" + me.getFirstName() + " " + me.getLastName() + "</b>"));
			info.append("\n" + StringUtil.myTrim(me.getTitle()));
			info.append("\n" + StringUtil.myTrim(me.getOrganization()));
			info.append("\n" + StringUtil.getFullAddress(StringUtil.myTrim(me.getAddrStreet1()),
					StringUtil.myTrim(me.getAddrStreet2()), me.getAddrCity(), me.getAddrState(),
					me.getAddrZip(), StringUtil.myTrim(me.getAddrCountry())));
			info.append("\n" + I18nUtil.getStr(this, R.string.txt_Phone) + ": " + StringUtil.myTrim(me.getPhone()));
			info.append("\n" + I18nUtil.getStr(this, R.string.txt_Cellphone) + ": " + StringUtil.myTrim(me.getCellphone()));
			info.append("\n" + I18nUtil.getStr(this, R.string.txt_Email1) + ": " + StringUtil.myTrim(me.getEmail1()));
			info.append("\n" + I18nUtil.getStr(this, R.string.txt_Email2) + ": " + StringUtil.myTrim(me.getEmail2()));
			info.append("\n" + "URL" + ": " + StringUtil.myTrim(me.getUrl()));
			info.append("\n" + I18nUtil.getStr(this, R.string.txt_LinkedIn) + ": " + StringUtil.myTrim(me.getLinkedin()));
			info.append("\n" + I18nUtil.getStr(this, R.string.txt_Twitter) + ": " + StringUtil.myTrim(me.getTwitter()));
			info.append("\n" + I18nUtil.getStr(this, R.string.txt_Facebook) + ": " + StringUtil.myTrim(me.getFacebook()));
			
		    bio = (TextView)findViewById(R.id.bizCardBio);
		    // A bio containing markup is rendered as HTML; otherwise it is shown as plain trimmed
		    // text, so a literal character such as < appears unchanged.
		    if (StringUtil.isHtml(me.getBio())) {
		    	bio.setText(Html.fromHtml(StringUtil.myTrim(me.getBio())));
		    } else {
		    	bio.setText(StringUtil.myTrim(me.getBio()));
			}
		    
			ImageView ivPhoto = (ImageView)findViewById(R.id.bizCardPhotoIV);
			// This placeholder stays until SetUserPhotoBitmap replaces it; that task receives the
			// user and the image view as a two-element array.
			ivPhoto.setImageResource(R.drawable.unknown);
			
			Object[] localParams = new Object[2];
			localParams[0] = me;
			localParams[1] = ivPhoto;
			new SetUserPhotoBitmap().execute(localParams);
			
			Button myQrcodeBtn = (Button) findViewById(R.id.bizCardMyQrcode);
			myQrcodeBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// The code string is built from the people type constant and the user id, so
					// the QR screen gets the text to encode plus the display name.
					intent.putExtra("code", generateQRCodeString(Constants.TYPE_QRCODE_PEOPLE, me.getId()));
					intent.putExtra("name", getUserFullName(me));
					intent.setClass(ProfileActivity.this, QrCodeActivity.class);
					startActivity(intent);
				}
		    });
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Any result code, including a cancel, triggers a redraw from the current user field.
		if (requestCode == Constants.RQ_BIZCARD_EDIT) {
			displayContactInfo(user);
		}
	}
}
