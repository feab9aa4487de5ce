/*
 * Entry screen for the conference program. If configuration says all tracks show by default, it
 * forwards straight to ProgramListActivity for every track and closes itself; the
 * "fromDisplayAllTrackSession" extra stops this forwarding from repeating when the screen is
 * reached again. Otherwise it builds a search bar and a list, plus a "list by" popup when there
 * are several category types. The shared datas list is filled by openNewData for the selected
 * category type, rendered by ProgramLVAdapter and read by position in onClickItem, so every refill
 * must be followed by a new adapter. Clicks and searches open ProgramListActivity with a
 * displayType code.
 */
package com.solnovik.confpal.c.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.MyBaseAdapter;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.TrackTypeGroupAdapter;
import com.solnovik.confpal.c.model.BaseModel;
import com.solnovik.confpal.c.model.Category;
import com.solnovik.confpal.c.model.CategoryType;
import com.solnovik.confpal.c.model.Track;
import com.solnovik.confpal.c.model.TrackType;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class ProgramActivity extends BaseActivity {
	public static final String LOG_PREFIX_CONFPAL = "ProgramActivity";
	
	public static final int WEBPAGE = 0;
	public final static int SPONSOR = 1;
	public final static int SPEAKER = 2;
	public final static int PDF = 3;
	
	/**
	 * Section marker for separator rows that ignore taps and render as slim gray headers; it stays
	 * clear of 1 and 2, which mark track and category rows.
	 */
	public static final int BMSETION_WITHOUTCLICK = 101;
	
	private ListView programListView = null;
	private ProgramLVAdapter adapter = null;
	
	private PopupWindow popupWindow;
	private ListView lv_group;
	
	/**
	 * The list rows in display order (separators, tracks or categories), so a list index equals
	 * the list-view position.
	 */
	List<BaseModel> datas = new ArrayList<BaseModel>();
	private List<CategoryType> categoryTypes;
	
	private EditText etSearch;
	/**
	 * Kept only for this instance; it pre-fills the search box when the search bar is built.
	 */
	private String lastSearchString = "";
	
	/**
	 * An integer config of 1 wins, and any other integer falls back to the boolean config with the
	 * same key, so either storage form can turn the option on.
	 */
	public static boolean displayAllTrackSession() {
		boolean ret = false;
		
		int defaultAllTracks = Configuration.findIntConfigByKey("defaultAllTracks");
		if (defaultAllTracks == 1) {
			ret = true;
		} else {
			ret = Configuration.findBoolConfigByKey("defaultAllTracks");
		}
		
		return ret;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.initialize(savedInstanceState, R.layout.program, R.string.title_tracks);
		
		String title = getTracksLabel();
		if (StringUtil.isNotEmpty(title)) {
			titleView.setText(title);
		}
		
		// The extra is true only when this screen was itself started by the forward, so that visit
		// shows the normal program instead of forwarding again.
		if(displayAllTrackSession() && !this.thisIntent.getBooleanExtra("fromDisplayAllTrackSession", false)) {
			Intent intent = new Intent();
			
			// A trackId of -1 with displayType 1 asks the list screen for the sessions of all
			// tracks.
			intent.putExtra("trackId", -1);
			intent.putExtra("name", getAllTracksLabel());
			intent.putExtra("fromDisplayAllTrackSession", true);
			intent.putExtra("displayType", 1);
			
			intent.setClass(ProgramActivity.this, ProgramListActivity.class);
			startActivity(intent);
			
			// Finishing removes this screen from the back stack, so pressing Back from the list
			// does not return here.
			this.finish();
		} else {
			//search block
			final LinearLayout laySearch = (LinearLayout) findViewById(R.id.programSearchBar);
			laySearch.setGravity(Gravity.CENTER);
			
			etSearch = new EditText(this);
			etSearch.setText(lastSearchString);
			laySearch.addView(etSearch);
			
			LinearLayout.LayoutParams etLayParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,1f);
			etSearch.setLayoutParams(etLayParams);
			
			final Button btSearch = new Button(this);
			btSearch.setBackgroundResource(R.drawable.btn_signin);
			btSearch.setText(I18nUtil.getStr(this, R.string.txt_Search));
			btSearch.setPadding(10,10,10,10);
			btSearch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Input is trimmed, so a blank entry leaves lastSearchString empty and shows a
					// toast instead of searching.
					String thisSeachStr=etSearch.getText().toString().trim();
					if(!thisSeachStr.equals(""))
						thisSeachStr.equalsIgnoreCase(lastSearchString);
					
					lastSearchString=thisSeachStr;
					
					if(lastSearchString.length()>0)
					{
						Intent intent = new Intent();
						
						intent.putExtra("lastSearchString", lastSearchString);
						intent.putExtra("name", I18nUtil.getStr(ProgramActivity.this, R.string.txt_SearchedSessions));
						// displayType 4 marks a search result list; the query travels in the
						// "lastSearchString" extra.
						intent.putExtra("displayType", 4);
						intent.setClass(ProgramActivity.this, ProgramListActivity.class);
						
						startActivity(intent);
					} else {
						Toast toast = Toast.makeText(ProgramActivity.this, I18nUtil.getStr(ProgramActivity.this, R.string.txt_TIPS_SEARCH_NO_INPUT), Toast.LENGTH_LONG);
						toast.show();
					}
				}
			});
			
			etSearch.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// Enter is always consumed, so it adds nothing to the field. The search fires
					// only on the first, non-repeated key-up, so holding Enter produces a single
					// search.
					if ((keyCode == KeyEvent.KEYCODE_ENTER)) {
						if (event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_UP) {
							btSearch.performClick();
						}
						
						return true;
					}
					return false;
				}   
			});
			
			// Making the container focusable and requesting focus on it keeps the new EditText
			// from taking the initial focus.
			laySearch.setFocusable(true); 
			laySearch.setFocusableInTouchMode(true); 
			laySearch.requestFocus(); 
			laySearch.addView(btSearch);
	        // end of search block
			
			programListView = (ListView)findViewById(R.id.programView);
			
			this.user.getId();
			AdapterView.OnItemClickListener mLeftListOnItemClick = new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					onClickItem(position);
				}
			};

			programListView.setOnItemClickListener(mLeftListOnItemClick);
			
			categoryTypes = Configuration.loadCategoryTypes(this, 1);
			// The popup is offered only when there is a choice, that is, two or more category
			// types.
			if (categoryTypes.size() > 1) {
				enableHeaderRightButton(R.drawable.btn_signin, I18nUtil.getStr(this, R.string.btn_listBy), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showWindow(v);
					}
				});
			}		
		} // end of else after check of displayAllTrackSession
	}
	
	@Override
	public void onResume() {
		checkStatusResource();
		
		// Data loads only once; on returning to the screen the chosen category type is kept,
		// because datas is no longer empty.
		if (datas.size() == 0) {
			this.openNewData(0);
		}

		super.onResume();
	}
	
	/**
	 * Rebuilds datas for the category type at this position, and an out-of-range position leaves
	 * the list unchanged. Position 0 is treated as tracks; any other position is a category type
	 * whose value selects the categories.
	 */
	private void openNewData(int position) {
		if (position >= 0 && position < categoryTypes.size()) {
			datas.clear();
			
			// The all-tracks label row comes first whenever that label exists.
			if (getAllTracksLabel() != null) {
				datas.add(BaseModel.getSeperator(getAllTracksLabel()));
			}
			
			CategoryType selectedCT = categoryTypes.get(position);
			List<Category> categories = new ArrayList<Category>();
			List<Track> tracks = new ArrayList<Track>();
			if (position == 0) {
				List<TrackType> trackTypes = Configuration.loadTrackTypes();
				// With track types, each type adds a non-clickable header followed by its tracks,
				// so types A and B give [label, A, A's tracks, B, B's tracks]. With no types, the
				// flat track list is used.
				if (trackTypes.size() > 0) {
					for (TrackType tt : trackTypes) {
						BaseModel sep = BaseModel.getSeperator(tt.getName());
						sep.setBmSection(BMSETION_WITHOUTCLICK);
						datas.add(sep);
						datas.addAll(Configuration.loadTracksForType(tt.getId()));
					}
				} else {
					tracks = Configuration.loadTracks();
					datas.addAll(tracks);
				}
				
				Configuration.logAction("program view", "0", selectedCT.getName(), getDeviceInfo());
			} else {
				categories = Configuration.loadCategoriesByType(selectedCT.getValue());
				datas.addAll(categories);
				
				Configuration.logAction("program view", "1", selectedCT.getName(), getDeviceInfo());
			}
			
			titleView.setText(selectedCT.getName());
			// A new adapter is needed because ProgramLVAdapter fixes its item count from
			// datas.size() when it is constructed.
			adapter = new ProgramLVAdapter(ProgramActivity.this, datas);
			programListView.setAdapter(adapter);
		}
	}

	private void onClickItem(int position) {
		BaseModel data = datas.get(position);
		// Non-clickable headers do nothing. Section 1 rows are tracks and section 2 rows are
		// categories; a row with any other value opens all tracks.
		if(data.getBmSection() != BMSETION_WITHOUTCLICK) {
			// open the track page directly
			Intent intent = new Intent();
			
			if (data.getBmSection() == 1) {
				Track obj = (Track)data;
				intent.putExtra("trackId", obj.getId());
				intent.putExtra("name", obj.getName());
				
				// The track type is matched case-insensitively by substring, so "Posterboard
				// Session" lowercases to contain "posterboard" and gets displayType 5 instead of
				// 1.
				if(obj!=null && obj.getTrackType()!=null && obj.getTrackType().toLowerCase().indexOf("posterboard")>=0) {
					intent.putExtra("displayType", 5);
				} else {
					intent.putExtra("displayType", 1);
				}
				 
				Configuration.logAction("program track click", "" + obj.getId(), obj.getName(), getDeviceInfo());
			} else if (data.getBmSection() == 2) {
				Category obj = (Category)data;
				intent.putExtra("categoryId", obj.getId());
				intent.putExtra("name", obj.getDname());
				intent.putExtra("displayType", 2);
				
				Configuration.logAction("program category click", "" + obj.getId(), obj.getDname(), getDeviceInfo());
			} else {
				intent.putExtra("trackId", -1);
				intent.putExtra("name", "all tracks");
				intent.putExtra("displayType", 1);
				
				Configuration.logAction("program track click", "" + 0, "all tracks", getDeviceInfo());
			}
			
			intent.setClass(ProgramActivity.this, ProgramListActivity.class);
			startActivity(intent);
		}
    }
	
	private void showWindow(View parent) {
		// The popup and its list are built once, on first use, and reused on later taps.
		if (popupWindow == null) {
			LayoutInflater layoutInflater = (LayoutInflater)this.getSystemService(LAYOUT_INFLATER_SERVICE);
			View view = layoutInflater.inflate(R.layout.group_list, null);
			lv_group = (ListView)view.findViewById(R.id.lvGroup); 
			
			TrackTypeGroupAdapter groupAdapter = new TrackTypeGroupAdapter(this, categoryTypes);
			lv_group.setAdapter(groupAdapter);
			
		    popupWindow = new PopupWindow(view, getDp(250), ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// a background lets the popup be dismissed by outside touches
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		WindowManager windowManager = (WindowManager)getSystemService(WINDOW_SERVICE);
		// The horizontal offset from the anchor is half the display width minus half the popup
		// width; for example, a 720-pixel display and a 500-pixel popup give 360 - 250 = 110.
		int xPos = windowManager.getDefaultDisplay().getWidth() / 2 - popupWindow.getWidth() / 2;
		popupWindow.showAsDropDown(parent, xPos, 0);
        
        Configuration.logAction("program click", "0", "Track-Categories", getDeviceInfo());
        
        // This listener is reassigned on every show; it closes the popup and reloads datas for the
        // chosen type.
        lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            	if (popupWindow != null) {
            		popupWindow.dismiss();
            	}
            	
            	Configuration.logAction("program click", "0", categoryTypes.get(position).getName(), getDeviceInfo());
            	openNewData(position);
            }
        });
	}
	
	public class ProgramLVAdapter extends MyBaseAdapter {
		public ProgramLVAdapter(Context ctx, List<BaseModel> datas) {	
			// Only the count goes to the base adapter, while fillDataToView reads rows from the
			// activity's datas field, so the count goes stale if datas changes without a new
			// adapter.
			super(ctx, datas.size(), "program");
			
			setUseCachedView(false);
		}

		@Override
		protected View buildView(int position) {
			View itemView = inflater.inflate(R.layout.listview_item_withpic, null);

			return itemView;
		}

		@Override
		protected void customView(View vSrc, int position) {
		}

		@Override
		protected void fillDataToView(View v, int position) {
			BaseModel data = datas.get(position);
			// Track and category rows take their background color from the model and an icon
			// resource looked up by name; a lookup result of 0 or less falls back to the overview
			// icon.
			if (data.getBmSection() == 1) {
				Track obj = (Track)data;
				v.setBackgroundColor(StringUtil.convertToAndroidColor(obj.getColor()));
			
				TextView tv = (TextView)v.findViewById(R.id.homeNameTV);
				String title = obj.getName();
				tv.setText(title);
				
				ImageView iv = (ImageView)v.findViewById(R.id.listItemLeftIV);
				String icon = obj.getIcon();
				int resID = getResIdByName(icon);
				if (resID > 0) {
					iv.setImageResource(resID);
				} else {
					iv.setImageResource(R.drawable.overview);
				}
			} else if (data.getBmSection() == 2) {
				Category obj = (Category)data;
				v.setBackgroundColor(StringUtil.convertToAndroidColor(obj.getColor()));
			
				TextView tv = (TextView)v.findViewById(R.id.homeNameTV);
				String title = obj.getDname();
				tv.setText(title);
				
				ImageView iv = (ImageView)v.findViewById(R.id.listItemLeftIV);
				String icon = obj.getIcon();
				int resID = getResIdByName(icon);
				if (resID > 0) {
					iv.setImageResource(resID);
				} else {
					iv.setImageResource(R.drawable.overview);
				}
			} else {
				TextView tv = (TextView)v.findViewById(R.id.homeNameTV);
				tv.setText(data.getBmText());
				
				// Clickable separators get a bold label, a green icon and a minimum height of 70
				// pixels. Non-clickable headers get a dark gray background, no icon and a height
				// of 30 pixels.
				if(data.getBmSection()!=BMSETION_WITHOUTCLICK)
				{
					v.setMinimumHeight(70);
		
					ImageView iv = (ImageView)v.findViewById(R.id.listItemLeftIV);
					tv.setTypeface(Typeface.DEFAULT_BOLD);
					iv.setImageResource(R.drawable.agendapop_green);
				}
				else
				{
					TableRow.LayoutParams fullWidth = new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
					fullWidth.setMargins(0, 0, 0, 0);
					tv.setLayoutParams(fullWidth);
					v.setBackgroundColor(getResources().getColor(R.color.tsdarkgray));
					
					ImageView iv = (ImageView)v.findViewById(R.id.listItemLeftIV);
					iv.setVisibility(View.GONE);
					tv.setHeight(30);
					v.setMinimumHeight(30);
				}
			}
		}
	}
}
