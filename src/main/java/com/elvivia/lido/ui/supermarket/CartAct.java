/*
 * Hosts the cart screen: inflates its layout, then adds a CartFragment with its back button shown
 * and this activity's intent extras as arguments, which decide what starts selected.
 */
package com.elvivia.lido.ui.supermarket;

import com.elvivia.lido.R;
import com.elvivia.lido.base.BaseFragmentAct;

public class CartAct extends BaseFragmentAct {

	@Override
	protected void initView() {
		setContentView(R.layout.activity_cart);
	}

	@Override
	protected void initData() {
		CartFragment cartFragment = new CartFragment(true);
		cartFragment.setArguments(getIntent().getExtras());
		getSupportFragmentManager()
				.beginTransaction()
				.add(R.id.cart_body, cartFragment).commitAllowingStateLoss();
	}

	@Override
	protected void initEvent() {
	}

}
