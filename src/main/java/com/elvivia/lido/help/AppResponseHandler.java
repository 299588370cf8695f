/*
 * Variant of BusinessResponseHandler whose onSuccess skips the parent's error-code check and
 * cancel flag, passing every JSON reply to onBusinessSuccess with a null extra and then closing
 * the progress dialog.
 */
package com.elvivia.lido.help;

import android.content.Context;

import com.elvivia.lido.util.LogUtil;

import org.json.JSONObject;

public class AppResponseHandler extends BusinessResponseHandler {

	public AppResponseHandler(Context context, boolean showDialog, boolean cancelable, boolean showToast) {
		super(context, showDialog, cancelable, showToast);
	}

	@Override
	public void onSuccess(JSONObject response) {
		LogUtil.i(null, "response params : " + response);
		LogUtil.i(null, "----------------request end----------------");
		onBusinessSuccess(response, null);
		dismissDialog();// 关闭dialog
	}

	@Override
	protected void onBusinessSuccess(JSONObject response, Object extra) {
		super.onBusinessSuccess(response, extra);
	}
}
