package com.solnovik.confpal.c;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.solnovik.confpal.c.model.FloorMap;

import java.util.List;

/**
 * One row per floor map of the list, showing its name (the floor map choice of the map screen).
 */
public class FloorMapGroupAdapter extends MyBaseAdapter {

	private List<FloorMap> list;

	public FloorMapGroupAdapter(Context context, List<FloorMap> list) {
		super(context, list.size(), "FloorMapGroupAdapter");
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
