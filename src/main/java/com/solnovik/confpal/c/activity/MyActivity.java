/*
 * Builds the personal menu as a flat list of BaseModel rows and opens the matching screen when a
 * row is tapped. display fills datas once, on the first resume, choosing rows from the user id and
 * configuration flags, and hands the list to HomeTocLVAdapter. onClickItem and the adapter both
 * read datas by position and switch on each row's section code. The codes group items by hundreds,
 * the units picking the item within a group, and rows whose section is -1 are drawn as separators.
 */
package com.solnovik.confpal.c.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solnovik.confpal.c.ConfForApp;
import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.MyBaseAdapter;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.BaseModel;
import com.solnovik.confpal.c.util.I18nUtil;

import java.util.ArrayList;
import java.util.List;

public class MyActivity extends BaseActivity {
    public static final String LOG_PREFIX_CONFPAL = "MyActivity";

    private ListView homeTocListView = null;
    private HomeTocLVAdapter adapter = null;

    /**
     * Section codes stored on each row; display places only 500 of the round hundreds in the list,
     * plus the item codes below it, and only codes handled in onClickItem lead to a screen.
     */
    public static final int BMSECTION_CONNECTIONS = 100;
    public static final int BMSECTION_CONNECTIONS_CONTACTS = 101;
    public static final int BMSECTION_CONNECTIONS_INCOMING_REQUESTS = 102;
    public static final int BMSECTION_CONNECTIONS_OUTGOING_REQUESTS = 103;
    public static final int BMSECTION_CONNECTIONS_MESSAGES = 104;

    public static final int BMSECTION_FAVORITIES = 200;
    public static final int BMSECTION_FAVORITIES_SESSIONS = 201;
    public static final int BMSECTION_FAVORITIES_PEOPLE = 202;
    public static final int BMSECTION_FAVORITIES_EXHIBITORS = 203;

    public static final int BMSECTION_ACTIVITIES = 300;
    public static final int BMSECTION_ACTIVITIES_SCHEDULE = 301;
    public static final int BMSECTION_ACTIVITIES_MEETINGS = 302;
    public static final int BMSECTION_ACTIVITIES_SLIDES = 303;
    public static final int BMSECTION_ACTIVITIES_CHECKEDIN_SESSIONS = 304;
    public static final int BMSECTION_ACTIVITIES_TEAMS_MEETINGS = 305;

    public static final int BMSECTION_NOTES = 400;
    public static final int BMSECTION_NOTES_ALL = 401;
    public static final int BMSECTION_NOTES_SESSION = 402;
    public static final int BMSECTION_NOTES_PEOPLE = 403;
    public static final int BMSECTION_NOTES_EXHIBITOR = 404;

    public static final int BMSECTION_MY_SETTINGS = 500;

