/*
 * Caches child views per row view in a SparseArray kept as a tag, so findViewById runs once per id
 * per row. A null result is cached too, but it is looked up again on every call, because a null
 * entry reads the same as a missing one.
 */
package com.elvivia.lido.help;

import android.util.SparseArray;
import android.view.View;

/**
 * 列表项控件缓存：以tag保存在convertView上
 */
public class ViewHolderHelper {

	@SuppressWarnings("unchecked")
	public static <T extends View> T get(View view, int id) {
		SparseArray<View> viewHolder = (SparseArray<View>) view.getTag(com.elvivia.lido.R.id.core_view_holder);
		if (viewHolder == null) {
			viewHolder = new SparseArray<View>();
			view.setTag(com.elvivia.lido.R.id.core_view_holder, viewHolder);
		}
		View childView = viewHolder.get(id);
		if (childView == null) {
			childView = view.findViewById(id);
			viewHolder.put(id, childView);
		}
		// Unchecked cast: asking for the wrong view type fails with ClassCastException at the
		// caller's assignment, not here.
		return (T) childView;
	}
}
