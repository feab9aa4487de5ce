/*
 * Lists floor maps by name, reusing GroupAdapter's row view and overriding only how a row's text
 * is found.
 */
package com.solnovik.confpal.c;

import android.content.Context;

import com.solnovik.confpal.c.model.FloorMap;

import java.util.List;

/**
 * One row per floor map of the list, showing its name (the floor map choice of the map screen).
 */
public class FloorMapGroupAdapter extends GroupAdapter {

	private List<FloorMap> list;

	/**
	 * The row count handed to the base is read from the list once, here.
	 */
	public FloorMapGroupAdapter(Context context, List<FloorMap> list) {
		super(context, list.size(), "FloorMapGroupAdapter");
		this.list = list;
	}

	@Override
	protected String getName(int position) {
		return list.get(position).getName();
	}
}
