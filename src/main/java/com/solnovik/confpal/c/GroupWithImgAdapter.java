/*
 * Builds icon-and-name rows directly on BaseAdapter. It inflates a row only when none is recycled,
 * then refills both the image and the text from the category at that position.
 */
package com.solnovik.confpal.c;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnovik.confpal.c.model.Category;

import java.util.List;

/**
 * One row per action of the list, showing its icon and display name (the actions popup of the
 * detail screens). An action's icon is the decimal text of a drawable id, as
 * BaseActivity.getActionItem stores it; an action without one shows no icon.
 */
public class GroupWithImgAdapter extends BaseAdapter {

	private Context context;

	private List<Category> list;

	public GroupWithImgAdapter(Context context, List<Category> list) {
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
		// Item ids are the positions, so an id moves to another item when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		// A recycled row is reused as it is; only its contents are replaced below.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.group_item_withpic, null);
		}
		Category cate = list.get(position);
		ImageView iv = (ImageView) convertView.findViewById(R.id.groupItemLeftIV);
		String icon = cate.getIcon();
		// A recycled row may hold another action's icon, so both cases set the image view.
		if (icon != null && icon.length() > 0) {
			// Integer.parseInt throws NumberFormatException for icon text that is not a plain
			// integer, for example " 12" with a leading space.
			iv.setImageResource(Integer.parseInt(icon));
			iv.setVisibility(View.VISIBLE);
		} else {
			iv.setImageDrawable(null);
			// INVISIBLE rather than GONE keeps the icon's space, so names line up whether or not a
			// row has an icon.
			iv.setVisibility(View.INVISIBLE);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.groupItem);
		tv.setText(cate.getDname());
		return convertView;
	}

}
