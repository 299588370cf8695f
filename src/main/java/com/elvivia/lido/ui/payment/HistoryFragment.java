/*
 * Shows the current user's payment history. initData binds a HistoryOrderAdapter to mList, using
 * the same row layout as the bill lists, and then requests the history with the token and user
 * info. The success callback parses the "data" array into HistoryOrder objects and gives a fixed
 * label to entries with an empty item name. It then refills mList in place and attaches the empty
 * view. Back finishes the host activity.
 */
package com.elvivia.lido.ui.payment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.elvivia.lido.R;
import com.elvivia.lido.adapter.HistoryOrderAdapter;
import com.elvivia.lido.base.BaseFragment;
import com.elvivia.lido.entity.HistoryOrder;
import com.elvivia.lido.help.BusinessResponseHandler;
import com.elvivia.lido.help.RequestParamsBuilder;
import com.elvivia.lido.help.ViewHelper;
import com.elvivia.lido.util.HttpUtil;
import com.elvivia.lido.util.StringUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 缴费历史
 */
public class HistoryFragment extends BaseFragment implements View.OnClickListener {
	private ImageView btn_back;
	private ListView history_listview;
	private HistoryOrderAdapter mAdapter;
	/**
	 * The adapter's backing list; it is refilled in place so the adapter keeps seeing the same
	 * object.
	 */
	private List<HistoryOrder> mList;
	private TextView list_empty_view;
	
	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_history, container, false);
		((TextView)rootView.findViewById(R.id.top_title)).setText("历史");
		btn_back = (ImageView) ViewHelper.get(rootView, R.id.btn_back);
		history_listview = (ListView) ViewHelper.get(rootView, R.id.history_listview);
		list_empty_view=(TextView) ViewHelper.get(rootView, R.id.list_empty_view);
		return rootView;
	}


	@Override
	protected void initData() {
		mList = new ArrayList<HistoryOrder>();
		mAdapter = new HistoryOrderAdapter(getActivity(), R.layout.payment_order_item, mList);
		history_listview.setAdapter(mAdapter);
		queryHistoryList();
	}


	@Override
	protected void initEvent() {
		btn_back.setOnClickListener(this);
	}

	private void queryHistoryList() {
		RequestParams params = RequestParamsBuilder.begin().addToken(true)
				.addUserInfo(true)
				.end(true);
		HttpUtil.post("https://203.0.113.10/community/rest/payment/queryHistoryList", params,
				new BusinessResponseHandler(getActivity(), true) {
					protected void onBusinessSuccess(JSONObject response, Object extra) {
						super.onBusinessSuccess(response, extra);
						// The TypeToken keeps the generic element type that Gson needs to build
						// HistoryOrder objects.
						Type listType = new TypeToken<List<HistoryOrder>>() {}.getType();
						Gson gson=new Gson();
						List<HistoryOrder> list = gson.fromJson(response.optString("data"), listType);
						// Entries with no item name get a fixed fallback label, so no row shows a
						// blank category.
						for (HistoryOrder historyOrder : list) {
							if(StringUtil.isEmpty(historyOrder.getItem_name()))
								historyOrder.setItem_name("充值");
						}
						// Clearing and then adding keeps the reference the adapter holds, so
						// notifyDataSetChanged redraws the rows.
						mList.clear();
						mList.addAll(list);
						mAdapter.notifyDataSetChanged();
						// The empty view is attached only after the first response, so it cannot
						// appear while the request is still pending.
						history_listview.setEmptyView(list_empty_view);
					};
				});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_back:
				// Finishes the hosting activity rather than only removing this fragment.
				getActivity().finish();
				break;
	
			default:
				break;
		}
	}

}
