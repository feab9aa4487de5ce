/*
 * Lets the signed-in user edit a business card and can fill it from a LinkedIn profile. onCreate
 * copies the inherited user into editable fields. Save writes them back to the user, stores it
 * locally and posts JSON to the profile service; if a picture was chosen, it also starts a photo
 * upload. A tapped photo goes through an image chooser, and the result is previewed and remembered
 * in uri. The LinkedIn icon first runs a token task, which opens a web activity; that activity's
 * result feeds a profile task. The two tasks share static OAuth state, so the token task must
 * finish first.
 */
package com.solnovik.confpal.c.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.code.linkedinapi.client.LinkedInApiClient;
import com.google.code.linkedinapi.client.LinkedInApiClientFactory;
import com.google.code.linkedinapi.client.constant.LinkedInApiUrls;
import com.google.code.linkedinapi.client.enumeration.ProfileField;
import com.google.code.linkedinapi.client.oauth.LinkedInAccessToken;
import com.google.code.linkedinapi.client.oauth.LinkedInOAuthService;
import com.google.code.linkedinapi.client.oauth.LinkedInOAuthServiceFactory;
import com.google.code.linkedinapi.client.oauth.LinkedInRequestToken;
import com.google.code.linkedinapi.schema.Person;
import com.google.code.linkedinapi.schema.PhoneNumber;
import com.google.code.linkedinapi.schema.PhoneNumbers;
import com.google.code.linkedinapi.schema.PhoneType;
import com.google.code.linkedinapi.schema.Position;
import com.google.code.linkedinapi.schema.Positions;
import com.google.code.linkedinapi.schema.TwitterAccount;
import com.google.code.linkedinapi.schema.TwitterAccounts;
import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.DataLoader;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.BizCard;
import com.solnovik.confpal.c.model.User;
import com.solnovik.confpal.c.model.ws.ProfilePhotoWS;
import com.solnovik.confpal.c.util.AsyncRunner;
import com.solnovik.confpal.c.util.ConfpalException;
import com.solnovik.confpal.c.util.ConfpalListenerWithMethod;
import com.solnovik.confpal.c.util.ConfpalParameters;
import com.solnovik.confpal.c.util.HttpUtil;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

public class BizCardEditActivity extends BaseActivity {

	/**
	 * Tag passed to every Log call in this class.
	 */
	public final static String LOG_PREFIX_CONFPAL = "BizCardEditActivity";

	/**
	 * Null until a picture is picked or downloaded. onActivityResult and GetLinkedInProfilePhoto
	 * set it, and a non-null value at save time triggers the photo upload.
	 */
	private Uri uri;
	
	/**
	 * Bound by displayContactInfo and bound again after a LinkedIn import. saveLocalAndServer
	 * reads them, so it relies on displayContactInfo having run with a non-null user.
	 */
	private EditText name;
	private EditText title;
	private EditText com;
	private EditText email1;
	private EditText email2;
	private EditText phone;
	private EditText cellphone;
	private EditText addr;
	private EditText url;
	private EditText linkedIn;
	private EditText twitter;
	private EditText facebook;

	private EditText bio;
	private ImageView ivPhoto;
	
    /**
     * Handed to getOAuthRequestToken as the OAuth callback when the token task asks for a request
     * token.
     */
    public static String callbackUrl = "x-oauthflow-linkedin://callback";
	/**
	 * Appended to the request-token URL by the static initializer, so each token request asks for
	 * this scope.
	 */
	static String scopeParams = "r_basicprofile";
	
	/**
	 * Static, so one set of OAuth objects is shared by every instance. A failed configuration
	 * lookup leaves oauthService null, and the LinkedIn click checks for exactly that.
	 */
	static String consumerKeyValue = null;
	static String consumerSecretValue = null;
	static LinkedInOAuthService oauthService = null;
	static LinkedInApiClientFactory factory = null;
	/**
	 * Written by RequestLinkedInTask and read by ProcessLinkedInProfile to trade the verifier for
	 * an access token. Being static, it lives on between the two tasks.
	 */
	static LinkedInRequestToken requestToken;
	static LinkedInApiClient client;
	
	// reflection to cache methods
	private static Method updateProfileFailedMethod = null;
	private static Method updateProfileCompletedMethod = null;

	static {
		// append of linkedIn scope
		try {
			// Rewrites the library's public static URL field by reflection, giving base +
			// "?scope=r_basicprofile". It runs once, at class load, before initLinkedIn. Any
			// failure is only logged, and the URL stays as it was.
			Field field = LinkedInApiUrls.class.getField("LINKED_IN_OAUTH_REQUEST_TOKEN_URL");
			field.setAccessible(true);
			field.set(null, LinkedInApiUrls.LINKED_IN_OAUTH_REQUEST_TOKEN_URL + "?scope=" + scopeParams);
		} catch (Exception ex) {
			Log.e(LOG_PREFIX_CONFPAL, "LinkedInApiUrls error, " + ex, ex);
		}

		// Runs after the URL patch, so services built here already use the scoped request-token
		// URL.
		initLinkedIn();
	}
	
