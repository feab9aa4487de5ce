/*
 * Shows a searchable, sortable list of exhibitors grouped under headers, with every group kept
 * expanded. onCreate sets the title and wires the list, then showScreen rebuilds the search row,
 * may add a featured group, and calls generateView, which loads the main list, appends it as a
 * group and refreshes the adapter. The adapter reads groupData, the list of GroupContainers that
 * the search, sort and featured steps all modify. Search and sort clear groupData before calling
 * showScreen, so groups are not appended twice. Each row starts a background GetExhibitorLogo task
 * that checks the row is unchanged before setting the image, and tapping a row opens the detail
 * screen.
 */
package com.solnovik.confpal.c.activity;

import android.annotation.SuppressLint;
import android.content.Context;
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
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SectionIndexer;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TableRow.LayoutParams;
import android.widget.TextView;

import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.DataLoader;
import com.solnovik.confpal.c.GroupAdapter;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.Category;
import com.solnovik.confpal.c.model.Exhibitor;
import com.solnovik.confpal.c.model.Note;
import com.solnovik.confpal.c.ui.DExpandableListView;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class ExhibitorListActivity extends BaseActivity {

    public static final String LOG_PREFIX_CONFPAL = "ExhibitorListActivity";
    private EditText etSearch;
    /**
     * Trimmed text of the last accepted search, passed to the loader; while it is empty, the
     * featured group can be shown and the sort button is set up.
     */
    private String lastSearchString = "";
    /**
     * Group code of the last showScreen call; generateView loads with it and a sort choice redraws
     * the same group.
     */
    private int lastGroup = 0;
    /**
     * Starts at -1, but onCreate replaces it with the intent's "category" extra, which is 0 when
     * the extra is absent.
     */
    private int categoryId = -1;
    private String curTitle = "";
    /**
     * Sort key handed to the loader; the sort popup sets it to "name" or "booth_num".
     */
    private String sortBy = "name";
    private List<Category> groupsSort;
    private ListView lv_groupSort;
    private PopupWindow popupWindowSort;
    private DExpandableListView mExpandableListView;
    private ExhibitorListAdapter mExhibitorListAdapter;
    /**
     * Backing data of the adapter: a group position is an index into this list, and each change
     * here is followed by notifyDataSetChanged in generateView.
     */
    private List<GroupContainer> groupData = new ArrayList<GroupContainer>();
    /**
     * Text for both the title and the main group header; the default string is replaced by the
     * "exhibitsCalled" config, then by the intent title.
     */
    private String name = null;

    /**
     * One group: a header, its exhibitors and the name color used for every row in it (red for the
     * featured group, black for the main one).
     */
    private static class GroupContainer {
        private String groupHeader;
        private int textColor;
        private List<Exhibitor> objectList = new ArrayList<Exhibitor>();

        public void setGroupHeader(String groupHeader) {
            this.groupHeader = groupHeader;
        }

        public List<Exhibitor> getObjectList() {
            return objectList;
        }

        public int getTextColor() {
            return textColor;
        }

        public void setTextColor(int textColor) {
            this.textColor = textColor;
        }

    }

    /**
     * Cached views of one row, stored as the row's tag; the positions and exhibitor record what
     * the row currently shows, for the logo check.
     */
    private static class ViewHolder {
        int groupPosition;
        int childPosition;
        Exhibitor exhibitor;
        ImageView logoIV;
        TextView nameTV;
        ImageView noteIV;
        ImageView starIV;
        TextView boothTV;
    }

    /**
     * Resolves an exhibitor's logo file path off the UI thread and shows the image only if the row
     * still belongs to the same exhibitor.
     */
    private static class GetExhibitorLogo extends AsyncTask<Object, Integer, String> {

        private int mGroupPosition;
        private int mChildPosition;
        private ViewHolder mHolder;
        Exhibitor exhibitor = null;

        public GetExhibitorLogo(int groupPosition, int childPosition, ViewHolder holder) {
            this.mGroupPosition = groupPosition;
            this.mChildPosition = childPosition;
            mHolder = holder;
        }

        protected String doInBackground(Object... objs) {
            // Kept in a field so onPostExecute can compare it by reference with the holder's
            // current exhibitor.
            exhibitor = (Exhibitor) objs[0];
            String logoFilePath = null;
            try {
                // Any exception is swallowed and leaves the path null, so the post step takes the
                // branch that keeps the logo invisible.
                logoFilePath = DataLoader.sgetImagePathVendor(exhibitor.getLogo());
            } catch (Exception e) {
            }
            return logoFilePath;
        }

        protected void onPostExecute(String filePath) {
            // The holder's positions and exhibitor are overwritten whenever its row is reused, and a
            // reload may put another exhibitor at the same positions. A mismatch means the row now
            // shows a different exhibitor, so this stale result is dropped.
            if (mHolder.groupPosition == mGroupPosition && mHolder.childPosition == mChildPosition && mHolder.exhibitor == exhibitor) {
                if (mHolder.logoIV != null) {
                    if (!StringUtil.isEmpty(filePath)) {
                        setImageBitmapFromSDCard(mHolder.logoIV, filePath, 64);
                        mHolder.logoIV.setVisibility(View.VISIBLE);
                    } else {
                        mHolder.logoIV.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.initialize(savedInstanceState, R.layout.exhibitor_list, -1);
        name = I18nUtil.getStr(this, R.string.txt_Exibitors);
        curTitle = I18nUtil.getStr(this, R.string.txt_Exibitors);
        // The last non-null value wins: default string, then config, then intent title; for
        // example, with the config set to "Vendors" and no intent title, both title and header
        // read "Vendors".
        String exhibitsCalled = Configuration.findStringConfigByKey("exhibitsCalled");
        if (exhibitsCalled != null) {
            curTitle = exhibitsCalled;
            name = exhibitsCalled;
        }

        // Selects which exhibitor group showScreen builds; 0 when the intent has no "group" extra.
        int toGroup = thisIntent.getIntExtra("group", 0);
        if (paramTitle != null) {
            curTitle = paramTitle;
            name = paramTitle;
        }
        categoryId = thisIntent.getIntExtra("category", 0);

        titleView.setText(name);
        // The meetings button is added only for a user with a positive id.
        if (user.getId() > 0) {
            enableHeaderLeftButton(R.drawable.handshake, -1, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent();
                    i.setClass(ExhibitorListActivity.this, MyMeetingActivity.class);
                    startActivity(i);
                }
            });
        }
        // The adapter is attached before showScreen runs, so the notifyDataSetChanged in
        // generateView reaches the list.
        mExhibitorListAdapter = new ExhibitorListAdapter();
        mExpandableListView = (DExpandableListView) findViewById(R.id.exhiborList);
        mExpandableListView.setOnGroupClickListener(onGroupClickListener);
        mExpandableListView.setOnChildClickListener(onChildClickListener);
        mExpandableListView.setAdapter(mExhibitorListAdapter);
        showScreen(toGroup);
    }

    /**
     * Rebuilds the search row from scratch on every call, shows the loading dialog that
     * generateView dismisses, and leaves loading and the list refresh to generateView.
     */
    private void showScreen(final int group) {
        titleView.setText(curTitle);
        lastGroup = group;

        TableLayout table = (TableLayout) findViewById(R.id.exhibitorListTL);
        // Cleared first so repeated calls do not stack search rows; etSearch is recreated and
        // refilled from lastSearchString.
        table.removeAllViews();

        TableRow rowSearch = new TableRow(this);
        rowSearch.setGravity(Gravity.CENTER);
        LayoutParams fwSearch = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);
        fwSearch.setMargins(20, 5, 20, 5);
        LinearLayout laySearch = new LinearLayout(this);
        laySearch.setOrientation(LinearLayout.HORIZONTAL);
        laySearch.setLayoutParams(fwSearch);

        etSearch = new EditText(this);
        etSearch.setText(lastSearchString);
        LinearLayout.LayoutParams etLayParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);
        etSearch.setLayoutParams(etLayParams);
        final Button btSearch = new Button(this);
        btSearch.setBackgroundResource(R.drawable.btn_signin);
        btSearch.setText(I18nUtil.getStr(this, R.string.txt_Search));
        btSearch.setPadding(10, 10, 10, 10);
        btSearch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final String thisSeachStr = etSearch.getText().toString().trim();
                // Empty text always reloads, so clearing the field resets the list; other text
                // reloads only if it differs from the last search ignoring case. Example: last
                // "Acme", typed "acme" does nothing, typed "" reloads.
                if (thisSeachStr.equals("") || !thisSeachStr.equalsIgnoreCase(lastSearchString)) {
                    lastSearchString = thisSeachStr;
                    groupData.clear();
                    if (lastSearchString.length() > 0) {
                        // Only non-empty searches are logged.
                        Configuration.logAction("exhibitor search", "0", lastSearchString, getDeviceInfo());
                    }
                    // Uses the group captured from the showScreen call that built this button, so
                    // a search stays within the same group.
                    showScreen(group);
                }
            }
        });
        etSearch.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // consume Enter and run the search once on key release
                boolean handled = true;
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    // Key-down and repeats are also consumed but ignored, so one Enter press
                    // triggers exactly one search.
                    if (event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_UP) {
                        btSearch.performClick();
                    }
                } else {
                    handled = false;
                }
                return handled;
            }
        });

        // Focus goes to the container rather than the new text field each time the row is rebuilt.
        laySearch.setFocusable(true);
        laySearch.setFocusableInTouchMode(true);
        laySearch.requestFocus();

        laySearch.addView(etSearch);
        laySearch.addView(btSearch);
        rowSearch.addView(laySearch);

        table.addView(rowSearch);

        TableRow row4 = new TableRow(this);
        row4.setGravity(Gravity.CENTER);
        LayoutParams fw = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);
        fw.setMargins(1, 10, 1, 15);
        LinearLayout lay = new LinearLayout(this);
        lay.setLayoutParams(fw);
        lay.setGravity(Gravity.CENTER);
        // The sort button is set up only while no search text is active.
        if (lastSearchString.length() == 0) {
            enableHeaderRightButton(R.drawable.btn_signin, I18nUtil.getStr(this, R.string.btn_sortBy), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSortWindow(v);
                }
            });
        }

        // Dismissed at the end of generateView on both of its return paths.
        loadingDialog = getNewLoadingDialog();
        loadingDialog.show();

        row4.addView(lay);
        // When paramForMy is 1, both the spacer row and the featured group are skipped.
        if (paramForMy != 1) {
            table.addView(row4);
			/*
			* add featured exhibitors
			 */
            if ((group == Constants.I_EXHIBITOR_GROUP_ALL || group == Constants.I_EXHIBITOR_FEATURED) && Configuration.findBoolConfigByKey("featuredExhibitors") && lastSearchString.length() == 0) {
                groupData.clear();
                List<Exhibitor> exhibitors = Configuration.loadFeaturedExhibitorsForUser(user.getId());
                if (exhibitors != null) {
                    GroupContainer gc = new GroupContainer();
                    gc.setGroupHeader(I18nUtil.getStr(this, R.string.txt_FeaturedExhibitors));
                    gc.objectList = exhibitors;
                    gc.setTextColor(Color.RED);
                    groupData.add(gc);
                }
            }
        }

        generateView(group);
    }

    /**
     * Loads with lastGroup, while the group parameter only decides whether the main group is
     * added.
     */
    private void generateView(int group) {
        long s1 = System.currentTimeMillis();
        long s2 = System.currentTimeMillis();
        List<Exhibitor> exhibitors = Configuration.loadExhibitorsForUser(user.getId(), lastGroup, categoryId, sortBy, lastSearchString);
        // Group 2 with no exhibitors shows the configured intro text instead and returns without
        // adding a group; the adapter is refreshed so the cleared rows go.
        if (lastGroup == Constants.I_EXHIBITOR_GROUP_FAVORITES) {
            TextView tipTV = (TextView) findViewById(R.id.tipTV);
            if (exhibitors.size() == 0) {
                tipTV.setVisibility(View.VISIBLE);
                String tips = Configuration.findStringConfigByKey("MyFavoriteExhibitorsIntro");
                if (tips != null) {
                    tipTV.setText(Html.fromHtml(tips, super.getImageGetter(), null));
                }
                mExhibitorListAdapter.notifyDataSetChanged();
                loadingDialog.dismiss();
                return;
            } else {
                tipTV.setVisibility(View.GONE);
            }
        }
        long s3 = System.currentTimeMillis();

        // add "All Exhibitors" or "My Favorites" group
        if (!(group == Constants.I_EXHIBITOR_FEATURED && Configuration.findBoolConfigByKey("featuredExhibitors") && lastSearchString.length() == 0)) {
            GroupContainer gc = new GroupContainer();
            gc.setGroupHeader(name);
            gc.objectList = exhibitors;
            gc.setTextColor(Color.BLACK);
            groupData.add(gc);
        }

        mExpandableListView.resetIsFirst();
        mExpandableListView.resetGroupIndex();
        mExhibitorListAdapter.notifyDataSetChanged();
        // Needed because group clicks are consumed, so the user cannot expand a group by tapping.
        expandListViewAllNodes();

        loadingDialog.dismiss();
    }

    /**
     * Builds the sort popup once, with two choices (id 1 name, id 2 booth number), and reuses it
     * on later calls.
     */
    private void showSortWindow(View parent) {
        if (popupWindowSort == null) {
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(R.layout.group_list, null);
            lv_groupSort = (ListView) view.findViewById(R.id.lvGroup);

            groupsSort = new ArrayList<Category>();
            Category c1 = new Category();
            c1.setId(1);
            c1.setDname(I18nUtil.getStr(this, R.string.txt_Name));
            c1.setSname("name");
            groupsSort.add(c1);
            Category c2 = new Category();
            c2.setId(2);
            c2.setDname(I18nUtil.getStr(this, R.string.txt_BoothNumber));
            c2.setSname("booth_num");
            groupsSort.add(c2);
            GroupAdapter groupAdapter = new GroupAdapter(this, groupsSort);
            lv_groupSort.setAdapter(groupAdapter);
            popupWindowSort = new PopupWindow(view, getDp(150), android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        popupWindowSort.setFocusable(true);
        popupWindowSort.setOutsideTouchable(true);
        // A background is set because PopupWindow needs one for outside touches to dismiss it.
        popupWindowSort.setBackgroundDrawable(new BitmapDrawable());
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // Offset that centers the popup on the screen width: with a 1080-pixel screen and a
        // 450-pixel popup, xPos is 540 - 225 = 315.
        int xPos = windowManager.getDefaultDisplay().getWidth() / 2 - popupWindowSort.getWidth() / 2;
        popupWindowSort.showAsDropDown(parent, xPos, 0);
        // Reassigned on each show; a choice stores its sname as sortBy, clears the groups and
        // redraws lastGroup.
        lv_groupSort.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (popupWindowSort != null) {
                    popupWindowSort.dismiss();
                }
                Category cate = groupsSort.get(position);
                sortBy = cate.getSname();
                groupData.clear();
                showScreen(lastGroup);
            }
        });
    }

    /**
     * Returning true consumes every group click, so groups never collapse and stay as
     * expandListViewAllNodes left them.
     */
    private OnGroupClickListener onGroupClickListener = new OnGroupClickListener() {
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
            return true;
        }
    };

    private OnChildClickListener onChildClickListener = new OnChildClickListener() {
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            // Group and child positions index groupData directly.
            Exhibitor exhibitor = groupData.get(groupPosition).getObjectList().get(childPosition);
            onOneRowClick(exhibitor);
            return true;
        }
    };

    /**
     * Exposes groupData to the list: group ids are group positions and child ids are child
     * positions.
     */
    private class ExhibitorListAdapter extends BaseExpandableListAdapter implements SectionIndexer {

        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        public Object getGroup(int groupPosition) {
            return groupData.get(groupPosition).objectList;
        }

        public int getGroupCount() {
            return groupData.size();
        }

        /**
         * New header views are built in code, and their TextView is found again by the "index_al"
         * tag when the view is reused.
         */
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LinearLayout row2 = new LinearLayout(ExhibitorListActivity.this);

                TextView tv = new TextView(ExhibitorListActivity.this);
                tv.setTag("index_al");
                LayoutParams fullWidth = new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
                fullWidth.setMargins(0, 0, 0, 0);
                tv.setLayoutParams(fullWidth);
                tv.setTextColor(Color.BLACK);
                tv.setBackgroundColor(getResources().getColor(R.color.tsdarkgray));
                row2.addView(tv);

                convertView = row2;
            }

            final TextView title = (TextView) convertView.findViewWithTag("index_al");
            // Header text is written only for non-empty groups; an empty group's header is blank.
            if (groupData.get(groupPosition).objectList.size() > 0) {
                title.setText(groupData.get(groupPosition).groupHeader);
            } else {
                title.setText("");
            }

            return convertView;
        }

        public Object getChild(int groupPosition, int childPosition) {
            return groupData.get(groupPosition).getObjectList().get(childPosition);
        }

        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        public int getChildrenCount(int groupPosition) {
            return groupData.get(groupPosition).getObjectList().size();
        }

        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            Exhibitor exhibitor = groupData.get(groupPosition).getObjectList().get(childPosition);
            return oneItemHolder(groupPosition, childPosition, convertView, exhibitor, groupData.get(groupPosition).getTextColor());
        }

        public boolean hasStableIds() {
            return true;
        }

        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        public int getPositionForSection(int sectionIndex) {
            return 0;
        }

        public int getSectionForPosition(int position) {
            return 0;
        }

        public Object[] getSections() {
            return null;
        }

    }

    private void expandListViewAllNodes() {
        int size = groupData.size();
        for (int index = 0; index < size; index++) {
            mExpandableListView.expandGroup(index);
        }
    }

    /**
     * Fills a row for one exhibitor, inflating a new view or reusing convertView through its
     * ViewHolder tag, and starts the logo task.
     */
    private View oneItemHolder(int groupPosition, int childPosition, View convertView, Exhibitor exhibitor, int textColor) {
        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.exhibitor_list_line, null);
            holder = new ViewHolder();
            holder.nameTV = (TextView) convertView.findViewById(R.id.exhibitorListTV);
            holder.starIV = (ImageView) convertView.findViewById(R.id.exhibitorListStarIV);
            holder.boothTV = (TextView) convertView.findViewById(R.id.exhibitorListBoothTV);
            holder.logoIV = (ImageView) convertView.findViewById(R.id.exhibitorListIV);
            holder.noteIV = (ImageView) convertView.findViewById(R.id.exhibitorListNoteIV);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.nameTV.setText(exhibitor.getName());
        holder.nameTV.setTextColor(textColor);
        // The star shows when the lowest bit of interests is set: interests 3 shows it, 2 hides
        // it.
        if ((exhibitor.getInterests() & 0x01) > 0) {
            holder.starIV.setVisibility(View.VISIBLE);
        } else {
            holder.starIV.setVisibility(View.GONE);
        }
        if (StringUtil.isNotEmpty(exhibitor.getBoothNum())) {
            holder.boothTV.setText(I18nUtil.getStr(this, R.string.txt_Booth) + exhibitor.getBoothNum());
            holder.boothTV.setVisibility(View.VISIBLE);
        } else {
            holder.boothTV.setVisibility(View.GONE);
        }

        // A note icon appears only when a note for this exhibitor, type 3 and this user exists and
        // has a non-empty body.
        Note note = Configuration.findNoteByObjectIdTypeAndUserId(exhibitor.getId(), 3, user.getId());
        if (note != null && StringUtil.isNotEmpty(note.getBody())) {
            holder.noteIV.setVisibility(View.VISIBLE);
        } else {
            holder.noteIV.setVisibility(View.GONE);
        }

        // Positions and exhibitor are stored before the logo task starts, so the task can tell
        // whether the row has been reused since.
        holder.groupPosition = groupPosition;
        holder.childPosition = childPosition;
        holder.exhibitor = exhibitor;
        // Hidden first so a reused row does not keep the previous exhibitor's logo while loading,
        // or when there is no logo.
        holder.logoIV.setVisibility(View.INVISIBLE);
        if (!StringUtil.isEmpty(exhibitor.getLogo())) {
            new GetExhibitorLogo(groupPosition, childPosition, holder).execute(exhibitor);
        }
        return convertView;
    }

    /**
     * Passes the exhibitor to the detail screen in the "exhibitor" extra.
     */
    private void onOneRowClick(Exhibitor exhibitor) {
        Intent intent = new Intent();
        intent.putExtra("exhibitor", exhibitor);
        intent.setClass(this, ExhibitorDetailActivity.class);
        startActivity(intent);
    }

}
