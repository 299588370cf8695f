// Stand-in for the Didi taxi open SDK (DIOpenSDK); the SDK is not available. The taxi page cannot be
// shown: showDDPage tells the user so.
package com.sdu.didi.openapi;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import java.util.HashMap;

public class DIOpenSDK {

	/**
	 * Registers nothing, unlike Didi's SDK.
	 */
	public static void registerApp(Context context, String appId, String secret) {
	}

	public static void showDDPage(Activity activity, HashMap<String, String> params) {
		Toast.makeText(activity, "打车服务暂不可用", Toast.LENGTH_SHORT).show();
	}
}
