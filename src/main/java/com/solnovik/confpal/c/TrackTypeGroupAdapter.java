/*
 * Lists category types by name for selection, relying on GroupAdapter for the row layout and text
 * view and overriding only getName.
 */
package com.solnovik.confpal.c;

import android.content.Context;

import com.solnovik.confpal.c.model.CategoryType;

import java.util.List;

/**
 * One row per category type of the list, showing its name (the track and category choice of
 * the program screen).
 */
public class TrackTypeGroupAdapter extends GroupAdapter {

	private List<CategoryType> list;

	public TrackTypeGroupAdapter(Context context, List<CategoryType> list) {
		super(context, list.size(), "TrackTypeGroupAdapter");
		this.list = list;
	}

	@Override
	protected String getName(int position) {
		// Positions index this list directly, so a position at or past its size throws
		// IndexOutOfBoundsException.
		return list.get(position).getName();
	}
}
