/*
 * Collects the customer code for a water, electricity or gas payment. Title and company arrive as
 * intent extras and are shown on screen. On next the company and code are checked in order, and
 * the first failure shows a toast and stops. When all checks pass, title_text, recharge_company
 * and the typed code (as user_code) go on to RechargePayAct.
 */
package com.elvivia.lido.ui.financial;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.elvivia.lido.R;
import com.elvivia.lido.base.BaseAct;
import com.elvivia.lido.help.ViewHelper;
import com.elvivia.lido.util.StringUtil;
import com.elvivia.lido.util.ToastUtil;

/**
 * 立即充值
 *
 */
public class RechargeNowAct extends BaseAct implements OnClickListener {

	private EditText edit_user_code;
	private TextView edit_recharge_company;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_recharge_now);
		((TextView) findViewById(R.id.top_title))
				.setText(getIntent().getStringExtra("title_text"));
		edit_recharge_company = ViewHelper.get(this,
				R.id.edit_recharge_company);
		edit_recharge_company.setText(getIntent().getStringExtra(
				"recharge_company"));
		edit_user_code = ViewHelper.get(this, R.id.edit_user_code);
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initEvent() {
		ViewHelper.get(this, R.id.btn_back).setOnClickListener(this);
		ViewHelper.get(this, R.id.btn_next).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			this.finish();
			break;
		case R.id.btn_next:
			if(StringUtil.isEmpty(edit_recharge_company.getText().toString())) {
				ToastUtil.show(this, "请输入缴费单位");
			} else if (StringUtil.isEmpty(edit_user_code.getText().toString())) {
				ToastUtil.show(this, "请输入客户代码");
			} else if(edit_user_code.getText().toString().length() < 10) {
				ToastUtil.show(this, "客户代码位数为十位");
			} else {
				// 跳转下一页
				Intent toRechargeIntent = new Intent(this, RechargePayAct.class);
				// Title and company are forwarded from this screen's own incoming intent, not read
				// back from the displayed field.
				toRechargeIntent.putExtra("title_text", getIntent().getStringExtra("title_text"));
				toRechargeIntent.putExtra("recharge_company", getIntent().getStringExtra("recharge_company"));
				toRechargeIntent.putExtra("user_code", edit_user_code.getText().toString());
				startActivity(toRechargeIntent);
			}
			break;
		default:
			break;
		}
	}

}
