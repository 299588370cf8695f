/*
 * Stores itself in a static field during onCreate, so code without a Context can reach the
 * application through getApplication.
 */
package com.brasadex.lidao.util;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * 支付SDK的Application：记录打开的页面（令牌失效时逐个关闭），提供全局Context。
 * 宿主的Application须继承它。
 */
public class MyApplicantion extends Application {

	public static List<Activity> activitys = new ArrayList<Activity>();

	private static Application application;

	@Override
	public void onCreate() {
		super.onCreate();
		application = this;
	}

	public static Application getApplication() {
		// Returns null until the application's onCreate has run.
		return application;
	}
}
