/*
 * Shows the details of one bill. The bill id arrives as the "bill_id" intent extra, and initData
 * sends it, with the token and user info, to the bill-detail endpoint. The success callback turns
 * the response's data object into a BillDetail and writes its fields into eleven text views. Those
 * views must already be bound by initView before the response arrives, or the callback has nothing
 * to write to. The back button closes the activity.
 */
package com.elvivia.lido.ui.payment;

import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.elvivia.lido.R;
import com.elvivia.lido.base.BaseAct;
import com.elvivia.lido.entity.BillDetail;
import com.elvivia.lido.help.BusinessResponseHandler;
import com.elvivia.lido.help.RequestParamsBuilder;
import com.elvivia.lido.help.ViewHelper;
import com.elvivia.lido.util.HttpUtil;

import org.json.JSONObject;

/**
 * 账单详情界面
 */
public class BillDetailAct extends BaseAct implements View.OnClickListener {
	/**
	 * Kept so the id read from the intent stays available after initData.
	 */
	private String bill_id;
	/**
	 * One view for each BillDetail field shown; all are filled only inside the network success
	 * callback.
	 */
	private TextView house_name_text,charge_name_text,begin_time_text,end_time_text,price_text,
	begin_value_text,end_value_text,count_text,amount_text,amount_remark_text,remark_text;
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_bill_detail);
		((TextView)findViewById(R.id.top_title)).setText("账单详情");
		house_name_text=ViewHelper.get(this, R.id.house_name_text);
		charge_name_text=ViewHelper.get(this, R.id.charge_name_text);
		begin_time_text=ViewHelper.get(this, R.id.begin_time_text);
		end_time_text=ViewHelper.get(this, R.id.end_time_text);
		price_text=ViewHelper.get(this, R.id.price_text);
		begin_value_text=ViewHelper.get(this, R.id.begin_value_text);
		end_value_text=ViewHelper.get(this, R.id.end_value_text);
		count_text=ViewHelper.get(this, R.id.count_text);
		amount_text=ViewHelper.get(this, R.id.amount_text);
		amount_remark_text=ViewHelper.get(this, R.id.amount_remark_text);
		remark_text=ViewHelper.get(this, R.id.remark_text);
	}

	@Override
	protected void initData() {
		// BillFragment and BillListAct both fill this extra with a PaymentOrder's record id.
		bill_id = getIntent().getStringExtra("bill_id");
		queryBillDetail(bill_id);
	}

	/**
	 * The orderId parameter is the bill id; it is sent under the "bill_id" key.
	 */
	private void queryBillDetail(String orderId) {
		RequestParams params = RequestParamsBuilder.begin().addToken(true)
				.addUserInfo(true)
				.add("bill_id", orderId, true)
				.end(true);
		HttpUtil.post("https://203.0.113.10/community/rest/payment/queryBillDetail", params,
				new BusinessResponseHandler(this, true) {
					protected void onBusinessSuccess(JSONObject response, Object extra) {
						super.onBusinessSuccess(response, extra);
						Gson gson=new Gson();
						// Gson maps the response's nested "data" object onto BillDetail by field
						// name.
						BillDetail  order=gson.fromJson(response.optJSONObject("data").toString(), BillDetail.class);
						house_name_text.setText(order.getHouse_name());
						charge_name_text.setText(order.getCharge_item_name());
						begin_time_text.setText(order.getBegin_time());
						end_time_text.setText(order.getEnd_time());
						// The price gets a currency suffix; for example, 30 is shown as "30元".
						price_text.setText(order.getPrice()+"元");
						// The null check shows a blank instead of the word "null" that string
						// concatenation would produce; a value of 12.5 displays as "12.5".
						begin_value_text.setText(order.getBegin_value()==null?"":order.getBegin_value()+"");
						end_value_text.setText(order.getEnd_value()==null?"":order.getEnd_value()+"");
						// Appending "" makes the value a String, so setText receives text rather
						// than a number.
						count_text.setText(order.getCount()+"");
						amount_text.setText(order.getAmount()+"");
						amount_remark_text.setText(order.getAmount_remark());
						remark_text.setText(order.getRemark());
					};
				});
	}

	@Override
	protected void initEvent() {
		ViewHelper.get(this, R.id.btn_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the back button has this activity as its listener, so every other id falls to
		// default.
		switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
	
			default:
				break;
		}
	}

}
