package framework.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import framework.thread.ZZSafeThread;
import framework.thread.ZZThreadPool;
import framework.util.LruCacheUtil;

import java.io.InputStream;
import java.net.URL;

/**
 * 异步加载网络图片，先查内存缓存；回调在主线程，失败时图片为null
 */
public class AsyncImageLoader {
	private final Handler handler = new Handler(Looper.getMainLooper());

	public AsyncImageLoader(Context context) {
	}

	public void loadDrawable(final String url, final ImageCallback callback) {
		Bitmap cached = url == null ? null : LruCacheUtil.get(url);
		if (cached != null || url == null || url.length() == 0) {
			post(callback, cached, url);
			return;
		}
		ZZThreadPool.excute(new ZZSafeThread() {
			@Override
			public void deal() {
				Bitmap bitmap = null;
				try {
					InputStream in = new URL(url).openStream();
					bitmap = BitmapFactory.decodeStream(in);
					in.close();
				} catch (Exception e) {
					bitmap = null;
				}
				if (bitmap != null) {
					LruCacheUtil.put(url, bitmap);
				}
				post(callback, bitmap, url);
			}
		});
	}

	private void post(final ImageCallback callback, final Bitmap bitmap, final String url) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				callback.imageLoaded(bitmap, url);
			}
		});
	}
}
