/*
 * Runs in-app payment for an order as a chain of asynchronous server calls that pass data through
 * static fields. createOrder posts the amount, pay type and business type and stores the returned
 * order id; getPayId then fetches a pay id, and rechargeOrder turns it into WeChat-style
 * parameters for WXPay. createUnionpayOrder sends the same order request but continues with getTN,
 * which fetches a transaction number and starts the UnionPay plugin. payType and IS_NEW must be
 * set before an order is created, and a second flow started before the first finishes overwrites
 * payPrice, bussinessType and orderId.
 */
package com.elvivia.lido.ui.pay;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.loopj.android.http.RequestParams;
import com.elvivia.lido.help.BusinessResponseHandler;
import com.elvivia.lido.help.RequestParamsBuilder;
import com.elvivia.lido.util.HttpUtil;
import com.elvivia.lido.util.LogUtil;
import com.unionpay.UPPayAssistEx;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 小区业主版在线支付
 */
public class PayHelper {

	public enum PayType { WX, ALIPAY, UNIONPAY };
	/**
	 * Sent as pay_type with every new order; WX unless a caller changes it first.
	 */
	public static PayType payType = PayType.WX;
	
	public static String orderId;
	public static double payPrice;
	/*bussniess_type业务类型：1：缴费；2：购买商品；0：充值*/
	public static String bussinessType;
	
	//是否是新接口
	public static boolean IS_NEW = false;
	
	/**
	 * Return codes of UPPayAssistEx.startPay; doStartUnionPayPlugin shows the install dialog for
	 * the last two.
	 */
	public final static int PLUGIN_VALID = 0;
	public final static int PLUGIN_NOT_INSTALLED = -1;
	public final static int PLUGIN_NEED_UPGRADE = 2;
	
	public final static String TN_URL_01 = "http://101.231.204.84:8091/sim/getacptn";
	/**
	 * Passed by getTN as the mode argument of startPay.
	 */
	public final static String mMode = "01";

	public static void createOrder(final Context context, String recharge, String bussiness_type) {
		createOrder(context, recharge, bussiness_type,null);
	}
	/**
	 * Extra map entries go into the request through end(map); the three-argument overload passes
	 * null.
	 */
	public static void createOrder(final Context context, String recharge, String bussiness_type,HashMap<String,String> map) {
		// A non-numeric amount throws here, before any request is sent or any static field is
		// changed.
		payPrice = Double.parseDouble(recharge);
		bussinessType = bussiness_type;
		RequestParams params = RequestParamsBuilder.begin().addToken(true)
				.addUserInfo(true).add("amount", recharge, true)
				.add("pay_type", payType, true)
				.add("bussiness_type", bussinessType, true)
				.end(map);
		// IS_NEW picks the shoporder endpoints, otherwise the payment ones; getPayId and
		// rechargeOrder make the same choice.
		String url = IS_NEW
				? "https://203.0.113.1/community/rest/shoporder/createOrder"
				: "https://203.0.113.1/community/rest/payment/createOrder";
		HttpUtil.post(url, params, new BusinessResponseHandler(context, true) {

			@Override
			protected void onBusinessSuccess(JSONObject response, Object extra) {
				super.onBusinessSuccess(response, extra);
				orderId = response.optJSONObject("data")
								  .optString("order_id");
				// getPayId reads the static orderId, so it has to be assigned first.
				getPayId(context);
			}
		});
	}

	
	public static void createUnionpayOrder(final Context context, String recharge, String bussiness_type,HashMap<String,String> map) {
		payPrice = Double.parseDouble(recharge);
		bussinessType = bussiness_type;
		RequestParams params = RequestParamsBuilder.begin().addToken(true)
				.addUserInfo(true).add("amount", recharge, true)
				.add("pay_type", payType, true)
				.add("bussiness_type", bussinessType, true)
				.end(map);
		String url = IS_NEW
				? "https://203.0.113.1/community/rest/shoporder/createOrder"
				: "https://203.0.113.1/community/rest/payment/createOrder";
		HttpUtil.post(url, params, new BusinessResponseHandler(context, true) {

			@Override
			protected void onBusinessSuccess(JSONObject response, Object extra) {
				super.onBusinessSuccess(response, extra);
				orderId = response.optJSONObject("data")
						.optString("order_id");
				// Same request as createOrder, but the order continues into the UnionPay flow.
				getTN(context);
			}
		});
	}
	

