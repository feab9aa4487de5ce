/*
 * Lists meeting slots and lets the user book, cancel or inspect reservations, in a mode chosen
 * from the launching intent. The modes are one exhibitor's slots (seen by a visitor or by that
 * exhibitor's staff), the user's own bookings across exhibitors, or reserved slots for the user's
 * team when the "exhibitorstaff" extra is set. onCreate picks the mode and calls display, which
 * picks a success callback and passes it through loadSlots to AsyncRunner. The callback replaces
 * datas and calls showScreen, which rebuilds the summary line and the list adapter. Book and
 * cancel buttons in rows call display again with an action query, so every change reloads the
 * whole list.
 */
package com.solnovik.confpal.c.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.MyBaseAdapter;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.Exhibitor;
import com.solnovik.confpal.c.model.Slot;
import com.solnovik.confpal.c.model.User;
import com.solnovik.confpal.c.util.AsyncRunner;
import com.solnovik.confpal.c.util.ConfpalException;
import com.solnovik.confpal.c.util.ConfpalListenerWithMethod;
import com.solnovik.confpal.c.util.ConfpalParameters;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.StringUtil;

import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class MyMeetingActivity extends BaseActivity {
	public static final String LOG_PREFIX_CONFPAL = "MyMeetingActivity";

	/**
	 * Reflected callbacks handed to ConfpalListenerWithMethod; each accessor below looks its
	 * method up once and then returns the cached one for later requests.
	 */
	private static Method loadBookedSlotsCompletedMethod = null;
	private static Method loadSlotsFailedMethod = null;
	private static Method loadSlotsCompletedMethod = null;

	private ListView homeTocListView = null;
	private HomeTocLVAdapter adapter = null;

	/**
	 * Slots currently shown. The load callbacks replace this list rather than editing it, and both
	 * the adapter rows and onClickItem index into it by position.
	 */
	List<Slot> datas = new ArrayList<Slot>();

	private Exhibitor exhibitor = null;
	/**
	 * True when the user is staff of the exhibitor passed in the intent, computed from
	 * Configuration; exhibitorStaff below instead comes straight from the "exhibitorstaff" extra.
	 */
	private boolean isExhibitorStaff = false;
	/**
	 * Id of the slot the user reserved at this exhibitor, or -1 when there is none; showScreen
	 * sets it and fillDataToView compares each row against it.
	 */
	private int myMeetingSlot = -1;

	private boolean exhibitorStaff = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		boolean ret = super.initialize(savedInstanceState, R.layout.my_meetings, -1);

		if (ret) {
			exhibitorStaff = thisIntent.getBooleanExtra("exhibitorstaff", false);
			String name;
			if (!exhibitorStaff) {
				name = I18nUtil.getStr(this, R.string.txt_MyExhibitorMeetings);
			} else {
				name = I18nUtil.getStr(this, R.string.txt_MeetingWithMyTeam);
			}
			// A caller-supplied title wins over the default only when paramForMy is 0, and an
			// exhibitor extra overrides both below.
			if (paramTitle != null && paramForMy == 0)
				name = paramTitle;
			exhibitor = (Exhibitor) thisIntent.getSerializableExtra("exhibitor");
			isExhibitorStaff = false;
			if (exhibitor != null) {

				name = String.format(I18nUtil.getStr(this, R.string.txt_MeetingSlots), exhibitor.getName());
				isExhibitorStaff = Configuration.isExhibitorStaff(BaseActivity.user.getId(), exhibitor.getId());
			}
			titleView.setText(name);

			homeTocListView = (ListView) findViewById(R.id.myMeetingListLV);
			AdapterView.OnItemClickListener mLeftListOnItemClick = new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					onClickItem(arg2);
				}
			};
			homeTocListView.setOnItemClickListener(mLeftListOnItemClick);

			// Staff views send action=staff: either team mode without an exhibitor, or the user is
			// staff of the given exhibitor; other cases send no extra query. A
			// NoSuchMethodException from the reflective lookups lands in this catch and is only
			// logged, so nothing is loaded.
			try {
				if (exhibitor == null && exhibitorStaff) {
					this.display("action=staff");
				} else {
					this.display((isExhibitorStaff) ? "action=staff" : null);
				}
			} catch (Exception e) {
				Log.e(LOG_PREFIX_CONFPAL, "Exception in onCreate: " + e.getMessage() + e.toString());
			}
		}

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Resolves loadBookedSlotsCompleted(Object) once. That public method must keep exactly this
	 * name and an Object parameter, or getDeclaredMethod throws NoSuchMethodException, which
	 * propagates out of display.
	 */
	public static Method loadBookedSlotsCompletedMethod() throws NoSuchMethodException {
		if (loadBookedSlotsCompletedMethod != null)
			return loadBookedSlotsCompletedMethod;

		final Class<MyMeetingActivity> c = MyMeetingActivity.class;
		final Class[] cArg = new Class[1];
		cArg[0] = Object.class;
		loadBookedSlotsCompletedMethod = c.getDeclaredMethod("loadBookedSlotsCompleted", cArg);

		return loadBookedSlotsCompletedMethod;
	}

	/**
	 * Same cached lookup for loadSlotsFailed, whose single parameter must stay ConfpalException.
	 */
	public static Method loadSlotsFailedMethod() throws NoSuchMethodException {
		if (loadSlotsFailedMethod != null)
			return loadSlotsFailedMethod;

		final Class<MyMeetingActivity> c = MyMeetingActivity.class;
		final Class[] cArg = new Class[1];
		cArg[0] = ConfpalException.class;
		loadSlotsFailedMethod = c.getDeclaredMethod("loadSlotsFailed", cArg);

		return loadSlotsFailedMethod;
	}

	/**
	 * Same cached lookup for loadSlotsCompleted(Object), the callback used by every mode except
	 * team mode without an exhibitor.
	 */
	public static Method loadSlotsCompletedMethod() throws NoSuchMethodException {
		if (loadSlotsCompletedMethod != null)
			return loadSlotsCompletedMethod;

		final Class<MyMeetingActivity> c = MyMeetingActivity.class;
		final Class[] cArg = new Class[1];
		cArg[0] = Object.class;
		loadSlotsCompletedMethod = c.getDeclaredMethod("loadSlotsCompleted", cArg);

		return loadSlotsCompletedMethod;
	}

	/**
	 * Success callback for team mode: keeps only slots with a non-zero reserved code. For example,
	 * a response whose slots have reserved 0, 1 and 0 shows one row, and a null response shows an
	 * empty list.
	 */
	public void loadBookedSlotsCompleted(Object obj) {
		List<Slot> bookedSlots = new ArrayList<Slot>();

		@SuppressWarnings("unchecked")
		List<Slot> list = (List<Slot>) obj;

		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				Slot slot = list.get(i);
				if (slot.getReserved() != 0) {
					bookedSlots.add(slot);
				}
			}
		}
		datas = bookedSlots;

		showScreen();
	}

	@SuppressWarnings("unchecked")
	public void loadSlotsCompleted(Object obj) {
		List<Slot> slots = new ArrayList<Slot>();

		List<Slot> list = (List<Slot>) obj;
		// A null result becomes an empty list, so the size checks in showScreen never meet null.
		if (list == null)
			list = slots;
		datas = list;

		showScreen();
	}

	private void showScreen() {
		// to find myMeetingSlot
		myMeetingSlot = -1;
		if (this.exhibitor != null) {
			// The loop does not break, so if several slots are reserved by the user, the last one
			// in the list wins.
			for (Slot my : this.datas) {
				if (my.isReservedByMe()) {
					myMeetingSlot = my.getId();
				}
			}
		}

		TextView tipTV = (TextView) findViewById(R.id.tipTV);
		View ll = findViewById(R.id.myMeetingLL);
		TextView myMeetingsInfo = (TextView) findViewById(R.id.myMeetingsInfo);
		Button myMeetingRequestBtn = (Button) findViewById(R.id.myMeetingRequestBtn);

		// Views are reset on every call because showScreen runs again after each reserve or cancel
		// reload. The old adapter goes too, as its row count no longer matches datas.
		homeTocListView.setAdapter(null);
		tipTV.setVisibility(View.GONE);
		ll.setVisibility(View.VISIBLE);
		myMeetingRequestBtn.setVisibility(View.GONE);
		myMeetingsInfo.setText(I18nUtil.getStr(this, R.string.txt_MeetingSlotNotAvailable));

		String info;
		if (this.exhibitor != null) {
			// With an exhibitor but no slots, no list is shown. The info text keeps the
			// not-available message set above, and a request button offers to e-mail the
			// exhibitor's contact user.
			if (this.datas.size() == 0) {
				myMeetingRequestBtn.setVisibility(View.VISIBLE);
				myMeetingRequestBtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent i = new Intent(Intent.ACTION_SEND);
						i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						i.setType("text/html");
						// Falls back to an empty address when the contact user is unknown or has
						// no e-mail.
						String email = "";
						User contactUser = Configuration.findUserById(exhibitor.getContactUserId());
						if (contactUser != null && StringUtil.isNotEmpty(contactUser.getEmail())) {
							email = contactUser.getEmail();
						}
						i.putExtra(Intent.EXTRA_EMAIL, new String[] { email });
						i.putExtra(Intent.EXTRA_SUBJECT, I18nUtil.getStr(MyMeetingActivity.this, R.string.txt_MeetingRequest));
						// The localized template takes the exhibitor name, conference name and the
						// user's first and last names as MessageFormat arguments 0 to 3. Newlines
						// become <br /> first because Html.fromHtml would otherwise fold them into
						// spaces.
						i.putExtra(Intent.EXTRA_TEXT, Html.fromHtml((MessageFormat.format(
																							I18nUtil.getStr(MyMeetingActivity.this, R.string.txt_NoMeetingSlotsEmail),
																							exhibitor.getName(), conference.getName(), user.getFirstName(), user.getLastName())
								).replaceAll("\n", "<br />")));
						startActivity(Intent.createChooser(i, I18nUtil.getStr(MyMeetingActivity.this, R.string.txt_SendEmail)));
					}
				});
				return;
			} else {
				// Totals are summed over all slots. For example, resources 3 and 2 with reserved 1
				// and 2 give 5 total, 3 reserved and 2 free.
				int totalSlots = 0;
				int totalReserved = 0;
				for (Slot data : this.datas) {
					totalSlots += data.getResources();
					totalReserved += data.getReserved();
				}
				info = MessageFormat.format(I18nUtil.getStr(this, R.string.txt_SlotsNum), totalSlots, totalReserved, totalSlots - totalReserved);
			}
		} else {
			// An empty own or team list hides the summary block and shows an intro text from
			// config, which may contain images. If the config key is missing, the tip view keeps
			// whatever text it had.
			if (this.datas.size() == 0) {
				tipTV.setVisibility(View.VISIBLE);
				ll.setVisibility(View.GONE);

				String tips;
				if (exhibitorStaff) {
					tips = Configuration.findStringConfigByKey("MeetingswithMyTeamIntro");
				} else {
					tips = Configuration.findStringConfigByKey("MyExhibitorMeetingsIntro");
				}
				if (tips != null)
					tipTV.setText(Html.fromHtml(tips, super.getImageGetter(), null));
				return;
			}
			// This string goes through String.format and needs a %d placeholder, while
			// txt_SlotsNum above is a MessageFormat pattern using {0}-style placeholders.
			info = String.format(I18nUtil.getStr(this, R.string.txt_TotalMeetingReservations), this.datas.size());
		}
		myMeetingsInfo.setText(info);
		// A new adapter is built on every call because its row count is fixed from datas.size()
		// when it is constructed.
		adapter = new HomeTocLVAdapter(this, this.datas);
		homeTocListView.setAdapter(adapter);
	}

	/**
	 * showScreen is not called here, so the list and info views keep what they showed before, and
	 * datas stays the list they show.
	 */
	public void loadSlotsFailed(ConfpalException e) {
		Log.e(LOG_PREFIX_CONFPAL, "loadBookedSlotsFailed: " + e.getMessage());
	}

	/**
	 * Builds the slots URL for the current conference and appends extraQueryStr after "&" (for
	 * example action=reserve&slotid=12). It then issues a GET with the exhibitor and user ids,
	 * with the listener set up to read a "slots" array of Slot and report to successMethod or
	 * failMethod.
	 */
	private void loadSlots(int exhibitorId, String extraQueryStr, Method successMethod, Method failMethod) {
		String url = Constants.URL_PREFIX_SLOTS + conference.getId();

		if (extraQueryStr != null) {
			url = url + "&" + extraQueryStr;
		}

		ConfpalListenerWithMethod<Slot> listener = new ConfpalListenerWithMethod<Slot>(this,
																						Constants.JSON_RESPONSE_GENERAL_ARRAY, "slots",
																						Slot.class, Constants.TS_ID_NO_NEED, successMethod,
																						failMethod);
		ConfpalParameters params = new ConfpalParameters();
		params.add("exhid", exhibitorId); // 0 exhibitor if loading my booked slots
		params.add("userid", "" + BaseActivity.user.getId());
		AsyncRunner.request(Constants.RUNNING_ON_UI, url, params, "GET", listener);
	}

	/**
	 * Team mode without an exhibitor routes the response through loadBookedSlotsCompleted so that
	 * only reserved slots remain. Every other mode uses loadSlotsCompleted with the exhibitor's
	 * id, or 0 for the user's own bookings.
	 */
	private void display(String extraQueryStr) throws Exception {
		if (this.exhibitor == null && exhibitorStaff) {
			loadSlots(0, extraQueryStr, loadBookedSlotsCompletedMethod(), loadSlotsFailedMethod());
		} else {
			loadSlots((this.exhibitor != null) ? this.exhibitor.getId() : 0, extraQueryStr, loadSlotsCompletedMethod(), loadSlotsFailedMethod());
		}

	}

	private void onClickItem(int position) {
		Slot data = datas.get(position);

		// Only staff views open a row, and only when the slot has at least one reservation, to
		// list its attendees. Taps by other users do nothing, since their actions are the row
		// buttons.
		if ((isExhibitorStaff || (exhibitor == null && exhibitorStaff)) && data.getReserved() > 0) {
			Intent intent = new Intent();
			intent.putExtra("slot", data);
			intent.setClass(this, ReservedAttendeesActivity.class);
			startActivity(intent);
			return;
		}

	}

	public class HomeTocLVAdapter extends MyBaseAdapter {
		public HomeTocLVAdapter(Context ctx, List<Slot> datas) {
			// The row count is read once from the list given here, so the adapter must be rebuilt
			// whenever datas is replaced.
			super(ctx, datas.size(), "MyMeetingsT");
			this.setUseCachedView(false);
		}

		@SuppressLint("InflateParams")
		@Override
		protected View buildView(int position) {
			View itemView = null;

			itemView = inflater.inflate(R.layout.listview_mymeetings_item, null);

			return itemView;
		}

		@Override
		protected void customView(View vSrc, int position) {
		}

		@Override
		protected void fillDataToView(View v, int position) {
			final Slot data = MyMeetingActivity.this.datas.get(position);
			String slotStr = I18nUtil.getStr(MyMeetingActivity.this, R.string.txt_Slots);
			// The singular label is used when resources is 0 or 1.
			if (data.getResources() < 2)
				slotStr = I18nUtil.getStr(MyMeetingActivity.this, R.string.txt_Slot);
			String availableStr = I18nUtil.getStr(MyMeetingActivity.this, R.string.txt_Available);

			String exhibitorName = "";
			// Rows name their exhibitor only when no exhibitor came in the intent, as the list
			// then spans exhibitors.
			if (exhibitor == null) {
				exhibitorName = exhibitorName + data.getExhibitorName() + ", ";
			}

			String timeStr = MyMeetingActivity.this.getTimeStr(data);
			TextView tv = (TextView) v.findViewById(R.id.mymeetingItemInfoLeftTV);
			tv.setText("");
			// Full row text. For example, resources 3 and reserved 1 gives 3 with the plural slot
			// label and 2 with the available label, under the time and location.
			String content = String.format(
					"<b>%s</b>\n%s%s\n%d %s, %d %s",
					timeStr,
					exhibitorName, data.getLocation(),
					data.getResources(), slotStr, data.getResources() - data.getReserved(), availableStr);
			String mySlotContent = String.format("<b>%s</b>\n%s%s", timeStr, exhibitorName, data.getLocation());
			// The short form without counts is used for the user's own bookings list and for a
			// visitor's own slot at an exhibitor.
			if ((MyMeetingActivity.this.exhibitor == null && !exhibitorStaff)
					|| (MyMeetingActivity.this.exhibitor != null && !isExhibitorStaff && data.getId() == myMeetingSlot)) {
				tv.append(Html.fromHtml(mySlotContent.replaceAll("\n", "<br />")));
			} else {
				tv.append(Html.fromHtml(content.replaceAll("\n", "<br />")));
			}

			TextView tv2 = (TextView) v.findViewById(R.id.mymeetingItemNumRightTV);
			Button myMeetingBookBtn = (Button) v.findViewById(R.id.myMeetingBookBtn);
			Button myMeetingCancelBtn = (Button) v.findViewById(R.id.myMeetingCancelBtn);

			// Every control and the background are reset first, because each row's state is
			// decided from scratch below.
			tv2.setVisibility(View.GONE);
			myMeetingBookBtn.setVisibility(View.GONE);
			myMeetingCancelBtn.setVisibility(View.GONE);
			v.setBackgroundColor(Color.TRANSPARENT);
			// Staff see reserved/total with a trailing ">". A full slot is green and one with
			// space left is yellow; for example 2/2 is green and 1/2 is yellow.
			if (isExhibitorStaff || (exhibitorStaff)) {

				tv2.setVisibility(View.VISIBLE);
				tv2.setText("");
				String content2 = data.getReserved() + "/" + data.getResources();
				if (data.getReserved() == data.getResources()) {
					v.setBackgroundColor(Color.GREEN);
					content2 = content2 + " >";
				} else {
					v.setBackgroundColor(Color.YELLOW);
					content2 = content2 + " >";
				}
				tv2.append(Html.fromHtml(content2));
			} else {
				// Rows belonging to the user: every row of the own-bookings list, or the row
				// matching myMeetingSlot at an exhibitor.
				if ((MyMeetingActivity.this.exhibitor == null && !exhibitorStaff)
						|| data.getId() == myMeetingSlot) {
					if (data.getReserved() == Constants.RS_RESERVED) {
						myMeetingCancelBtn.setVisibility(View.VISIBLE);
						v.setBackgroundColor(Color.YELLOW);
						myMeetingCancelBtn.setOnClickListener(new View.OnClickListener() {

							public void onClick(View v) {
								try {
									// Cancel reloads through display with the same callbacks, so
									// the response replaces datas and redraws the whole screen.
									MyMeetingActivity.this.display(String.format("action=cancel&slotid=%d", data.getId()));
								} catch (Exception e) {
									Log.e("MyBaseAdapter", "display exception: " + e.getMessage());
								}
							}
						});
					} else if (data.getReserved() == Constants.RS_COMPLETED) {
						// completed
						tv2.setVisibility(View.VISIBLE);
						tv2.setText(I18nUtil.getStr(MyMeetingActivity.this, R.string.txt_Completed));
						v.setBackgroundColor(Color.GREEN);
					} else if (data.getReserved() != 0) {
						// Reserved codes other than 0, RS_RESERVED and RS_COMPLETED are only
						// logged, and the row keeps its transparent background.
						Log.e("MyBaseAdapter", "Invalid reserved code: " + data.getReserved() + " for slot: " + data.getId());
					}
				} else if (data.isBookable() && data.getReserved() < data.getResources()) {
					myMeetingBookBtn.setVisibility(View.VISIBLE);
					myMeetingBookBtn.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							try {
								MyMeetingActivity.this.display(String.format("action=reserve&slotid=%d", data.getId()));
							} catch (Exception e) {
								Log.e("MyBaseAdapter", "display exception: " + e.getMessage());
							}

						}
					});
				} else {
					// Slots that cannot be booked are greyed out and get no button.
					v.setBackgroundColor(MyMeetingActivity.this.getResources().getColor(R.color.tsdarkgrayMore));
				}
			}
		}
	}
}
