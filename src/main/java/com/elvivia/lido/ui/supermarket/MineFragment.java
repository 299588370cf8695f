/*
 * Supermarket "mine" page: the back button finishes the host activity, and three rows open the
 * order list, favourites and address list. The inflated view is kept in a field so initEvent can
 * look up its children.
 */
package com.elvivia.lido.ui.supermarket;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvivia.lido.R;
import com.elvivia.lido.base.BaseFragment;
import com.elvivia.lido.help.ViewHelper;

/**
 * 商圈"我的"：订单、收藏、收货地址
 */
public class MineFragment extends BaseFragment implements View.OnClickListener {

	private View view;

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_supermarket_mine, container, false);
		((TextView) ViewHelper.get(view, R.id.top_title)).setText("我的");
		return view;
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void initEvent() {
		ViewHelper.get(view, R.id.btn_back).setOnClickListener(this);
		ViewHelper.get(view, R.id.mine_order).setOnClickListener(this);
		ViewHelper.get(view, R.id.mine_collection).setOnClickListener(this);
		ViewHelper.get(view, R.id.mine_address).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_back) {
			getActivity().finish();
		} else if (id == R.id.mine_order) {
			startActivity(OrderListAct.class);
		} else if (id == R.id.mine_collection) {
			startActivity(MyCollectionAct.class);
		} else if (id == R.id.mine_address) {
			Bundle bundle = new Bundle();
			// Opens the address list with flag set to true.
			bundle.putBoolean("flag", true);
			startActivity(AddressListAct.class, bundle);
		}
	}
}
