/*
 * Binds HistoryOrder records to rows through CommonAdapter's convert, which is called per item
 * with its ViewHolder. Each row shows the item name, the creation date and the amount with a 元
 * suffix.
 */
package com.elvivia.lido.adapter;

import android.content.Context;
import android.view.View;

import com.elvivia.lido.R;
import com.elvivia.lido.entity.HistoryOrder;
import com.elvivia.lido.sporch.CommonAdapter;
import com.elvivia.lido.sporch.ViewHolder;
import com.elvivia.lido.util.StringUtil;

import java.util.List;

public class HistoryOrderAdapter extends CommonAdapter<HistoryOrder> {

	public HistoryOrderAdapter(Context context, int layoutId, List<HistoryOrder> datas) {
		super(context, layoutId, datas);
	}

	@Override
	public void convert(ViewHolder holder, HistoryOrder t) {
		holder.setText(R.id.item_type, t.getItem_name());
		holder.setText(R.id.item_date, t.getCreate_date());
		holder.setText(R.id.item_amount, t.getAmount()+"元");
		// The state view is shown only when a state text exists, and is hidden otherwise so a
		// recycled row does not keep an old state.
		if (StringUtil.isNotEmpty(t.getState())) {
			holder.getView(R.id.item_state).setVisibility(View.VISIBLE);
			holder.setText(R.id.item_state, t.getState());
		} else {
			holder.getView(R.id.item_state).setVisibility(View.GONE);
		}
	}
	
}
