/*
 * Shows one cashback record that ReturnPresentActivity passes as Intent string extras. onCreate
 * binds the views in the no-argument findViewById and then fills them in initView, so that order
 * must stay. The two amounts are shown with two decimals followed by 元, the transaction time is
 * reshaped from a compact digit string, and the other extras are shown unchanged. Tapping the back
 * image closes the screen.
 */
package com.brasadex.lidao.act;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasadex.lidao.util.ResUtil;

import framework.app.BaseActivity;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class ReturnPresentDetailActivity extends BaseActivity implements
		View.OnClickListener {

	// 返回
	private ImageView back;
	// 返现金额
	private TextView string_detail_return;
	// 消费金额
	private TextView string_detail_transaction;
	// 业务类型
	private TextView string_detail_project;
	// 交易信息
	private TextView string_detail_describe;
	// 交易时间
	private TextView string_detail_time;
	// 订单编号
	private TextView string_detail_order;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResUtil.getLayoutID(this,
				"brasadex_activity_return_present_detail"));
		findViewById();
		initView();
	}

	private void findViewById() {
		back = (ImageView) findViewById(ResUtil.getWidgetID(this, "back"));
		string_detail_return = (TextView) findViewById(ResUtil.getWidgetID(
				this, "string_detail_return"));
		string_detail_transaction = (TextView) findViewById(ResUtil
				.getWidgetID(this, "string_detail_transaction"));
		string_detail_project = (TextView) findViewById(ResUtil.getWidgetID(
				this, "string_detail_project"));
		string_detail_describe = (TextView) findViewById(ResUtil.getWidgetID(
				this, "string_detail_describe"));
		string_detail_time = (TextView) findViewById(ResUtil.getWidgetID(this,
				"string_detail_time"));
		string_detail_order = (TextView) findViewById(ResUtil.getWidgetID(this,
				"string_detail_order"));
		back.setOnClickListener(this);
	}

	private void initView() {
		// At least one integer digit and exactly two decimals, so "5" shows as 5.00 and "0.5" as
		// 0.50.
		DecimalFormat df = new DecimalFormat("#####0.00");
		// disAmt and transAmt must be plain decimal strings, since BigDecimal rejects any other
		// text.
		BigDecimal amtCalcReturn = new BigDecimal(getIntent().getStringExtra("disAmt"));
		BigDecimal amtCalcTransaction = new BigDecimal(
				getIntent().getStringExtra("transAmt"));
		string_detail_return.setText("" + df.format(amtCalcReturn) + "元"); // 返现金额
		string_detail_transaction.setText("" + df.format(amtCalcTransaction)
				+ "元");// 消费金额
		string_detail_project.setText(getIntent().getStringExtra("bizTypeDesc")); // 项目名称
		string_detail_describe.setText(getIntent().getStringExtra("transDesc")); // 说明
		// yyyyMMddHHmm -> yyyy-MM-dd HH:mm
		String time = getIntent().getStringExtra("transTime");
		// Each substring reads fixed character positions, so transTime needs at least twelve
		// digits, and anything past the twelfth character is dropped.
		time = time.substring(0, 4) + "-" + time.substring(4, 6) + "-"
				+ time.substring(6, 8) + " " + time.substring(8, 10) + ":"
				+ time.substring(10, 12);
		string_detail_time.setText(time); // 交易时间
		string_detail_order.setText(getIntent().getStringExtra("orderId")); // 订单编号

	}

	@Override
	public void onClick(View v) {
		finish();
	}

}
