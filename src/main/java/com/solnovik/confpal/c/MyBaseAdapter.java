/*
 * Base list adapter that leaves building and filling rows to subclasses. getView calls buildView
 * only when there is no recycled row or caching is off, always fills the row with fillDataToView,
 * and applies the customView hook only at the selected position. The row count is fixed when the
 * adapter is constructed.
 */
package com.solnovik.confpal.c;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 允许子类定制
 * 
 * @see buildView
 * @see fillDataToView
 * 
 *
 */
public abstract class MyBaseAdapter extends BaseAdapter {

	public static final String LOG_PREFIX_CONFPAL = "MyBaseAdapter";
	protected LayoutInflater inflater = null;
	/**
	 * Set only in the constructor, so getCount keeps this value even if the subclass's data
	 * changes.
	 */
	private int size = 0;
	/**
	 * -1 matches no position, so customView is skipped for every row until setSelectItem is
	 * called.
	 */
	private int selectItem = -1;
	private String logTag = "";
	private boolean hasMiniHeight = true;
	private boolean useCachedView = true;
	protected List<View> adaptListViewList;
	private Context ctx;

	public MyBaseAdapter(Context ctx, int size, String logTag) {
		this.inflater = LayoutInflater.from(ctx);
		this.size = size;
		this.ctx = ctx;
		this.logTag = logTag;
	}

	public void setSelectItem(int selectItem) {
		this.selectItem = selectItem;
	}
	
	/**
	 * 设置是否自动设定最小高度,默认为true,如有图片需要显示,请设置为false
	 * 
	 * @param hasMiniHeight
	 */
	public void setHasMiniHeight(boolean hasMiniHeight) {
		this.hasMiniHeight = hasMiniHeight;
	}
	
	/**
	 * 设置是否使用view缓存，默认true
	 * 
	 * @param useCachedView
	 */
	public void setUseCachedView(boolean useCachedView){
		this.useCachedView = useCachedView;
	}

	public int getSelectItem() {
		return this.selectItem;
	}

	
	abstract protected void fillDataToView(View v,int position);
	
	protected void customView(View v,int position) {
		
	};

	abstract protected View buildView(int position);

	private View getMyView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null || !useCachedView) {
				v = buildView(position);
				if(hasMiniHeight){
					// The itemHeight string resource is parsed as an integer, so a non-numeric
					// value throws NumberFormatException.
					v.setMinimumHeight(Integer.parseInt(ctx.getString(R.string.itemHeight)));
				}
			}
			fillDataToView(v, position);
			if (position == selectItem) {
				customView(v, position);
			}
			
			return v;
	}

	@Override
	public int getCount() {
		return size;
	}

	@Override
	public Object getItem(int position) {
		// Items and ids are not exposed here; subclasses look up their own data by position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getMyView(position, convertView, parent);
	}

}
