/*
 * Settings screen with logout, app sharing, a QR-code screen and an about page. On start it
 * fetches the app's download URL from the server, and both the share and QR-code actions stay
 * unavailable until that URL has arrived. Logout clears the token and phone number from the app
 * data and the default preferences, restarts the login screen in a cleared task, unregisters push
 * and signs the analytics profile off.
 */
package com.elvivia.lido.ui.user;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.elvivia.lido.R;
import com.elvivia.lido.base.App;
import com.elvivia.lido.base.BaseAct;
import com.elvivia.lido.help.BusinessResponseHandler;
import com.elvivia.lido.help.TaskHelper;
import com.elvivia.lido.util.HttpUtil;
import com.elvivia.lido.util.LogUtil;
import com.elvivia.lido.util.StringUtil;
import com.elvivia.lido.util.ToastUtil;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * 设置
 */
public class SettingAct extends BaseAct implements View.OnClickListener {
	/**
	 * 分享常量
	 */
	private static final String shareConstant="亲，快来用星河物业业主专属手机APP“i星河”吧！小区公告，报修，社区购物等各种服务应有尽有，马上点击网址：%s 直接下载。快来体验吧！";
	/**应用下载地址*/
	private String url;
	@Override
	protected void initView() {
		setContentView(R.layout.activity_setting);
		((TextView) findViewById(R.id.top_title)).setText(R.string.setting);
	}

	@Override
	protected void initData() {
		getAppDownloadUrl();
	}

	/**
	 * 获取应用下载链接
	 */
	public void getAppDownloadUrl() {
		// No parameters are sent. The response's "app_list" object is keyed by the app_update_key
		// string resource, and that entry's "app_url" becomes url.
		HttpUtil.post("https://203.0.113.10/community/rest/community/getBundleAppInfo", null, new BusinessResponseHandler(
				this, true) {
				
				@Override
				protected void onBusinessSuccess(JSONObject response,
						Object extra) {
					super.onBusinessSuccess(response, extra);
					JSONObject app_list = response.optJSONObject("app_list");
					if (app_list == null) {
						LogUtil.i(SettingAct.this.TAG,"app_list is null");
					}else {
						JSONObject jsonObject = app_list.optJSONObject(getString(R.string.app_update_key));
						if (jsonObject == null) {
							LogUtil.i(SettingAct.this.TAG,"jsonObject is null");
						}else {
							url= jsonObject.optString("app_url");
						}
					}
				}
			});
	}

	@Override
	protected void initEvent() {
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_logout).setOnClickListener(this);
		findViewById(R.id.btn_setting_share).setOnClickListener(this);//应用分享
		findViewById(R.id.btn_setting_code).setOnClickListener(this);//二维码
		findViewById(R.id.btn_setting_about).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_back) {
			finish();
		} else if (id == R.id.btn_logout) {
			// putString with null removes the key from SharedPreferences, so the saved token and
			// phone number are gone on next launch as well as in memory.
			App.getInstance().appData.setToken(null);
			App.getInstance().appData.setTel(null);

			SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putString("token", null);
			editor.putString("tel", null);
			editor.commit();

			// The "isLogout" extra tells LoginAct that it was opened by a logout; finishAffinity
			// then replaces the whole activity stack with it.
			Intent intent = new Intent(this, LoginAct.class);
			intent.putExtra("isLogout", true);
			// 清除activity栈
			TaskHelper.finishAffinity(this, intent);
			// 注销推送
			XGPushManager.unregisterPush(getApplicationContext(), new XGIOperateCallback() {
				@Override
				public void onSuccess(Object data, int flag) {
					 LogUtil.i(TAG, "unregisterPush success:" + data);
				 }

				 @Override
				public void onFail(Object data, int errCode, String msg) {
					 LogUtil.i(TAG, "unregisterPush fail:" + data);
				 }
			});

			// 统计：当用户帐号退出时可以调用的退出接口
			MobclickAgent.onProfileSignOff();
		} else if (id == R.id.btn_setting_share) {
			if(StringUtil.isEmpty(url)){
				ToastUtil.show(this, "获取应用信息失败");
			}else{
				// 应用分享
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				// 邮件主题
				intent.putExtra(Intent.EXTRA_SUBJECT, "Community");
				// 分享文本内容
				String text=String.format(shareConstant, url);
				intent.putExtra(Intent.EXTRA_TEXT, text);
				
				// 在新任务中启动
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(Intent.createChooser(intent, getString(R.string.share)));
			}
		} else if (id == R.id.btn_setting_code) {
			if (StringUtil.isEmpty(url)) {
				ToastUtil.show(this, "获取应用信息失败");
			}else{
				// The URL goes to EwmAct under the key "url".
				Bundle bundle = new Bundle();
				bundle.putString("url",url);
				startActivity(EwmAct.class,bundle);
			}
		} else if (id == R.id.btn_setting_about) {//关于
			startActivity(AboutAct.class);
		}
	}

}
