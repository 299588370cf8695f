/*
 * Loads and shows one of two lists, chosen by the "type" argument it receives: product orders or
 * payment records. initData builds the matching list and adapter and calls getList. getList posts
 * to the endpoint for that type, and a successful response goes through parseResult into the list.
 * Tapping a product order opens OrderDetailAct with request code 0, and the adapter's evaluation
 * callback opens OrderEvaluationAct with request code 1. onActivityResult uses the returned row
 * index to change that order's status in place and redraw the list.
 */
package com.elvivia.lido.ui.supermarket;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.elvivia.lido.R;
import com.elvivia.lido.base.BaseFragment;
import com.elvivia.lido.entity.Order;
import com.elvivia.lido.entity.PayOrder;
import com.elvivia.lido.help.BusinessResponseHandler;
import com.elvivia.lido.help.RequestParamsBuilder;
import com.elvivia.lido.help.ViewHelper;
import com.elvivia.lido.util.HttpUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class OrderListFragment extends BaseFragment implements
		OrderListAct.OrderAdapter.EvaluationListener {

	/**
	 * 商品订单列表
	 */
	public static final int TYPE_PRODUCT = 1;
	/**
	 * 货品支付列表
	 */
	public static final int TYPE_PAY = 2;

	/**
	 * Set once from the arguments. It decides which of the paired list and adapter fields below is
	 * created; the other pair stays null.
	 */
	private int type;

	private ListView order_list;

	private List<Order> orderList;
	private List<PayOrder> payOrderList;

	private OrderListAct.OrderAdapter orderAdapter;
	private OrderListAct.PayOrderAdapter payOrderAdapter;
	private TextView no_info;

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_order_list, container,
				false);
		order_list = ViewHelper.get(view, R.id.order_list);
		no_info = ViewHelper.get(view, R.id.no_info);
		return view;
	}

	@Override
	protected void initData() {
		// Any value other than 1 or 2 creates no list or adapter.
		type = getArguments().getInt("type");
		if (type == TYPE_PRODUCT) {
			orderList = new ArrayList<Order>();
			orderAdapter = new OrderListAct.OrderAdapter(getActivity(), orderList, this);
			order_list.setAdapter(orderAdapter);
		} else if (type == TYPE_PAY) {
			payOrderList = new ArrayList<PayOrder>();
			payOrderAdapter = new OrderListAct.PayOrderAdapter(getActivity(), 0,
					payOrderList);
			order_list.setAdapter(payOrderAdapter);
			// Only the payment list gets the custom one-pixel divider.
			order_list.setDivider(getResources().getDrawable(R.drawable.list_line));
			order_list.setDividerHeight(1);
		}
		getList();
	}

	private void getList() {
		RequestParams params = RequestParamsBuilder.begin()
				.addToken(true).addUserInfo(true).end(true);
		String url = null;
		if (type == TYPE_PRODUCT) {
			url = "https://203.0.113.10/community/rest/shoporder/orderList";
		} else if (type == TYPE_PAY) {
			url = "https://203.0.113.10/community/rest/community/getPayBusinessInfo";
		}

		// On a successful business response, the JSON is handed to parseResult for the current
		// type.
		HttpUtil.post(url, params, new BusinessResponseHandler(getActivity(),
				true) {

			@Override
			protected void onBusinessSuccess(JSONObject response, Object extra) {
				super.onBusinessSuccess(response, extra);
				OrderListFragment.this.parseResult(response);
			}

		});
	}

	private void parseResult(JSONObject resp) {
		if (type == TYPE_PRODUCT) {
			Type listType = new TypeToken<List<Order>>() {
			}.getType();
			// Product orders come from the "order_list" field inside "data", and Gson turns them
			// into Order objects.
			List<Order> list = new Gson().fromJson(
					resp.optJSONObject("data").optString(
							"order_list"), listType);
			// New items are appended to what the list already holds, then the adapter is told to
			// redraw.
			orderList.addAll(list);
			orderAdapter.notifyDataSetChanged();

			// The "no information" view replaces the list when no orders were returned.
			if (orderList.isEmpty()) {
				no_info.setVisibility(View.VISIBLE);
				order_list.setVisibility(View.GONE);
			} else {
				no_info.setVisibility(View.GONE);
				order_list.setVisibility(View.VISIBLE);
			}

		} else if (type == TYPE_PAY) {
			Type listType = new TypeToken<List<PayOrder>>() {
			}.getType();
			// Payment records are the "data" value itself, with no wrapper object.
			List<PayOrder> list = new Gson().fromJson(resp.optString("data"), listType);
			payOrderList.addAll(list);
			payOrderAdapter.notifyDataSetChanged();
			no_info.setVisibility(payOrderList.isEmpty() ? View.VISIBLE : View.GONE);
			order_list.setVisibility(payOrderList.isEmpty() ? View.GONE : View.VISIBLE);
		}

	}

	@Override
	protected void initEvent() {
		order_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only product-order rows react to taps; taps on payment rows are ignored.
				if (type == TYPE_PRODUCT) {
					Bundle bundle = new Bundle();
					bundle.putString("order_id", orderList.get(position)
							.getId());
					// The row position travels to OrderDetailAct as "index", so its result can say
					// which entry to update.
					bundle.putInt("index", position);

					Intent intent = new Intent(getActivity(),
							OrderDetailAct.class);
					intent.putExtras(bundle);
					// Request code 0 marks the order-detail screen; code 1 marks the evaluation
					// screen in onActivityResult.
					startActivityForResult(intent, 0);
				}

			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//OrderDetailAct 返回后修改订单状态
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 0) {
				// -1 is the default when no index comes back, and nothing is changed in that case.
				int index = data.getIntExtra("index", -1);
					if(index!=-1){
					// Setting the status to something other than 3 hides that row's evaluation
					// button on the next redraw.
					orderList.get(index).setOrder_status(0);
					orderAdapter.notifyDataSetChanged();
						
						// No item is added or removed here, so this check gives the same
						// visibility the list already had.
						if (orderList.isEmpty()) {
							no_info.setVisibility(View.VISIBLE);
							order_list.setVisibility(View.GONE);
						} else {
							no_info.setVisibility(View.GONE);
							order_list.setVisibility(View.VISIBLE);
					}
				}
			}
			//OrderEvaluationAct  订单评论操作修改订单状态
			else if(requestCode == 1){

				int index = data.getIntExtra("index", -1);
				if(index!=-1){
					// After an evaluation the status becomes 9, which also hides the evaluation
					// button.
					orderList.get(index).setOrder_status(9);
					orderAdapter.notifyDataSetChanged();
				}
				}
			}
			
	}
	
	//订单评价
	@Override
	public void doEvaluation(OrderListAct.OrderAdapter.OrderHolder orderHolder) {
		// The holder comes from the tapped button's tag, as set in OrderAdapter.getView.
		Intent intent =new Intent(getActivity(),OrderEvaluationAct.class);
		intent.putExtra("order_id", orderHolder.order_id);
		intent.putExtra("index",orderHolder.index);
		startActivityForResult(intent, 1);
	}
}
