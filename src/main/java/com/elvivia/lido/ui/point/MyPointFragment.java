/*
 * Fragment showing one paged coupon list chosen by its "type" argument. TYPE_JFDH loads
 * exchangeable coupons into a JfAdapter, TYPE_YHQ loads the user's coupons into a YhqAdapter, and
 * TYPE_MRCJ only shows a not-open message. initData builds the list and adapter and calls getList,
 * which posts start and count to that type's endpoint, and parseResult merges each page, toggles
 * the empty text and shows or hides the footer. The load listener sets mStart to the number of
 * items already held and fetches again until total_count is reached.
 */
package com.elvivia.lido.ui.point;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.elvivia.lido.R;
import com.elvivia.lido.base.BaseFragment;
import com.elvivia.lido.entity.Coupon;
import com.elvivia.lido.help.BusinessResponseHandler;
import com.elvivia.lido.help.RequestParamsBuilder;
import com.elvivia.lido.help.ViewHelper;
import com.elvivia.lido.util.HttpUtil;
import com.elvivia.lido.util.LogUtil;
import com.elvivia.lido.widget.ListViewMore;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MyPointFragment extends BaseFragment {

    /**
     * These values must match the ones MyPointAct passes to setTab and chickTab.
     */
    public static final int TYPE_JFDH = 1;
    public static final int TYPE_YHQ = 2;
    public static final int TYPE_MRCJ = 3;

	private ListViewMore jfdh_list;
	private TextView jfdh_empty;

	private int type;
	/**
	 * Offset of the page being requested. At 0 the response replaces the list and the request
	 * shows a dialog, and any other value appends to the list.
	 */
	private int mStart;
	/**
	 * Taken from the latest response. The footer stays visible while the list holds fewer items
	 * than this.
	 */
	private int total_count;

    private MyPointAct.JfAdapter jfdhAdapter;
    private List<Coupon> jfdhList;

    private MyPointAct.YhqAdapter yhqAdapter;
    private List<Coupon> yhqList;

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_jfdh, container, false);

		jfdh_list = (ListViewMore) ViewHelper.get(view, R.id.jfdh_list);
		jfdh_empty = (TextView) ViewHelper.get(view, R.id.jfdh_empty);

		return view;
	}

	@Override
	protected void initData() {
		// Requires the arguments set by MyPointAct.setTab, since getArguments() is null on a
		// fragment created without them.
		type = getArguments().getInt("type");

		jfdh_list.addFooterView();  // 设置list_view的底部loading view
		if (type == TYPE_JFDH) {
            jfdhList = new ArrayList<Coupon>();

			jfdhAdapter = new MyPointAct.JfAdapter(getActivity(), 0, jfdhList);
			jfdh_list.setAdapter(jfdhAdapter);

		} else if (type == TYPE_YHQ) {
			yhqList = new ArrayList<Coupon>();

			yhqAdapter = new MyPointAct.YhqAdapter(getActivity(), 0, yhqList);
			jfdh_list.setAdapter(yhqAdapter);
		}else if(type== TYPE_MRCJ){
			// The lottery tab shows a message and returns before getList, so no request is sent
			// and no adapter is created.
			jfdh_empty.setVisibility(View.VISIBLE);
			jfdh_empty.setText("亲,每日抽奖暂未开通!");
			jfdh_list.setVisibility(View.GONE);
			return;
		}



		getList();
	}

	private void getList() {
		RequestParams params = RequestParamsBuilder.begin()
				.addToken()
				.addUserInfo()
				.add("start", Integer.valueOf(mStart))
				.add("count", Integer.valueOf(20))
				.end();

		// Stays null for a type other than the two handled, but initData only reaches getList for
		// those two.
		String url = null;
		if(type == TYPE_JFDH){
			url = "https://203.0.113.10/community/rest/coupon/queryCouponList";
		}else if(type == TYPE_YHQ){
			url = "https://203.0.113.10/community/rest/coupon/myCouponList";
		}


		// Only the first page asks the handler for a dialog, and later pages load without one.
		boolean showDialog = mStart == 0 ? true : false;
		HttpUtil.post(url,params,new BusinessResponseHandler(getActivity(),showDialog){
			@Override
			protected void onBusinessSuccess(JSONObject response, Object extra) {
				super.onBusinessSuccess(response, extra);
				parseResult(response);

			}
		});
	}

	private void parseResult(JSONObject resp) {
		if (type == TYPE_JFDH) {
			Type listtype = new TypeToken<List<Coupon>>() {
			}.getType();
			Gson gson = new Gson();
			// optString returns "" when "coupon_list" is missing, and Gson yields null for empty
			// input, which the null check below handles.
			List<Coupon> list = gson.fromJson(
					resp.optString("coupon_list"), listtype);
			total_count = resp.optInt("total_count");
			if (mStart == 0) {
				jfdhList.clear();
			}
			if (list != null) {
				jfdhList.addAll(list);
			}
			jfdhAdapter.notifyDataSetChanged();
			if (jfdhList.isEmpty()) {
				jfdh_empty.setVisibility(View.VISIBLE);
				jfdh_empty.setText("亲,暂无可兑换的优惠券!");
				jfdh_list.setVisibility(View.GONE);
			} else {
				jfdh_empty.setVisibility(View.GONE);
				jfdh_list.setVisibility(View.VISIBLE);
			}
			// With 20 items held out of a total_count of 45 the footer stays, and once all 45 are
			// held it is hidden.
			if (jfdhList.size() < total_count) {
				jfdh_list.showFooterView();
			} else {
				jfdh_list.hideFooterView();
			}
		}else if(type == TYPE_YHQ){
			// Same steps as the TYPE_JFDH branch, applied to yhqList and yhqAdapter with their own
			// empty message.
			Type listtype = new TypeToken<List<Coupon>>() {
			}.getType();
			Gson gson = new Gson();
			List<Coupon> list = gson.fromJson(
					resp.optString("coupon_list"), listtype);
			total_count = resp.optInt("total_count");
			if (mStart == 0) {
				yhqList.clear();
			}
			if (list != null) {
				yhqList.addAll(list);
			}
			yhqAdapter.notifyDataSetChanged();
			if (yhqList.isEmpty()) {
				jfdh_empty.setVisibility(View.VISIBLE);
				jfdh_empty.setText("亲,您暂无优惠券哦!");
				jfdh_list.setVisibility(View.GONE);
			} else {
				jfdh_empty.setVisibility(View.GONE);
				jfdh_list.setVisibility(View.VISIBLE);
			}
			if (yhqList.size() < total_count) {
				jfdh_list.showFooterView();
			} else {
				jfdh_list.hideFooterView();
			}
		}

	}

	@Override
	protected void initEvent() {
		jfdh_list.setLoadListener(new ListViewMore.onLoadListener() {
			@Override
			public void loadNextPage() {
                // The adapter count equals the list size, because the adapter wraps that list.
                // With a total of 45, requests start at 20, then 40, and stop at 45.
                int mSize =0;
                if(type == TYPE_JFDH){
                    mSize = jfdhAdapter.getCount();
                }else if(type == TYPE_YHQ){
                    mSize = yhqAdapter.getCount();
                }
				// For TYPE_MRCJ, mSize stays 0 and total_count is never set, so 0 >= 0 and no
				// request is made.
				if (mSize >= total_count) {
					LogUtil.i(TAG, "no more data");
				} else {
					mStart = mSize ;
					getList();
				}
			}
		});
	}
}
