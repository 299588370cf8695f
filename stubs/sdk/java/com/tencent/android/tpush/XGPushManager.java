// Stand-in for Tencent XG push (XGPushManager); the SDK is not available. No push service: registering
// answers success; an activity opened from a push click carries the push's custom content as an extra.
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;

public class XGPushManager {

	public static void registerPush(Context context, String account, XGIOperateCallback callback) {
		// Calls back at once with null data, where XG's SDK passes the device token.
		callback.onSuccess(null, 0);
	}

	public static void unregisterPush(Context context, XGIOperateCallback callback) {
		callback.onSuccess(null, 0);
	}

	/** The push click that opened the activity (its intent carries the custom content), or null. */
	public static XGPushClickedResult onActivityStarted(Activity activity) {
		String content = activity.getIntent().getStringExtra(XGPushClickedResult.CUSTOM_CONTENT);
		return content == null ? null : new XGPushClickedResult(content);
	}

	public static void onActivityStoped(Activity activity) {
	}
}
