/*
 * Lists the reservations for the slot passed as the "slot" extra. Each row shows the attendee's
 * name, optionally their city, state and country, an info button and a Complete button.
 * generateView fetches in the background, refills the shared datas list and installs a fresh
 * adapter. A Complete click reruns generateView with a completion query, so the list that follows
 * is whatever that request returns. Tapping a row that has an attendee opens
 * AttendeeDetailActivity for that attendee, and completed reservations are drawn green without
 * their Complete button.
 */
package com.solnovik.confpal.c.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.DataLoader;
import com.solnovik.confpal.c.MyBaseAdapter;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.Reservation;
import com.solnovik.confpal.c.model.Slot;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A activity to show reserved attendees for a slot.
 */
public class ReservedAttendeesActivity extends BaseActivity {
	public static final String LOG_PREFIX_CONFPAL = "ReservedAttendeesActivity";

	private ListView reservedAttendeesLV = null;
	private ReservationLVAdapter adapter = null;
	/**
	 * The item click handler and the adapter both index into this list by position. It is cleared
	 * and refilled in place, so both always see the same object.
	 */
	List<Reservation> datas = new ArrayList<Reservation>();
	private Slot slot = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.initialize(savedInstanceState, R.layout.reserved_attendees, -1);

		slot = (Slot) thisIntent.getSerializableExtra("slot");

		// Without a slot extra, the screen gets neither a title nor a list.
		if (slot != null) {
			titleView.setText(getTimeStr(slot));
			reservedAttendeesLV = (ListView) findViewById(R.id.reservedAttendeesLV);

			AdapterView.OnItemClickListener mLeftListOnItemClick = new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					onClickItem(position);
				}
			};

			reservedAttendeesLV.setOnItemClickListener(mLeftListOnItemClick);
			// This is the initial load, and no adapter exists until it finishes, so the list stays
			// blank until then.
			this.generateView(null);
			
		}
	}

	public void onResume() {
		this.checkStatusResource();
		super.onResume();
	}


	/**
	 * Refetches reservations for the slot, off the UI thread, and rebuilds the adapter when they
	 * come. A null query does a plain fetch. The Complete button passes its action here, and the
	 * returned list is what is then shown.
	 */
	protected void generateView(final String extraQueryStr) {
		new AsyncTask<Void, Void, List<Reservation>>() {
			@Override
			protected List<Reservation> doInBackground(Void... params) {
				return DataLoader.sloadReservations(slot.getId(), extraQueryStr);
			}

			@Override
			protected void onPostExecute(List<Reservation> result) {
				// Runs on the main thread. datas must be refilled before the new adapter is built,
				// because the adapter takes its count from datas.size() at construction.
				datas.clear();
				datas.addAll(result);
				adapter = new ReservationLVAdapter(ReservedAttendeesActivity.this, datas);
				reservedAttendeesLV.setAdapter(adapter);
			}
		}.execute();
	}

	private void onClickItem(int position) {
		Reservation data = datas.get(position);
		if (data.getAttendee() != null) {
			Intent intent = new Intent();
			intent.putExtra("attendee", data.getAttendee());
			intent.setClass(this, AttendeeDetailActivity.class);
			startActivity(intent);
		}
	}

	public class ReservationLVAdapter extends MyBaseAdapter {
		public ReservationLVAdapter(Context ctx, List<Reservation> datas) {
			// The row count is fixed here, which is why generateView builds a new adapter after
			// each refill rather than notifying the old one.
			super(ctx, datas.size(), "reserved");
			setUseCachedView(false);
		}

		protected View buildView(int position) {
			View itemView = inflater.inflate(R.layout.listview_reserved_item,
					null);

			return itemView;
		}

		/**
		 * All row content is set in fillDataToView, so nothing is customised here.
		 */
		protected void customView(View vSrc, int position) {
		}

		protected void fillDataToView(View v, final int position) {
			final Reservation data = datas.get(position);

			if (data.getAttendee() != null) {
				TextView tv = (TextView) v
						.findViewById(R.id.reservedItemInfoTV);

				// The text is built by appending, so it starts out empty.
				tv.setText("");

				String title = "<b>"
						+ ReservedAttendeesActivity.getUserNameCredentials(data
								.getAttendee()) + "</b>";

				// Wrapping the name in <b> and passing it through Html.fromHtml makes it display
				// in bold.
				tv.append(Html.fromHtml(title));

				// The address is shown only when the "displayAttendeeAddr" config is true. The
				// <br> is added only when there is an address, so an empty one adds no blank line.
				if (Configuration.findBoolConfigByKey("displayAttendeeAddr")) {
					String partialAddress = StringUtil.getHalfFullAddress(
							data.getAttendee().getAddrCity(), data
									.getAttendee().getAddrState(), data
									.getAttendee().getAddrCountry());

					if (partialAddress.length() > 0) {
						partialAddress = "<br>" + partialAddress;
					}

					tv.append(Html.fromHtml(partialAddress));
				}

				// The whole row opens the attendee detail screen, as onClickItem does. Rows
				// without an attendee get no such listener.
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.putExtra("attendee", data.getAttendee());
						intent.setClass(ReservedAttendeesActivity.this,
								AttendeeDetailActivity.class);
						startActivity(intent);
					}
				});

			}

			final Button reservedItemInfoBtn = (Button) v
					.findViewById(R.id.reservedItemInfoBtn);
			final Button reservedItemCompleteBtn = (Button) v
					.findViewById(R.id.reservedItemCompleteBtn);

			// Shown by default, then hidden further down for completed reservations.
			reservedItemCompleteBtn.setVisibility(View.VISIBLE);
			reservedItemInfoBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String msg = I18nUtil.getStr(
							ReservedAttendeesActivity.this,
							R.string.txt_ReservedAt)
							+ " " + data.getReserveTime();

					// The completion time is added only for reservations with the RS_COMPLETED
					// status.
					if (data.getStatus() == Constants.RS_COMPLETED) {
						msg += "\n"
								+ I18nUtil.getStr(
										ReservedAttendeesActivity.this,
										R.string.txt_CompletedAt)
								+ " " + data.getCompletionTime();
					}
					
					// The dialog title is the attendee's full name, or empty when there is no
					// attendee.
					baseTips.setTitle(data.getAttendee() != null ? ReservedAttendeesActivity.getUserFullName(data.getAttendee()) : "");
					baseTips.setMessage(msg);
					baseTips.show();
				}
			});

			if (data.getStatus() == Constants.RS_COMPLETED) {
				reservedItemCompleteBtn.setVisibility(View.GONE);
				v.setBackgroundColor(Color.GREEN);
			} else {
				reservedItemCompleteBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Completes the reservation and refreshes the list in one request. For
						// reservation 42 and user 7, the query is
						// "action=complete&resid=42&userid=7".
						ReservedAttendeesActivity.this
								.generateView(String.format(
										"action=complete&resid=%d&userid=%d",
										data.getId(), user.getId()));

					}
				});
			}
		}
	}

}
