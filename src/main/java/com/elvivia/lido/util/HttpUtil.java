/*
 * Sends GET and POST requests through one shared asynchronous client with a 20-second timeout.
 * Both methods first pass the URL through getUrl, log it, and give a BusinessResponseHandler the
 * final URL before the request goes out.
 */
package com.elvivia.lido.util;

import com.elvivia.lido.help.BusinessResponseHandler;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 网络请求
 */
public class HttpUtil {

	private static final String TAG = "HttpUtil";

	/** 代码中的服务器地址，可由系统属性lido.server替换 */
	private static final String[] SERVERS = new String[] { "http://203.0.113.10", "https://203.0.113.10",
			"http://203.0.113.1", "https://203.0.113.1", "http://api.map.baidu.com" };

	private static AsyncHttpClient client = new AsyncHttpClient();

	static {
		client.setTimeout(20 * 1000);
	}

	public static void post(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		url = getUrl(url);
		LogUtil.i(TAG, "post url : " + url + " params : " + params);
		if (handler instanceof BusinessResponseHandler) {
			((BusinessResponseHandler) handler).setUrl(url);
		}
		client.post(url, params, handler);
	}

	public static void get(String url, AsyncHttpResponseHandler handler) {
		url = getUrl(url);
		LogUtil.i(TAG, "get url : " + url);
		if (handler instanceof BusinessResponseHandler) {
			((BusinessResponseHandler) handler).setUrl(url);
		}
		client.get(url, handler);
	}

	/**
	 * 系统属性lido.server(如http://127.0.0.1:18080)设置时，替换地址开头的服务器
	 */
	public static String getUrl(String url) {
		String server = System.getProperty("lido.server");
		// Without the property, or for a null URL, the address is returned unchanged.
		if (StringUtil.isEmpty(server) || url == null) {
			return url;
		}
		for (String s : SERVERS) {
			// The entry must end at the URL's end or just before a '/', so an entry that is only a
			// prefix of a longer host name does not match it. The first matching entry wins and
			// only that prefix is swapped.
			if (url.startsWith(s) && (url.length() == s.length() || url.charAt(s.length()) == '/')) {
				return server + url.substring(s.length());
			}
		}
		return url;
	}
}
