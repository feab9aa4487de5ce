/*
 * Shows the messages of one chat group and lets a signed-in user send new ones. Messages are
 * fetched by DataLoader, then read back through Configuration.loadChatMessages using the group's
 * sync time. GetChatMessages does the first load. After that, a Timer polls every six seconds
 * while the screen is resumed and posts each result to refreshHandler, so the shared list only
 * changes on the UI thread. Sending stops the poll and restarts it afterwards if the screen is
 * still resumed. The adapter draws each message as a left or right bubble and renders HTML bodies,
 * whose images load asynchronously into placeholder drawables.
 */
package com.solnovik.confpal.c.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.DataLoader;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.Attendee;
import com.solnovik.confpal.c.model.ChatMessages;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.StringUtil;
import com.solnovik.confpal.c.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("InflateParams")
public class ChatMsgActivity extends BaseActivity {
	public final static String	LOG_PREFIX_CONFPAL			= "ChatMsgActivity";

	/**
	 * Stays -1 unless a signed-in user opened the screen with a chat_group_id extra; only a
	 * positive id triggers the initial load.
	 */
	private int					chatGroupId;
	/**
	 * The Message.what code for handler messages whose obj is the list of messages from a poll.
	 */
	private static final int	REFRESH_MSG			= 10002;
	private String				syncTime;

