/*
 * Lists the outstanding bills for the current user. initData attaches an OrderAdapter backed by
 * mList and then requests the bill list, sending only the token and user info. parseResult refills
 * that same list in place so the adapter picks up the new rows. Tapping a row opens BillDetailAct
 * for that bill's record id, and back finishes the hosting activity.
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
import com.elvivia.lido.adapter.OrderAdapter;
import com.elvivia.lido.base.BaseFragment;
import com.elvivia.lido.entity.PaymentOrder;
import com.elvivia.lido.help.BusinessResponseHandler;
import com.elvivia.lido.help.RequestParamsBuilder;
import com.elvivia.lido.help.ViewHelper;
import com.elvivia.lido.util.HttpUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 欠费账单
 */
public class BillFragment extends BaseFragment implements View.OnClickListener {
	private ImageView btn_back;
	private ListView bill_listview;
	private OrderAdapter mAdapter;
	/**
	 * This is the adapter's backing list; it must keep the same object for the fragment's whole
	 * life so adapter and fragment see the same rows.
	 */
	private List<PaymentOrder> mList;
	private TextView list_empty_view;
	
	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_bill, container, false);
		((TextView)rootView.findViewById(R.id.top_title)).setText("欠费账单");
		btn_back = (ImageView) ViewHelper.get(rootView, R.id.btn_back);
		bill_listview = (ListView) ViewHelper.get(rootView, R.id.bill_listview);
		list_empty_view=(TextView) ViewHelper.get(rootView, R.id.list_empty_view);
		return rootView;
	}


	@Override
	protected void initData() {
		mList = new ArrayList<PaymentOrder>();
		// The final 0 is the same mode value BillListAct uses when a row tap should open bill
		// details.
		mAdapter = new OrderAdapter(getActivity(), R.layout.payment_order_item, mList,0);
		bill_listview.setAdapter(mAdapter);
		// No item id is sent, so the request is not narrowed to one category, unlike in
		// BillListAct.
		queryBillList();
	}

	private void queryBillList() {
		RequestParams params = RequestParamsBuilder.begin().addToken(true)
				.addUserInfo(true)
				.end(true);
		HttpUtil.post("https://203.0.113.10/community/rest/payment/queryBillList", params,
				new BusinessResponseHandler(getActivity(), true) {
					protected void onBusinessSuccess(JSONObject response, Object extra) {
						super.onBusinessSuccess(response, extra);
						parseResult(response);
					};
				});
	}

	private void parseResult(JSONObject resp) {
		// The anonymous TypeToken subclass keeps the generic type List<PaymentOrder>, which Gson
		// needs because List.class alone loses the element type.
		Type listType = new TypeToken<List<PaymentOrder>>() {
		}.getType();
		Gson gson=new Gson();
		// optString gives the JSON text of the "data" array, which Gson then turns into
		// PaymentOrder objects.
		List<PaymentOrder> list=gson.fromJson(resp.optString("data"), listType);
		// Clearing and refilling, rather than assigning a new list, keeps the reference the
		// adapter holds; notifyDataSetChanged then redraws it.
		mList.clear();
		mList.addAll(list);
		mAdapter.notifyDataSetChanged();
	}


	@Override
	protected void initEvent() {
		btn_back.setOnClickListener(this);
		bill_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes mList directly because the adapter shows that list in
				// order.
				PaymentOrder order=(PaymentOrder)mList.get(position);
				Intent intent=new Intent(getActivity(), BillDetailAct.class);
				intent.putExtra("bill_id", order.getRecord_id());
				startActivity(intent);
			}
		});
	}


	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_back:
				// Finishes the host activity, not only this fragment.
				getActivity().finish();
				break;
	
			default:
				break;
		}
	}

}
