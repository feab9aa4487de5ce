package com.solnovik.confpal.c;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.solnovik.confpal.c.model.Category;

import java.util.List;

/**
 * One row per category of the list, showing its display name (the sort choices of the
 * exhibitor list).
 */
public class GroupAdapter extends MyBaseAdapter {

	private List<Category> list;

	public GroupAdapter(Context context, List<Category> list) {
		super(context, list.size(), "GroupAdapter");
		this.list = list;
	}

	@Override
	protected View buildView(int position) {
		return inflater.inflate(R.layout.group_item_view, null);
	}

	@Override
	protected void fillDataToView(View v, int position) {
		((TextView) v.findViewById(R.id.groupItem)).setText(list.get(position).getDname());
	}
}
