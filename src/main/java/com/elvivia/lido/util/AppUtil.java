/*
 * Reads screen size, density, package version and platform level. getScreenSize writes its
 * measurements into the shared App appData, where dialogs such as DateSelectView later read the
 * width, so it must run before those are shown.
 */
package com.elvivia.lido.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;

import com.elvivia.lido.base.App;
import com.elvivia.lido.data.ApplicationData;

/**
 * 应用与设备信息
 */
public class AppUtil {

	/**
	 * 测量屏幕宽高(px)存入appData，扫码框边长取宽度的2/3
	 */
	public static void getScreenSize(Activity act) {
		DisplayMetrics dm = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics(dm);
		ApplicationData appData = App.getInstance().appData;
		appData.setWidth(dm.widthPixels);
		appData.setHeight(dm.heightPixels);
		// Integer division rounds down: a 1080 px wide screen gives 720, a 1079 px one gives 719.
		appData.setQrScanerWidth(dm.widthPixels * 2 / 3);
	}

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive values to the nearest pixel: 3 dp at
		// density 1.5 gives 4.5 + 0.5 = 5.
		return (int) (dpValue * scale + 0.5f);
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Returns an empty string, not null, when the package cannot be found.
			return "";
		}
	}

	public static int getAPILevel(Context context) {
		// The context argument is not used.
		return Build.VERSION.SDK_INT;
	}
}
