/*
 * Lists group actions by name, reusing GroupAdapter's rows and supplying only each row's text
 * through getName.
 */
package com.solnovik.confpal.c;

import android.content.Context;

import com.solnovik.confpal.c.model.GroupActions;

import java.util.List;

/**
 * One row per group action of the list, showing its name (the actions popup of a member group).
 */
public class GroupActionAdapter extends GroupAdapter {

	private List<GroupActions> list;

	/**
	 * The size passed to the base is taken here, so the list must not be null.
	 */
	public GroupActionAdapter(Context context, List<GroupActions> list) {
		super(context, list.size(), "GroupActionAdapter");
		this.list = list;
	}

	@Override
	protected String getName(int position) {
		return list.get(position).getName();
	}
}
