/*
 * Hosts the business-area home screen: a header with search, cart and order buttons above a
 * content area that always holds a new HomeFragment. initData loads the first HomeFragment and
 * stamps the shared refresh time. refreshView swaps in a new one only when at least a minute has
 * passed since then. The cart badge follows the "cartCount" value in the default
 * SharedPreferences: initEvent reads it once, and the change listener updates it after that.
 */
package com.elvivia.lido.ui.main;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvivia.lido.R;
import com.elvivia.lido.base.BaseFragment;
import com.elvivia.lido.help.ViewHelper;
import com.elvivia.lido.ui.supermarket.CartAct;
import com.elvivia.lido.ui.supermarket.HomeFragment;
import com.elvivia.lido.ui.supermarket.OrderListAct;
import com.elvivia.lido.util.LogUtil;

/**
 * 商圈
 */
public class BusinessAreaFragment extends BaseFragment implements
		View.OnClickListener, SharedPreferences.OnSharedPreferenceChangeListener {
	private TextView product_cart_count;
	/**
	 * Static, so every instance shares the one-minute throttle, and it outlives a recreated
	 * fragment within the same process.
	 */
	private static long lastFreshTime;

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_business_area, container,
				false);
		view.findViewById(R.id.business_area_search).setOnClickListener(this);
		view.findViewById(R.id.business_area_cart).setOnClickListener(this);
		view.findViewById(R.id.business_area_order).setOnClickListener(this);
		// showCartCount needs this view to be non-null, since it never checks it.
		product_cart_count = ViewHelper.get(view, R.id.product_cart_count);
		return view;
	}

	@Override
	protected void initData() {
		lastFreshTime = System.currentTimeMillis(); // 记录当前刷新时间
		HomeFragment homeFragment = new HomeFragment();
		// commitAllowingStateLoss lets the swap run even after the host has saved its state, but
		// the change is lost if that saved state is later restored.
		this.getFragmentManager().beginTransaction()
				.replace(R.id.business_area_content, homeFragment)
				.commitAllowingStateLoss();
	}

	@Override
	public void onResume() {
		super.onResume();
		LogUtil.i(TAG, "onResume");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil.i(TAG, "onDestroy");
	}

	@Override
	protected void initEvent() {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		preferences.registerOnSharedPreferenceChangeListener(this);
		int count = preferences.getInt("cartCount", 0);
		showCartCount(count);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.business_area_search:
			startActivity(BusinessSearchAct.class);
			break;

		case R.id.business_area_cart:
			startActivity(CartAct.class);
			break;

		case R.id.business_area_order:
			startActivity(OrderListAct.class);
			break;
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		if ("cartCount".equals(key)) {
			// The default is -1, so a removed key hides the badge through showCartCount.
			int count = sharedPreferences.getInt(key, -1);
			showCartCount(count);
		}
	}

	private void showCartCount(int count) {
		// Zero and negative counts both hide the badge, while a count of 3 shows the text "3".
		if (count <= 0) {
			product_cart_count.setVisibility(View.GONE);
		} else {
			product_cart_count.setVisibility(View.VISIBLE);
			product_cart_count.setText(String.valueOf(count));
		}
	}

	public void refreshView() {
		long current = System.currentTimeMillis();
		// Example: if the last load was at t, a call at t+45000 ms gives 45000 < 60000 and
		// returns. A call at t+61000 puts a new HomeFragment in place of the old one and discards
		// its state.
		if (current - lastFreshTime < 60 * 1000) {
			LogUtil.i(TAG, "刷新间隔不到1分钟，不刷新");
			return;
		}
		lastFreshTime = System.currentTimeMillis();
		HomeFragment homeFragment = new HomeFragment();
		this.getFragmentManager().beginTransaction()
				.replace(R.id.business_area_content, homeFragment)
				.commitAllowingStateLoss();
	}
}
