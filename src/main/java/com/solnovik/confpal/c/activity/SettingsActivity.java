/*
 * Shows the settings list: fixed rows for the profile, the password and log out, plus toggle rows
 * for attendee-list visibility, contact, chat, RSVP and check-in. The toggle rows appear only when
 * the user has an attendee record, and chat, RSVP and check-in also depend on config keys. display
 * builds the BaseModel rows once, on the first onResume, and hands them to SettingsLVAdapter. The
 * adapter reads the attendee's directoryOptout bitmask to set each toggle, and a toggle change
 * works out a new mask and sends it through SendUserPreference on a background thread. Taps on
 * rows without a toggle go to onClickItem, which opens a screen or logs out according to the row's
 * bmSection.
 */
package com.solnovik.confpal.c.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.DataLoader;
import com.solnovik.confpal.c.MyBaseAdapter;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.Attendee;
import com.solnovik.confpal.c.model.BaseModel;
import com.solnovik.confpal.c.util.I18nUtil;

import java.util.ArrayList;
import java.util.List;

public class SettingsActivity extends BaseActivity {

    public static final String LOG_PREFIX_CONFPAL = "SettingsActivity";
    private ListView settingsListView = null;

    /**
     * The BMSECTION codes tag each row's BaseModel, and both the adapter and onClickItem switch on
     * them, so each value must stay distinct.
     */
    public static final int BMSECTION_VIEW_EDIT_PROFILE = 100;
    public static final int BMSECTION_CHANGE_PASSWORD = 101;

    /**
     * Toggle rows, each tied to one bit of the attendee's directoryOptout as listed in the
     * adapter.
     */
    public static final int BMSECTION_SHOW_ME_ON_ATTENDEE_LIST = 102;
    public static final int BMSECTION_ALLOW_CONTACT = 103;
    public static final int BMSECTION_ALLOW_CHAT = 104;

    public static final int BMSECTION_LOGOUT = 105;

    public static final int BMSECTION_CHECKIN = 106;
    public static final int BMSECTION_RSVP = 107;

    /**
     * Created once in display; it stays null until the first onResume.
     */
    private SettingsLVAdapter adapter = null;

    /**
     * Rows in display order, indexed by list position in both fillDataToView and onClickItem; the
     * adapter takes datas.size() when it is built, so rows must not be added after display creates
     * it.
     */
    List<BaseModel> datas = new ArrayList<BaseModel>();

    public class SettingsLVAdapter extends MyBaseAdapter {
        /**
         * Only the row count reaches the superclass; fillDataToView reads each row's model from
         * datas by position.
         */
        public SettingsLVAdapter(Context ctx, List<BaseModel> datas) {
            super(ctx, datas.size(), "Settings");
            this.setUseCachedView(false);
        }

        @SuppressLint("InflateParams")
        @Override
        protected View buildView(int position) {
            View itemView = inflater.inflate(R.layout.listview_item_with_choice, null);
            return itemView;
        }

