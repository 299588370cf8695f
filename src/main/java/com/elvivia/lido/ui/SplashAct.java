/*
 * Shows the splash layout, loads region data through ZoneHelper, and waits for the handler message
 * that signals the load is finished. When the message arrives, stored preferences decide the next
 * screen: the guide, the main page if a login token exists, or the login page. The splash activity
 * then finishes.
 */
package com.elvivia.lido.ui;

import android.content.SharedPreferences;
import android.os.Message;
import android.preference.PreferenceManager;

import com.elvivia.lido.R;
import com.elvivia.lido.base.BaseAct;
import com.elvivia.lido.help.CustomHandler;
import com.elvivia.lido.help.ZoneHelper;
import com.elvivia.lido.ui.user.LoginAct;
import com.elvivia.lido.util.AppUtil;
import com.elvivia.lido.util.StringUtil;

/**
 * 启动页：加载地区数据，然后首次打开进引导页，已登录进主页，否则进登录页
 */
public class SplashAct extends BaseAct {

	@Override
	protected void initView() {
		setContentView(R.layout.activity_splash);
	}

	@Override
	protected void initData() {
		AppUtil.getScreenSize(this);
		// mHandler is the completion callback. Routing happens only after the region query posts
		// to it.
		ZoneHelper.queryZone(this, mHandler);
	}

	@Override
	protected void initEvent() {
	}

	/**
	 * Any message routes onward, whatever its what or contents.
	 */
	private CustomHandler mHandler = new CustomHandler(this) {
		@Override
		protected void handleCustomMessage(Message msg) {
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(SplashAct.this);
			// The flag defaults to true, so the guide shows whenever it has never been set to
			// false.
			if (preferences.getBoolean(GuideAct.PRE_GUIDE_FLAG, true)) {
				startActivity(GuideAct.class);
			} else if (StringUtil.isNotEmpty(preferences.getString("token", null))) {
				startActivity(MainAct.class);
			} else {
				startActivity(LoginAct.class);
			}
			// Finishing keeps the splash screen out of the back stack.
			finish();
		}
	};
}
