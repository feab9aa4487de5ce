package com.solnovik.confpal.c;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.solnovik.confpal.c.model.CategoryType;

import java.util.List;

/**
 * One row per category type of the list, showing its name (the track and category choice of
 * the program screen).
 */
public class TrackTypeGroupAdapter extends MyBaseAdapter {

	private List<CategoryType> list;

	public TrackTypeGroupAdapter(Context context, List<CategoryType> list) {
		super(context, list.size(), "TrackTypeGroupAdapter");
		this.list = list;
	}

	@Override
	protected View buildView(int position) {
		return inflater.inflate(R.layout.group_item_view, null);
	}

	@Override
	protected void fillDataToView(View v, int position) {
		((TextView) v.findViewById(R.id.groupItem)).setText(list.get(position).getName());
	}
}
