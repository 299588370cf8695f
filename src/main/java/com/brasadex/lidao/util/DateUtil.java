/*
 * Formats and parses dates with a pattern the caller supplies.
 */
package com.brasadex.lidao.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期与字符串互转
 */
public class DateUtil {

	/** date为null时返回null */
	public static String getString(Date date, String pattern) {
		return date == null ? null : new SimpleDateFormat(pattern).format(date);
	}

	/** 格式不符（如月份13）时返回null */
	public static Date getDate(String str, String pattern) {
		// A new formatter on every call means no SimpleDateFormat, which is not thread-safe, is
		// ever shared.
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		// Strict parsing rejects out-of-range fields instead of rolling them over into the next
		// unit.
		format.setLenient(false);
		try {
			return format.parse(str);
		} catch (ParseException e) {
			return null;
		}
	}
}
