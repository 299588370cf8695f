/*
 * Shows one category's bills in one of two modes chosen by the "fromType" extra. In mode 0,
 * tapping a row opens BillDetailAct, and the pay button sends a "GO_TO_PAY" broadcast and closes.
 * In mode 1, tapping row i checks rows 0 through i. The pay button then returns the category and
 * the covered time span as the activity result. The same fromType is also handed to OrderAdapter,
 * so the adapter and the click handlers share the mode.
 */
package com.elvivia.lido.ui.payment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.elvivia.lido.R;
import com.elvivia.lido.adapter.OrderAdapter;
import com.elvivia.lido.base.BaseAct;
import com.elvivia.lido.entity.PaymentOrder;
import com.elvivia.lido.help.BusinessResponseHandler;
import com.elvivia.lido.help.RequestParamsBuilder;
import com.elvivia.lido.help.ViewHelper;
import com.elvivia.lido.util.HttpUtil;
import com.elvivia.lido.util.ToastUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 缴费：欠费账单,类目账单
 */
public class BillListAct extends BaseAct implements View.OnClickListener {
	private ImageView btn_back;
	private ListView bill_listview;
	private Button btn_pay;
	/**
	 * A category id kept as a String; it is sent as item_id and returned in the mode 1 result.
	 */
	private String type_id;
	private OrderAdapter mAdapter;
	private List<PaymentOrder> mList;
	private TextView list_empty_view;
	/**
	 * Takes -1 when the extra is missing; with -1, neither the row-click switch nor the pay switch
	 * does anything.
	 */
	private int fromType;
	
	@Override
	protected void initView() {
		setContentView(R.layout.fragment_bill);
		((TextView)findViewById(R.id.top_title)).setText("欠费账单");
		btn_back = (ImageView) ViewHelper.get(this, R.id.btn_back);
		btn_pay = (Button) ViewHelper.get(this, R.id.btn_pay);
		bill_listview = (ListView) ViewHelper.get(this, R.id.bill_listview);
		list_empty_view=(TextView) ViewHelper.get(this, R.id.list_empty_view);
	}


	@Override
	protected void initData() {
		type_id=getIntent().getStringExtra("type_id");
		fromType=getIntent().getIntExtra("fromType", -1);
		mList = new ArrayList<PaymentOrder>();
		// The adapter receives the mode so it can render rows to match it.
		mAdapter = new OrderAdapter(this, R.layout.payment_order_item, mList,fromType);
		bill_listview.setAdapter(mAdapter);
		queryBillList();
	}

	private void queryBillList() {
		RequestParams params = RequestParamsBuilder.begin().addToken(true)
				.addUserInfo(true)
				.add("item_id", type_id, true)
				.end(true);
		HttpUtil.post("https://203.0.113.10/community/rest/payment/queryBillList", params,
				new BusinessResponseHandler(this, true) {
					protected void onBusinessSuccess(JSONObject response, Object extra) {
						super.onBusinessSuccess(response, extra);
						parseResult(response);
					};
				});
	}

	private void parseResult(JSONObject resp) {
		Type listType = new TypeToken<List<PaymentOrder>>() {
		}.getType();
		Gson gson=new Gson();
		List<PaymentOrder> list=gson.fromJson(resp.optString("data"), listType);
		mList.clear();
		mList.addAll(list);
		mAdapter.notifyDataSetChanged();
		
		// Once this is set, the list view shows the empty view itself whenever mList has no rows.
		bill_listview.setEmptyView(list_empty_view);
		// The pay button is only ever made visible here, after a non-empty load; nothing in this
		// class hides it again.
		if(!mList.isEmpty()){
		    btn_pay.setVisibility(View.VISIBLE);
		}
	}


	@Override
	protected void initEvent() {
		btn_back.setOnClickListener(this);
		btn_pay.setOnClickListener(this);
		bill_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				switch (fromType) {
					case 0:
						PaymentOrder order=(PaymentOrder)mList.get(position);
						Intent intent=new Intent(BillListAct.this, BillDetailAct.class);
						intent.putExtra("bill_id", order.getRecord_id());
						startActivity(intent);
						break;
					case 1:
					    // Checks a prefix of the list, so the selection is always contiguous from
					    // the first row. For example, tapping position 2 of 5 checks rows 0 to 2
					    // and unchecks rows 3 and 4.
					    for (int i = 0; i < mList.size(); i++) {
					        PaymentOrder mOrder=mList.get(i);
                            mOrder.setCheak(i<=position);
                        }
					    mAdapter.notifyDataSetChanged();
					    break;
				}
			}
		});
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.btn_pay:
				switch (fromType) {
				case 0:
					Intent intent=new Intent("GO_TO_PAY");
					sendBroadcast(intent);
					finish();
					break;
				case 1:
					// Because the selection is a prefix, an unchecked first row means nothing is
					// selected.
					if(!mList.get(0).isCheak()){
					    ToastUtil.show(this, "请选择需要缴费的时间段");
					    break;
					}
					
					String end_time=null;
				    // The span always starts at the first row's begin time.
				    String start_time=mList.get(0).getBegin_time();
					// The end time comes from the last checked row; with rows 0 to 2 checked, it
					// is row 2's end time.
					for (int i = 0; i < mList.size(); i++) {
						PaymentOrder paymentOrder = mList.get(i);
						if(paymentOrder.isCheak())
							end_time=paymentOrder.getEnd_time();
					}
					Intent mIntent=new Intent();
					mIntent.putExtra("type_id", type_id);
					// The category name is taken from the first row; the rows are expected to
					// share one category.
					mIntent.putExtra("type_name", mList.get(0).getItem_name());
					mIntent.putExtra("start_time", start_time);
					mIntent.putExtra("end_time", end_time);
					// Hands type_id, type_name, start_time and end_time back to the activity that
					// started this one for a result.
					this.setResult(RESULT_OK, mIntent);
					finish();
					break;
				}
				break;			
			default:break;
		}
	}
}
