/*
 * Builds the common request fields: a local timestamp, the device id, the phone number and the OS
 * version. The telephony values come from the Application's TelephonyManager and fall back to an
 * empty string when the value is null or the permission is missing, so callers never get null from
 * them.
 */
package com.elvivia.lido.help;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.elvivia.lido.base.App;
import com.elvivia.lido.util.LogUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 请求公共参数：时间戳与设备信息
 */
public class RequestParamsUtil {

	public static String getTimeStamp() {
		// A new formatter on each call, because SimpleDateFormat is not thread-safe. The result is
		// 14 digits: year, month, day, hour, minute and second.
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
	}

	public static String getImei() {
		try {
			return nullToEmpty(getTelephonyManager().getDeviceId());
		} catch (SecurityException e) {
			LogUtil.w("RequestParamsUtil", e.getMessage());
			return "";
		}
	}

	public static String getPhoneNo() {
		try {
			return nullToEmpty(getTelephonyManager().getLine1Number());
		} catch (SecurityException e) {
			LogUtil.w("RequestParamsUtil", e.getMessage());
			return "";
		}
	}

	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	private static TelephonyManager getTelephonyManager() {
		return (TelephonyManager) App.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
	}

	private static String nullToEmpty(String s) {
		return s == null ? "" : s;
	}
}