        @Override
        protected void fillDataToView(View v, int position) {
            // The row's bmSection picks the toggle logic and is captured as selection for the
            // change listener below.
            final BaseModel data = datas.get(position);
            final int selection = data.getBmSection();
            TextView tv = (TextView) v.findViewById(R.id.settingsTV);
            tv.setText(data.getBmText());
            ToggleButton btToggle = (ToggleButton) v.findViewById(R.id.toggleButton);
            // Bits of directoryOptout: 1 hide from list, 2 no contact, 4 no chat, 0x100 checkin, 0x200 RSVP
            switch (data.getBmSection()) {
            // Action rows open a screen or log out from onClickItem, so they hide the toggle and
            // return before any change listener is attached.
            case BMSECTION_VIEW_EDIT_PROFILE:
            case BMSECTION_CHANGE_PASSWORD:
            case BMSECTION_LOGOUT:
                btToggle.setVisibility(View.GONE);
                return;
            // The switch is on when the hide bit is clear: a mask of 3 gives 3 & 1 = 1, so it
            // shows off, while a mask of 2 shows on.
            case BMSECTION_SHOW_ME_ON_ATTENDEE_LIST:
                Attendee userAsAttendee = Configuration.loadAttendeeByUserId(user.getId(), user.getId());
                // The attendee is looked up again here; if it is missing, both the row text and
                // the toggle are hidden.
                if (userAsAttendee != null) {
                    btToggle.setChecked((userAsAttendee.getDirectoryOptout() & Constants.USER_PREF_DIRECTORY_OPTOUT) != 0 ? false
                        : true);
                } else {
                    tv.setVisibility(View.GONE);
                    btToggle.setVisibility(View.GONE);
                }
                break;
            // Same inverted reading on the contact bit: a mask of 3 shows off, a mask of 1 shows
            // on.
            case BMSECTION_ALLOW_CONTACT:
                userAsAttendee = Configuration.loadAttendeeByUserId(user.getId(), user.getId());
                if (userAsAttendee != null) {
                    btToggle.setChecked((userAsAttendee.getDirectoryOptout() & Constants.USER_PREF_CONTACT_OPTOUT) != 0 ? false
                        : true);
                } else {
                    tv.setVisibility(View.GONE);
                    btToggle.setVisibility(View.GONE);
                }
                break;
            // Same inverted reading on the chat bit: a mask of 4 shows off, a mask of 3 shows on.
            case BMSECTION_ALLOW_CHAT:
                userAsAttendee = Configuration.loadAttendeeByUserId(user.getId(), user.getId());
                if (userAsAttendee != null) {
                    btToggle.setChecked((userAsAttendee.getDirectoryOptout() & Constants.USER_PREF_BLOCK_MESSAGING) != 0 ? false
                        : true);
                } else {
                    tv.setVisibility(View.GONE);
                    btToggle.setVisibility(View.GONE);
                }
                break;
            // Check-in and RSVP read their bits directly rather than inverted: on means the bit is
            // set, so 0x105 shows check-in on.
            case BMSECTION_CHECKIN:
                userAsAttendee = Configuration.loadAttendeeByUserId(user.getId(), user.getId());
                if ((userAsAttendee == null)
                    && (Configuration.findStringConfigByKey("checkinSettingLabel").length() != 0)) {
                    tv.setVisibility(View.GONE);
                    btToggle.setVisibility(View.GONE);
                } else {
                    btToggle.setChecked((userAsAttendee.getDirectoryOptout() & Constants.AS_CHECKED_IN) != 0 ? true
                        : false);
                }
                break;
            case BMSECTION_RSVP:
                userAsAttendee = Configuration.loadAttendeeByUserId(user.getId(), user.getId());
                if (userAsAttendee == null && Configuration.findStringConfigByKey("rsvpSettingLabel").length() != 0) {
                    tv.setVisibility(View.GONE);
                    btToggle.setVisibility(View.GONE);
                } else {
                    btToggle.setChecked((userAsAttendee.getDirectoryOptout() & Constants.AS_RSVP) != 0 ? true
                        : false);
                }
                break;
            }
            // Attached after setChecked above, so setting the initial state does not fire this
            // listener and send a preference.
            btToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Reads the attendee's mask at the moment of the change, not the value seen
                    // when the row was filled.
                    Attendee userAsAttendee = Configuration.loadAttendeeByUserId(user.getId(),
                        user.getId());
                    int directoryOptOut = userAsAttendee.getDirectoryOptout();
                    int newDirectoryOptOut = 0;
                    switch (selection) {
                    case BMSECTION_SHOW_ME_ON_ATTENDEE_LIST:
                        // The third logAction argument is the bit being changed, matching the bit
                        // list above.
                        Configuration.logAction("pref changed", "" + user.getId(), "1",
                            getDeviceInfo());
                        // Clears bit 1 and keeps the other bits, then adds bit 1 when turned off.
                        // Example: 0x104 switched off gives 0x104 + 1 = 0x105.
                        newDirectoryOptOut = (directoryOptOut & ~Constants.USER_PREF_DIRECTORY_OPTOUT)
                            + (isChecked ? 0 : Constants.USER_PREF_DIRECTORY_OPTOUT);
                        break;
                    case BMSECTION_ALLOW_CONTACT:
                        Configuration.logAction("pref changed", "" + user.getId(), "2",
                            getDeviceInfo());
                        // Keeps every bit but 2. Example: 1 switched off gives 1 + 2 = 3.
                        newDirectoryOptOut = (directoryOptOut & ~Constants.USER_PREF_CONTACT_OPTOUT)
                            + (isChecked ? 0 : Constants.USER_PREF_CONTACT_OPTOUT);
                        break;
                    case BMSECTION_ALLOW_CHAT:
                        Configuration.logAction("pref changed", "" + user.getId(), "4",
                            getDeviceInfo());
                        // Keeps every bit but 4. Example: 3 switched on gives 3 + 0 = 3.
                        newDirectoryOptOut = (directoryOptOut & ~Constants.USER_PREF_BLOCK_MESSAGING)
                            + (isChecked ? 0 : Constants.USER_PREF_BLOCK_MESSAGING);
                        break;
                    // Check-in adds or subtracts 0x100 only when the bit is not already in the
                    // wanted state, so the arithmetic cannot carry into other bits. Example: 0x005
                    // switched on gives 0x105, and 0x105 switched off gives 0x005.
                    case BMSECTION_CHECKIN:
                        if (isChecked) {
                            if ((directoryOptOut & Constants.AS_CHECKED_IN) == 0) {
                                newDirectoryOptOut = directoryOptOut + Constants.AS_CHECKED_IN;
                                Configuration.logAction("pref changed", "" + user.getId(), "256",
                                    getDeviceInfo());
                            }
                        } else {
                            if ((directoryOptOut & Constants.AS_CHECKED_IN) != 0) {
                                Configuration.logAction("pref changed", "" + user.getId(), "256",
                                    getDeviceInfo());
                                newDirectoryOptOut = directoryOptOut - Constants.AS_CHECKED_IN;
                            }
                        }
                        break;
                    // RSVP works the same way with 0x200: 0x105 switched on gives 0x305.
                    case BMSECTION_RSVP:
                        if (isChecked) {
                            if ((directoryOptOut & Constants.AS_RSVP) == 0) {
                                Configuration.logAction("pref changed", "" + user.getId(), "512",
                                    getDeviceInfo());
                                newDirectoryOptOut = directoryOptOut + Constants.AS_RSVP;
                            }
                        } else {
                            if ((directoryOptOut & Constants.AS_RSVP) != 0) {
                                Configuration.logAction("pref changed", "" + user.getId(), "512",
                                    getDeviceInfo());
                                newDirectoryOptOut = directoryOptOut - Constants.AS_RSVP;
                            }
                        }
                        break;
                    }
                    // Attendee id then new mask, autoboxed to Integer, in the order doInBackground
                    // unpacks them.
                    Object[] localParams = new Object[2];
                    localParams[0] = userAsAttendee.getAttendeeId();
                    localParams[1] = newDirectoryOptOut;
                    // The send is not awaited; the toggle already shows the new state while the
                    // request runs.
                    new SendUserPreference().execute(localParams);
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // All view setup below runs only when BaseActivity.initialize reports success.
        boolean ret = super.initialize(savedInstanceState, R.layout.settings, R.string.txt_Settings);
        if (ret) {
            String name = I18nUtil.getStr(SettingsActivity.this, R.string.txt_Settings);
            this.titleView.setText(name);
            TextView loginTV = (TextView) this.findViewById(R.id.loginIdName);
            // The login line shows the email, followed by the not-an-attendee text when the user
            // has no attendee record; in that case display also leaves out the toggle rows.
            Attendee userAsAttendee = Configuration.loadAttendeeByUserId(user.getId(), user.getId());
            if (userAsAttendee != null) {
                loginTV.setText(user.getEmail());
            } else {
                loginTV.setText(user.getEmail() + " (" + I18nUtil.getStr(SettingsActivity.this, R.string.txt_notAnAttendee)
                    + ")");
            }

            settingsListView = (ListView) this.findViewById(R.id.settingsList);
            // Row taps go to onClickItem by position; toggle rows have no branch there, so only
            // the toggle itself acts on them.
            AdapterView.OnItemClickListener mLeftListOnItemClick = new ListView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                    onClickItem(position);
                }
            };
            settingsListView.setOnItemClickListener(mLeftListOnItemClick);

