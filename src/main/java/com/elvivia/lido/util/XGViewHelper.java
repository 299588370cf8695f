/*
 * Tracks whether an activity was opened by a push notification click. onStart queries the push
 * SDK, records the result in openFromXg and returns the click's custom content as JSON, and onStop
 * pairs with it. onBackPressed uses that flag to decide where Back leads.
 */
package com.elvivia.lido.util;

import android.app.Activity;
import android.content.Intent;

import com.elvivia.lido.base.App;
import com.elvivia.lido.ui.MainAct;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;

import org.json.JSONObject;

public class XGViewHelper {

	private Activity mActivity;
	private boolean openFromXg;

	public XGViewHelper(Activity act) {
		mActivity = act;
	}

	/**
	 * An empty payload still counts as a notification launch, because openFromXg is set before the
	 * content check.
	 */
	public JSONObject onStart() {
		XGPushClickedResult click = XGPushManager.onActivityStarted(mActivity);
		if (click != null) {
			openFromXg = true;
			String content = click.getCustomContent();
			if (StringUtil.isNotEmpty(content)) {
				return JSONUtil.toJsonObject(content);
			}
		}
		return null;
	}

	public void onStop() {
		XGPushManager.onActivityStoped(mActivity);
	}

	/**
	 * Returns false only when the app-wide isOpening flag is off and the activity came from a
	 * notification. In that case MainAct is started with clear-top and single-top flags and this
	 * activity finishes.
	 */
	public boolean onBackPressed() {
		boolean defaultWay = true;
		boolean isOpening = App.getInstance().isOpening;
		if (isOpening) {
			LogUtil.i("XGViewHelper", "app is running");
		} else {
			if (openFromXg) {
				Intent intent = new Intent(mActivity, MainAct.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				mActivity.startActivity(intent);
				mActivity.finish();

				defaultWay = false;
			} else {
				LogUtil.i("XGViewHelper", "open from other way...");
			}
		}
		return defaultWay;
	}
	
	public boolean getOpenFromXgStatus(){
		
		return openFromXg;
	}
}
