/*
 * Shows the outcome of a withdrawal, or of a transfer when the from_transferpay extra is true. It
 * uses the applyTime, arriveTime and myAmt string extras that DrawCashActivity sets, and its OK
 * button returns to BrasadexPayMain.
 */
package com.brasadex.lidao.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brasadex.lidao.util.ResUtil;

import framework.app.BaseActivity;

public class DrawCashResultActivity extends BaseActivity {

	private TextView accountencashresult_okbt,accountencash_time02,accountencash_time01,accountencash_time01title,accountencashresult_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(ResUtil.getLayoutID(this, "brasadex_activity_drawcash_result"));
		init();
	}

	private void init() {

		accountencashresult_okbt = (TextView) findViewById(ResUtil.getWidgetID(this, "accountencashresult_okbt"));
		accountencash_time01 = (TextView) findViewById(ResUtil.getWidgetID(this, "accountencash_time01"));
		accountencash_time02 = (TextView) findViewById(ResUtil.getWidgetID(this, "accountencash_time02"));
		// A missing extra comes back null, which leaves that time view empty.
		accountencash_time02.setText(getIntent().getStringExtra("arriveTime"));
		accountencash_time01.setText(getIntent().getStringExtra("applyTime"));
		accountencashresult_title = (TextView) findViewById(ResUtil.getWidgetID(this, "accountencashresult_title"));
		accountencash_time01title = (TextView) findViewById(ResUtil.getWidgetID(this, "accountencash_time01title"));

		// Without from_transferpay, the layout's title is kept and the line reports myAmt; for
		// example, "12.50" gives 成功转出12.50元.
		if (getIntent().getBooleanExtra("from_transferpay", false)) {
			
			accountencashresult_title.setText("转账结果");
			accountencash_time01title.setText("付款成功，已提交银行处理");
		} else {
			accountencash_time01title.setText("成功转出" + getIntent().getStringExtra("myAmt") + "元");
		}

		// Closing this screen after starting BrasadexPayMain keeps the result screen out of the
		// back stack.
		accountencashresult_okbt.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent main=new Intent(DrawCashResultActivity.this,BrasadexPayMain.class);
				// CLEAR_TOP with SINGLE_TOP reuses the existing BrasadexPayMain and removes the
				// activities above it.
				main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(main);
				finish();
			}

		});

	}
}
