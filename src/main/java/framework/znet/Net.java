package framework.znet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 表单方式的HTTP请求，返回响应正文。读超时返回异常的toString()（HttpHelper按此判断超时），
 * 非200返回HttpConfig.REFLUSHERROR，其他网络异常抛出。
 * 系统属性lido.payServer（如http://127.0.0.1:18090）替换地址开头的http://203.0.113.10:8756。
 */
public class Net {
	private static final String SERVER = "http://203.0.113.10:8756";

	public static String doPost(String url, Map<String, String> params) throws IOException {
		HttpURLConnection conn = open(url);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		try {
			OutputStream out = conn.getOutputStream();
			out.write(encode(params).getBytes("UTF-8"));
			out.close();
			return read(conn);
		} catch (SocketTimeoutException e) {
			return e.toString();
		} finally {
			conn.disconnect();
		}
	}

	public static String doGet(String url, Map<String, String> params) throws IOException {
		HttpURLConnection conn = open(url + "?" + encode(params));
		try {
			return read(conn);
		} catch (SocketTimeoutException e) {
			return e.toString();
		} finally {
			conn.disconnect();
		}
	}

	private static HttpURLConnection open(String url) throws IOException {
		String server = System.getProperty("lido.payServer");
		if (server != null && url.startsWith(SERVER)) {
			url = server + url.substring(SERVER.length());
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(HttpConfig.CONNECTION_TIMEOUT);
		conn.setReadTimeout(HttpConfig.SO_TIMEOUT);
		return conn;
	}

	/** 值为null的字段不发送 */
	private static String encode(Map<String, String> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (e.getValue() != null) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
			}
		}
		return sb.toString();
	}

	private static String read(HttpURLConnection conn) throws IOException {
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			return HttpConfig.REFLUSHERROR;
		}
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			bytes.write(buf, 0, n);
		}
		in.close();
		return bytes.toString("UTF-8");
	}
}
