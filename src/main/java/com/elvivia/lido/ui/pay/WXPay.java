/*
 * Sends a WeChat pay request through IWXAPI, then opens PayResultAct to check the order. The
 * result page opens whether or not sendReq reported success.
 */
package com.elvivia.lido.ui.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elvivia.lido.ui.financial.PayResultAct;
import com.elvivia.lido.util.LogUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

/**
 * 微信支付：把支付单交给微信，然后打开结果页向服务器查询订单状态
 */
public class WXPay {

	/** body, out_trade_no(支付单号), notify_url, total_fee(分) */
	private Map<String, String> params;

	public WXPay(Map<String, String> params) {
		this.params = params;
	}

	public void pay(Context context) {
		PayReq req = new PayReq();
		req.prepayId = params.get("out_trade_no");
		IWXAPI api = WXAPIFactory.createWXAPI(context, null);
		// Its result is only logged and does not change the flow.
		boolean sent = api.sendReq(req);
		LogUtil.i("WXPay", "微信支付 " + params + " sent=" + sent);

		Intent intent = new Intent(context, PayResultAct.class);
		// Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
