/*
 * Lets the user pick a payment item from a server list, then opens BillListAct for that item and
 * waits for its result. When that screen returns OK, the item id, name and time range are passed
 * back to the caller with RESULT_OK and this screen finishes. The adapter and the response handler
 * share mList, which is refilled in place on each successful load.
 */
package com.elvivia.lido.ui.payment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.elvivia.lido.R;
import com.elvivia.lido.adapter.PaymentTypeAdapter;
import com.elvivia.lido.base.BaseAct;
import com.elvivia.lido.entity.PaymentType;
import com.elvivia.lido.help.BusinessResponseHandler;
import com.elvivia.lido.help.RequestParamsBuilder;
import com.elvivia.lido.help.ViewHelper;
import com.elvivia.lido.util.HttpUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 缴费项目选择
 */
public class PayTypeAct extends BaseAct implements View.OnClickListener{
	
	private TextView top_title;
	private ListView pay_type_list;
	private List<PaymentType> mList;
	private PaymentTypeAdapter mAdapter;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_pay_type);
		top_title = (TextView) findViewById(R.id.top_title);
		top_title.setText("缴费项目");
		pay_type_list = ViewHelper.get(this, R.id.pay_type_list);
	}

	@Override
	protected void initData() {
		mList = new ArrayList<PaymentType>();
		// The adapter is given mList itself, so later clear and addAll calls plus
		// notifyDataSetChanged refresh the list.
		mAdapter = new PaymentTypeAdapter(this, 0, mList);
		pay_type_list.setAdapter(mAdapter);
		getItemList();
	}
	
	private void getItemList(){
		RequestParams params  = RequestParamsBuilder.begin().addToken(true).addUserInfo(true).end(true);
		HttpUtil.post("https://203.0.113.10/community/rest/payment/getItemListByHouse", params, new BusinessResponseHandler(this,true) {
			
			@Override
			protected void onBusinessSuccess(JSONObject response, Object extra) {
				super.onBusinessSuccess(response, extra);
				Type listType = new TypeToken<List<PaymentType>>() {}.getType();
	            Gson gson = new Gson();
	            // The data field is read as a JSON string and parsed by Gson into PaymentType
	            // objects through the TypeToken.
	            List<PaymentType> list = gson.fromJson(response.optString("data"), listType);
	            mList.clear();
	            mList.addAll(list);
	            mAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	protected void initEvent() {
		ViewHelper.get(this, R.id.btn_back).setOnClickListener(this);
		pay_type_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				PaymentType paymentType = mList.get(position);
				Intent intent = new Intent(PayTypeAct.this,BillListAct.class);
				// The id is concatenated to a string because the caller reads type_id with
				// getStringExtra.
				intent.putExtra("type_id", paymentType.getItem_id()+"");
				intent.putExtra("type_name", paymentType.getItem_name());
				intent.putExtra("fromType", 1);
				// Request code 1 matches the only case handled in onActivityResult; the name and
				// time range come back from BillListAct.
				startActivityForResult(intent, 1);
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == Activity.RESULT_OK){
			switch (requestCode) {
			case 1:
				// A fresh intent copies just the four extras the caller reads; other results leave
				// this screen open.
				Intent intent = new Intent();
				intent.putExtra("type_id", data.getStringExtra("type_id"));
				intent.putExtra("type_name", data.getStringExtra("type_name"));
				intent.putExtra("start_time", data.getStringExtra("start_time"));
				intent.putExtra("end_time", data.getStringExtra("end_time"));
				setResult(Activity.RESULT_OK, intent);
				finish();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			finish();
		}
		
	}
}
