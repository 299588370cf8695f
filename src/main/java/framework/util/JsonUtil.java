package framework.util;

import com.brasadex.lidao.util.LogUtil;
import com.google.gson.Gson;

/**
 * Gson转换：对象转JSON，JSON转对象（Map得到LinkedTreeMap与ArrayList）
 */
public class JsonUtil {
	private static final Gson GSON = new Gson();

	public static String objetcToJson(Object obj) {
		return GSON.toJson(obj);
	}

	/** 不是合法JSON时返回null */
	public static Object jsonToObject(String json, Class<?> clazz) {
		try {
			return GSON.fromJson(json, clazz);
		} catch (Exception e) {
			LogUtil.w(e);
			return null;
		}
	}
}
