package com.solnovik.confpal.c;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solnovik.confpal.c.model.CategoryType;

import java.util.List;

/**
 * One row per category type of the list, showing its name (the track and category choice of
 * the program screen).
 */
public class TrackTypeGroupAdapter extends BaseAdapter {

	private Context context;

	private List<CategoryType> list;

	public TrackTypeGroupAdapter(Context context, List<CategoryType> list) {
		this.context = context;
		this.list = list;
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

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.group_item_view, null);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.groupItem);
		tv.setText(list.get(position).getName());
		return convertView;
	}

}
