package com.solnovik.confpal.c;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.solnovik.confpal.c.model.GroupActions;

import java.util.List;

/**
 * One row per group action of the list, showing its name (the actions popup of a member group).
 */
public class GroupActionAdapter extends MyBaseAdapter {

	private List<GroupActions> list;

	public GroupActionAdapter(Context context, List<GroupActions> list) {
		super(context, list.size(), "GroupActionAdapter");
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
