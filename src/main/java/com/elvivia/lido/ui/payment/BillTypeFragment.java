/*
 * Lists the payment categories for the user's house and acts as the entry into each category's
 * bills. initData binds a PaymentTypeAdapter to mList and then requests the category list. The
 * success callback replaces mList's contents in place and refreshes the adapter. Tapping a
 * category opens BillListAct in mode 0 with that category's id and name; back finishes the host
 * activity.
 */
package com.elvivia.lido.ui.payment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.elvivia.lido.R;
import com.elvivia.lido.adapter.PaymentTypeAdapter;
import com.elvivia.lido.base.BaseFragment;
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
 * 欠费账单：账单类目
 */
public class BillTypeFragment extends BaseFragment implements View.OnClickListener {
	private ImageView btn_back;
	private ListView pay_type_list;
	private PaymentTypeAdapter mAdapter;
	/**
	 * The adapter's backing list; it is refilled in place and never replaced.
	 */
	private List<PaymentType> mList;
	private TextView top_title;


	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_pay_type, container, false);
		top_title = (TextView) rootView.findViewById(R.id.top_title);
	    top_title.setText("账单类目");
		pay_type_list = (ListView) ViewHelper.get(rootView, R.id.pay_type_list);
		btn_back = (ImageView) ViewHelper.get(rootView, R.id.btn_back);
		return rootView;
	}

	@Override
	protected void initData() {
		mList = new ArrayList<PaymentType>();
		mAdapter = new PaymentTypeAdapter(getActivity(), 0,mList);
		pay_type_list.setAdapter(mAdapter);
		getItemList();
	}

	private void getItemList() {
		RequestParams params = RequestParamsBuilder.begin()
				.addToken(true).addUserInfo(true).end(true);
		HttpUtil.post("https://203.0.113.10/community/rest/payment/getItemListByHouse", params,
				new BusinessResponseHandler(getActivity(), true) {
					protected void onBusinessSuccess(JSONObject response, Object extra) {
						super.onBusinessSuccess(response, extra);
						Type listType = new TypeToken<List<PaymentType>>() {
						}.getType();
						Gson gson=new Gson();
						// Gson turns the JSON text of the "data" array into PaymentType objects,
						// using the captured generic type.
						List<PaymentType> list=gson.fromJson(response.optString("data"), listType);
						// Clearing and refilling keeps the list object the adapter holds, so
						// notifyDataSetChanged redraws the new items.
						mList.clear();
						mList.addAll(list);
						mAdapter.notifyDataSetChanged();
					};
				});
	}


	@Override
	protected void initEvent() {
		btn_back.setOnClickListener(this);
		pay_type_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				PaymentType mType=mList.get(position);
				Intent intent=new Intent(getActivity(), BillListAct.class);
				// Appending "" makes the id a String; BillListAct reads it with getStringExtra,
				// which gives null for an extra of another type.
				intent.putExtra("type_id", mType.getItem_id()+"");
				intent.putExtra("type_name", mType.getItem_name());
				// Mode 0 makes BillListAct open bill details on a row tap and broadcast on pay.
				intent.putExtra("fromType", 0);
				startActivity(intent);
			}
		});
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) { 
			case R.id.btn_back:
				getActivity().finish();
				break;
			default:break;
		}
	}

}
