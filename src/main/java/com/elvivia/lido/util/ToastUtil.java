/*
 * Shows short toasts that quietly skip a null context, and for text also skip empty text.
 * showCustomToast has no such checks and shows a long toast centred on screen.
 */
package com.elvivia.lido.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * 提示
 */
public class ToastUtil {

	public static void show(Context context, String text) {
		if (context == null || StringUtil.isEmpty(text)) {
			return;
		}
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void show(Context context, int resId) {
		if (context == null) {
			return;
		}
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	/** 屏幕中间的长提示(闹钟提醒) */
	public static void showCustomToast(Context context, String text) {
		Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
