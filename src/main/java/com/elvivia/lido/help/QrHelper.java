/*
 * Reads a scanned QR string from Comm.result, checks it, and acts on it; the only action handled
 * is opening a door. handleBusiness checks the "ovu" prefix, the length and a two-character
 * numeric code. excute then switches on that code, and openDoorByQr posts the rest of the string
 * to a server. A static listener field can be set through an instance method.
 */
package com.elvivia.lido.help;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.elvivia.lido.entity.Comm;
import com.elvivia.lido.util.HttpUtil;
import com.elvivia.lido.util.JSONUtil;
import com.elvivia.lido.util.LogUtil;
import com.elvivia.lido.util.StringUtil;
import com.elvivia.lido.util.ToastUtil;

import org.json.JSONObject;

public class QrHelper {

	/** 扫码业务：开门 */
	public static final int OPENDOOR = 3;

	/** 业务码 */
	public static String business_code;

	/** 业务完成回调 */
	public static OnCompleteListener completeListener;
	
	/** --------业务扫码-------- */

	/**
	 * 处理二维码业务
	 *
	 */
	public static void handleBusiness(Context context) {
		LogUtil.i("QrHelper", "二维码=======：" + Comm.result);

		String text = Comm.result;

		// An empty result returns without a toast, unlike the other rejections.
		if (StringUtil.isEmpty(text)) {
			return;
		}

		// 判断是不是ovu开头
		if (!text.startsWith("ovu")) {
			ToastUtil.show(context, "请确认二维码是否正确");
			return;
		}

		// 如果不合法,不处理
		if (text.length() < 6) {
			ToastUtil.show(context, "请确认二维码是否正确");
			return;
		}

		// 业务类型码
		@SuppressWarnings("unused")
		String busnisse_type_code = text.substring(0, 3);
		// 业务码
		String business_code = text.substring(3, 5);
		// 判断业务码是不是数字
		try {
			// This parse only checks the code; excute parses it again.
			Integer.parseInt(business_code);
		} catch (Exception e2) {
			ToastUtil.show(context, "请确认二维码是否正确");
			return;
		}
		// 有效的内容
		String text2 = text.substring(5, text.length());
		excute(context, business_code, text2);
	}

	/**
	 * @param product_code
	 *            业务码，2位数字
	 */
	private static void excute(Context context, String product_code, String text) {
		if (StringUtil.isEmpty(product_code) || StringUtil.isEmpty(text)) {
			return;
		}
		int code = Integer.parseInt(product_code);
		// For example, "03" parses to 3 and matches OPENDOOR; any other number does nothing.
		switch (code) {
		case OPENDOOR:
			openDoorByQr(context, text);
			break;
		default:
			break;
		}
	}

	/** --------业务扫码 END-------- */

	/** --------业务扫码实现-------- */

	/** 扫码开门 */
	private static void openDoorByQr(final Context context, String text) {
		if (StringUtil.isEmpty(text)) {
			return;
		}
		String[] split = text.split("&");
		JSONObject device = new JSONObject();
		// The payload should have the form "mac&time"; any other number of parts sends an empty
		// device object.
		if (split.length == 2) {
			JSONUtil.putJsonString(device, "device_qr_mac", split[0]);
			JSONUtil.putJsonString(device, "qr_create_time", split[1]);
		}

		RequestParams params2 = RequestParamsBuilder.begin().addToken(true).add("appType", "1", true).add("device", device, true, true).addUserInfo(true)
				.end(true);

		HttpUtil.post("https://203.0.113.10/community/rest/entrance/opendoorByQrMac", params2, new BusinessResponseHandler(context, false) {
			@Override
			protected void onBusinessSuccess(JSONObject object, Object info) {
				// Calling super first runs the base handler's success handling before the toast.
				super.onBusinessSuccess(object, info);
				ToastUtil.show(context, "开门成功");
			}
		});
	}

	/** --------业务扫码实现 END-------- */

	/** --------回调处理-------- */

	public interface OnCompleteListener {
		void onComplete(String tag, String response);
	}

	public void setCompleteListener(OnCompleteListener completeListener) {
		// This sets the static field, so every instance shares one listener.
		QrHelper.completeListener = completeListener;
	}

	/** --------回调处理 END-------- */

}
