package framework.thread;

import com.brasadex.lidao.util.LogUtil;

/**
 * 线程池任务：deal()中的异常只记日志，不会结束线程
 */
public abstract class ZZSafeThread implements Runnable {

	public abstract void deal();

	@Override
	public void run() {
		try {
			deal();
		} catch (Throwable e) {
			LogUtil.w(e);
		}
	}
}
