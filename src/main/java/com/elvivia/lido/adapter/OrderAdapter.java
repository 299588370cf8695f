/*
 * Binds PaymentOrder records to rows showing the item name, a begin-end date range, the amount
 * with a 元 suffix and an optional state. A checkbox and a red name mark items whose isCheak flag
 * is set. The checkbox is shown only when the adapter is built with fromType 1.
 */
package com.elvivia.lido.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elvivia.lido.R;
import com.elvivia.lido.entity.PaymentOrder;
import com.elvivia.lido.sporch.CommonAdapter;
import com.elvivia.lido.sporch.ViewHolder;
import com.elvivia.lido.util.StringUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class OrderAdapter extends CommonAdapter<PaymentOrder> {
	private boolean showCheck;
	private Context mContext;

	public OrderAdapter(Context context, int layoutId, List<PaymentOrder> datas, int fromType) {
		super(context, layoutId, datas);
		showCheck = (fromType==1); //仅在fromType为1时显示checkbox
		mContext = context;
	}

	@Override
	public void convert(ViewHolder holder, PaymentOrder t) {
		CheckBox check_box = holder.getView(R.id.check_box);
		TextView item_type = holder.getView(R.id.item_type);
		
		// The checkbox reflects isCheak on every bind, so the check state lives in the
		// PaymentOrder and not in the recycled view.
		check_box.setVisibility(showCheck?View.VISIBLE:View.GONE);
		check_box.setChecked(t.isCheak());
		
		item_type.setText(t.getItem_name());
		// Checked items show their name in red, and unchecked ones in text_color_222.
		item_type.setTextColor(mContext.getResources().getColor(t.isCheak()?R.color.red:R.color.text_color_222));
		
		holder.setText(R.id.item_date, getDate(t.getBegin_time(), t.getEnd_time()));
		holder.setText(R.id.item_amount, t.getAmount()+"元");
		
		if (StringUtil.isNotEmpty(t.getState())) {
			holder.getView(R.id.item_state).setVisibility(View.VISIBLE);
			holder.setText(R.id.item_state, t.getState());
		} else {
			holder.getView(R.id.item_state).setVisibility(View.GONE);
		}
	}
	
	/**
	 * Each date is parsed as yyyy-MM-dd and re-formatted as yyyy.MM.dd, and the two are joined by
	 * "-". If either parse fails, both texts stay null and the result is "null-null".
	 */
	private String getDate(String beginDate, String endDate){
		SimpleDateFormat displayFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
		SimpleDateFormat parseFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		String beginText = null;
		String endText = null;
		try {
			Date dt1 = parseFormat.parse(beginDate);
			Date dt2 = parseFormat.parse(endDate);
			beginText = displayFormat.format(dt1);
			endText = displayFormat.format(dt2);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return beginText + "-" + endText;
		
	}
}
