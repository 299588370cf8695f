/*
 * Caches the display metrics, loading them lazily from the application if initScreen was never
 * called.
 */
package com.brasadex.lidao.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸：initScreen后由getInstance取得
 */
public class Screen {
	private static DisplayMetrics metrics;

	public static void initScreen(Context context) {
		metrics = context.getResources().getDisplayMetrics();
	}

	public static DisplayMetrics getInstance() {
		if (metrics == null) {
			// Falls back on the Application that MyApplicantion stored.
			initScreen(MyApplicantion.getApplication());
		}
		return metrics;
	}
}
