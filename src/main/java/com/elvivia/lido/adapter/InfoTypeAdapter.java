/*
 * Feeds an ExpandableListView from a caller-owned list of InfoType, where each top-level entry is
 * a group and the entries of its getChildList() are that group's children. Rows are inflated only
 * when no recycled view is offered, and each call just rebinds the name text. Ids are plain
 * positions, so the adapter reports them as unstable, and the list must be re-notified after the
 * caller changes the data.
 */
package com.elvivia.lido.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.elvivia.lido.R;
import com.elvivia.lido.entity.InfoType;
import com.elvivia.lido.help.ViewHolderHelper;

import java.util.List;

/**
 * 讯息分类的两级列表：组为分类，子项为它的子分类
 */
public class InfoTypeAdapter extends BaseExpandableListAdapter {
	private LayoutInflater mInflater;
	private List<InfoType> mList;

	public InfoTypeAdapter(Context context, List<InfoType> list) {
		mInflater = LayoutInflater.from(context);
		mList = list;
	}

	@Override
	public int getGroupCount() {
		return mList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A group whose child list was never set counts as having zero children instead of
		// failing; for example, a leaf category with a null childList shows no children.
		List<InfoType> childList = mList.get(groupPosition).getChildList();
		return childList == null ? 0 : childList.size();
	}

	@Override
	public InfoType getGroup(int groupPosition) {
		return mList.get(groupPosition);
	}

	@Override
	public InfoType getChild(int groupPosition, int childPosition) {
		return mList.get(groupPosition).getChildList().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// A new row is inflated only here; a recycled convertView already has the group layout and
		// only gets new text.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.info_type_group_item, parent, false);
		}
		TextView name = ViewHolderHelper.get(convertView, R.id.info_type_group_name);
		name.setText(getGroup(groupPosition).getType_name());
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.info_type_child_item, parent, false);
		}
		TextView name = ViewHolderHelper.get(convertView, R.id.info_type_child_name);
		name.setText(getChild(groupPosition, childPosition).getType_name());
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
