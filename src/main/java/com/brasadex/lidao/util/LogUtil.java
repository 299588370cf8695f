/*
 * Writes warnings and errors under one fixed log tag.
 */
package com.brasadex.lidao.util;

import android.util.Log;

/**
 * 支付SDK日志
 */
public class LogUtil {
	private static final String TAG = "lidao";

	public static void w(String msg) {
		// String.valueOf turns a null message into the text "null" before it reaches Log.
		Log.w(TAG, String.valueOf(msg));
	}

	public static void w(Throwable e) {
		Log.w(TAG, String.valueOf(e), e);
	}

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}
}
