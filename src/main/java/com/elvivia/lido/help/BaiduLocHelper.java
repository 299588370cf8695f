/*
 * Starts locating as soon as it is built and reports results to the given handler. stopLocation()
 * ends the updates.
 */
package com.elvivia.lido.help;

import android.content.Context;

/**
 * 定位：创建即开始定位，定位结果回调LocationHandler.onLocate(由LocationHelper完成)
 */
public class BaiduLocHelper extends LocationHelper {

	public BaiduLocHelper(Context context, LocationHandler locationHandler) {
		super(context);
		// The handler is set before init(), so it is already in place when locating starts.
		setLocationHandler(locationHandler);
		init();
	}

	public void stopLocation() {
		removeUpdates();
	}
}
