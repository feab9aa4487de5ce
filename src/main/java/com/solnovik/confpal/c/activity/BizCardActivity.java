/*
 * Sends the signed-in user's profile and a typed message as a connection request to the attendee
 * passed in the intent. onCreate titles the screen with the recipient's name and wires the send
 * button. sendClick posts the message, both user ids and the profile JSON, and the result arrives
 * through the completed and failed callback methods given to the listener.
 */
package com.solnovik.confpal.c.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.BizCard;
import com.solnovik.confpal.c.model.User;
import com.solnovik.confpal.c.util.AsyncRunner;
import com.solnovik.confpal.c.util.ConfpalListenerWithMethod;
import com.solnovik.confpal.c.util.ConfpalParameters;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.StringUtil;

	public class BizCardActivity extends BaseActivity
	{
		@SuppressWarnings("unused")
		public static final String LOG_PREFIX_CONFPAL = "BizCardActivity";
		private EditText msgET;
		
		@Override
		public void onCreate(Bundle savedInstanceState) 
		{
	        super.initialize(savedInstanceState, R.layout.biz_card, -1);
	        // The "attendee" extra must hold a User, because its first and last names are read on
	        // the next line.
	        toUser = (User)thisIntent.getSerializableExtra("attendee");
	        titleView.setText(String.format(I18nUtil.getStr(this, R.string.txt_SendBusinessCardTo), toUser.getFirstName() + " " + toUser.getLastName()));

	        // The send button is wired only when both the sender and the recipient are present.
	        if (user != null && toUser != null)
	        	displayContactInfo(user);
		}
	    
		private void displayContactInfo(User user) 
		{
	    	if (user == null)
	    		return;

	        {
				msgET = (EditText)findViewById(R.id.bizCardMsg);
				
				Button sendBtn = (Button)findViewById(R.id.bizCardSend);
				sendBtn.setText(I18nUtil.getStr(this,R.string.txt_SendInvitation));
				sendBtn.setOnClickListener(new View.OnClickListener() 
				{
					@Override public void onClick(View v) 
					{
						sendClick();
					}
				});		
	        }
		}

		private void sendClick() 
		{
			String data = getProfileJsonData(user);
			String msg = StringUtil.getTextStringTrim(msgET);
			// The conference id is joined into the pattern, and format then fills "%s" with the
			// device info query.
			String url = String.format(Constants.URL_PREFIX_SEND_CONN_REQUEST + conference.getId() + "&%s", getDeviceInfo());
			try 
			{
				// The response is read as an object under "message" and mapped to BizCard.
				ConfpalListenerWithMethod<BizCard> listener = new ConfpalListenerWithMethod<BizCard>(this, Constants.JSON_RESPONSE_OBJECT, "message", BizCard.class, 
													Constants.TS_ID_NO_NEED, sendConnRequestCompletedMethod(), sendConnRequestFailedMethod());
				ConfpalParameters params = new ConfpalParameters();
				params.add("msg", msg);
				params.add("fmuserid", user.getId());
				params.add("touserid", toUser.getId());
				params.add("data", data);
				AsyncRunner.request(Constants.RUNNING_ON_UI, url, params, "POST", listener);
			}
	        catch (Exception ex)
	        {
            	// Failures while building or starting the request are only logged, and the user
            	// sees nothing.
            	Log.e(LOG_PREFIX_CONFPAL, "sendClick exception: " + ex.getMessage());
	        }
		}
		
	    @Override
	    public void onActivityResult(int requestCode, int resultCode, Intent data) 
	    {
	    	// On return from the edit screen the views are looked up again and the send listener
	    	// is set anew.
	    	if (requestCode == Constants.RQ_BIZCARD_EDIT)
	    		displayContactInfo(user);
	    }
	}
