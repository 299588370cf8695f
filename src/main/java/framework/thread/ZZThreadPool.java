package framework.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络请求与图片加载共用的线程池
 */
public class ZZThreadPool {
	private static final ExecutorService POOL = Executors.newFixedThreadPool(5);

	public static void excute(ZZSafeThread thread) {
		POOL.execute(thread);
	}
}
