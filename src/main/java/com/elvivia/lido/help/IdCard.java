/*
 * Checks an 18-character ID number in three steps: its shape, a real birth date that is not in the
 * future, and the weighted check character at the end. Each step returns false on the first
 * failure, and verify returns true only if all three pass.
 */
package com.elvivia.lido.help;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 18位居民身份证号校验：出生日期与校验码
 */
public class IdCard {

	private static final int[] WEIGHT = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	private static final char[] CHECK_CODE = { '1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2' };

	public boolean verify(String idCard) {
		if (idCard == null || !idCard.matches("\\d{17}[\\dXx]")) {
			return false;
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
		// Strict parsing rejects impossible dates such as month 13 or day 30 of February, instead
		// of rolling them over into the next month.
		format.setLenient(false);
		try {
			Date birthday = format.parse(idCard.substring(6, 14));
			if (birthday.after(new Date())) {
				return false;
			}
		} catch (ParseException e) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			// Each of the first 17 digits is multiplied by the weight at the same position, and
			// the products are summed.
			sum += (idCard.charAt(i) - '0') * WEIGHT[i];
		}
		// The sum mod 11 indexes CHECK_CODE. For example, if sum % 11 is 2, the last character
		// must be 'X'. Upper-casing lets a lowercase 'x' pass too.
		return Character.toUpperCase(idCard.charAt(17)) == CHECK_CODE[sum % 11];
	}
}
