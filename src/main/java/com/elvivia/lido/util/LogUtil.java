/*
 * Forwards to android.util.Log after replacing a null tag with DEFAULT_TAG. The message is turned
 * into text with String.valueOf, so a null message logs as "null" instead of failing.
 */
package com.elvivia.lido.util;

import android.util.Log;

/**
 * 日志
 */
public class LogUtil {

	private static final String DEFAULT_TAG = "lido";

	private static String tag(String tag) {
		return tag == null ? DEFAULT_TAG : tag;
	}

	public static void i(String tag, String msg) {
		Log.i(tag(tag), String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		Log.d(tag(tag), String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag(tag), String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		Log.w(tag(tag), String.valueOf(msg));
	}

	public static void w(String tag, String msg, Throwable tr) {
		Log.w(tag(tag), String.valueOf(msg), tr);
	}
}
