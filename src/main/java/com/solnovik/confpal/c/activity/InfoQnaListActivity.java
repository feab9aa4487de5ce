/*
 * Lists the question-and-answer entries for one info desk, and tapping an entry opens
 * HomeDetailWebActivity with the question as the title and the answer as the content. onCreate
 * sets the title, using the desk name from the intent when present, reads the desk id and wires
 * the list view to the adapter. onResume fills the shared list from Configuration.loadInfoQnas the
 * first time it finds the list empty. The adapter reads the activity's list directly, so the
 * positions seen in getView and in clicks index the same list.
 */
package com.solnovik.confpal.c.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.InfoQna;
import com.solnovik.confpal.c.util.I18nUtil;

import java.util.ArrayList;
import java.util.List;

public class InfoQnaListActivity extends BaseActivity {

    static final public String LOG_PREFIX_CONFPAL = InfoQnaListActivity.class.getSimpleName();

    private ListView listView = null;
    private InfoQnaLVAdapter adapter = null;
    /**
     * Shared by the adapter and by onClickItem; the list is only ever appended to, in onResume.
     */
    private List<InfoQna> list = new ArrayList<InfoQna>();
    /**
     * 0 when the intent lacks "infodeskId"; it selects which entries loadInfoQnas returns.
     */
    private int infodeskId = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // -1 is passed for the title resource, and the title is then set explicitly below.
        super.initialize(savedInstanceState, R.layout.infoqna_list, -1);

        user.getId();

        titleView.setText(I18nUtil.getStr(this, R.string.txt_InfoQNA));

        if (thisIntent != null) {
            infodeskId = thisIntent.getIntExtra("infodeskId", 0);
            String name = thisIntent.getStringExtra("infodeskName");
            if(name != null) {
                titleView.setText(name);
            }
        }

        AdapterView.OnItemClickListener mLeftListOnItemClick = new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?>parent, View view, int position, long id) {
                onClickItem(position);
            }
        };

        listView = (ListView) findViewById(R.id.infoQnaListView);
        listView.setOnItemClickListener(mLeftListOnItemClick);

        adapter = new InfoQnaLVAdapter(this);
        listView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        checkStatusResource();
        // The list loads only while it is empty, so returning to this screen keeps the entries
        // already shown; an empty result means every resume tries the load again.
        if(list.size() == 0) {
            list.addAll(Configuration.loadInfoQnas(infodeskId));
            // Tells the ListView to read getCount and getView again after the list changes.
            adapter.notifyDataSetChanged();
        }
        super.onResume();
    }

    /**
     * position comes straight from the ListView, which gets its rows from the same list, so the
     * index is in range.
     */
    private void onClickItem(int position) {
        InfoQna data = list.get(position);

        Intent intent = new Intent();
        intent.putExtra("title", data.getQuestion());
        intent.putExtra("content", data.getAnswer());
        intent.setClass(this, HomeDetailWebActivity.class);
        startActivity(intent);

    }

    /**
     * Adapter over the outer list, with the row position used as the item id.
     */
    private class InfoQnaLVAdapter extends BaseAdapter {
        private Context context = null;
        public InfoQnaLVAdapter(Context context) {
            this.context = context;
        }
        public int getCount() {
            return list.size();
        }
        public Object getItem(int position) {
            return list.get(position);
        }
        public long getItemId(int position) {
            return position;
        }
        /**
         * Recycled rows reuse the ViewHolder stored as the view's tag, so findViewById runs only
         * once per inflated row.
         */
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.listview_item_withpic, null);
                holder = new ViewHolder();
                convertView.setTag(holder);
                holder.info = (TextView) convertView.findViewById(R.id.homeNameTV);
                holder.iv = (ImageView)convertView.findViewById(R.id.listItemLeftIV);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.info.setText(list.get(position).getQuestion());
            // The entry's icon name is resolved through getResIdByName, and any result of 0 or
            // below falls back to R.drawable.help.
            int resID = getResIdByName(list.get(position).getIcon());
            if(resID >0) {
                holder.iv.setImageResource(resID);
            }else {
                holder.iv.setImageResource(R.drawable.help);
            }

            return convertView;
        }
    }
    /**
     * Caches a row's text and image views so recycled rows skip the lookups.
     */
    static class ViewHolder {
        TextView info;
        ImageView iv;

    }
}
