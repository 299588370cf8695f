/*
 * Checks an 18-character ID number's format, embedded birth date and final check character.
 */
package com.brasadex.lidao.util;

/**
 * 18位居民身份证号校验：出生日期与校验位
 */
public class IDCardUtil {
	private static final int[] WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	private static final String CHECK_CODES = "10X98765432";

	public static boolean isIDCard(String id) {
		if (id == null || !id.matches("\\d{17}[0-9Xx]")) {
			return false;
		}
		// Characters 7 to 14 must parse as a real yyyyMMdd date.
		if (DateUtil.getDate(id.substring(6, 14), "yyyyMMdd") == null) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (id.charAt(i) - '0') * WEIGHTS[i];
		}
		// Each of the first 17 digits is multiplied by its weight and the products are summed. The
		// sum % 11 picks the expected last character: a sum of 189 gives 2 and so 'X'. A lowercase
		// x also matches.
		return CHECK_CODES.charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
	}
}
