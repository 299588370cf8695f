/*
 * Shows payment items in a list, one text row per PaymentType, keeping the items in ArrayAdapter's
 * own storage.
 */
package com.elvivia.lido.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elvivia.lido.R;
import com.elvivia.lido.entity.PaymentType;
import com.elvivia.lido.help.ViewHolderHelper;

import java.util.List;

/**
 * 缴费项目列表
 */
public class PaymentTypeAdapter extends ArrayAdapter<PaymentType> {

	public PaymentTypeAdapter(Context context, int resource, List<PaymentType> objects) {
		super(context, resource, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A payment_type_item row is inflated only when no recycled view is offered, so while
		// scrolling, rows are reused and only the item name is rewritten.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.payment_type_item, parent, false);
		}
		TextView payment_type_name = ViewHolderHelper.get(convertView, R.id.payment_type_name);
		payment_type_name.setText(getItem(position).getItem_name());
		return convertView;
	}
}
