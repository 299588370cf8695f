// Stand-in for the Baidu map SDK (SDKInitializer); the SDK is not available.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	/**
	 * Does nothing, whereas the real call prepares the SDK before any map view is used.
	 */
	public static void initialize(Context context) {
	}
}
