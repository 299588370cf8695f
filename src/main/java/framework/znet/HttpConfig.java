/*
 * Process-wide network settings held in static fields: the request root URL, timeouts in
 * milliseconds (60000 ms is 60 s), fixed user-facing error texts and a ready-made error JSON body.
 */
package framework.znet;

public class HttpConfig {
	public static final boolean isDebugUrl = true;

	public static String UsrMp;
	public static String MERID;
	public static String ROOTURL;
	
	public static String RETURNCODE = "10000";
	public static String RETURNDESC = "操作超时，请重试！";
	public static String TIME_OUT = "连接超时";
	public static String NETWORKEXCEPTION = "网络异常，请重试";
	public static int CONNECTION_TIMEOUT = 1000 * 60;
	public static int SO_TIMEOUT = 1000 * 60;
	public static String REFLUSHERROR = "{\"transStat\":\"E\",\"respMsg\":\"网络或系统异常\"}";
	public static String SERVERANDPORT = "http://203.0.113.10:8756/ass/TransEntry2";
	public static String CARDADDAGREEMENTURL;

	static {
		// Runs once when the class loads, so changing SERVERANDPORT later does not change ROOTURL.
		ROOTURL = SERVERANDPORT;
		CARDADDAGREEMENTURL="http://test.payment.example/static/plugin/real/bindCard.html";
	}
	
}
