/*
 * Shows the signed-in user's chat conversations in a list, reloaded from Configuration on resume
 * and every ten seconds while the screen is in front. onCreate branches on whether the user id is
 * positive: signed-in users get the list and a settings button, plus a notice that closes the
 * screen when no chat groups exist; others get a prompt that opens LoginActivity. A Timer started
 * in onResume and cancelled in onPause calls refreshConnRequestsAndChatGroups on its own thread,
 * then posts REFRESH_MSG to a main-thread Handler that swaps in a fresh list for the adapter.
 * Tapping a row opens ChatMsgActivity, and one-to-one rows fetch the other user's photo in a
 * GetAttendeePhoto task.
 */
package com.solnovik.confpal.c.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.DataLoader;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.ChatConversation;
import com.solnovik.confpal.c.model.Group;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.StringUtil;
import com.solnovik.confpal.c.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("InflateParams")
public class ChatListActivity extends BaseActivity {
	public static final String LOG_PREFIX_CONFPAL = "ChatListActivity";
	
	/**
	 * Code the timer posts and the handler matches in msg.what; the handler ignores any other
	 * code.
	 */
	private static final int REFRESH_MSG = 10001;
	private ListView listView = null;
    private ChatListAdapter adapter = null;
    
    /**
     * The adapter reads this outer field on every call, so replacing the reference, as the handler
     * and onResume do, is enough for it to show new data once notified.
     */
    private List<ChatConversation> list = new ArrayList<ChatConversation>();
    
    private Handler refreshHandler = null;
    /**
     * Null when no refresh is running; each onResume creates a new Timer and onPause cancels it.
     */
    private Timer refreshTimer;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.initialize(savedInstanceState, R.layout.chat_list, -1);
		
