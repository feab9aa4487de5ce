/*
 * Shows one text row per item. buildView inflates a row, and fillDataToView sets its single text
 * view from getName, so subclasses override only getName to show other item types.
 */
package com.solnovik.confpal.c;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.solnovik.confpal.c.model.Category;

import java.util.List;

/**
 * One row per category of the list, showing its display name (the sort choices of the
 * exhibitor list).
 * The other name lists extend it with their own item name.
 */
public class GroupAdapter extends MyBaseAdapter {

	private List<Category> list;

	public GroupAdapter(Context context, List<Category> list) {
		this(context, list.size(), "GroupAdapter");
		this.list = list;
	}

	/**
	 * Leaves list null, so any subclass that uses this constructor must override getName.
	 */
	protected GroupAdapter(Context context, int size, String logTag) {
		super(context, size, logTag);
	}

	protected String getName(int position) {
		return list.get(position).getDname();
	}

	@Override
	protected View buildView(int position) {
		return inflater.inflate(R.layout.group_item_view, null);
	}

	@Override
	protected void fillDataToView(View v, int position) {
		((TextView) v.findViewById(R.id.groupItem)).setText(getName(position));
	}
}
