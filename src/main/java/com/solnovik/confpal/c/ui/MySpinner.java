package com.solnovik.confpal.c.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * A Spinner that also reports a pick of the item it already shows. Spinner's own
 * OnItemSelectedListener hears only changes of the selection; the listener set with
 * setOnItemSelectedEvenIfUnchangedListener hears every pick made from the spinner's list (and
 * every setSelection(int) call), right when it is made.
 */
public class MySpinner extends Spinner {

	private OnItemSelectedListener onItemSelectedEvenIfUnchangedListener;

	public MySpinner(Context context) {
		super(context);
	}

	public MySpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MySpinner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnItemSelectedEvenIfUnchangedListener(OnItemSelectedListener listener) {
		this.onItemSelectedEvenIfUnchangedListener = listener;
	}

	/**
	 * The spinner's dropdown and dialog call this with the picked position.
	 */
	@Override
	public void setSelection(int position) {
		super.setSelection(position);
		if (onItemSelectedEvenIfUnchangedListener != null) {
			onItemSelectedEvenIfUnchangedListener.onItemSelected(this, getSelectedView(), position,
					getItemIdAtPosition(position));
		}
	}
}