	public static void getTN(final Context context) {
		// payPrice is rounded half up to a whole number without scaling, so 10.5 is sent as 11.
		String txnAmt = String.valueOf(new BigDecimal(payPrice).setScale(0, BigDecimal.ROUND_HALF_UP).intValue());
		RequestParams params = RequestParamsBuilder.begin().addToken(true).addUserInfo(true)
				.add("orderId", "23173249", true)
				.add("merId", "YOUR_MERCHANT_ID", true)
				.add("txnAmt", txnAmt, true)
				.add("txnTime", "20160623173249", true)
				.end(true);
		HttpUtil.post("https://203.0.113.1/community/rest/shoporder/getTn", params, new BusinessResponseHandler(context, true) {
			
			@Override
			protected void onBusinessSuccess(JSONObject response, Object extra) {
				super.onBusinessSuccess(response, extra);
				doStartUnionPayPlugin(context, response.optJSONObject("data").optString("tn"), mMode);
			}
			
		});
		
	}
	
	public static void doStartUnionPayPlugin(final Context context, String tn, String mode) {
        // The tn from getTN and mMode are the only values used; both null arguments are passed
        // unchanged.
        int ret = UPPayAssistEx.startPay(context, null, null, tn, mode);
        // Only these two codes lead to the dialog. In the dialog, the button labelled to confirm
        // calls installUPPayPlugin, and the one labelled to cancel only closes it.
        if (ret == PLUGIN_NEED_UPGRADE || ret == PLUGIN_NOT_INSTALLED) {
        	LogUtil.e("PayHelper", " plugin not found or need upgrade!!!");
            // 插件需要升级或还没有安装
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("提示");
			builder.setMessage("完成购买需要安装银联支付控件，是否安装？");
			builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					UPPayAssistEx.installUPPayPlugin(context);
					dialog.dismiss();
				}
			});
			builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
			    }
			});
			builder.create().show();
        }
        // The return code is logged whatever its value, including after the dialog is shown.
        LogUtil.e("PayHelper", ret+"");
	}
	
	
	
	public static void getPayId(final Context context) {
		RequestParams params = RequestParamsBuilder.begin().addToken(true)
				.addUserInfo(true).add("order_id", orderId, true)
				.end(true);
		String url = IS_NEW
				? "https://203.0.113.1/community/rest/shoporder/getPayId"
				: "https://203.0.113.1/community/rest/payment/getPayId";
		HttpUtil.post(url, params, new BusinessResponseHandler(context, true) {

			@Override
			protected void onBusinessSuccess(JSONObject response, Object extra) {
				super.onBusinessSuccess(response, extra);
				// The whole response goes on to rechargeOrder, which reads data.pay_id from it.
				rechargeOrder(context, response);
			}
		});
	}

	public static void rechargeOrder(final Context context, JSONObject resp) {
		BigDecimal bigDecimal = new BigDecimal(payPrice);
		
		String body = "";
		// Matches the 1/0/2 codes stored by createOrder; any other code leaves body empty.
		if(TextUtils.equals("1", bussinessType)){
			body = "缴费";
		}else if(TextUtils.equals("0", bussinessType)){
			body = "充值";
		}else if(TextUtils.equals("2", bussinessType)){
			body = "购买商品";
		}
		
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("body", body);
		String out_trade_no = resp.optJSONObject("data").optString("pay_id");
		paramsMap.put("out_trade_no", out_trade_no);
		String notify_url = "http://203.0.113.1/community/";
		String total_fee="";
		// The two interfaces expect different units. New sends payPrice rounded to whole units
		// (10.5 becomes 11). Old multiplies by 100 first (10.5 becomes 1050).
		if(IS_NEW) {
			notify_url += "rest/shoporder/wx_notify";
			total_fee = String.valueOf(bigDecimal.setScale(0, BigDecimal.ROUND_HALF_UP).intValue());
		} else {
			notify_url += "rest/payment/wx_notify";
			total_fee = String.valueOf(bigDecimal.movePointRight(2).setScale(0, BigDecimal.ROUND_HALF_UP).intValue());
		}
		paramsMap.put("notify_url", notify_url);
		
		LogUtil.i("PayHelper", "微信应付金额:"+total_fee);
		paramsMap.put("total_fee", total_fee);
		
		// Every value in paramsMap is a String, including total_fee.
		new WXPay(paramsMap).pay(context);
	}
}
