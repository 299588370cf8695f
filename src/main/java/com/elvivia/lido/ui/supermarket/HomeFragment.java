/*
 * Holds the two supermarket-home tabs as child fragments and swaps them when the RadioGroup
 * selection changes. Fragments are found by tag and hidden or shown, so each is created only once
 * and keeps its state. The chosen tab is saved in preferences so SearchFragment defaults to
 * product or shop search.
 */
package com.elvivia.lido.ui.supermarket;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.elvivia.lido.R;
import com.elvivia.lido.base.BaseFragment;
import com.elvivia.lido.help.ViewHelper;

/**
 * 商圈首页：附近网点、附近好货两个页签；当前页签决定搜索默认搜商品还是网点（search_product）
 */
public class HomeFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener {

	/**
	 * The tags identify the child fragments across tab switches and fragment-manager restores.
	 */
	private static final String TAG_FJWD = "fjwd";
	private static final String TAG_FJHH = "fjhh";

	private RadioGroup supermarket_home_tab;

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_supermarket_home, container, false);
		supermarket_home_tab = ViewHelper.get(view, R.id.supermarket_home_tab);
		return view;
	}

	@Override
	protected void initData() {
		// The listener is attached before check, so the initial selection fires onCheckedChanged
		// and creates the first tab.
		supermarket_home_tab.setOnCheckedChangeListener(this);
		supermarket_home_tab.check(R.id.tab_fjwd);
	}

	@Override
	protected void initEvent() {
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Every ID other than tab_fjhh is treated as the shops tab.
		boolean product = checkedId == R.id.tab_fjhh;
		FragmentManager fm = getChildFragmentManager();
		Fragment fjwd = fm.findFragmentByTag(TAG_FJWD);
		Fragment fjhh = fm.findFragmentByTag(TAG_FJHH);
		FragmentTransaction ft = fm.beginTransaction();
		if (product) {
			if (fjwd != null) {
				ft.hide(fjwd);
			}
			if (fjhh == null) {
				ft.add(R.id.supermarket_home_content, new FjhhFragment(), TAG_FJHH);
			} else {
				ft.show(fjhh);
			}
		} else {
			if (fjhh != null) {
				ft.hide(fjhh);
			}
			if (fjwd == null) {
				ft.add(R.id.supermarket_home_content, new FjwdFragment(), TAG_FJWD);
			} else {
				ft.show(fjwd);
			}
		}
		// Commits synchronously, so the next tab change finds the added fragment by tag and does
		// not add a second copy.
		ft.commitNowAllowingStateLoss();
		PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
				.putBoolean(SearchFragment.PRE_SEARCH_PRODUCT, product).apply();
	}
}
