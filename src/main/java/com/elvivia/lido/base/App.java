/*
 * Application subclass that runs once per process before any page starts. It publishes itself as a
 * static singleton, loads the saved login into the shared appData, configures the image loader,
 * and initialises the map and ride SDKs. Pages reach the shared state through
 * getInstance().appData, and getInstance() returns null until onCreate has run.
 */
package com.elvivia.lido.base;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.baidu.mapapi.SDKInitializer;
import com.brasadex.lidao.util.MyApplicantion;
import com.elvivia.lido.R;
import com.elvivia.lido.data.ApplicationData;
import com.elvivia.lido.util.HttpUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.sdu.didi.openapi.DIOpenSDK;

import java.io.IOException;
import java.io.InputStream;

public class App extends MyApplicantion {

	private static App instance;

	/**
	 * Created together with the object, so it exists before restoreUserInfo fills it, and every
	 * caller of getInstance() shares this one instance.
	 */
	public ApplicationData appData = new ApplicationData();

	/** MainAct是否已打开 */
	public boolean isOpening;

	public static App getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		restoreUserInfo();
		initImageLoader();
		SDKInitializer.initialize(this);
		DIOpenSDK.registerApp(this, getString(R.string.didi_app_id), getString(R.string.didi_secret));
	}

	/**
	 * 恢复LoginAct.saveUserInfo保存的登录信息
	 */
	private void restoreUserInfo() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Every key falls back to null, and certification falls back to false, so a device with no
		// saved login ends up with all-null login fields and an uncertified user.
		appData.setToken(preferences.getString("token", null));
		appData.setResident_id(preferences.getString("resident_id", null));
		appData.setTel(preferences.getString("tel", null));
		appData.setResident_count(preferences.getString("resident_count", null));
		appData.setCommunity_name(preferences.getString("community_name", null));
		appData.setCertification(preferences.getBoolean("certification", false));
		appData.setIdentity(preferences.getString("identity", null));
	}

	private void initImageLoader() {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.defaultDisplayImageOptions(options)
				.imageDownloader(new BaseImageDownloader(this) {
					@Override
					protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
						// 图片地址同样按lido.server替换服务器
						return super.getStreamFromNetwork(HttpUtil.getUrl(imageUri), extra);
					}
				})
				.build();
		// This must run before any ImageLoader display call, and the options above turn on memory
		// and disk caching for every request by default.
		ImageLoader.getInstance().init(config);
	}
}
