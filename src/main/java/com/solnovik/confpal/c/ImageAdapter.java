/*
 * Adapts a list of maps into full-width image rows, each half as tall as an adjusted visible
 * height. Each row takes its image from the map's adIV entry, either as a drawable resource id or
 * as a bitmap.
 */
package com.solnovik.confpal.c;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;
import java.util.Map;

public class ImageAdapter extends BaseAdapter {

	private Context mContext;

	private List<? extends Map<String, ?>> mDatas;

	private int visibleHeight = 300;


	public ImageAdapter(Context mContext,
			List<? extends Map<String, ?>> mDatas, int visibleHeight) {
		super();
		this.mContext = mContext;
		this.mDatas = mDatas;
		// Heights above the 300 default are reduced by 20, so 500 gives 480 and rows 240 high; any
		// value of 300 or less keeps the default of 300.
		if(visibleHeight > this.visibleHeight){
			this.visibleHeight = visibleHeight-20;
		}
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public Object getItem(int i) {
		return i;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View cView, ViewGroup parent) {
		// A new row is inflated on every call; cView is not reused.
		View view = LayoutInflater.from(mContext)
				.inflate(R.layout.ad_item, null);
		ImageView iv = (ImageView) view.findViewById(R.id.adIV);
		Object obj = mDatas.get(i).get("adIV");
		// 广告图片高度为visibleHeight的一半
		iv.setLayoutParams(new AbsListView.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,visibleHeight/2));
		
		// Any value that is not an Integer is cast to Bitmap, so another type throws
		// ClassCastException.
		if (obj instanceof Integer) {
			iv.setImageResource((Integer) obj);
		} else {
			iv.setImageBitmap((Bitmap) obj);
		}
		return view;
	}

}
