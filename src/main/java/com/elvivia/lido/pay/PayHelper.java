/*
 * Confirms and starts payment for one Business. The dialog shows the amount. Confirming converts
 * fen to a yuan string, picks recharge or bill-payment type from the business type code, sets the
 * static pay settings on the ui-package PayHelper, and then asks that class to create the order.
 */
package com.elvivia.lido.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.elvivia.lido.help.ViewHelper;

import java.math.BigDecimal;
import java.util.HashMap;

/**
 * 缴费/充值业务的支付：确认金额后，经ui.pay.PayHelper下单并微信支付
 */
public class PayHelper {

	/** 手机充值 */
	private static final String TYPE_MOBILE = "SJ0001";

	private Activity mAct;
	private Business mBusiness;

	public PayHelper(Activity act, Business business) {
		mAct = act;
		mBusiness = business;
	}

	public void showPayDialog() {
		new AlertDialog.Builder(mAct)
				.setTitle("确认支付")
				.setMessage("支付金额：" + ViewHelper.getDisplayPrice(mBusiness.getPayment_price()))
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The dialog is closed before the order request starts, so it is not left
						// over the payment flow.
						dialog.dismiss();
						pay();
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}

	private void pay() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("business_type_code", mBusiness.getBusiness_type_code());
		map.put("business_codes", mBusiness.getBusiness_codes());
		// bussiness_type：0充值，1缴费
		String type = TYPE_MOBILE.equals(mBusiness.getBusiness_type_code()) ? "0" : "1";
		// Moves fen to yuan without floating point: 1234 becomes "12.34", 100 becomes "1.00" and 5
		// becomes "0.05".
		String amount = BigDecimal.valueOf(mBusiness.getPayment_price()).movePointLeft(2).toPlainString();
		// These are static fields shared by every user of that class, so they are set again on
		// each payment, right before createOrder, in case another caller changed them.
		com.elvivia.lido.ui.pay.PayHelper.payType = com.elvivia.lido.ui.pay.PayHelper.PayType.WX;
		com.elvivia.lido.ui.pay.PayHelper.IS_NEW = false;
		com.elvivia.lido.ui.pay.PayHelper.createOrder(mAct, amount, type, map);
	}
}
