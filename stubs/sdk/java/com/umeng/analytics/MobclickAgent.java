// Stand-in for Umeng analytics (MobclickAgent); the SDK is not available. Nothing is reported.
package com.umeng.analytics;

public class MobclickAgent {

	public static void onProfileSignIn(String uid) {
	}

	public static void onProfileSignOff() {
	}
}
