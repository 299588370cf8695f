/*
 * Thin wrappers over org.json that log warnings through LogUtil and return null or skip the write
 * instead of throwing. getJSONObject is the exception and still declares JSONException.
 * Dotted-path lookups walk nested objects and end in getString, so a missing level and a JSON null
 * both give null.
 */
package com.elvivia.lido.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * JSON工具
 */
public class JSONUtil {

	private static final String TAG = "JSONUtil";

	/** 取字符串，没有或为null时返回null */
	public static String getString(JSONObject jo, String key) {
		if (jo == null || jo.isNull(key)) {
			return null;
		}
		// optString turns non-string values such as numbers into their text form.
		return jo.optString(key);
	}

	/** Map转JSONObject，嵌套的Map、List一并转换 */
	public static JSONObject getJSONObject(Map<?, ?> map) throws JSONException {
		return new JSONObject(map);
	}

	public static void putJsonObject(JSONObject jo, String key, Object value) {
		try {
			jo.put(key, JSONObject.wrap(value));
		} catch (JSONException e) {
			// The failure is only logged; the object is left as it was and the caller is not told.
			LogUtil.w(TAG, e.getMessage(), e);
		}
	}

	public static void putJsonString(JSONObject jo, String key, String value) {
		try {
			jo.put(key, value);
		} catch (JSONException e) {
			LogUtil.w(TAG, e.getMessage(), e);
		}
	}

	/** 解析失败返回null */
	public static JSONArray toJSONArray(String text) {
		try {
			return new JSONArray(text);
		} catch (Exception e) {
			LogUtil.w(TAG, "toJSONArray error : " + text, e);
			return null;
		}
	}

	/** 解析失败返回null */
	public static JSONObject toJsonObject(String text) {
		try {
			return new JSONObject(text);
		} catch (Exception e) {
			LogUtil.w(TAG, "toJsonObject error : " + text, e);
			return null;
		}
	}

	/** 按路径取值，如"result.addressComponent.city"，取不到返回null */
	public static String getJsonStringRecursive(JSONObject jo, String path) {
		String[] keys = path.split("\\.");
		// For "a.b.c" the loop follows "a" and then "b", and the last key "c" is read with
		// getString. A path without dots skips the loop. The walk stops early when a level is
		// missing or is not an object.
		for (int i = 0; i < keys.length - 1 && jo != null; i++) {
			jo = jo.optJSONObject(keys[i]);
		}
		return jo == null ? null : getString(jo, keys[keys.length - 1]);
	}
}
