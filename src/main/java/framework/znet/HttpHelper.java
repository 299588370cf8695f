/*
 * Sends one request per call for an interface tag, taking the URL and method from InterfaceConfig
 * and reporting outcomes to a delegate. requestWithObj resolves the URL and method and calls
 * requestStart on the caller's thread. It then runs the POST or GET inside a ZZSafeThread handed
 * to ZZThreadPool, and success or failure is reported from there.
 */
package framework.znet;

import static framework.znet.HttpConfig.NETWORKEXCEPTION;
import static framework.znet.HttpConfig.TIME_OUT;
import static framework.znet.InterfaceConfig.InterfaceQueryType_GET;
import static framework.znet.InterfaceConfig.InterfaceQueryType_POST;
import static framework.znet.InterfaceConfig.InterfaceUrlStr;
import static framework.znet.InterfaceConfig.interfaceConfigByHttpTag;

import com.brasadex.lidao.util.LogUtil;

import framework.thread.ZZSafeThread;
import framework.thread.ZZThreadPool;
import framework.znet.InterfaceConfig.HttpHelperTag;

import java.util.Map;

public class HttpHelper {
	/**
	 * requestWithObj takes a parameter with the same name that shadows this field, so this field
	 * is not used there.
	 */
	public static HTTPHelperDelegate reqDelegate = null;

	/**
	 * volatile so the double-checked lock in sharedInstance publishes a fully built object.
	 */
	private static volatile HttpHelper sharedInstance;

	private HttpHelper() {
	}

	public static HttpHelper sharedInstance() {
		if (sharedInstance == null) {
			synchronized (HttpHelper.class) {
				if (sharedInstance == null) {
					sharedInstance = new HttpHelper();
				}
			}
		}
		return sharedInstance;
	}

	public interface HTTPHelperDelegate {

		public void requestSuccess(HttpHelperTag tag, Object responseObj);

		public void requestStart(HttpHelperTag tag);

		public void requestFailed(HttpHelperTag tag, String errorInfo);
	}

	public void requestWithObj(final Object obj,
			final HTTPHelperDelegate reqDelegate, final HttpHelperTag tag)
			throws Exception {
		final String url = ganUrl(tag);
		final String queryTypeStr = ganQueryType(tag);
		// Fires before the work is queued, so requestStart always comes before any success or
		// failure callback.
		reqDelegate.requestStart(tag);
		ZZThreadPool.excute(new ZZSafeThread() {
			@SuppressWarnings("unchecked")
			@Override
			public void deal() {
				try {
					// A method other than POST or GET ends with no callback after requestStart;
					// with InterfaceConfig as written, the method is always POST.
					if (queryTypeStr.equals(InterfaceQueryType_POST)) {
						String responseObj = Net.doPost(url,
								(Map<String, String>) obj);
						// A response equal to this exception text is treated as a read timeout and
						// reported with TIME_OUT instead of being passed on as data.
						if (!responseObj
								.equals("java.net.SocketTimeoutException: Read timed out")) {
							reqDelegate.requestSuccess(tag, responseObj);
						} else {
							reqDelegate.requestFailed(tag, TIME_OUT);
						}
					} else if (queryTypeStr.equals(InterfaceQueryType_GET)) {
						String responseObj = Net.doGet(url,
								(Map<String, String>) obj);
						if (!responseObj
								.equals("java.net.SocketTimeoutException: Read timed out")) {
							reqDelegate.requestSuccess(tag, responseObj);
						} else {
							reqDelegate.requestFailed(tag, TIME_OUT);
						}
					}

				} catch (Exception e) {
					// Any exception here, including a ClassCastException when obj is not a Map, is
					// logged and reported as NETWORKEXCEPTION.
					LogUtil.w(e);
					reqDelegate.requestFailed(tag, NETWORKEXCEPTION);
				}
			}
		});
	}

	/**
	 * 取URL
	 * 
	 * @param tag
	 *            a interface Type
	 * @return String a URL
	 */
	public static String ganUrl(HttpHelperTag tag) {
		Object value = interfaceConfigByHttpTag(tag).get(InterfaceUrlStr);
		return (String) value;
	}

	/**
	 * 取该接口类型（GET or POST）
	 * 
	 * @param tag
	 *            a interface Type
	 * @return String a interface type(GET or POST)
	 */
	public static String ganQueryType(HttpHelperTag tag) {
		Object value = interfaceConfigByHttpTag(tag).get(
				InterfaceConfig.InterfaceQueryType);
		// An absent or empty method setting falls back to POST.
		if (value == null || value.equals("")) {
			value = InterfaceConfig.InterfaceQueryType_POST;
		}
		return (String) value;
	}
}