	/**
	 * Reads the key and secret from Configuration and builds the OAuth service and API client
	 * factory. The LinkedIn click calls it again while oauthService is null, so a later retry can
	 * succeed. If it fails partway, fields assigned before the exception keep their values.
	 */
	private static void initLinkedIn() {
		try {
			consumerKeyValue = Configuration.findStringConfigByKey("linkedinApiKey");
			consumerSecretValue = Configuration.findStringConfigByKey("linkedinSecretKey");
			oauthService = LinkedInOAuthServiceFactory.getInstance().createLinkedInOAuthService(consumerKeyValue, consumerSecretValue);
			factory = LinkedInApiClientFactory.newInstance(consumerKeyValue, consumerSecretValue);
		} catch (Exception ex) {
			Log.e(LOG_PREFIX_CONFPAL, "LinkedInApiUrls error, " + ex, ex);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// initialize inflates the layout and sets up BaseActivity state such as titleView, user
		// and the header buttons. It must come before any findViewById call below.
		super.initialize(savedInstanceState, R.layout.biz_card_edit, -1);
		
		titleView.setText(I18nUtil.getStr(this, R.string.txt_BusinessCard));
			
		// With no user, no field is bound and no Save button appears, so saveLocalAndServer can
		// never run against unbound views.
		if (user != null) {
			displayContactInfo(user);
			
			enableHeaderRightButton(R.drawable.btn_signin,
					I18nUtil.getStr(this, R.string.txt_Save),
					new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							saveLocalAndServer();
						}
					});
			
			enableHeaderLeftButton(R.drawable.btn_signin,
					-1,
					new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							BizCardEditActivity.this.finish();
						}
					});
			
			// The button is enabled without a text resource, so its label is set here afterwards.
			headerLeftButton.setText(I18nUtil.getStr(this, R.string.btn_close));
		}

	}
	
	/**
	 * Binds each EditText and fills it from user, passing most values through myTrim. The name
	 * shows first and last name joined by one space. The six address parts are merged into one
	 * string, which saveLocalAndServer splits back. The photo comes from the local people-image
	 * path, and its tap listener and the LinkedIn tap listener are attached at the end.
	 */
	private void displayContactInfo(User user) {
		if (user != null) {
			name = (EditText) (findViewById(R.id.nameCardName));
			name.setText(user.getFirstName() + " " + user.getLastName());

			title = (EditText) (findViewById(R.id.nameCardTitle));
			title.setText(StringUtil.myTrim(user.getTitle()));

			com = (EditText) (findViewById(R.id.nameCardCompany));
			com.setText(StringUtil.myTrim(user.getOrganization()));

			email1 = (EditText) (findViewById(R.id.nameCardEmail1));
			email1.setText(StringUtil.myTrim(user.getEmail1()));

			email2 = (EditText) (findViewById(R.id.nameCardEmail2));
			email2.setText(StringUtil.myTrim(user.getEmail2()));

			phone = (EditText) (findViewById(R.id.nameCardPhone));
			phone.setText(StringUtil.myTrim(user.getPhone()));

			cellphone = (EditText) (findViewById(R.id.nameCardCellphone));
			cellphone.setText(StringUtil.myTrim(user.getCellphone()));

			addr = (EditText) (findViewById(R.id.nameCardAddress));
			// City, state and zip go in untrimmed; only the street lines and country pass through
			// myTrim.
			addr.setText(StringUtil.getFullAddress(StringUtil.myTrim(user.getAddrStreet1()),
												StringUtil.myTrim(user.getAddrStreet2()), 
												user.getAddrCity(), 
												user.getAddrState(), 
												user.getAddrZip(),
												StringUtil.myTrim(user.getAddrCountry())));

			url = (EditText) (findViewById(R.id.nameCardURL));
			url.setText(StringUtil.myTrim(user.getUrl()));

			linkedIn = (EditText) (findViewById(R.id.nameCardLinkedIn));
			linkedIn.setText(StringUtil.myTrim(user.getLinkedin()));

			twitter = (EditText) (findViewById(R.id.nameCardTwitter));
			twitter.setText(StringUtil.myTrim(user.getTwitter()));

			facebook = (EditText) (findViewById(R.id.nameCardFacebook));
			facebook.setText(StringUtil.myTrim(user.getFacebook()));

			bio = (EditText) (findViewById(R.id.nameCardBio));
			// Save stores the bio through Html.toHtml, so stored HTML is rendered back to styled
			// text with fromHtml; plain text is shown as it is.
			if (StringUtil.isHtml(user.getBio()))
				bio.setText(Html.fromHtml(StringUtil.myTrim(user.getBio())));
			else 
				bio.setText(StringUtil.myTrim(user.getBio()));
			
		      //--- Set scrollbars and movement methods for these EditText
			bio.setVerticalScrollBarEnabled(true);
			bio.setMovementMethod(new ScrollingMovementMethod());

			// Any error while loading the stored photo is swallowed, which leaves the layout's
			// default image in place.
			ivPhoto = (ImageView)findViewById(R.id.nameCardEditPhotoIV);
			try {
				String signInPeoplePhotoFilePath = DataLoader.sgetImagePathPeople(user);
				Bitmap bmp = setImageBitmapFromSDCard(ivPhoto, signInPeoplePhotoFilePath);
				// The orientation fix works from the file path, so it runs after the bitmap is
				// decoded from that same path.
				bmp = getCorrectOrientationImage(signInPeoplePhotoFilePath, bmp);
				if (ivPhoto != null && bmp != null)
					ivPhoto.setImageBitmap(bmp);
			} catch (Exception ex) {
				// do nothing
			}

			ivPhoto.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setType("image/*");
					intent.setAction(Intent.ACTION_GET_CONTENT);
					// request code 12000: picture chosen for the profile photo
					startActivityForResult(Intent.createChooser(intent, I18nUtil.getStr(BizCardEditActivity.this, R.string.txt_chooseAPicture)), Constants.RQ_BIZCARD_USERPHOTO);
				}
			});
			
			// The LinkedIn icon retries initLinkedIn once when the service is missing. If it is
			// still null, it shows a toast and starts no network work.
			ImageView ivLinkedIn = (ImageView)findViewById(R.id.nameCardEditLinkedInIV);
			ivLinkedIn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
		            if (oauthService == null) {
		            	initLinkedIn();
		            	if (oauthService == null) {
		                    Toast.makeText(BizCardEditActivity.this, I18nUtil.getStr(BizCardEditActivity.this, R.string.txt_NoApiKeySecreteKey), Toast.LENGTH_SHORT).show();
		            		return;
		            	}
		            }
		            
		            // Getting the request token is network work, so it runs in an AsyncTask rather
		            // than on the UI thread.
		            new RequestLinkedInTask().execute();
				}
			});
		}
	}


	/**
	 * Copies every edited field except the name back into user and saves it with
	 * Configuration.updateOneUser. If a picture was chosen, it starts the upload first. It then
	 * posts the profile JSON to the server, and the result reaches updateProfileCompleted or
	 * updateProfileFailed.
	 */
	private void saveLocalAndServer() {
		
		String sAddrIn = StringUtil.getTextStringTrim(addr);
		// From here on, addr names the split map and shadows the EditText field, so the field must
		// be read on the line above.
		Map<String, String> addr = StringUtil.getDividedAddress(sAddrIn);
		String addrStreet1 = addr.get("addrStreet1");
		String addrStreet2 = addr.get("addrStreet2");
		String addrCity = addr.get("addrCity");
		String addrState = addr.get("addrState");
		String addrZip = addr.get("addrZip");
		String addrCountry = addr.get("addrCountry");

		
		user.setAddrStreet1(addrStreet1);
		user.setAddrStreet2(addrStreet2);
		user.setAddrCity(addrCity);
		user.setAddrState(addrState);
		user.setAddrZip(addrZip);
		user.setAddrCountry(addrCountry);
		user.setEmail1(StringUtil.getTextStringTrim(email1));
		user.setEmail2(StringUtil.getTextStringTrim(email2));
		user.setOrganization(StringUtil.getTextStringTrim(com));
		user.setTitle(StringUtil.getTextStringTrim(title));
		user.setPhone(StringUtil.getTextStringTrim(phone));
		user.setCellphone(StringUtil.getTextStringTrim(cellphone));
		user.setUrl(StringUtil.getTextStringTrim(url)); 
		user.setLinkedin(StringUtil.getTextStringTrim(linkedIn)); 
		user.setTwitter(StringUtil.getTextStringTrim(twitter));
		user.setFacebook(StringUtil.getTextStringTrim(facebook));
		// The bio is saved as HTML so styled spans survive; displayContactInfo reverses this when
		// it loads the card.
		user.setBio(Html.toHtml(StringUtil.getSpanned(bio)));

		if (uri != null) {
			String filePath = getFilePathFromUri(uri);
			String photoFile = user.getPhoto();
			// With no stored name, the file is named first+last+id, for example "Jo","Smith",7
			// gives "JoSmith7" and then "JoSmith7.png". Otherwise the extension is cut off, so
			// "me.jpg" becomes "me.png". Because pos must be greater than 0, a name like ".jpg"
			// keeps its dot and becomes ".jpg.png".
			if (photoFile.trim().length() == 0) {
				photoFile = String.format("%s%s%d", 
						                  user.getFirstName(), 
						                  user.getLastName(), 
						                  user.getId()
						                 );
			} else {
				int pos = photoFile.lastIndexOf(".");
				if (pos > 0)
					photoFile = photoFile.substring(0, pos);
			}
			photoFile += ".png";
			user.setPhoto(photoFile);
			// The upload runs in the background, so the database update below stores this local
			// name first. UploadProfilePhoto later replaces it with the name the server returns.
			new UploadProfilePhoto().execute(filePath, photoFile);
		}
		//Update to DataBase
		Configuration.updateOneUser(user);
	
		try {
			// The listener parses the reply as a BizCard and calls the cached private callbacks by
			// reflection. If either lookup throws NoSuchMethodException, the catch below only logs
			// it and no dialog appears.
			ConfpalListenerWithMethod<BizCard> listener = 
					new ConfpalListenerWithMethod<BizCard>(this, 
															                 Constants.JSON_RESPONSE_OBJECT, 
															                 "message", 
															                 BizCard.class, 
															                 Constants.TS_ID_NO_NEED, 
															                 updateProfileCompletedMethod(), 
															                 updateProfileFailedMethod());
			String wsData = getProfileJsonData(user);
			// The id is joined in before formatting, so only the device info fills the %s.
			String url = String.format(Constants.URL_PREFIX_USERPROFILE + user.getId() + "&%s", getDeviceInfo());

			ConfpalParameters params = new ConfpalParameters();
			params.add("data", wsData);
			AsyncRunner.request(Constants.RUNNING_ON_UI, url, params, "POST", listener);
		} catch (Exception ex) {
			Log.e(LOG_PREFIX_CONFPAL, "updateProfile exception: " + ex.getMessage());
		}
	}
	
	/**
	 * A parsed reply with result >= 0 counts as success. Only success adds an OK button that
	 * closes the activity; on a negative or missing result this method adds no button, so the
	 * edits stay on screen.
	 */
	private void updateProfileCompleted(Object obj) {
		boolean success = false;
		BizCard wso = (BizCard)obj;
		if (wso != null && wso.getResult() >= 0) {
			success = true;
			baseTips.setMessage(I18nUtil.getStr(this, R.string.txt_ProfileSaved));
		} else {
			baseTips.setMessage(I18nUtil.getStr(this, R.string.txt_ProfileSavedFailed));
		}
		if (success) {
			baseTips.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
				public void onClick( DialogInterface dialog, int which ) {
					dialog.dismiss();
					BizCardEditActivity.this.finish();
				}
			});
		}
		baseTips.setTitle("");
		baseTips.show();
	}
	
	/**
	 * A transport-level failure shows the same message as a rejected reply, but its OK button
	 * closes the activity.
	 */
	private void updateProfileFailed(ConfpalException err) {
		baseTips.setMessage(I18nUtil.getStr(this, R.string.txt_ProfileSavedFailed));
		baseTips.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
			public void onClick( DialogInterface dialog, int which ) {
				dialog.dismiss();
				BizCardEditActivity.this.finish();
			}
		});
		baseTips.setTitle("");
		baseTips.show();
	}

	/**
	 * Handles two request codes. A picked photo is previewed right away. If no local path is
	 * found, it is read through a content descriptor and saved as a PNG. A LinkedIn result goes to
	 * ProcessLinkedInProfile, whose onPostExecute makes the super call; that is why the super call
	 * is skipped here. Every other result falls through to super.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // 12000: profile photo picked, 14000: LinkedIn authorization finished
	    if (requestCode == Constants.RQ_BIZCARD_USERPHOTO) {
	        if (resultCode == RESULT_OK) {
	            uri = data.getData();
	            try {
	            	String filePath = getFilePathFromUri(uri);
	            	if (filePath != null) {
						Bitmap bmp = decodeSampledBitmapFromFile(this, filePath, Constants.PROFILE_PHOTO_WIDTH, Constants.PROFILE_PHOTO_HEIGHT);
			            if (ivPhoto != null)
			            	ivPhoto.setImageBitmap(null);
			            bmp = getCorrectOrientationImage(filePath, bmp);
			            if (ivPhoto != null)
			            	ivPhoto.setImageBitmap(bmp);
	            	} else {
	            		// A null path means the media row has no local file, so the image is read
	            		// through the content resolver instead.
	            		Bitmap bmp = loadWebImageFromGallery(uri, Constants.PROFILE_PHOTO_WIDTH, Constants.PROFILE_PHOTO_HEIGHT);
			            if (ivPhoto != null)
			            	ivPhoto.setImageBitmap(bmp);
			            if (bmp != null) {
			            	String imgName = String.format("%s%s%d.png", 
														            		user.getFirstName(), 
														            		user.getLastName(), 
														            		user.getId());
							// Uses the same first+last+id PNG naming as GetLinkedInProfilePhoto,
							// so both routes write the same file.
							File newFile = new File(Configuration.DIR_PEOPLE_ICON, 
													imgName);
			                // Points uri at the saved copy, so saveLocalAndServer works from this
			                // PNG rather than the content uri.
			                uri = Uri.fromFile(newFile);
		// A failed write is caught by the IOException handler below. The preview stays, but no
		// copy is saved.
		OutputStream outStream = new FileOutputStream(newFile);
		bmp.compress(Bitmap.CompressFormat.PNG, 100, outStream);
		outStream.flush();
		outStream.close();
			            }
	            	}
	            } catch (IOException e) {
	            }
	        }
	    } else if (requestCode == Constants.RQ_BIZCARD_LINKEDIN && resultCode == RESULT_OK) {
	    	// The codes and intent are boxed into the Object varargs the task unpacks in
	    	// doInBackground.
	    	new ProcessLinkedInProfile().execute(requestCode, resultCode, data);
	    	return;
	    }
	    super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Resolves a picked image to a local path through the media DATA column. With no cursor, as
	 * for file uris, the uri's own path is returned. DATA can be empty or missing for content with
	 * no local file, giving null, which onActivityResult uses to choose the descriptor route.
	 */
	private String getFilePathFromUri(Uri uri) {

		String filePath = null;
        // Set the field to be queried.
        String projection[] = { MediaStore.Images.Media.DATA };
        // Create the cursor pointing to the SDCard
        Cursor cursor = getContentResolver().query(uri, projection, null/* Selection */, null, /* Selection args (none). */null /*
                                                             * Sort
                                                             * order
                                                             * (none
                                                             * ).
                                                             */);
        if ( cursor != null )
        {
            // Get the column index of the data in the Media item
            // table.
            int column_index = cursor.getColumnIndex(projection[0]);
            // An empty cursor or an absent DATA column leaves filePath null.
            if (cursor.moveToFirst() && column_index != -1)
                filePath = cursor.getString(column_index);
            cursor.close();
        }
        else
        {
        	filePath = uri.getPath();
        }
        
        return filePath;
	}
	
    /**
     * Treats a DISPLAY_NAME column in the query result as the sign that the image can be read
     * through the content resolver, and decodes it with readWebBitmap. It returns null when there
     * is no cursor, no such column, or decoding throws.
     */
    private Bitmap loadWebImageFromGallery(Uri selectedImage, int reqWidth, int reqHeight) {
    	Bitmap bmp = null;
    	boolean isOnLine = false;
        // Set the field to be queried.
        String projection[] = { MediaStore.Images.Media.DATA , MediaStore.Images.Media.DISPLAY_NAME};
        // Create the cursor pointing to the SDCard
        Cursor cursor = getContentResolver().query(selectedImage, projection, null/* Selection */, null, /* Selection args (none). */null /* Sort order (none ). */);
        if ( cursor != null ) {
            // The moveToFirst result is ignored; only whether the column exists affects the
            // outcome.
            cursor.moveToFirst();
            
	        int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
	        if(columnIndex!=-1){
	            //should it get web image
	            isOnLine = true;
	        }
	        if (isOnLine) {
	        	try {
	        		bmp = readWebBitmap(selectedImage, reqWidth, reqHeight);
	        	} catch (Exception ex) {
	        		// Do nothing
	        	}
	        }

            cursor.close();
        }
        return bmp;
    }

    /**
     * Needs two separate streams over the same data, because the bounds pass consumes the first
     * one and the real decode reads the second.
     */
    private static Bitmap decodeSampledBitmapFromStream(InputStream streamPadding, InputStream streamReading, int reqWidth, int reqHeight) {

		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, this only fills outWidth and outHeight; no pixels are kept.
		BitmapFactory.decodeStream(streamPadding, null, options);

		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeStream(streamReading, null, options);
    }

    /**
     * A file version of the two-pass decode. The file is opened twice, and the bounds pass returns
     * null, so bmp holds the real bitmap only after the second decode. Any IOException gives null.
     */
    private static Bitmap decodeSampledBitmapFromFile(Context context, String fileName, int reqWidth, int reqHeight) {

    	Bitmap bmp = null;
    	try {
    		File file = new File(fileName);
    		InputStream streamPadding = new FileInputStream(file);
    		InputStream streamReading = new FileInputStream(file);
    		// First decode with inJustDecodeBounds=true to check dimensions
    		final BitmapFactory.Options options = new BitmapFactory.Options();
    		options.inJustDecodeBounds = true;
    		bmp = BitmapFactory.decodeStream(streamPadding, null, options);
    		streamPadding.close();
    		
    		// Calculate inSampleSize
    		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

    		// Decode bitmap with inSampleSize set
    		options.inJustDecodeBounds = false;
    		bmp = BitmapFactory.decodeStream(streamReading, null, options);
    		streamReading.close();
    	} catch (IOException e) {
    	}
    	return bmp;
    }

    /**
     * Finds the largest power-of-two sample size that keeps both halves above the request. For
     * example, 1500 high by 2000 wide with a 200×200 request gives halves 750 and 1000. Size 2
     * leaves 375 and 500, size 4 gives 187 and 250, and 187 is not above 200, so the result is 4,
     * decoding to about 375×500.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		// An image already within both limits is decoded at full size, with a sample size of 1.
		if (height > reqHeight || width > reqWidth) {

			// Calculate ratios of height and width to requested height and
			// width
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			// Calculate the largest inSampleSize value that is a power of 2 and keeps both
			// height and width larger than the requested height and width.
			while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}


    
    /**
     * Opens two descriptors on the same uri, one for the bounds pass and one for the sampled
     * decode. On an IOException the result is whatever bm holds by then, and null after the bounds
     * pass alone.
     */
    public Bitmap readWebBitmap(Uri selectedImage, int reqWidth, int reqHeight) {
    	Bitmap bm = null;

		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The preset 5 is replaced by calculateInSampleSize before the real decode.
		opts.inSampleSize = 5;
		AssetFileDescriptor fileDescriptor = null;
		AssetFileDescriptor fileDuplicate = null;
		try {
			fileDescriptor = getContentResolver().openAssetFileDescriptor(selectedImage, "r");
			fileDuplicate = getContentResolver().openAssetFileDescriptor(selectedImage, "r");
		} catch (FileNotFoundException e1) {
			// decoding below still runs with whatever could be opened
		}
		try {
			opts.inJustDecodeBounds = true;
			bm = BitmapFactory.decodeFileDescriptor(fileDescriptor.getFileDescriptor(), null, opts);
			
			fileDescriptor.close();
			
            // Calculate inSampleSize
            opts.inSampleSize = calculateInSampleSize(opts, reqWidth, reqHeight);
            // Decode bitmap with inSampleSize set
            opts.inJustDecodeBounds = false;
            
			bm = BitmapFactory.decodeFileDescriptor(fileDuplicate.getFileDescriptor(), null, opts);
			fileDuplicate.close();
		} catch (IOException e) {

		}

		return bm;
    }

	/**
	 * Looks up the private callback by name and Object parameter once, then returns the value
	 * cached in the static field. Renaming updateProfileCompleted or changing its parameter type
	 * makes every save fail with NoSuchMethodException.
	 */
	public static Method updateProfileCompletedMethod() throws NoSuchMethodException {
		
		if (updateProfileCompletedMethod != null)
			return updateProfileCompletedMethod;

		updateProfileCompletedMethod = BizCardEditActivity.class.getDeclaredMethod("updateProfileCompleted", 
															                                                                                        new Class[] {Object.class});
		return updateProfileCompletedMethod;
	}

	/**
	 * Same lazy lookup for updateProfileFailed, keyed on its ConfpalException parameter.
	 */
	public static Method updateProfileFailedMethod() throws NoSuchMethodException {
		
		if (updateProfileFailedMethod != null)
			return updateProfileFailedMethod;

		updateProfileFailedMethod = BizCardEditActivity.class.getDeclaredMethod("updateProfileFailed", 
															                                                                                        new Class[] {ConfpalException.class});
		return updateProfileFailedMethod;
	}
	
	/**
	 * Takes the picked file path and the target photo name. It decodes a sampled,
	 * orientation-fixed bitmap, writes it as a PNG under the image directory, and posts that file
	 * with the user id. If the server accepts it, the returned photo name is stored on user and in
	 * the database. Every exception is swallowed, and the result is always 0.
	 */
	private class UploadProfilePhoto extends AsyncTask<Object, Integer, Integer> {
		@Override 
		protected Integer doInBackground(Object... params) {
	    	String filePath = (String)params[0];
	    	String photoFile = (String)params[1];
	    	
			Bitmap.CompressFormat fmt = Bitmap.CompressFormat.PNG;
			Bitmap bSaved = decodeSampledBitmapFromFile(BizCardEditActivity.this, filePath, Constants.PROFILE_PHOTO_WIDTH, Constants.PROFILE_PHOTO_HEIGHT);
			try {
				 bSaved = getCorrectOrientationImage(filePath, bSaved);
				 ByteArrayOutputStream baos = new ByteArrayOutputStream();
			     bSaved.compress(fmt, 100, baos);
			     InputStream encap = new ByteArrayInputStream(baos.toByteArray());

			     String pathPostfix = Configuration.DIR_IMAGE_IN_ROOT + File.separator + photoFile;
			     Configuration.copyOneFileToSDCard(encap, pathPostfix);
			     // Joins DATA_ROOT_PATH with the same relative path given to copyOneFileToSDCard,
			     // to name the file to post.
			     String filename = Configuration.DATA_ROOT_PATH + File.separator + pathPostfix;
			     
			     String retStr = HttpUtil.httpPostFile(Constants.URL_PREFIX_USERPHOTO_SEND + user.getId(), filename);
			     if (StringUtil.isNotEmpty(retStr)) {
				     ProfilePhotoWS ws = new ProfilePhotoWS(retStr);
				     if (ws.getResult()) {
				    	 user.setPhoto(ws.getPhotoFile());
				    	 Configuration.updateUserProfilePhoto(user);
				     }
			     }
			} catch (Exception e) {
			}
        	return 0;
		}
	}
	
	/**
	 * Fetches a request token in the background, keeps it in the static requestToken for the later
	 * exchange, and returns its authorization URL, or null after any logged failure.
	 */
	private class RequestLinkedInTask extends AsyncTask<Integer, Integer, String> {
	    @Override
	    protected String doInBackground(Integer... noUse) {
	        String authUrl = null;
			try {
				requestToken = oauthService.getOAuthRequestToken(callbackUrl);
				authUrl = requestToken.getAuthorizationUrl();
				Log.i(LOG_PREFIX_CONFPAL, "LinkedIn authUrl:" + authUrl);
			} catch (Exception ex) {
				Log.e(LOG_PREFIX_CONFPAL, "RequestLinkedInTask exception:" + ex.getMessage());
			}
		       
	        return authUrl;
	    }

	    @Override
	    protected void onPostExecute(String authUrl) {
			// Opens the authorization URL in HomeDetailWebActivity under the LinkedIn request
			// code, so the user's answer returns through onActivityResult.
			if (authUrl != null) {
				Intent intent = new Intent();
				
				intent.putExtra("hideFooter", true);
				intent.putExtra("webViewWithScrollView", true);
				intent.putExtra("title", "Profile");
				intent.putExtra("originalContent", authUrl);
				intent.setClass(BizCardEditActivity.this, HomeDetailWebActivity.class);
				startActivityForResult(intent, Constants.RQ_BIZCARD_LINKEDIN);
			} else {
                Toast.makeText(BizCardEditActivity.this, I18nUtil.getStr(BizCardEditActivity.this, R.string.txt_LinkedInRequestTokenError), Toast.LENGTH_SHORT).show();
			}
	    }
	}
	
	/**
	 * The fields carry the request code, result code, intent and fetched profile from
	 * doInBackground to onPostExecute.
	 */
	private class ProcessLinkedInProfile extends AsyncTask<Object, Integer, Boolean> {
		Intent data;
		Person profile;
		int requestCode;
		int resultCode;
	    @Override
	    protected Boolean doInBackground(Object... objs) {
	    	requestCode = (Integer)objs[0];
	    	resultCode = (Integer)objs[1];
	    	data = (Intent)objs[2];
        	profile = null;
        	Boolean getProfileSuccessful = false;
        	String oauth_verifier = data.getStringExtra("oauth_verifier");
        	data.getStringExtra("oauth_token");
        	data.getStringExtra("callbackUrl");
            try {
            	// Depends on the static requestToken left by RequestLinkedInTask. Any failure here
            	// or in the profile call is logged and reported as false.
            	LinkedInAccessToken accessToken = oauthService.getOAuthAccessToken(requestToken, oauth_verifier);
    		    client = factory.createLinkedInApiClient(accessToken);
                profile = client.getProfileForCurrentUser(EnumSet.of(ProfileField.FIRST_NAME, ProfileField.LAST_NAME, ProfileField.POSITIONS, ProfileField.PHONE_NUMBERS, ProfileField.EMAIL_ADDRESS, ProfileField.MAIN_ADDRESS, ProfileField.PHONE_NUMBERS, ProfileField.POSITIONS_TITLE, ProfileField.POSITIONS_COMPANY, ProfileField.TWITTER_ACCOUNTS, ProfileField.SUMMARY, ProfileField.PICTURE_URL));
            	if (profile != null) {
            		getProfileSuccessful = true;
            	}
            } catch (Exception ex) {
            	
            	Log.e(LOG_PREFIX_CONFPAL, "LinkedInAccessToken profile error, " + ex, ex);
            }

	        return getProfileSuccessful;
	    }

	    @Override
	    protected void onPostExecute(Boolean result) {
	    	// On success, all fields are first bound again from user, which throws away unsaved
	    	// edits. Non-empty profile values then overwrite them: the email goes into the second
	    	// email field, and only the first phone, position and account are used. A MOBILE
	    	// number goes to cellphone and any other type to phone.
	    	if (!result.booleanValue()) {
                Toast.makeText(BizCardEditActivity.this, I18nUtil.getStr(BizCardEditActivity.this, R.string.txt_LinkedInAccessTokenError), Toast.LENGTH_SHORT).show();
	    	} else {
				name = (EditText) (findViewById(R.id.nameCardName));
				name.setText(user.getFirstName() + " " + user.getLastName());

				title = (EditText) (findViewById(R.id.nameCardTitle));
				title.setText(StringUtil.myTrim(user.getTitle()));

				com = (EditText) (findViewById(R.id.nameCardCompany));
				com.setText(StringUtil.myTrim(user.getOrganization()));

				email1 = (EditText) (findViewById(R.id.nameCardEmail1));
				email1.setText(StringUtil.myTrim(user.getEmail1()));

				email2 = (EditText) (findViewById(R.id.nameCardEmail2));
				email2.setText(StringUtil.myTrim(user.getEmail2()));

				phone = (EditText) (findViewById(R.id.nameCardPhone));
				phone.setText(StringUtil.myTrim(user.getPhone()));

				cellphone = (EditText) (findViewById(R.id.nameCardCellphone));
				cellphone.setText(StringUtil.myTrim(user.getCellphone()));

				addr = (EditText) (findViewById(R.id.nameCardAddress));
				addr.setText(StringUtil.getFullAddress(StringUtil.myTrim(user.getAddrStreet1()),
													StringUtil.myTrim(user.getAddrStreet2()), 
													user.getAddrCity(), 
													user.getAddrState(), 
													user.getAddrZip(),
													StringUtil.myTrim(user.getAddrCountry())));

				url = (EditText) (findViewById(R.id.nameCardURL));
				url.setText(StringUtil.myTrim(user.getUrl()));

				linkedIn = (EditText) (findViewById(R.id.nameCardLinkedIn));
				linkedIn.setText(StringUtil.myTrim(user.getLinkedin()));

				twitter = (EditText) (findViewById(R.id.nameCardTwitter));
				twitter.setText(StringUtil.myTrim(user.getTwitter()));

				facebook = (EditText) (findViewById(R.id.nameCardFacebook));
				facebook.setText(StringUtil.myTrim(user.getFacebook()));

				bio = (EditText) (findViewById(R.id.nameCardBio));
				if (StringUtil.isHtml(user.getBio()))
					bio.setText(Html.fromHtml(StringUtil.myTrim(user.getBio())));
				else 
					bio.setText(StringUtil.myTrim(user.getBio()));
				
	            if (profile != null) {
	        		String emailStr = profile.getEmailAddress();
	                if (StringUtil.isNotEmpty(emailStr)) {
	                	email2.setText(emailStr);
	                }
	        		
	        		String address = profile.getMainAddress();
	                if (StringUtil.isNotEmpty(address)) {
	                	addr.setText(address);
	                }
	        		
	    	    	PhoneNumbers phoneNumbers;
	                phoneNumbers = profile.getPhoneNumbers();
	                if (phoneNumbers != null) {
                        List<PhoneNumber> p = phoneNumbers.getPhoneNumberList();
                        if (p != null && p.size() >0) {
                        	PhoneNumber pn = p.get(0);
                        	String phoneStr = pn.getPhoneNumber();
                        	PhoneType phoneType = pn.getPhoneType();
                	        if (StringUtil.isNotEmpty(phoneStr)) {
                	        	if (phoneType == PhoneType.MOBILE)
                	        		cellphone.setText(phoneStr);
                	        	else
                	        		phone.setText(phoneStr);
                	        }
                        }
	                }
	                
	                
                	String titleStr;
                	String companyStr;
                	Positions positions = profile.getPositions();
	    	    	if (positions != null) {
	    	    		List<Position> p = positions.getPositionList();
                        if (p != null && p.size() >0) {
                        	Position pn = p.get(0);
                        	titleStr = pn.getTitle();
                        	if (pn.getCompany() == null)
                        		companyStr = "";
                        	else 
                        		companyStr = pn.getCompany().getName();
                	        if (StringUtil.isNotEmpty(titleStr))
                	        	title.setText(titleStr);
                	        if (StringUtil.isNotEmpty(companyStr))
                	        	com.setText(companyStr);
                	        
                        }
	                }
	    			
	    	    	TwitterAccounts twitteraccts;
	                twitteraccts = profile.getTwitterAccounts();
	                if (twitteraccts != null) {
	                	String twitterStr;
                        List<TwitterAccount> t = twitteraccts.getTwitterAccountList();
                        if (t != null && t.size() > 0) {
                        	TwitterAccount ta = t.get(0);
                        	twitterStr = ta.getProviderAccountName();
                        	if (StringUtil.isNotEmpty(twitterStr))
                        		twitter.setText(twitterStr);
                        }
	                }
	                // A picture is downloaded only when the user has no stored photo and the
	                // profile's picture URL passes isAUrl.
	                if (StringUtil.isEmpty(user.getPhoto()) && StringUtil.isAUrl(profile.getPictureUrl())) {
	                	new GetLinkedInProfilePhoto().execute(profile);
	                }
                	String bioStr = profile.getSummary();
	    	    	if (StringUtil.isNotEmpty(bioStr)) {
	    	    		// The summary is treated as HTML and shown as styled text.
	    	    		bio.setText(Html.fromHtml(bioStr));
	    	    	}
	    	    }
	    	}
	    	
	    	// Makes the super call that onActivityResult skipped for this request code, on both
	    	// the success and the failure path.
	    	BizCardEditActivity.super.onActivityResult(requestCode, resultCode, data);
	    }
	}

    /**
     * Downloads the profile picture by opening the URL twice for the two-pass sampled decode. It
     * saves the bitmap as first+last+id.png in the people-icon directory, creating that directory
     * if needed, and points uri at the file so the next save uploads it. A null decode is raised
     * as an IOException so it ends in the log line.
     */
    private class GetLinkedInProfilePhoto  extends AsyncTask<Object, Integer, Bitmap> {
        @Override 
        protected Bitmap doInBackground(Object... objs) {
        	Bitmap bmp = null;
        	Person profile = (Person)objs[0];
	        try {
	        	URL imageURL = new URL(profile.getPictureUrl());
                try {
        			InputStream streamPadding = imageURL.openConnection().getInputStream();
        			InputStream streamReading = imageURL.openConnection().getInputStream();
        			bmp = decodeSampledBitmapFromStream(streamPadding, 
        													streamReading, 
        													Constants.PROFILE_PHOTO_WIDTH, 
        													Constants.PROFILE_PHOTO_HEIGHT);
        			streamPadding.close();
        			streamReading.close();
        			if (bmp == null)
        				throw new IOException("not an image");
			        String imgName = String.format("%s%s%d.png", 
										            		user.getFirstName(), 
										            		user.getLastName(), 
										            		user.getId());
					File newFile = new File(Configuration.DIR_PEOPLE_ICON, 
											imgName);
					// uri is set on the background thread here and read later by
					// saveLocalAndServer on the UI thread.
					uri = Uri.fromFile(newFile);
					File parentDirectory = newFile.getParentFile();
			        if(!parentDirectory.exists()){
			            parentDirectory.mkdirs();
			        }
    				OutputStream outStream = new FileOutputStream(newFile);
    				bmp.compress(Bitmap.CompressFormat.PNG, 100, outStream);
    				outStream.flush();
    				outStream.close();

                } catch (IOException e2) {
					// can't download or parse the image, only log it
					Log.e(LOG_PREFIX_CONFPAL, "Unable to download LinkedIn photo:" + imageURL + " exception msg:" + e2.getMessage());
                }
	    		
	        } catch (MalformedURLException e1) {
	        	//Do nothing
	        }
	        return bmp;
        }

        @Override 
	    protected void onPostExecute(Bitmap result) {	
	    	// A null result means the download or decode failed, so the current preview is kept.
	    	if (result != null)
	    		ivPhoto.setImageBitmap(result);
	    }
    }

}
