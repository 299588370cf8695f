/*
 * Keeps an amount field to at most two decimals and puts "0" before a leading dot.
 */
package com.brasadex.lidao.util;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 金额输入：小数点后最多两位，以“.”开头时补“0”
 */
public class ParseMulTo2Watcher implements TextWatcher {

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		String str = s.toString();
		if (str.startsWith(".")) {
			// Changing the Editable calls afterTextChanged again on the new text, which trims the
			// decimals, so ".456" ends as "0.45".
			s.insert(0, "0");
			return;
		}
		int dot = str.indexOf('.');
		// For "12.345" the dot is at index 2 and three digits follow, so index 5 onward is
		// deleted, giving "12.34".
		if (dot >= 0 && str.length() - dot - 1 > 2) {
			s.delete(dot + 3, str.length());
		}
	}
}
