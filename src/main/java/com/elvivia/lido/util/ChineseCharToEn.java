/*
 * Maps the first character of a string to a lowercase pinyin initial. It encodes that character as
 * GB2312, builds a zone-position number from its two bytes and finds which letter range the number
 * falls in.
 */
package com.elvivia.lido.util;

import java.io.UnsupportedEncodingException;

/**
 * 汉字拼音首字母(GB2312一级汉字按拼音排序，按区位码查表)
 */
public class ChineseCharToEn {

	/** 各字母在GB2312中的起始区位码 */
	private static final int[] SEC_POS_VALUE = { 1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787, 3106,
			3212, 3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590 };
	private static final String[] FIRST_LETTER = { "a", "b", "c", "d", "e", "f", "g", "h", "j", "k", "l", "m",
			"n", "o", "p", "q", "r", "s", "t", "w", "x", "y", "z" };

	/**
	 * 取第一个字的首字母；非汉字原样返回，查不到(如二级汉字)返回"#"
	 */
	public static String getFirstLetter(String chinese) {
		if (StringUtil.isEmpty(chinese)) {
			return "";
		}
		String ch = chinese.substring(0, 1);
		byte[] bytes;
		try {
			bytes = ch.getBytes("GB2312");
		} catch (UnsupportedEncodingException e) {
			return "#";
		}
		if (bytes.length < 2) {
			return ch;
		}
		// Subtracting 160 from each byte gives zone and position: bytes 0xB0 0xA1 give (176 - 160)
		// * 100 + (161 - 160) = 1601, the first range, so "a".
		int secPos = ((bytes[0] & 0xff) - 160) * 100 + (bytes[1] & 0xff) - 160;
		for (int i = 0; i < FIRST_LETTER.length; i++) {
			// SEC_POS_VALUE has one more entry than FIRST_LETTER, so i + 1 stays in bounds and the
			// last entry only closes the final range.
			if (secPos >= SEC_POS_VALUE[i] && secPos < SEC_POS_VALUE[i + 1]) {
				return FIRST_LETTER[i];
			}
		}
		// Numbers below the first start code, or at or past the last entry, end up here.
		return "#";
	}
}
