/*
 * Takes an amount and a payment method for a utility bill and hands a Business to PayHelper. The
 * customer code comes from user_code when coming from RechargeNowAct, or from khbm when coming
 * from a bound row. The three icons act as one radio group through their selected state, with
 * WeChat selected first. Only the WeChat choice leads to payment; the other two show a toast.
 */
package com.elvivia.lido.ui.financial;

import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvivia.lido.R;
import com.elvivia.lido.base.BaseAct;
import com.elvivia.lido.help.ViewHelper;
import com.elvivia.lido.pay.Business;
import com.elvivia.lido.pay.PayHelper;
import com.elvivia.lido.util.JSONUtil;
import com.elvivia.lido.util.StringUtil;
import com.elvivia.lido.util.ToastUtil;

import java.math.BigDecimal;

import org.json.JSONObject;

public class RechargePayAct extends BaseAct implements OnClickListener {

	private EditText edit_price; // 缴费金额
	private ImageView pay_unionpay, pay_alipay, pay_wechat;// 银联、支付宝、微信 支付图标

	private String customerCode, title_text;
	private TextView pay_recharge_company, pay_user_code;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_recharge_pay);
		title_text = getIntent().getStringExtra("title_text");
		((TextView) findViewById(R.id.top_title))
				.setText(title_text);
		pay_unionpay = ViewHelper.get(this, R.id.pay_unionpay);
		pay_alipay = ViewHelper.get(this, R.id.pay_alipay);
		pay_wechat = ViewHelper.get(this, R.id.pay_wechat);

		// Preselected, so a user who never touches the choice goes down the payment branch.
		pay_wechat.setSelected(true);

		pay_user_code = ViewHelper.get(this, R.id.pay_user_code);
		String user_code = getIntent().getStringExtra("user_code");
		// user_code takes priority; khbm is used only when user_code is null or empty.
		if (StringUtil.isNotEmpty(user_code)) {
			pay_user_code.setText(user_code);
			customerCode = user_code;
		} else {
			pay_user_code.setText(getIntent().getStringExtra("khbm"));
			customerCode = getIntent().getStringExtra("khbm");
		}
		pay_recharge_company = ViewHelper.get(this, R.id.pay_recharge_company);
		pay_recharge_company.setText(getIntent().getStringExtra(
				"recharge_company"));
		edit_price = ViewHelper.get(this, R.id.edit_price);
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initEvent() {
		ViewHelper.get(this, R.id.btn_back).setOnClickListener(this);
		ViewHelper.get(this, R.id.btn_now).setOnClickListener(this);

		ViewHelper.get(this, R.id.pay_unionpay_layout).setOnClickListener(this);
		ViewHelper.get(this, R.id.pay_alipay_layout).setOnClickListener(this);
		ViewHelper.get(this, R.id.pay_wechat_layout).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			this.finish();
			break;
		case R.id.btn_now:
			final String priceString = edit_price.getText().toString().trim();
			// Empty input and non-positive or unparsable amounts stop here, before any payment
			// method is considered.
			if(StringUtil.isEmpty(priceString)) {
				ToastUtil.show(this, R.string.public_recharge_pay_money_hint);
				return;
			} else if (!isPositiveAmount(priceString)) {
				ToastUtil.show(this, "请输入正确的缴费金额");
				return;
			}
			if (pay_alipay.isSelected()) {
				ToastUtil.show(this, "支付宝支付暂不支持");
			} else if (pay_unionpay.isSelected()) {
				ToastUtil.show(this, "信用卡支付暂未开通");
			} else {
				// Converts the amount to hundredths, e.g. "12.34" gives 1234; longValue drops
				// further digits, so "0.125" gives 12.
				BigDecimal bigDecimal = new BigDecimal(priceString);
				bigDecimal = bigDecimal.movePointRight(2);
				long price = bigDecimal.longValue();
				JSONObject jsonObject = new JSONObject();
				// The account details travel to Business as a JSON string built from these fields.
				JSONUtil.putJsonString(jsonObject, "dwbm", "003");
				JSONUtil.putJsonString(jsonObject, "khbm", customerCode);
				String typeCode = "";
				// The title selects the type code; any title other than 水费 or 电费 is sent as
				// RQF001.
				if(TextUtils.equals(title_text, "水费")){
					typeCode = "SF0001";
				}else if(TextUtils.equals(title_text, "电费")){
					typeCode = "DF0001";
				}else {
					typeCode = "RQF001";
				}
				Business business = new Business(typeCode, jsonObject.toString(), price);
				PayHelper payHelper = new PayHelper(this, business);
				payHelper.showPayDialog();
			}
			break;
		case R.id.pay_unionpay_layout:
			// Each layout sets its own icon selected and clears the other two, keeping exactly one
			// selected.
			pay_unionpay.setSelected(true);
			pay_wechat.setSelected(false);
			pay_alipay.setSelected(false);
			break;
		case R.id.pay_alipay_layout:
			pay_unionpay.setSelected(false);
			pay_wechat.setSelected(false);
			pay_alipay.setSelected(true);
			break;
		case R.id.pay_wechat_layout:
			pay_unionpay.setSelected(false);
			pay_wechat.setSelected(true);
			pay_alipay.setSelected(false);
			break;
		default:
			break;
		}
	}

	/**
	 * True only for a number above zero: "0.5" passes, while "0", "-5" and "abc" fail, the last
	 * because BigDecimal throws NumberFormatException.
	 */
	private static boolean isPositiveAmount(String priceString) {
		try {
			return new BigDecimal(priceString).signum() > 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}

}
