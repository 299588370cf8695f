/*
 * Caches one inflated list row for CommonAdapter, along with the child views looked up in it and
 * the position it is bound to. get either inflates a new row and stores the holder in the row's
 * tag, or takes the holder back from a recycled row's tag. getView looks each ID up only once per
 * row.
 */
package com.elvivia.lido.sporch;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * CommonAdapter 的行缓存：一行的 convertView、其中查过的子 View 和当前位置
 */
public class ViewHolder {
	/**
	 * Keyed by view ID, so repeated binds of a recycled row skip findViewById.
	 */
	private final SparseArray<View> mViews = new SparseArray<View>();
	private final View mConvertView;
	private int mPosition;

	private ViewHolder(Context context, ViewGroup parent, int layoutId) {
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		// Storing the holder in the tag is what lets get recover it from a recycled convertView.
		mConvertView.setTag(this);
	}

	/**
	 * convertView 为空时新建一行，否则复用它的 ViewHolder
	 */
	public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder(context, parent, layoutId);
		} else {
			// Relies on every recycled convertView having been created by this class. Otherwise
			// the tag is not a ViewHolder.
			holder = (ViewHolder) convertView.getTag();
		}
		// Reset on every call, because a reused holder may previously have shown a different
		// position.
		holder.mPosition = position;
		return holder;
	}

	public View getConvertView() {
		return mConvertView;
	}

	/**
	 * The unchecked cast fails where the result is used if the caller asks for the wrong view
	 * type.
	 */
	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		View view = mViews.get(viewId);
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			// A missing ID is stored as null, and the next call looks it up again.
			mViews.put(viewId, view);
		}
		return (T) view;
	}

	public ViewHolder setText(int viewId, String text) {
		// Throws if the ID does not name a TextView in this row.
		TextView view = getView(viewId);
		view.setText(text);
		return this;
	}

	public int getPosition() {
		return mPosition;
	}
}
