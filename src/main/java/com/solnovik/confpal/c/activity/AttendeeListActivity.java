/*
 * Shows a conference's attendees in an expandable list with one group per initial letter. The
 * "group" intent extra picks the screen kind: a member group, a badge, or a default kind passed to
 * loadAttendeesStartWith. onCreate wires the list, its click listeners and the letter index bar,
 * then calls showScreen. showScreen rebuilds the header table, which holds the group name, the
 * description and a join, leave or actions button for member groups, plus a search row; it then
 * calls generateView. generateView loads a map from letter to attendees, turns its A to Z keys
 * into groupData and refreshes the adapter, which reads groupData directly. Searching, joining and
 * leaving all end in another showScreen call, and row photos load in background tasks that check
 * the row was not reused before drawing.
 */
package com.solnovik.confpal.c.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SectionIndexer;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.DataLoader;
import com.solnovik.confpal.c.GroupActionAdapter;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.Attendee;
import com.solnovik.confpal.c.model.Group;
import com.solnovik.confpal.c.model.GroupActions;
import com.solnovik.confpal.c.model.Note;
import com.solnovik.confpal.c.ui.AlphabetIndexerBar;
import com.solnovik.confpal.c.ui.DExpandableListView;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AttendeeListActivity extends BaseActivity {

    @SuppressWarnings("unused")
    public static final String LOG_PREFIX_CONFPAL = "AttendeeListActivity";

    /**
     * Filled from intent extras in onCreate; the click listeners built in showScreen capture
     * showScreen's own parameters rather than these fields.
     */
    private String groupName, groupDesc;

    /**
     * Result of the most recent load, keyed by letter strings such as "A". Each load replaces the
     * whole map, and generateView shows only the keys "A" to "Z".
     */
    private Map<String, List<Attendee>> attendeeMaps = new HashMap<String, List<Attendee>>();

    private TextView tvGroupDesc;
    private EditText etSearch;
    /**
     * Trimmed text of the last search. It survives showScreen rebuilds, so the recreated search
     * box is refilled with it and generateView passes it to every loader.
     */
    private String lastSearchString = "";
    private int currentGroup = 0;

    private ExpandableListAdapter mExpandableListAdapter;
    private DExpandableListView mExpandableListView;

    /**
     * One entry per letter that has attendees, in alphabetical order. An index into this list is
     * both the expandable list's group position and the target of index-bar jumps.
     */
    private List<GroupContainer> groupData = new ArrayList<GroupContainer>();
    private AlphabetIndexerBar mAlphabetIndexerBar;

    /**
     * Pairs a one-letter header with that letter's attendees. generateView assigns the map's own
     * list to objectList, so the list object is shared with attendeeMaps.
     */
    private static class GroupContainer {

        private String index;

        private List<Attendee> objectList = new ArrayList<Attendee>();

        public List<Attendee> getObjectList() {
            return objectList;
        }
    }

    /**
     * Jumps to the group whose letter matches the tapped index item, ignoring case. Because
     * groupData is built from distinct keys A to Z, at most one group can match. A blank item,
     * after trimming, jumps to the first group; a letter with no group only shows a toast.
     */
    private AlphabetIndexerBar.OnIndexerChangedListener mOnIndexerChangedListener = new AlphabetIndexerBar.OnIndexerChangedListener() {

        public void onIndexerChanged(String strIndexerItem) {
            if (strIndexerItem.trim().length() != 0) {
                int groupNum = groupData.size();
                boolean find = false;
                for (int i = 0; i < groupNum; i++) {
                    if (groupData.get(i).index.equalsIgnoreCase(strIndexerItem)) {
                        mExpandableListView.setSelectedGroup(i);
                        mExpandableListView.resetIsFirst();
                        find = true;
                    }
                }
                if (!find) {
                    Toast.makeText(AttendeeListActivity.this,
                        "No attendee name start with " + strIndexerItem, Toast.LENGTH_SHORT).show();
                }
            } else {
                mExpandableListView.setSelectedGroup(0);
                mExpandableListView.resetIsFirst();
            }
        }
    };

    /**
     * Returning true consumes header clicks, so the default expand or collapse does not happen and
     * the groups opened by expandListViewAllNodes stay open.
     */
    private ExpandableListView.OnGroupClickListener onGroupClickListener = new ExpandableListView.OnGroupClickListener() {

        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
            return true;
        }
    };

    /**
     * Group and child positions index straight into groupData, so this lookup matches what the
     * adapter rendered as long as groupData has not changed since the last notify.
     */
    private ExpandableListView.OnChildClickListener onChildClickListener = new ExpandableListView.OnChildClickListener() {

        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                    int childPosition, long id) {

            Attendee attendee = groupData.get(groupPosition).getObjectList().get(
                childPosition);

            onOneRowClick(attendee);

            return true;
        }
    };

    /**
     * The popup, its list and its actions are built together the first time showWindow runs and
     * are then reused; the group id inside each action is the one passed on that first call.
     */
    private List<GroupActions> groupActions;
    private PopupWindow popupWindow;
    private ListView lv_group;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // When initialize returns false, nothing below runs and the list, adapter and index bar
        // are never set up.
        boolean ret = super.initialize(savedInstanceState, R.layout.attendee_list2, -1);
        if (ret) {
            // A missing "group" extra falls back to 0, which generateView sends to the default
            // loader branch.
            int group = thisIntent.getIntExtra("group", 0);
            groupName = thisIntent.getStringExtra("group_name");
            groupDesc = thisIntent.getStringExtra("group_desc");

            // The title is paramTitle, or an empty string when it is null.
            String badge = "";
            if (paramTitle != null) {
                badge = paramTitle;
            }

            titleView.setText(badge);

            // The adapter is created before the view and listeners are attached, so the list
            // already has a data source before showScreen first fills groupData.
            mExpandableListAdapter = new ExpandableListAdapter();
            mExpandableListView = (DExpandableListView) findViewById(R.id.areas_list);
            mExpandableListView.setOnGroupClickListener(onGroupClickListener);
            mExpandableListView.setOnChildClickListener(onChildClickListener);
            mExpandableListView.setAdapter(mExpandableListAdapter);
            mAlphabetIndexerBar = (AlphabetIndexerBar) findViewById(R.id.indexerBar);
            mAlphabetIndexerBar.setOnIndexerChangedListener(mOnIndexerChangedListener);

            // The first showScreen call builds the header and runs the first load.
            showScreen(group, groupName, groupDesc);
        }
    }

    /**
     * Shows a fresh loading dialog, empties the header table and rebuilds it, then hands off to
     * generateView. generateView dismisses the dialog on both of its exit paths. Each call
     * replaces etSearch and the header button listener, so those listeners always use the
     * arguments of the latest call.
     */
    private void showScreen(final int group, final String groupName, final String groupDesc) {
        currentGroup = group;

        loadingDialog = getNewLoadingDialog();
        loadingDialog.show();

        TableLayout table = (TableLayout) findViewById(R.id.attendeeListTL);
        table.removeAllViews();

        // The header button for a member group depends on the user. Without a positive user id,
        // the button opens a login prompt. A user who is not in the group gets a join button. A
        // member gets an actions popup when the "supportMessaging" setting is on, and a plain
        // leave button when it is off.
        if (group == Constants.I_ATTENDEE_MEMBER_GROUPS) {
            // The extra defaults to -1 when absent, the same sentinel generateView checks before
            // loading members.
            final int groupId = thisIntent.getIntExtra("member_group", -1);

            if (user.getId() > 0) {

                if (Configuration.findUserGroupMember(user.getId(), groupId) == null) {
                    enableHeaderRightButton(R.drawable.btn_signin, R.string.btn_JoinGroup, 0,
                        new View.OnClickListener() {

                            public void onClick(View v) {
                                // The order and types here, Integer id, Integer screen kind,
                                // String name, String description, must match the casts in
                                // JoinGroup.doInBackground; the ints are autoboxed.
                                Object[] localParams = new Object[] { groupId, group, groupName,
                                                                      groupDesc };
                                new JoinGroup().execute(localParams);
                            }
                        });
                } else {

                    if (Configuration.findBoolConfigByKey("supportMessaging")) {
                        enableHeaderRightButton(R.drawable.btn_signin, I18nUtil.getStr(this,
                            R.string.btn_actions), new View.OnClickListener() {

                            public void onClick(View v) {
                                showWindow(v, groupId);

                            }
                        });

                    } else {
                        enableHeaderRightButton(R.drawable.btn_signin, I18nUtil.getStr(this,
                            R.string.btn_LeaveGroup), new View.OnClickListener() {

                            public void onClick(View v) {
                                Object[] localParams = new Object[] { groupId, group, groupName,
                                                                      groupDesc };
                                new LeaveGroup().execute(localParams);
                            }
                        });
                    }
                }
            } else {
                // Without a positive user id, membership is not checked; the button only explains
                // that a login is needed.
                enableHeaderRightButton(R.drawable.btn_signin, R.string.btn_JoinOrLeaveGroup, 0,
                    new View.OnClickListener() {

                        public void onClick(View v) {
                            AlertDialog.Builder selectTip = new AlertDialog.Builder(
                                AttendeeListActivity.this);
                            selectTip.setTitle(null);
                            selectTip.setMessage(I18nUtil.getStr(AttendeeListActivity.this,
                                R.string.txt_LoginToJoinGroup));
                            selectTip.setPositiveButton(R.string.btn_ok,
                                new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();

                                        // Hands the group id, name, description and a
                                        // "redirectJoinGroup" marker to LoginActivity along with
                                        // the current user id.
                                        Intent intent = new Intent();
                                        intent.putExtra("redirect", "redirectJoinGroup");
                                        intent.putExtra("member_group", groupId);
                                        intent.putExtra("group_desc", groupDesc);
                                        intent.putExtra("group_name", groupName);

                                        intent.putExtra("userid", user.getId());
                                        intent.setClass(AttendeeListActivity.this,
                                            LoginActivity.class);
                                        startActivity(intent);
                                    }
                                });
                            selectTip.show();
                        }
                    });
            }

            // Name row across the full width, then a centred row holding the description with 20
            // px side margins.
            TableRow rowGroupName = new TableRow(this);
            TextView tvGroupName = new TextView(this);

            TableRow.LayoutParams fullWidth = new TableRow.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT, 1);
            fullWidth.setMargins(0, 0, 0, 0);
            tvGroupName.setLayoutParams(fullWidth);

            tvGroupName.setText(" " + groupName);
            tvGroupName.setTextColor(Color.BLACK);
            tvGroupName.setBackgroundColor(getResources().getColor(R.color.tsdarkgray));

            rowGroupName.addView(tvGroupName);
            table.addView(rowGroupName);

            TableRow rowGroupDesc = new TableRow(this);
            rowGroupDesc.setGravity(Gravity.CENTER);

            TableRow.LayoutParams fwGroupDesc = new TableRow.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1);
            fwGroupDesc.setMargins(20, 5, 20, 5);

            LinearLayout layGroupDesc = new LinearLayout(this);
            layGroupDesc.setOrientation(LinearLayout.HORIZONTAL);
            layGroupDesc.setLayoutParams(fwGroupDesc);

            tvGroupDesc = new TextView(this);
            tvGroupDesc.setText(groupDesc);
            tvGroupDesc.setTextAppearance(this, R.style.commonTxtStyle);
            layGroupDesc.addView(tvGroupDesc);

            rowGroupDesc.addView(layGroupDesc);
            table.addView(rowGroupDesc);
        }

        // Every screen kind gets the search row, placed after any group header rows.
        TableRow rowSearch = new TableRow(this);
        rowSearch.setGravity(Gravity.CENTER);

        TableRow.LayoutParams fwSearch = new TableRow.LayoutParams(LayoutParams.FILL_PARENT,
            LayoutParams.WRAP_CONTENT, 1);
        fwSearch.setMargins(20, 5, 20, 0);

        LinearLayout laySearch = new LinearLayout(this);
        laySearch.setOrientation(LinearLayout.HORIZONTAL);
        laySearch.setLayoutParams(fwSearch);

        // A new EditText is made on each rebuild and prefilled with the saved search, so the text
        // seems to persist across reloads.
        etSearch = new EditText(this);
        etSearch.setText(lastSearchString);
        laySearch.addView(etSearch);
        LinearLayout.LayoutParams etLayParams = new LinearLayout.LayoutParams(
            LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1);
        etSearch.setLayoutParams(etLayParams);

        final Button btSearch = new Button(this);
        btSearch.setBackgroundResource(R.drawable.btn_signin);
        btSearch.setText(I18nUtil.getStr(this, R.string.txt_Search));
        btSearch.setPadding(10, 10, 10, 10);

        btSearch.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // The trimmed text becomes the saved filter, and groupData is emptied before the
                // reload rebuilds it. Only non-empty searches are logged.
                String thisSeachStr = etSearch.getText().toString().trim();
                lastSearchString = thisSeachStr;
                groupData.clear();

                if (lastSearchString.length() > 0) {
                    Configuration.logAction("attendee search", "0", lastSearchString,
                        getDeviceInfo());
                }

                showScreen(group, groupName, groupDesc);
            }
        });

        // Enter is always consumed. The search fires only on a key-up whose repeat count is 0, so
        // the key-down of the same press does not start a second reload.
        etSearch.setOnKeyListener(new View.OnKeyListener() {

            public boolean onKey(View v, int keyCode, KeyEvent event) {

                boolean result = false;
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    result = true;
                    if (event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_UP) {
                        btSearch.performClick();
                    }
                }

                return result;
            }
        });

        // Focus goes to the container rather than the EditText, so the search box is not focused
        // when the screen is rebuilt.
        laySearch.setFocusable(true);
        laySearch.setFocusableInTouchMode(true);
        laySearch.requestFocus();

        laySearch.addView(btSearch);
        rowSearch.addView(laySearch);
        table.addView(rowSearch);

        generateView(group);
    }

    /**
     * Loads attendees on the calling thread, which is the UI thread in every path shown. It then
     * rebuilds groupData and refreshes the list. The loading dialog opened by showScreen is
     * dismissed at the end, or earlier on the empty-favourites path.
     */
    private void generateView(int group) {

        switch (group) {
            case Constants.I_ATTENDEE_MEMBER_GROUPS:
                int groupId = thisIntent.getIntExtra("member_group", -1);
                // Without a member_group extra, an empty map is used, which leaves groupData empty
                // and the list blank.
                if (groupId != -1) {
                    attendeeMaps = Configuration.loadAttendeesInGroup(user.getId(), groupId,
                        lastSearchString);
                } else {
                    attendeeMaps = new HashMap<String, List<Attendee>>();
                }
                break;
            case Constants.I_ATTENDEE_BADGE_GROUPS:
                String badgeName = thisIntent.getStringExtra("badge");
                attendeeMaps = Configuration.loadAttendeesWithBadge(user.getId(), badgeName,
                    lastSearchString);
                break;
            default:
                attendeeMaps = Configuration.loadAttendeesStartWith(user.getId(), group,
                    lastSearchString);
                break;
        }

        // Only for the favourites kind when paramForMy is 1: an empty result shows the intro tip
        // instead of the list. Html.fromHtml renders the setting's HTML with the activity's image
        // getter. If the setting is missing, the tip view becomes visible with whatever text it
        // already had.
        if (paramForMy == 1) {
            if (group == Constants.I_ATTENDEE_GROUP_FAVORITES) {
                TextView tipTV = (TextView) findViewById(R.id.tipTV);
                if (attendeeMaps.size() == 0) {
                    tipTV.setVisibility(View.VISIBLE);
                    String tips = Configuration.findStringConfigByKey("MyFavoritePeopleIntro");
                    if (tips != null) {
                        tipTV.setText(Html.fromHtml(tips, super.getImageGetter(), null));
                    }
                    // The loading dialog must be dismissed here, and the adapter told of the
                    // emptied groupData, because this return skips both at the end of the method.
                    mExpandableListAdapter.notifyDataSetChanged();
                    loadingDialog.dismiss();
                    return;
                } else {
                    tipTV.setVisibility(View.GONE);
                }
            }
        }

        // Cleared here as well as in the search click handler, because join, leave and the first
        // load reach this point without going through that handler.
        groupData.clear();

        // one group per initial letter A-Z
        for (int i = 0; i < 26; i++) {
            // i + 65 gives 'A' for i = 0 and 'Z' for i = 25. A map holding "B" and "D" yields
            // groupData [B, D], so group position 1 is D. Keys outside A to Z, such as lowercase
            // letters or digits, are never shown.
            String key = "" + (char) (i + 65);
            List<Attendee> attendees = attendeeMaps.get(key);
            if (attendees != null) {
                GroupContainer gc = new GroupContainer();
                gc.index = key;
                gc.objectList = attendees;

                groupData.add(gc);

            }
        }

        // The custom list's internal markers are reset before the adapter is notified, so the list
        // is rebuilt against the new groups from a cleared state.
        mExpandableListView.resetIsFirst();
        mExpandableListView.resetGroupIndex();
        mExpandableListAdapter.notifyDataSetChanged();
        // Expansion follows the notify call so expandGroup sees the new group count; otherwise
        // positions beyond the old count would not be opened.
        expandListViewAllNodes();

        loadingDialog.dismiss();
    }

    /**
     * Opens every group in groupData. Combined with the consuming group-click listener, all
     * letters stay expanded.
     */
    private void expandListViewAllNodes() {
        int groupNum = groupData.size();
        for (int index = 0; index < groupNum; index++) {
            mExpandableListView.expandGroup(index);
        }
    }

    /**
     * Binds one attendee row using the holder pattern. A recycled convertView keeps its holder in
     * its tag, so findViewById runs only when a row is first inflated. The row shows name and
     * titles, a star when getInterests() is positive, a note icon when the current user has a
     * non-empty note on the attendee, and a photo loaded in the background.
     */
    private View oneItemHolder(int groupPosition, int childPosition, View convertView,
                               Attendee attendee) {
        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.attendee_list_line, null);
            holder = new ViewHolder();
            holder.attendeeListIV = (ImageView) convertView.findViewById(R.id.attendeeListIV);
            holder.attendeeListTV = (TextView) convertView.findViewById(R.id.attendeeListTV);
            holder.attendeeListTitleTV = (TextView) convertView.findViewById(R.id.attendeeListTitleTV);
            holder.attendeeListStarIV = (ImageView) convertView.findViewById(R.id.attendeeListStarIV);
            holder.attendeeListNoteIV = (ImageView) convertView.findViewById(R.id.attendeeListNoteIV);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.attendeeListTV.setText(getUserNameCredentials(attendee));
        holder.attendeeListTitleTV.setText(getUserTitles(attendee));

        // put the star here
        holder.attendeeListStarIV.setVisibility(View.GONE);
        if (attendee.getInterests() > 0) {
            holder.attendeeListStarIV.setVisibility(View.VISIBLE);
        }
        // put the note here
        holder.attendeeListNoteIV.setVisibility(View.GONE);

        // The note is looked up by the attendee's user id, the fixed type 1 and the current user's
        // id. A note with a null or empty body leaves the icon hidden.
        Note note = Configuration.findNoteByObjectIdTypeAndUserId(attendee.getUserId(),
            1, user.getId());
        if (note != null && StringUtil.isNotEmpty(note.getBody())) {
            holder.attendeeListNoteIV.setVisibility(View.VISIBLE);
        }

        //set the values for the convertView
        holder.groupPosition = groupPosition;
        holder.childPosition = childPosition;

        if (!StringUtil.isEmpty(attendee.getPhoto())) {

            Object[] localParams = new Object[] { attendee };
            // The image stays invisible until the task finishes, so a reused row never briefly
            // shows the previous attendee's photo. Each bind of a row with a photo starts a new
            // task.
            holder.attendeeListIV.setVisibility(View.INVISIBLE);
            new AttendeeListActivity.GetAttendeePhoto(groupPosition, childPosition, holder)
                .execute(localParams);

        } else {
            // Without a photo value, the placeholder is set at once and no task runs.
            holder.attendeeListIV.setImageResource(R.drawable.unknown);
        }

        return convertView;
    }

    /**
     * The Attendee object travels as an intent extra, which requires it to be Serializable or
     * Parcelable.
     */
    private void onOneRowClick(Attendee attendee) {
        Intent intent = new Intent();
        intent.putExtra("attendee", attendee);
        intent.setClass(AttendeeListActivity.this, AttendeeDetailActivity.class);
        startActivity(intent);
    }

    /**
     * Shows a drop-down menu under the anchor with two actions: action 1 leaves the group and
     * action 2 opens group chat. The menu is inflated and its list filled only once. Its width is
     * getDp(150), and the height wraps the list.
     */
    private void showWindow(View parent, int groupId) {
        if (popupWindow == null) {
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(R.layout.group_list, null);
            lv_group = (ListView) view.findViewById(R.id.lvGroup);

            groupActions = new ArrayList<GroupActions>();

            GroupActions g1 = new GroupActions();
            g1.setId(1);
            g1.setAction(1);
            g1.setName(I18nUtil.getStr(AttendeeListActivity.this, R.string.btn_LeaveGroup));
            g1.setGroupId(groupId);
            groupActions.add(g1);

            GroupActions g2 = new GroupActions();
            g2.setId(2);
            g2.setAction(2);
            g2.setName(I18nUtil.getStr(AttendeeListActivity.this, R.string.btn_ChatWithGroup));
            g2.setGroupId(groupId);
            groupActions.add(g2);

            GroupActionAdapter gaAdapter = new GroupActionAdapter(this, groupActions);
            lv_group.setAdapter(gaAdapter);

            // 创建一个PopuWidow对象

            popupWindow = new PopupWindow(view, getDp(150), LayoutParams.WRAP_CONTENT);

        }
        // 使其聚集 ，要想监听菜单里控件的事件就必须要调用此方法

        popupWindow.setFocusable(true);
        // 设置允许在外点击消失

        popupWindow.setOutsideTouchable(true);

        // Setting a background drawable lets the window react to outside touches, so a touch
        // outside dismisses it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        // 获取xoff
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        // xoff, yoff基于anchor的左下角进行偏移。

        int xPos = windowManager.getDefaultDisplay().getWidth() / 2 - popupWindow.getWidth() / 2;

        // showAsDropDown offsets from the anchor's bottom-left corner. With a 480 px display and a
        // 300 px popup, xPos is 240 - 150 = 90, so the popup starts 90 px right of the anchor's
        // left edge.
        popupWindow.showAsDropDown(parent, xPos, 0);
        // Set again on every show, replacing the previous listener. The action's stored group id
        // is reloaded through Configuration to obtain the name, description and sync time.
        lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }

                GroupActions data = groupActions.get(position);
                Group group = Configuration.loadGroupById(data.getGroupId());
                // A leave starts LeaveGroup with the member-group screen kind, so the rebuilt
                // screen keeps the member-group header. A chat opens ChatMsgActivity with the
                // group's name, id and getSince value as "sync_time".
                if (data.getAction() == 1) {

                    Object[] localParams = new Object[] { group.getId(),
                                                         Constants.I_ATTENDEE_MEMBER_GROUPS,
                                                         group.getName(), group.getDescription() };
                    new LeaveGroup().execute(localParams);
                } else if (data.getAction() == 2) {
                    Intent intent = new Intent();

                    intent.putExtra("name", group.getName());
                    intent.putExtra("chat_group_id", group.getId());

                    intent.putExtra("sync_time", group.getSince());

                    intent.setClass(AttendeeListActivity.this, ChatMsgActivity.class);

                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Caches a row's child views. The two positions record which attendee the row was last bound
     * to, for the photo task's reuse check.
     */
    private static class ViewHolder {
        ImageView attendeeListIV;
        TextView attendeeListTV;
        TextView attendeeListTitleTV;
        ImageView attendeeListStarIV;
        ImageView attendeeListNoteIV;
        int groupPosition;
        int childPosition;
    }

    /**
     * Serves the list straight from groupData, so every change to groupData must be followed by
     * notifyDataSetChanged before the list next lays out. Group and child ids are their positions.
     */
    private class ExpandableListAdapter extends BaseExpandableListAdapter implements
                                                                         SectionIndexer {

        public ExpandableListAdapter() {

        }

        /**
         * Group headers are built in code, not inflated, so the text view is found again by its
         * "index_al" tag when a header view is reused.
         */
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                                 ViewGroup parent) {
            if (convertView == null) {
                LinearLayout row = new LinearLayout(AttendeeListActivity.this);

                TextView tv = new TextView(AttendeeListActivity.this);
                tv.setTag("index_al");

                TableRow.LayoutParams fullWidth = new TableRow.LayoutParams(
                    LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
                fullWidth.setMargins(0, 0, 0, 0);
                tv.setLayoutParams(fullWidth);

                tv.setTextColor(Color.BLACK);
                tv.setBackgroundColor(getResources().getColor(R.color.tsdarkgray));
                row.addView(tv);

                convertView = row;
            }

            TextView title = (TextView) convertView.findViewWithTag("index_al");
            // The header text is the group's single letter.
            title.setText(groupData.get(groupPosition).index);

            return convertView;
        }

        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        public Object getGroup(int groupPosition) {
            return groupData.get(groupPosition).index;
        }

        public int getGroupCount() {
            return groupData.size();
        }

        public Object[] getSections() {
            return null;
        }

        public int getPositionForSection(int groupPosition) {
            return 0;
        }

        public int getSectionForPosition(int childPosition) {
            return 0;
        }

        /**
         * Child rows are bound by oneItemHolder, the same code used for every attendee row on this
         * screen.
         */
        public View getChildView(int groupPosition, int childPosition, boolean islastchild,
                                 View convertView, ViewGroup parent) {

            Attendee attendee = groupData.get(groupPosition).getObjectList().get(
                childPosition);
            return oneItemHolder(groupPosition, childPosition, convertView, attendee);
        }

        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        public Object getChild(int groupPosition, int childPosition) {
            return groupData.get(groupPosition).getObjectList().get(childPosition);
        }

        public int getChildrenCount(int groupPosition) {
            // Reads the size of the shared list taken from attendeeMaps.
            return groupData.get(groupPosition).getObjectList().size();
        }

        public boolean hasStableIds() {
            return true;
        }

        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    /**
     * Resolves one attendee's photo path off the UI thread and then draws it into the holder's
     * image view. The positions are captured when the task starts and compared with the holder's
     * current positions when it finishes.
     */
    private static class GetAttendeePhoto extends AsyncTask<Object, Integer, String> {

        ViewHolder mHolder;
        Attendee attendee = null;
        private int mGroupPosition;
        private int mChildPosition;

        public GetAttendeePhoto(int groupPosition, int childPosition, ViewHolder mHolder) {
            super();
            mGroupPosition = groupPosition;
            mChildPosition = childPosition;
            this.mHolder = mHolder;
        }

        /**
         * Any exception while resolving the path is swallowed and gives null, which onPostExecute
         * treats the same as no photo by showing the placeholder.
         */
        protected String doInBackground(Object... objs) {

            attendee = (Attendee) objs[0];

            String photoFilePath = null;
            try {
                photoFilePath = DataLoader.sgetImagePathPeople(attendee);
            } catch (Exception e) {
            }
            return photoFilePath;
        }

        /**
         * Runs on the UI thread. When the positions no longer match, the row has been rebound and
         * this result is dropped; the newer bind's own task updates it.
         */
        protected void onPostExecute(String photoFilePath) {

            // only update the row if it has not been recycled for another attendee
            if (mHolder.groupPosition == mGroupPosition && mHolder.childPosition == mChildPosition
                && mHolder.attendeeListIV != null) {
                if (!StringUtil.isEmpty(photoFilePath)) {

                    setImageBitmapFromSDCard(mHolder.attendeeListIV, photoFilePath, 64);
                } else {

                    mHolder.attendeeListIV.setImageResource(R.drawable.unknown);
                }
                mHolder.attendeeListIV.setVisibility(View.VISIBLE);
            }
        }
    }

    private class LoadingShowTask extends AsyncTask<Integer, Integer, Integer> {

        protected Integer doInBackground(Integer... groups) {

            switch (groups[0]) {
                case Constants.I_ATTENDEE_MEMBER_GROUPS:
                    int groupId = thisIntent.getIntExtra("member_group", -1);
                    if (groupId != -1) {
                        attendeeMaps = Configuration.loadAttendeesInGroup(user.getId(), groupId,
                            lastSearchString);
                    } else {
                        attendeeMaps = null;
                    }
                    break;
                case Constants.I_ATTENDEE_BADGE_GROUPS:
                    String badgeName = thisIntent.getStringExtra("badge");
                    attendeeMaps = Configuration.loadAttendeesWithBadge(user.getId(), badgeName,
                        lastSearchString);
                    break;
                default:
                    attendeeMaps = Configuration.loadAttendeesStartWith(user.getId(), groups[0],
                        lastSearchString);
                    break;
            }
            return groups[0];
            //return screen type
        }

        protected void onPostExecute(Integer result) {
            if (result >= 0) {
                generateView(result);
            }
        }
    }

    /**
     * Sends a join request in the background, reloads the group's members without a search filter
     * and prepares a toast. The fields written in doInBackground are read in onPostExecute, and
     * AsyncTask makes those writes visible there.
     */
    private class JoinGroup extends AsyncTask<Object, Integer, String> {

        int groupId, groupType;
        String groupName = null, groupDesc = null;

        @Override
        protected String doInBackground(Object... params) {
            groupId = (Integer) params[0];
            groupType = (Integer) params[1];
            groupName = (String) params[2];
            groupDesc = (String) params[3];

            String toastString;
            // On failure, the unsuccessful toast is shown, and the screen is still rebuilt.
            if (DataLoader.groupMemeberAction("join", user.getId(), groupId)) {
                attendeeMaps = Configuration.loadAttendeesInGroup(user.getId(), groupId, null);
                toastString = I18nUtil.getStr(AttendeeListActivity.this,
                    R.string.txt_TIPS_JOINED_GROUP);
            } else {
                toastString = I18nUtil
                    .getStr(AttendeeListActivity.this, R.string.txt_TIPS_UNSUCCESSFUL);
            }

            return toastString;
        }

        @Override
        protected void onPostExecute(String toastString) {
            Toast.makeText(AttendeeListActivity.this, toastString, Toast.LENGTH_LONG).show();

            // showScreen checks membership again, so after a successful join the header button
            // becomes leave or actions. generateView then reloads with the saved search, replacing
            // the map loaded above.
            showScreen(groupType, groupName, groupDesc);
        }

    }

    /**
     * Same flow as JoinGroup with the "leave" action, so parameters must follow the same order and
     * types.
     */
    private class LeaveGroup extends AsyncTask<Object, Integer, String> {

        int groupId, groupType;
        String groupName = null, groupDesc = null;

        @Override
        protected String doInBackground(Object... params) {
            groupId = (Integer) params[0];
            groupType = (Integer) params[1];
            groupName = (String) params[2];
            groupDesc = (String) params[3];

            String toastString;
            if (DataLoader.groupMemeberAction("leave", user.getId(), groupId)) {
                attendeeMaps = Configuration.loadAttendeesInGroup(user.getId(), groupId, null);
                toastString = I18nUtil.getStr(AttendeeListActivity.this,
                    R.string.txt_TIPS_LEFT_GROUP);
            } else {
                toastString = I18nUtil
                    .getStr(AttendeeListActivity.this, R.string.txt_TIPS_UNSUCCESSFUL);
            }

            return toastString;
        }

        @Override
        protected void onPostExecute(String toastString) {
            Toast.makeText(AttendeeListActivity.this, toastString, Toast.LENGTH_LONG).show();
            // The rebuild checks membership again, so after a successful leave the header offers
            // joining again. The members are reloaded with the saved search.
            showScreen(groupType, groupName, groupDesc);
        }
    }
}