            // The header's left button closes this screen, and its label is replaced with the
            // close text.
            this.enableHeaderLeftButton(R.drawable.btn_signin, -1, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SettingsActivity.this.finish();
                }
            });
            this.headerLeftButton.setText(I18nUtil.getStr(this, R.string.btn_close));
        }
    }

    @Override
    public void onResume() {
        this.checkStatusResource();
        super.onResume();
        display();
    }

    private void display() {
        // Rows are built only while datas is empty, so coming back from the profile or password
        // screen does not add duplicate rows.
        if (this.datas.size() == 0) {
            BaseModel baseModel = new BaseModel();
            baseModel.setBmSection(BMSECTION_VIEW_EDIT_PROFILE);
            baseModel.setBmText(I18nUtil.getStr(SettingsActivity.this, R.string.txt_ViewEditProfile));
            datas.add(baseModel);

            baseModel = new BaseModel();
            baseModel.setBmSection(BMSECTION_CHANGE_PASSWORD);
            baseModel.setBmText(I18nUtil.getStr(SettingsActivity.this, R.string.txt_ChangePassword));
            datas.add(baseModel);

            // Toggle rows are added only for users with an attendee record; chat also needs
            // supportMessaging, and RSVP and check-in need a non-empty label config, which becomes
            // the row's text.
            Attendee userAsAttendee = Configuration.loadAttendeeByUserId(user.getId(), user.getId());
            if (userAsAttendee != null) {
                baseModel = new BaseModel();
                baseModel.setBmSection(BMSECTION_SHOW_ME_ON_ATTENDEE_LIST);
                baseModel.setBmText(I18nUtil.getStr(SettingsActivity.this, R.string.txt_ShowMeOnAttendeeList));
                datas.add(baseModel);

                baseModel = new BaseModel();
                baseModel.setBmSection(BMSECTION_ALLOW_CONTACT);
                baseModel.setBmText(I18nUtil.getStr(SettingsActivity.this, R.string.txt_AllowContact));
                datas.add(baseModel);

                if (Configuration.findBoolConfigByKey("supportMessaging")) {
                    baseModel = new BaseModel();
                    baseModel.setBmSection(BMSECTION_ALLOW_CHAT);
                    baseModel.setBmText(I18nUtil.getStr(SettingsActivity.this, R.string.txt_AllowChat));
                    datas.add(baseModel);
                }

                String rsvpSettingLabel = Configuration.findStringConfigByKey("rsvpSettingLabel");
                if (rsvpSettingLabel != null && rsvpSettingLabel.length() > 0) {
                    baseModel = new BaseModel();
                    baseModel.setBmSection(BMSECTION_RSVP);
                    baseModel.setBmText(rsvpSettingLabel);
                    datas.add(baseModel);
                }

                String checkinSettingLabel = Configuration.findStringConfigByKey("checkinSettingLabel");
                if (checkinSettingLabel != null && checkinSettingLabel.length() > 0) {
                    baseModel = new BaseModel();
                    baseModel.setBmSection(BMSECTION_CHECKIN);
                    baseModel.setBmText(checkinSettingLabel);
                    datas.add(baseModel);
                }
            }

            // Log out is always the last row.
            baseModel = new BaseModel();
            baseModel.setBmSection(BMSECTION_LOGOUT);
            baseModel.setBmText(I18nUtil.getStr(SettingsActivity.this, R.string.txt_LogOut));
            datas.add(baseModel);

            // The adapter is created after datas is complete because it takes the row count at
            // construction.
            adapter = new SettingsLVAdapter(this, datas);
            settingsListView.setAdapter(adapter);
        }
    }

    private void onClickItem(int position) {
        // Toggle rows match no case, so tapping the row itself does nothing.
        BaseModel data = datas.get(position);
        Intent intent = new Intent();
        switch (data.getBmSection()) {
        case BMSECTION_VIEW_EDIT_PROFILE:
            Configuration.logAction("profile click", "" + user.getId(), getDeviceInfo());
            intent.setClass(this, ProfileActivity.class);
            startActivity(intent);
            break;
        case BMSECTION_CHANGE_PASSWORD:
            Configuration.logAction("change pwd click", "" + user.getId(), getDeviceInfo());
            intent.setClass(this, ChangePasswordActivity.class);
            startActivity(intent);
            break;
        case BMSECTION_LOGOUT:
            Configuration.logAction("logout click", "" + user.getId(), getDeviceInfo());
            // The log action is recorded first, then logoutClick runs, the tracked running
            // activities are cleared and HomeActivity is opened.
            logoutClick();
            this.clearRunningActivity();
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // clear activities above HomeActivity
            intent.setClass(this, HomeActivity.class);
            startActivity(intent);
            break;
        }
    }

    /**
     * Sends one preference update. The params are the attendee id then the new mask, both Integer,
     * as packed by the toggle listener; it returns null and has no onPostExecute, so the screen
     * gets no result from the send.
     */
    private class SendUserPreference extends AsyncTask<Object, Integer, Integer> {

        @Override
        protected Integer doInBackground(Object... params) {
            // The casts unbox the Integers autoboxed in the toggle listener; any other type here
            // would throw ClassCastException.
            int attendeeId = (Integer) params[0];
            int dirOptOut = (Integer) params[1];

            // Runs on the AsyncTask worker thread with the current conference and user ids.
            DataLoader.sSendUserPreference(conference.getId(), attendeeId, user.getId(), dirOptOut);
            return null;
        }
    }

}
