/*
 * Search screen for the business area: it only sets a layout and places a new SearchFragment in
 * the business_search_content container, which does the searching.
 */
package com.elvivia.lido.ui.main;

import android.support.v4.app.FragmentManager;

import com.elvivia.lido.R;
import com.elvivia.lido.base.BaseFragmentAct;
import com.elvivia.lido.ui.supermarket.SearchFragment;

/**
 * 商圈搜索
 */
public class BusinessSearchAct extends BaseFragmentAct {

	@Override
	protected void initView() {
		setContentView(R.layout.activity_business_search);
	}

	@Override
	protected void initData() {
		FragmentManager fm = getSupportFragmentManager();
		SearchFragment searchFragment = new SearchFragment();
		fm.beginTransaction()
				.replace(R.id.business_search_content, searchFragment)
				.commitAllowingStateLoss();
	}

	@Override
	protected void initEvent() {

	}

}
