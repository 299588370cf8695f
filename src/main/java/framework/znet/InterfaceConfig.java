/*
 * Maps each interface tag to its request settings as a string-keyed map. Every tag resolves to the
 * same root URL, and no method entry is stored, so HttpHelper.ganQueryType falls back to POST.
 */
package framework.znet;

import java.util.HashMap;
import java.util.Map;

public class InterfaceConfig {
	public static enum HttpHelperTag {
		QUERYINDEXTHREEDES,QUERYPAYMETHODTHREEDES,
		QUERYBINDCARDTHREEDES, QUERYNEWBINDCARDTHREEDES,QUERYFORACCTCASHTHREEDES, BINDCARDTHREEDES,CHECKCARDISBINDTHREEDES,
		CHECKTRANSPWDTHREEDES, QUERYCARDBINTHREEDES,FORGETTRANSPWDTHREEDES,CHECKBINDCARDTHREEDES,
		ACCTSAVETHREEDES,
		ACCTCASHTHREEDES, DELETECARDBINSECURITY, QUERYNEWBINDCARD,QUERYISNEEDREBINDCARDTHREEDES,CODE,SETTRANSPWDTHREEDES,
		CHECKSTATANDCODETHREEDES,SCANTRFQUERYTHREEDES,SUBSIDYCALCTHREEDES,SCANTRFTRANSTHREEDES,GENSCPTRANSCODETHREEDES,UPDATESCPTHREEDESS,QUERYSCPRESULTTHREEDES,
		QUERYMYDISLISTTHREEDES,QUERYMYDISDETAILTHREEDES,IDCHECKTHREEDES,QUERYTRANSLOGPAGETHREEDES,QUERYTRANSLOGTHREEDES,QUERYTRANSRECODETHREEDES,REPEATTRANSTHREEDES,QUERYNEWADSPICTURETHREEDES
	}

	public static final String InterfaceUrlStr = "InterfaceUrlStr";

	public static final String InterfaceQueryType = "InterfaceQueryType";

	public static final String InterfaceQueryType_POST = "POST";

	public static final String InterfaceQueryType_GET = "GET";

	/**
	 * 接口配置信息，通过HttpHelperTag取到一个包含URL的Map
	 * 
	 * @param httpHelperTag
	 *            接口类型
	 * @return Map<String,Object> 包含URL的Map
	 */
	public static Map<String, Object> interfaceConfigByHttpTag(
			HttpHelperTag httpHelperTag) {
		// Builds a new map on every call, so a caller that changes it affects no other lookup.
		Map<String, Object> resultMap = new HashMap<String, Object>();
		// The tag is not consulted, and ROOTURL is read at call time, so a changed ROOTURL applies
		// to later lookups.
		String urlStr = HttpConfig.ROOTURL;  

        resultMap.put(InterfaceUrlStr, urlStr);
		return resultMap;
	}
}
