package com.solnovik.confpal.c.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.solnovik.confpal.c.R;

/**
 * The A-Z bar beside a list. The bar's height is split evenly between its items, from top to
 * bottom; touching or sliding over it reports the item under the finger each time that item
 * changes.
 */
public class AlphabetIndexerBar extends View {

	public interface OnIndexerChangedListener {
		void onIndexerChanged(String strIndexerItem);
	}

	/**
	 * The first item is drawn as the search icon and reported as a blank item, which takes the list
	 * back to its top.
	 */
	private static final String[] INDEXER_ITEMS = { " ", "A", "B", "C", "D", "E", "F", "G", "H",
			"I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y",
			"Z" };

	private OnIndexerChangedListener onIndexerChangedListener;
	/**
	 * The item under the finger; -1 while the bar is not touched.
	 */
	private int choose = -1;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Drawable searchIcon;
	private Drawable normalBackground;

	public AlphabetIndexerBar(Context context) {
		super(context);
		init();
	}

	public AlphabetIndexerBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public AlphabetIndexerBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		searchIcon = getResources().getDrawable(R.drawable.alphabet_indexer_searchicon);
		normalBackground = getBackground();
		paint.setColor(Color.DKGRAY);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setOnIndexerChangedListener(OnIndexerChangedListener onIndexerChangedListener) {
		this.onIndexerChangedListener = onIndexerChangedListener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		float itemHeight = (float) getHeight() / INDEXER_ITEMS.length;
		paint.setTextSize(Math.min(itemHeight, width) * 0.8f);
		for (int i = 0; i < INDEXER_ITEMS.length; i++) {
			float top = itemHeight * i;
			if (i == 0) {
				// the icon is a square as large as the item allows, centred in it
				int side = (int) Math.min(itemHeight, width);
				int left = (width - side) / 2;
				int iconTop = (int) (top + (itemHeight - side) / 2);
				searchIcon.setBounds(left, iconTop, left + side, iconTop + side);
				searchIcon.draw(canvas);
			} else {
				// the text baseline is placed so the letter is centred vertically in its item
				float baseline = top + itemHeight / 2 - (paint.descent() + paint.ascent()) / 2;
				canvas.drawText(INDEXER_ITEMS[i], width / 2f, baseline, paint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// For example, on a 540 px bar each of the 27 items is 20 px high, so y = 30 gives "A"
		// and y = 530 gives "Z". A finger slid past either end gives the first or the last item.
		int index = (int) (event.getY() / getHeight() * INDEXER_ITEMS.length);
		if (index < 0) {
			index = 0;
		} else if (index >= INDEXER_ITEMS.length) {
			index = INDEXER_ITEMS.length - 1;
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			setBackgroundResource(R.drawable.alphabet_indexer_bkg);
			choose = -1;
			changeItem(index);
			break;
		case MotionEvent.ACTION_MOVE:
			changeItem(index);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setBackgroundDrawable(normalBackground);
			choose = -1;
			break;
		}
		return true;
	}

	private void changeItem(int index) {
		if (index != choose) {
			choose = index;
			if (onIndexerChangedListener != null) {
				onIndexerChangedListener.onIndexerChanged(INDEXER_ITEMS[index]);
			}
		}
	}
}
