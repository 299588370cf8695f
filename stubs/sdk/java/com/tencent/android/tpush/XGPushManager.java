// Stand-in for Tencent XG push (XGPushManager); the SDK is not available. No push service: registering
// answers success, and no activity is ever opened from a push click.
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;

public class XGPushManager {

	public static void registerPush(Context context, String account, XGIOperateCallback callback) {
		callback.onSuccess(null, 0);
	}

	public static void unregisterPush(Context context, XGIOperateCallback callback) {
		callback.onSuccess(null, 0);
	}

	/** No push was clicked: null. */
	public static XGPushClickedResult onActivityStarted(Activity activity) {
		return null;
	}

	public static void onActivityStoped(Activity activity) {
	}
}