		// A positive id marks a signed-in user; any other value takes the login prompt branch.
		if(user.getId() > 0) { 
			List<Group> chatGroups = Configuration.loadChatGroups();
			// Null and empty are treated alike; pressing OK then finishes this screen instead of
			// leaving an empty list.
			if(chatGroups == null || chatGroups.size() == 0) { 
	            AlertDialog.Builder selectTip = new AlertDialog.Builder(this);
	            selectTip.setTitle(null);
	            String noActiveChat =  Configuration.findStringConfigByKey("MyMessagesIntro");
	            selectTip.setMessage(noActiveChat);
	            selectTip.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
	                @Override
	                public void onClick(DialogInterface dialog, int id) {
	                	dialog.dismiss();ChatListActivity.this.finish();
	                }
	            });
	            selectTip.show();
			}
	        enableHeaderRightButton(R.drawable.btn_signin, R.string.btn_settings, 0, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.setClass(ChatListActivity.this, SettingsActivity.class);
					startActivity(intent);
				}
			});
		} else { 
            AlertDialog.Builder selectTip = new AlertDialog.Builder(this);
            selectTip.setTitle(null);
            selectTip.setMessage(I18nUtil.getStr(this, R.string.txt_LoginToChat));
            selectTip.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                	dialog.dismiss();
					Intent intent = new Intent();
					// LoginActivity receives "redirectChatList" under "redirect"; this activity is
					// not finished here, so it stays on the back stack.
					intent.putExtra("redirect", "redirectChatList");
					intent.setClass(ChatListActivity.this, LoginActivity.class);
					startActivity(intent);
                }
            });
            selectTip.show();
		}
		titleView.setText(I18nUtil.getStr(this, R.string.txt_ActiveChatList));
		AdapterView.OnItemClickListener mLeftListOnItemClick = new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	onClickItem(position);
            }
        };
		
		listView = (ListView) findViewById(R.id.chatListView);
		listView.setOnItemClickListener(mLeftListOnItemClick);
		
		adapter = new ChatListAdapter(this);
		listView.setAdapter(adapter);
		
		// Created on the main thread in onCreate, so handleMessage runs there and may touch list
		// and adapter even though the messages come from the timer thread.
		refreshHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) { 
				case REFRESH_MSG: 
					List<ChatConversation> latestList = new ArrayList<ChatConversation>(); 
					latestList.addAll(Configuration.loadChatConversations(user.getId()));
					list = latestList;
					adapter.notifyDataSetChanged();
					break;
				default:
					break;
				}
			}
		};
	}
	
	private void startReresh() {
		// The name ends with the class's simple name, giving "refreshTimer_ChatListActivity".
		refreshTimer = new Timer("refreshTimer_" + this.getClass().getSimpleName());
		TimerTask task = new TimerTask() { 
			@Override
			public void run() {
				// Runs on the Timer's thread; once the user id is no longer positive, neither the
				// refresh nor the message happens.
				if(user.getId() > 0) { 
					refreshConnRequestsAndChatGroups();
					refreshHandler.sendEmptyMessage(REFRESH_MSG);
				}
			}
		};
		// First run comes 10000 ms after scheduling, then one every 10000 ms, so until then the
		// screen shows what onResume loaded.
		refreshTimer.schedule(task, 10000, 10000);
	}
	
	/**
	 * Does nothing when no timer exists; clearing the field lets the next onResume start a fresh
	 * one, since a cancelled Timer cannot be reused.
	 */
	private void cancelReresh() {
		try {
			if(null != refreshTimer) {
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
		
		// Both branches load the same conversations: the first fills the still-empty list, the
		// second replaces it. A signed-out user keeps whatever the list already holds.
		if(list.size() == 0 && user.getId() > 0) {
			list.addAll(Configuration.loadChatConversations(user.getId()));
			adapter.notifyDataSetChanged();
		} else if(user.getId() > 0) { 
			List<ChatConversation> latestList = new ArrayList<ChatConversation>(); 
			latestList.addAll(Configuration.loadChatConversations(user.getId()));
			list = latestList;
			adapter.notifyDataSetChanged();
		}
		
		// Started on every resume and paired with cancelReresh in onPause, so refreshing runs only
		// while the screen is visible.
		startReresh();
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		cancelReresh();
	}

	/**
	 * The clicked position indexes list directly, consistent with getItemId returning the position
	 * itself.
	 */
	private void onClickItem(int position) { 
		ChatConversation data = list.get(position); 
		Intent intent = new Intent();
		intent.putExtra("name", data.getName());
		intent.putExtra("msgboard_id", data.getMsgboardId());
		// The conversation's id travels as "chat_group_id" and its getSince value as "sync_time".
		intent.putExtra("chat_group_id", data.getId());
		intent.putExtra("sync_time", data.getSince());
		
		intent.setClass(this, ChatMsgActivity.class);
		startActivity(intent);
	}
	
	private class ChatListAdapter extends BaseAdapter {
	    private Context context;

	    public ChatListAdapter(Context context) {
	     super();
	     this.context=context;
	    }

	    public int getCount() {
	     return list.size();
	    }

	    public Object getItem(int i) {
	     return list.get(i);
	    }

	    public long getItemId(int i) {
	     return i;
	    }

	    public View getView(int i, View view, ViewGroup viewgroup) {
	     ViewHolder holder;
	     // A new row is inflated and its child views looked up once; a recycled row reuses the
	     // holder stored in its tag.
	     if (view == null) {
	      view = LayoutInflater.from(context).inflate(R.layout.listview_item_twoline_withpic,null);
	      holder=new ViewHolder();
	      view.setTag(holder);
	      holder.info = (TextView) view.findViewById(R.id.homeNameTV);
	      holder.iv = (ImageView) view.findViewById(R.id.listItemLeftIV);
	      holder.timeStamp = (TextView) view.findViewById(R.id.chatTimeStampTV);
	      holder.newMsgs = (TextView) view.findViewById(R.id.txt_NewMsgs);
	     } else {
	      holder = (ViewHolder) view.getTag();
	     }
	     holder.info.setText(list.get(i).getName());
	     
	     // The stored time is in seconds; multiplying by 1000L gives milliseconds in long
	     // arithmetic, e.g. 90 becomes 90000.
	     String lastMsgTime = TimeUtil.getFormattedDate(list.get(i).getLastMsgTimeSecs() * 1000L);
	     holder.timeStamp.setText(lastMsgTime);
	     // A count of zero hides the badge, which a recycled row may have shown for an earlier
	     // conversation.
	     if (list.get(i).getNewMsgs() == 0) {
	    	 holder.newMsgs.setVisibility(View.GONE);
	     }
	     // The leading spaces pad the badge text, two for one digit and one for more, e.g. "
	     // 7" and " 42".
	     if (list.get(i).getNewMsgs() > 0 && list.get(i).getNewMsgs() < 10) {
	    	 holder.newMsgs.setVisibility(View.VISIBLE);
	    	 holder.newMsgs.setText("  " + list.get(i).getNewMsgs());
	     }
   	     if (list.get(i).getNewMsgs() >= 10) {
   	    	 holder.newMsgs.setVisibility(View.VISIBLE);
   	    	 holder.newMsgs.setText(" " + list.get(i).getNewMsgs());
   	     }
	     
	     try {
	    	 // type 3: one-to-one conversation, shows the other attendee's photo
	    	 if(list.get(i).getType() == Constants.ONE2ONE_CHAT_GROUP) { 
	    		 if(!StringUtil.isEmpty(list.get(i).getPhoto())) {
	    	     	// The holder takes the user id and photo name before the task starts, and the
	    	     	// task gets its own copy of them, as a recycled row changes the holder's.
	    	     	holder.userId = list.get(i).getUserId();
	    	     	holder.photoName = list.get(i).getPhoto();
	    			Object[] lcalParams = new Object[3];
	    			lcalParams[0] = holder;
	    			lcalParams[1] = holder.photoName;
	    			lcalParams[2] = holder.userId;
	    			new GetAttendeePhoto().execute(lcalParams);
	    		 } else { 
		    	  	 // Clearing photoName makes any photo task still running for this recycled row
		    	  	 // fail its check in onPostExecute, because photoName.equals(null) is false,
		    	  	 // so the placeholder is not overwritten.
		    	  	 holder.photoName = null;
		    	  	 holder.photoFilePath = null;
		    	  	 holder.iv.setImageResource(R.drawable.unknown);
	    		 }
	    	 } else { 
	    		 // Group rows get the same clearing, so a pending attendee photo cannot replace
	    		 // the chats icon.
	    		 holder.photoName = null;
	    		 holder.iv.setImageResource(R.drawable.chats);
	    	 }
	     } catch(Exception ex) { 
	    	 // ignore 
	     }
	     
	     return view;
	    }
	}
	/**
	 * Static, so the task holds the row holder but not the activity. Parameters arrive as holder,
	 * photo name and user id (a boxed Integer), in that order.
	 */
	private static class GetAttendeePhoto extends AsyncTask<Object, Integer, String> {
		
		ViewHolder holder = null;
		String photoName;
		int userId;
		
		@Override
		protected String doInBackground(Object... objs) {
			holder = (ViewHolder)objs[0];
			photoName = (String)objs[1];
			userId = (Integer)objs[2];
			String photoFilePath = null;
			try { 
		        // Runs off the main thread; any exception is logged and leaves the path null.
		        photoFilePath = DataLoader.sgetImagePathForUser(photoName, userId);
			} catch(Exception ex) { 
				Log.e(LOG_PREFIX_CONFPAL, "GetAttendeePhoto exception: " + ex.getMessage());
			}
			
			return photoFilePath;
		}
		
		@Override  
        protected void onPostExecute(String filePath) { 
	    	  // only update the row if it has not been recycled for another conversation
	    	  if (holder.userId != userId || !photoName.equals(holder.photoName)) {
	    		  return;
	    	  }
	    	  holder.photoFilePath = filePath;
	    	  // A path that StringUtil.isEmpty reports as empty, including the null from a failed
	    	  // lookup, shows the unknown placeholder.
	    	  if(!StringUtil.isEmpty(holder.photoFilePath)) { 
	    		  BaseActivity.setImageBitmapFromSDCard(holder.iv, holder.photoFilePath, 64);
	    	  } else { 
	    		  holder.iv.setImageResource(R.drawable.unknown);
	    	  }
		}
	}
	
	/**
	 * Caches a row's child views; userId and photoName record which photo the row last asked for,
	 * and GetAttendeePhoto compares its own copies against them.
	 */
	static class ViewHolder {
		TextView info;
	    TextView timeStamp;
	    TextView newMsgs;
	    ImageView iv;
	    
	    int userId; 
	    String photoName, photoFilePath;
	}
}
