package framework.util;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 图片内存缓存，占可用内存的1/8
 */
public class LruCacheUtil {
	private static LruCache<String, Bitmap> cache;

	public static void initLruCache() {
		if (cache == null) {
			int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
			cache = new LruCache<String, Bitmap>(maxKb) {
				@Override
				protected int sizeOf(String key, Bitmap bitmap) {
					return bitmap.getByteCount() / 1024;
				}
			};
		}
	}

	public static Bitmap get(String url) {
		initLruCache();
		return cache.get(url);
	}

	public static void put(String url, Bitmap bitmap) {
		initLruCache();
		cache.put(url, bitmap);
	}
}
