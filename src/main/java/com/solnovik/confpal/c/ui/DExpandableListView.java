/*
 * A grouped list that listens to its own scrolling and pins a header for the group now at the top
 * of the list into its parent FrameLayout. Each time that top group changes, it removes the
 * previous pinned view and adds a new one from the adapter. The parent must be a FrameLayout. The
 * two reset methods let callers restart this tracking.
 */
package com.solnovik.confpal.c.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

public class DExpandableListView extends ExpandableListView implements
		AbsListView.OnScrollListener {

	/**
	 * Group whose header was last pinned; -1 means none, so any group counts as a change.
	 */
	private int _groupIndex = -1;
	private boolean isFirst = false;

	// 显示悬浮框的条目
	private View mCurrentGroupView;

	public DExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// The list registers itself, so it receives its own scroll callbacks.
		super.setOnScrollListener(this);
	}

	public DExpandableListView(Context context) {
		super(context);

		super.setOnScrollListener(this);

	}

	public DExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		super.setOnScrollListener(this);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
			// 列表顶部的条目位置
			int current = view.pointToPosition(0, 0);
	
			// pointToPosition gives INVALID_POSITION when no item sits at the top-left corner, for
			// example when the list is empty.
			if (current != INVALID_POSITION) {
				DExpandableListView tmp = (DExpandableListView) view;

				long pos = tmp.getExpandableListPosition(current);
				final int groupPos = ExpandableListView
						.getPackedPositionGroup(pos);

				// 顶部分组变化时，替换父布局中悬浮的分组头
				if (_groupIndex != groupPos) {
					final FrameLayout sectionHeaderView = (FrameLayout) this
							.getParent();

					if (mCurrentGroupView != null) {
						sectionHeaderView.removeView(mCurrentGroupView);
					}

					// Passing null as convertView makes the adapter build a new header view for
					// the pinned copy.
					mCurrentGroupView = this.getExpandableListAdapter()
							.getGroupView(groupPos, true, null, null);

					final float pxDensity = getResources()
							.getDisplayMetrics().density;

					// A height of 30 dp converted to pixels, so a density of 2.0 gives 60 px.
					int height = (int) (30 * pxDensity);

					// Inserting at the child count places the header last, so it draws above the
					// list.
					sectionHeaderView
							.addView(
									mCurrentGroupView,
									sectionHeaderView.getChildCount(),
									new AbsListView.LayoutParams(
											LayoutParams.MATCH_PARENT,
											height));

					// On the first change after a reset, only isFirst is set. _groupIndex keeps
					// its old value, so the next scroll event pins the header again.
					if (isFirst) {
						_groupIndex = groupPos;
					} else {
						isFirst = true;
					}
				}
			}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}
	
	public void resetGroupIndex() {
		_groupIndex = -1;
	}
	
	public void resetIsFirst() {
		isFirst = false;
	}
}