    /**
     * Rows in display order; positions here are the list positions used by the adapter and
     * onClickItem, so the rows must not change once the adapter exists.
     */
    List<BaseModel> datas = new ArrayList<BaseModel>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // When initialize returns false, no list view or click listener is set up here.
        boolean ret = super.initialize(savedInstanceState, R.layout.my, R.string.title_home);
        if (ret) {
            this.titleView.setText(I18nUtil.getStr(this, R.string.txt_MyStuff));

            homeTocListView = (ListView) findViewById(R.id.myListView);

            AdapterView.OnItemClickListener mLeftListOnItemClick = new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
                    onClickItem(position);
                }
            };

            homeTocListView.setOnItemClickListener(mLeftListOnItemClick);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        display();
    }

    /**
     * Example: no signed-in user, schedule enabled, exhibits hidden and no check-in give five
     * rows: Activities separator, My Schedule, Notes separator, session notes, people notes.
     */
    private void display() {
        // Rows are built only while datas is empty, so later resumes keep the first list even if
        // the user or the configuration changes.
        if (datas.size() == 0) {
            // A positive user id counts as a signed-in user, who gets the settings row at the top.
            if (user.getId() > 0) {
                BaseModel bm12 = new BaseModel();
                bm12.setBmSection(BMSECTION_MY_SETTINGS);
                bm12.setBmText(I18nUtil.getStr(this, R.string.txt_MySettings));
                datas.add(bm12);
            }

            // The Activities separator appears when My Schedule or My Meetings will follow; with
            // both off, a check-in row can still be added, but without this separator.
            if (!Configuration.findBoolConfigByKey("disableMySchedule")
                    || !ConfForApp.hideExhibitsTab) {
                datas.add(BaseModel.getSeperator(I18nUtil.getStr(this, R.string.txt_Activities)));
            }

            if (!Configuration.findBoolConfigByKey("disableMySchedule")) {
                BaseModel bm2 = new BaseModel();
                bm2.setBmSection(BMSECTION_ACTIVITIES_SCHEDULE);
                bm2.setBmText(I18nUtil.getStr(this, R.string.txt_MySchedule));
                datas.add(bm2);
            }

            if (Configuration.findBoolConfigByKey("supportCheckIn")) {
                BaseModel bm10 = new BaseModel();
                bm10.setBmSection(BMSECTION_ACTIVITIES_CHECKEDIN_SESSIONS);
                bm10.setBmText(I18nUtil.getStr(this, R.string.txt_MyCheckedInSessions));
                datas.add(bm10);
            }

            if (!ConfForApp.hideExhibitsTab) {
                BaseModel bm3 = new BaseModel();
                bm3.setBmSection(BMSECTION_ACTIVITIES_MEETINGS);
                bm3.setBmText(I18nUtil.getStr(this, R.string.txt_MyMeetings));
                datas.add(bm3);

                // The team-meetings row needs a signed-in user who is also an exhibitor, and it
                // only appears together with the meetings row.
                if (user.getId() > 0 && Configuration.userIsAnExhibitor(user.getId())) {
                    BaseModel bm11 = new BaseModel();
                    bm11.setBmSection(BMSECTION_ACTIVITIES_TEAMS_MEETINGS);
                    bm11.setBmText(I18nUtil.getStr(this, R.string.txt_MeetingWithMyTeam));
                    datas.add(bm11);
                }
            }

            // The Notes separator and the session and people notes rows are always added, so datas
            // holds at least three rows after the first build.
            datas.add(BaseModel.getSeperator(I18nUtil.getStr(this, R.string.txt_Notes)));

            BaseModel bm8 = new BaseModel();
            bm8.setBmSection(BMSECTION_NOTES_SESSION);
            bm8.setBmText(I18nUtil.getStr(this, R.string.txt_MySessionNotes));
            datas.add(bm8);

            BaseModel bm9 = new BaseModel();
            bm9.setBmSection(BMSECTION_NOTES_PEOPLE);
            bm9.setBmText(I18nUtil.getStr(this, R.string.txt_MyPeopleNotes));
            datas.add(bm9);

            if (!ConfForApp.hideExhibitsTab) {
                BaseModel bm10 = new BaseModel();
                bm10.setBmSection(BMSECTION_NOTES_EXHIBITOR);
                bm10.setBmText(I18nUtil.getStr(this, R.string.txt_MyExhibitorNotes));
                datas.add(bm10);
            }

            // The adapter is created only after every row is added, because its item count is
            // fixed from the list size at construction.
            adapter = new HomeTocLVAdapter(this, datas);
            homeTocListView.setAdapter(adapter);
        }
    }

    /**
     * Every launched screen gets the row text as its title and paramForMy set to 1; sections
     * without a case here, such as separators, return without starting anything.
     */
    private void onClickItem(int index) {
        BaseModel bm = datas.get(index);

        Intent intent = new Intent();
        intent.putExtra("title", bm.getBmText());
        intent.putExtra("paramForMy", 1);

        switch (bm.getBmSection()) {
            case BMSECTION_CONNECTIONS_CONTACTS: {
                intent.setClass(this, ContactListActivity.class);
                break;
            }
            case BMSECTION_CONNECTIONS_INCOMING_REQUESTS: {
                // Incoming and outgoing requests open the same contact list screen and are told
                // apart by tabParam 1 and 2.
                intent.putExtra("tabParam", 1);
                intent.setClass(this, ContactListActivity.class);
                break;
            }
            case BMSECTION_CONNECTIONS_OUTGOING_REQUESTS: {
                intent.putExtra("tabParam", 2);
                intent.setClass(this, ContactListActivity.class);
                break;
            }
            case BMSECTION_FAVORITIES_EXHIBITORS: {
                intent.setClass(this, ExhibitorListActivity.class);
                break;
            }
            case BMSECTION_FAVORITIES_PEOPLE: {
                intent.setClass(this, AttendeeListActivity.class);
                break;
            }
            case BMSECTION_ACTIVITIES_MEETINGS: {
                intent.setClass(this, MyMeetingActivity.class);
                break;
            }
            case BMSECTION_ACTIVITIES_TEAMS_MEETINGS: {
                intent.setClass(this, MyMeetingActivity.class);
                // Team meetings reuse MyMeetingActivity and are told apart by the exhibitorstaff
                // flag.
                intent.putExtra("exhibitorstaff", true);
                break;
            }
            case BMSECTION_ACTIVITIES_SCHEDULE: {
                intent.setClass(this, MyScheduleActivity.class);
                break;
            }
            case BMSECTION_MY_SETTINGS: {
                intent.setClass(this, SettingsActivity.class);
                break;
            }
            case BMSECTION_NOTES_SESSION: {
                // All three notes rows open MyNotesListActivity and differ only in the type extra,
                // whose constants come from MyNotesActivity.
                intent.putExtra("type", MyNotesActivity.TYPE_NOTES_FOR_SESSION);
                intent.setClass(this, MyNotesListActivity.class);
                break;
            }
            case BMSECTION_NOTES_PEOPLE: {
                intent.putExtra("type", MyNotesActivity.TYPE_NOTES_FOR_PEOPLE);
                intent.setClass(this, MyNotesListActivity.class);
                break;
            }
            case BMSECTION_NOTES_EXHIBITOR: {
                intent.putExtra("type", MyNotesActivity.TYPE_NOTES_FOR_EXHIBITOR);
                intent.setClass(this, MyNotesListActivity.class);
                break;
            }
            case BMSECTION_ACTIVITIES_CHECKEDIN_SESSIONS: {
                intent.setClass(this, MySessionActivity.class);
                break;
            }
            default: {
                return;
            }
        }

        startActivity(intent);
    }

    /**
     * Row views for the outer activity's datas; only the list size is taken from the constructor
     * argument.
     */
    public class HomeTocLVAdapter extends MyBaseAdapter {
        public HomeTocLVAdapter(Context context, List<BaseModel> data) {
            super(context, data.size(), "MyT");
            setUseCachedView(false); // we don't use cache, just build the views each time
        }

        @Override
        protected void customView(View view, int position) {
            // no per-item customization needed
        }

        @Override
        protected View buildView(int position) {
            // Every row, separators included, inflates the same icon-and-text layout;
            // fillDataToView adapts it per section.
            View itemView = inflater.inflate(R.layout.listview_item_withpic, null);
            return itemView;
        }

        @Override
        protected void fillDataToView(View view, int position) {
            // Reads the activity's datas directly, which is the same list display passes to the
            // constructor.
            BaseModel b = datas.get(position);

            TextView tv1 = (TextView) view.findViewById(R.id.homeNameTV);
            tv1.setText(b.getBmText());

            ImageView iv = (ImageView) view.findViewById(R.id.listItemLeftIV);

            // Only the icon varies by section; a section with no case here gets no icon set.
            switch (b.getBmSection()) {
                case -1: { // seperator:
                    // An empty-text separator shrinks to a strip at least 20 pixels high, with
                    // text and icon hidden; a labeled separator is at least 70 pixels high.
                    if ("".equals(b.getBmText())) {
                        tv1.setVisibility(View.GONE);
                        iv.setVisibility(View.GONE);
                        view.setMinimumHeight(20);
                    } else {
                        view.setMinimumHeight(70);
                    }

                    // Both kinds of separator get the dark gray background that sets them apart
                    // from item rows.
                    view.setBackgroundColor(getResources().getColor(R.color.tsdarkgray));
                    break;
                }
                case BMSECTION_CONNECTIONS_CONTACTS: {
                    iv.setImageResource(R.drawable.contacts);
                    break;
                }
                // Incoming and outgoing requests share one icon, just as the notes rows below
                // reuse the session, attendee and exhibit icons of the favorites rows.
                case BMSECTION_CONNECTIONS_INCOMING_REQUESTS: {
                    iv.setImageResource(R.drawable.id_card);
                    break;
                }
                case BMSECTION_CONNECTIONS_OUTGOING_REQUESTS: {
                    iv.setImageResource(R.drawable.id_card);
                    break;
                }
                case BMSECTION_FAVORITIES_SESSIONS: {
                    iv.setImageResource(R.drawable.session);
                    break;
                }
                case BMSECTION_FAVORITIES_EXHIBITORS: {
                    iv.setImageResource(R.drawable.exhibits);
                    break;
                }
                case BMSECTION_FAVORITIES_PEOPLE: {
                    iv.setImageResource(R.drawable.attendees);
                    break;
                }
                case BMSECTION_ACTIVITIES_MEETINGS: {
                    iv.setImageResource(R.drawable.handshake);
                    break;
                }
                case BMSECTION_ACTIVITIES_SCHEDULE: {
                    iv.setImageResource(R.drawable.schedule);
                    break;
                }
                case BMSECTION_MY_SETTINGS: {
                    iv.setImageResource(R.drawable.settings);
                    break;
                }
                case BMSECTION_NOTES_SESSION: {
                    iv.setImageResource(R.drawable.session);
                    break;
                }
                case BMSECTION_NOTES_PEOPLE: {
                    iv.setImageResource(R.drawable.attendees);
                    break;
                }
                case BMSECTION_NOTES_EXHIBITOR: {
                    iv.setImageResource(R.drawable.exhibits);
                    break;
                }
                case BMSECTION_ACTIVITIES_CHECKEDIN_SESSIONS: {
                    iv.setImageResource(R.drawable.todo);
                    break;
                }
                case BMSECTION_ACTIVITIES_TEAMS_MEETINGS: {
                    iv.setImageResource(R.drawable.handshake);
                    break;
                }
            }
        }
    }
}
