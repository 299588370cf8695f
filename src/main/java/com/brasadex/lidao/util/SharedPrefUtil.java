/*
 * Wraps one private SharedPreferences file, chosen by name, for reading and writing boolean and
 * string values.
 */
package com.brasadex.lidao.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 按名称读写SharedPreferences
 */
public class SharedPrefUtil {
	private final SharedPreferences sp;

	public SharedPrefUtil(Context context, String prefName) {
		sp = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
	}

	public boolean getSharedBoolean(String key, boolean defValue) {
		return sp.getBoolean(key, defValue);
	}

	public void setSharedBoolean(String key, boolean value) {
		// commit writes synchronously on the calling thread before returning; its result is
		// ignored.
		sp.edit().putBoolean(key, value).commit();
	}

	/** 没有该值时返回null */
	public String getSharedStr(String key) {
		return sp.getString(key, null);
	}

	public void setSharedStr(String key, String value) {
		sp.edit().putString(key, value).commit();
	}
}
