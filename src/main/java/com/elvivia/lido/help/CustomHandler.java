/*
 * Handler that holds its Context only weakly, so queued messages do not keep a page alive.
 * Messages reach handleCustomMessage only while that page still exists.
 */
package com.elvivia.lido.help;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 弱引用页面的Handler，页面结束后不再处理消息
 */
public abstract class CustomHandler extends Handler {

	private WeakReference<Context> mContext;

	public CustomHandler(Context context) {
		mContext = new WeakReference<Context>(context);
	}

	@Override
	public void handleMessage(Message msg) {
		Context context = mContext.get();
		// Drops the message if the Context has been collected or the Activity is finishing, so
		// subclasses never touch the views of a page that is closing.
		if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
			return;
		}
		handleCustomMessage(msg);
	}

	protected abstract void handleCustomMessage(Message msg);
}
