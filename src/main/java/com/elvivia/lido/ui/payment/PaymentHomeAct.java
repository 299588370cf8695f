/*
 * Hosts the four payment screens in one container and switches between them through setTab. Calls
 * come from tab bar clicks, from a GO_TO_PAY broadcast and from PayFragment directly. Users who
 * fail the certification check are sent away before any tab is shown.
 */
package com.elvivia.lido.ui.payment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;

import com.elvivia.lido.R;
import com.elvivia.lido.base.BaseFragmentAct;
import com.elvivia.lido.data.ViewData;
import com.elvivia.lido.help.ViewHelper;
import com.elvivia.lido.ui.main.MainFragment;
import com.elvivia.lido.util.LogUtil;

public class PaymentHomeAct extends BaseFragmentAct implements View.OnClickListener{
	
	public static final String GET_TO_PAY = "GO_TO_PAY";
	
	private FragmentManager fragmentManager;
	
	private BillTypeFragment billFragment;
	private PayFragment payFragment;
	private RechargeFragment rechargeFragment;
	private HistoryFragment historyFragment;
	
	private ViewGroup payment_tab_menu;
	
	/**
	 * Starts at -1 so that the first setTab(0) is not skipped as a repeat.
	 */
	private int tab_index = -1;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_payment_home);
		payment_tab_menu = (ViewGroup) ViewHelper.get(this, R.id.payment_tab_menu);
	}

	@Override
	protected void initData() {
		IntentFilter intentFilter = new IntentFilter(GET_TO_PAY);
		// Registered before the certification check so that onDestroy, which always unregisters,
		// has a matching registration even when the activity finishes early.
		registerReceiver(mReceiver, intentFilter);
		if (!MainFragment.isCertification(this,true)) {
			ViewData.certification_action = "com.lido.view.shjf";
			finish();
			return;
		}
		findViewById(R.id.home_bill).setOnClickListener(this);
		findViewById(R.id.home_pay).setOnClickListener(this);
		findViewById(R.id.home_recharge).setOnClickListener(this);
		findViewById(R.id.home_history).setOnClickListener(this);
		
		// setTab uses fragmentManager, so it must be set before the first tab is shown.
		fragmentManager = getSupportFragmentManager();
		setTab(0);
	}

	@Override
	protected void initEvent() {
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.home_bill) {
			setTab(0);
		} else if (id == R.id.home_pay) {
			setTab(1);
		} else if (id == R.id.home_recharge) {
			setTab(2);
		} else if (id == R.id.home_history) {
			setTab(3);
		}
		
	}
	
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any broadcast with the GET_TO_PAY action opens the pay tab, index 1.
			setTab(1);
		}
	};
	
	public void setTab(int index){
		if (index != tab_index) {
			this.tab_index = index;
			// Tab bar children are matched to indexes by position, so the menu order must follow 0
			// to 3.
			for (int i = 0; i < payment_tab_menu.getChildCount(); i++) {
				payment_tab_menu.getChildAt(i).setSelected(i == index ? true : false);
			}
			
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			if (index == 0) {
				// Each fragment is created once and then reused on later switches.
				if (billFragment == null) {
					billFragment = new BillTypeFragment();
				}
				fragmentTransaction.replace(R.id.main_content, billFragment);
			} else if (1 == index) {
				if (payFragment == null) {
					payFragment = new PayFragment();
				}
				fragmentTransaction.replace(R.id.main_content, payFragment);
			} else if (2 == index) {
				if (rechargeFragment == null) {
					rechargeFragment = new RechargeFragment();
				}
				fragmentTransaction.replace(R.id.main_content, rechargeFragment);
			} else {
				// Any index other than 0 to 2 shows the history tab.
				if (historyFragment == null) {
					historyFragment = new HistoryFragment();
				}
				fragmentTransaction.replace(R.id.main_content, historyFragment);
			}
			// Allows the switch even after the state is saved, such as from a broadcast, at the
			// cost of the change not being restored.
			fragmentTransaction.commitAllowingStateLoss();
		} else {
			// Choosing the tab already shown only logs.
			LogUtil.i(TAG, "点击当前");
		}
	}
}