	private ListView			listView			= null;
	private ChatMsgListAdapter	adapter				= null;
	/**
	 * The one backing list read by the adapter and appended to by the handler and both tasks.
	 */
	private List<ChatMessages>	list				= new ArrayList<ChatMessages>();
	private Handler				refreshHandler		= null;
	private Timer				refreshTimer;
	/**
	 * True between onResume and onPause; the tasks check it so a task finishing late does not
	 * restart polling on a paused screen.
	 */
	private boolean				resumed;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.initialize(savedInstanceState, R.layout.chat_detail, -1);
		chatGroupId = -1;
		// An id above zero means signed in; otherwise only the sign-in button is shown and
		// chatGroupId stays -1, so no messages are loaded.
		if (user.getId() > 0) {
			//signed-in user
			chatGroupId = thisIntent.getIntExtra("chat_group_id", -1);
			syncTime = thisIntent.getStringExtra("sync_time");
			refreshConnRequestsAndChatGroups();
			enableHeaderRightButton(R.drawable.btn_signin, R.string.btn_settings, 0, new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent();
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.setClass(ChatMsgActivity.this, SettingsActivity.class);
					startActivity(intent);
				}
			});
		} else {
			//not signed in
			enableHeaderSignInButton(this);
		}
		String title = thisIntent.getStringExtra("name");
		titleView.setText(title);
		listView = (ListView) this.findViewById(R.id.chatMsgListView);
		// In normal transcript mode the list follows new rows only when its last row is already
		// visible.
		listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
		adapter = new ChatMsgListAdapter(this);
		listView.setAdapter(adapter);
		final EditText messageET = (EditText) findViewById(R.id.chatMessageBody);
		final Button sendButton = (Button) findViewById(R.id.sendChatMessageBtn);
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is trimmed, so input of only spaces counts as empty and shows the
				// toast.
				String messageBody = StringUtil.getTextStringTrim(messageET);
				if (StringUtil.isNotEmpty(messageBody)) {
					// The EditText travels with the body so onPostExecute can clear it once the
					// send succeeds.
					Object[] localParams = { messageET, messageBody };
					new AddChatMessage().execute(localParams);
				} else {
					Toast.makeText(ChatMsgActivity.this, I18nUtil.getStr(ChatMsgActivity.this, R.string.txt_PleaseEnterMessage),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		//press enter to send
		messageET.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Every Enter event is consumed, so no newline ever reaches the field; the send
				// happens only on the first key-up, so holding the key does not send repeatedly.
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					if (event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_UP) {
						sendButton.performClick();
					}
					return true;
				}
				return false;
			}
		});
		// The Handler is created in onCreate, so handleMessage runs on the main thread even though
		// the poll posts from the Timer thread.
		refreshHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case REFRESH_MSG:
					// the poll's messages join the list here, on the thread that draws it
					addNew((List<ChatMessages>) msg.obj);
					adapter.notifyDataSetChanged();
					listView.smoothScrollToPosition(adapter.getCount());
					break;
				}
			}
		};
		// onResume has already started polling by now; when this load finishes it replaces that
		// timer with a new one.
		if(chatGroupId > 0){
			new GetChatMessages().execute();
		}
	}

	/**
	 * Synchronized together with cancelRefresh because the UI thread and AddChatMessage's
	 * background thread both stop or start the timer.
	 */
	private synchronized void startRefresh() {
		// make sure only one refresh timer is running
		cancelRefresh();
		refreshTimer = new Timer("refreshTimer_" + this.getClass().getSimpleName());
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
					int userId = user.getId();
					try{
						if (userId > 0) {
							String syncTime = Configuration.getGroupSyncTime(chatGroupId);
							// Asks the server for messages newer than the stored sync time; the
							// returned count decides whether the UI is told anything.
							int chatCount = DataLoader.sGetChatMsgs(chatGroupId, user.getId(), syncTime);
							List<ChatMessages> msgs;
							// With nothing shown yet, every stored message is loaded (empty sync
							// time); otherwise only those since the sync time read above.
							if(list.size()==0){
								msgs = Configuration.loadChatMessages(chatGroupId, "");
							}else{
								msgs = Configuration.loadChatMessages(chatGroupId, syncTime);
							}
							if (chatCount != 0) {
								refreshHandler.obtainMessage(REFRESH_MSG, msgs).sendToTarget();
							}
						}
					} catch (Exception e) {
						Log.e(LOG_PREFIX_CONFPAL, "refresh ex:" + e, e);
					}
			}
		};
		// poll for new messages every 6 seconds
		refreshTimer.schedule(task, 6 * 1000, 6 * 1000);
	}

	/** Appends the messages not shown yet (those since a sync time include that sync's own). */
	private void addNew(List<ChatMessages> msgs) {
		// removeAll compares with ChatMessages.equals to drop messages already shown, and the rest
		// are appended in their given order; the passed list is modified.
		msgs.removeAll(list);
		list.addAll(msgs);
	}

	private synchronized void cancelRefresh() {
		try {
			if (refreshTimer != null) {
				// A cancelled Timer cannot be scheduled again, so the field is nulled and
				// startRefresh always builds a new one; a run already in progress still finishes.
				refreshTimer.cancel();
				refreshTimer = null;
			}
		} catch (Exception ex) {
			Log.e(LOG_PREFIX_CONFPAL, "refreshTimer cancel ex:" + ex, ex);
		}
	}

	@Override
	public void onResume() {
		checkStatusResource();
		resumed = true;
		// Polling restarts on every resume; the first run comes six seconds later.
		startRefresh();
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		resumed = false;
		// No polling while the screen is not in front.
		cancelRefresh();
	}

	/**
	 * Expects params of {EditText, String body}; the result is taken as success when it is above
	 * zero.
	 */
	protected class AddChatMessage extends AsyncTask<Object, Integer, Integer> {
		EditText	messageET	= null;
		String		syncTime	= null;

		@Override
		protected Integer doInBackground(Object... params) {
			messageET = (EditText) params[0];
			String messageBody = (String) params[1];
			// The sync time is read before the send, so the messages loaded afterwards include the
			// sent one and any others that arrived meanwhile.
			syncTime = Configuration.getGroupSyncTime(chatGroupId);
			// Stops further poll runs while the send is in progress; onPostExecute starts them
			// again.
			cancelRefresh();
			return DataLoader.sAddChatMsg(chatGroupId, user.getId(), syncTime, messageBody);
		}

		@Override
		protected void onPostExecute(Integer result) {
			// On failure the text stays in the field so it can be sent again.
			if (result > 0) {
				messageET.setText("");
				addNew(Configuration.loadChatMessages(chatGroupId, syncTime));
				adapter.notifyDataSetChanged();
				listView.smoothScrollToPosition(adapter.getCount());
			} else {
				Toast.makeText(ChatMsgActivity.this, I18nUtil.getStr(ChatMsgActivity.this, R.string.txt_SendMessageFailed), Toast.LENGTH_SHORT)
						.show();
			}
			// the screen may have been left meanwhile; onResume starts the poll again
			if (resumed) {
				startRefresh();
			}
		}
	}

	protected class GetChatMessages extends AsyncTask<Object, Integer, Integer> {
		String syncTime = null;

		@Override
		protected Integer doInBackground(Object... params) {
			syncTime = Configuration.getGroupSyncTime(chatGroupId);
			return DataLoader.sGetChatMsgs(chatGroupId, user.getId(), syncTime);
		}

		@Override
		protected void onPostExecute(Integer chatCount) {
			// The first load takes every stored message; later loads go through addNew so messages
			// already in the list are not shown twice.
			if(list.size()==0){
				list.addAll(Configuration.loadChatMessages(chatGroupId, ""));
			}else{
				addNew(Configuration.loadChatMessages(chatGroupId, syncTime));
			}
			adapter.notifyDataSetChanged();
			if (resumed) {
				startRefresh();
			}
		}
	}
	
	private class ChatMsgListAdapter extends BaseAdapter {
		private Context	context;

		public ChatMsgListAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
 
		/**
		 * A new row is inflated on every call and the recycled v is never used, since the layout
		 * depends on whether the current user wrote the message.
		 */
		@Override
		public View getView(final int position, View v, ViewGroup parent) {
			View view = null;
			final int listPosition = position;
			int msgUserId = list.get(listPosition).getUserId();
			// Seconds are multiplied by 1000L as a long: for example, 1,700,000,000 × 1000 would
			// overflow an int.
			String msgTime = TimeUtil.getFormattedDate(list.get(listPosition).getCreateTimeSecs() * 1000L);
			String timeStamp;
			if (msgUserId == user.getId()) {
				view = LayoutInflater.from(context).inflate(R.layout.listview_item_chat_right, null);
				timeStamp = I18nUtil.getStr(ChatMsgActivity.this, R.string.txt_Me) + " - " + msgTime;
			} else {
				view = LayoutInflater.from(context).inflate(R.layout.listview_item_chat_left, null);
				timeStamp = list.get(listPosition).getName() + " - " + msgTime;
			}
			ViewHolder holder = new ViewHolder();
			view.setTag(holder);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
				}
			});
			holder.image = (ImageView) view.findViewById(R.id.listItemChatIV);
			holder.message = (TextView) view.findViewById(R.id.listItemChatTV);
			holder.timeStamp = (TextView) view.findViewById(R.id.chatTimeStampTV);
			// Tapping the avatar opens the user's own profile, or the sender's
			// AttendeeDetailActivity; if no attendee is found locally, nothing opens.
			holder.image.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
						Intent intent = new Intent();
						int msgUserId = list.get(listPosition).getUserId();
						if (msgUserId == user.getId()) {
							intent.setClass(ChatMsgActivity.this, ProfileActivity.class);
							startActivity(intent);
						} else {
							Attendee a = Configuration.loadAttendeeByUserId(msgUserId, user.getId());
							intent.putExtra("attendee", a);
							if (a != null) {
								intent.setClass(ChatMsgActivity.this, AttendeeDetailActivity.class);
								startActivity(intent);
							}
						}
				}
			});
			final TextView msgTextView = holder.message;
			final boolean isRightBubble = msgUserId == user.getId() ? true : false;
			//apply Html tag format with image display functionality 
			final Spanned spannedMsg = Html.fromHtml(list.get(position).getBody(), new Html.ImageGetter() {
				@Override
				public Drawable getDrawable(String location) {
					LevelListDrawable levelListDrawable = new LevelListDrawable();
					Drawable empty = getResources().getDrawable(R.drawable.blank_image);
					levelListDrawable.addLevel(0, 0, empty);
					levelListDrawable.setBounds(0, 0, empty.getIntrinsicWidth(), empty.getIntrinsicHeight());
					if (isRightBubble) {
						// The user's own bubbles switch to a white background when the body
						// contains an image.
						msgTextView.setBackgroundResource(R.drawable.bubble_right_white);
					}
					new ImageGetterAsyncTask(location, levelListDrawable).execute(msgTextView);
					return levelListDrawable;
				}
			}, null);
			msgTextView.setText(spannedMsg);
			msgTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.i(LOG_PREFIX_CONFPAL, "Clicked:" + list.get(listPosition).getBody());
				}
			});
			
			if (!StringUtil.isEmpty(timeStamp)) {
				holder.timeStamp.setText(timeStamp);
			}
			try {
				// The holder's userId and photoName are set before execute because
				// GetAttendeePhoto reads them on its background thread.
				if (!StringUtil.isEmpty(list.get(listPosition).getPhoto())) {
					Object[] localParams = { holder };
					holder.userId = msgUserId;
					holder.photoName = list.get(position).getPhoto();
					new GetAttendeePhoto().execute(localParams);
				} else {
					holder.photoFilePath = null;
					holder.image.setImageResource(R.drawable.unknown);
				}
			} catch (Exception ex) {
			}
			return view;
		}
	}

	static class ViewHolder {
		ImageView	image;
		TextView	message;
		TextView	timeStamp;
		Attendee	attendee;
		String		photoFilePath;
		String		photoName;
		int			userId;
	}
	
	/**
	 * If the path lookup throws, photoFilePath stays as it was; an empty path falls back to the
	 * unknown image.
	 */
	private static class GetAttendeePhoto extends AsyncTask<Object, Integer, String> {
		ViewHolder	holder	= null;

		@Override
		protected String doInBackground(Object... objs) {
			holder = (ViewHolder) objs[0];
			try {
				holder.photoFilePath = DataLoader.sgetImagePathForUser(holder.photoName, holder.userId);
			} catch (Exception ex) {
			}
			return holder.photoFilePath;
		}

		@Override
		protected void onPostExecute(String filePath) {
			if (!StringUtil.isEmpty(holder.photoFilePath)) {
				setImageBitmapFromSDCard(holder.image, holder.photoFilePath, 64);
			} else {
				holder.image.setImageResource(R.drawable.unknown);
			}
		}
	}

	class ImageGetterAsyncTask extends AsyncTask<TextView, Void, Bitmap> {
		private TextView					t;
		private String						source;
		private LevelListDrawable			levelListDrawable;


		public ImageGetterAsyncTask(String source, LevelListDrawable levelListDrawable) {
			this.source = source;
			this.levelListDrawable = levelListDrawable;
		}

		@Override
		protected Bitmap doInBackground(TextView... params) {
			t = params[0];
			Bitmap bitmap = null;
			try {
				// A failed fetch returns null; bitmap.getHeight then throws inside onPostExecute's
				// try, and the blank placeholder stays.
				bitmap = DataLoader.sgetImageBitmap(source);
			} catch (Exception ex) {
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			try {
				Drawable drawable = new BitmapDrawable(getResources(), bitmap);
				// scale the image to a quarter of the screen width
				Point size = new Point();
				// The image fits a square a quarter of the screen wide, scaled by its longer side.
				// For example, width 1080 gives a 270 box: a 600×900 bitmap uses 270/900 = 0.3,
				// giving 180×270, and an 800×400 bitmap uses 0.3375, giving 270×135.
				size.x = ChatMsgActivity.this.getWindowManager().getDefaultDisplay().getWidth()/4;
				size.y = size.x;
			    float multiplier = 1.0f;
				if(bitmap.getHeight() > bitmap.getWidth()){
					multiplier = ((float)size.y)/((float)bitmap.getHeight());
				}else{
					multiplier = ((float)size.x)/((float)bitmap.getWidth());
				}
				levelListDrawable.addLevel(1, 1, drawable);
				levelListDrawable.setBounds(0, 0, (int) (bitmap.getWidth() * multiplier), (int) (bitmap.getHeight() * multiplier));
				// Adds the bitmap as level 1 and switches to it, so the span now draws the image
				// at the scaled bounds instead of the blank.
				levelListDrawable.setLevel(1);
				
				//re-set the text so the loaded image is drawn
				t.setPadding(0, 0, 0, 0);
				// Setting the same text again makes the TextView lay out the span again with the
				// drawable's new size.
				t.setText(t.getText());
			} catch (Exception ex) {
			}
		}
	}


}
