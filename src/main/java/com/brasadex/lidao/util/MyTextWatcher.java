/*
 * Regroups an EditText's content into blocks of four characters whenever it changes.
 */
package com.brasadex.lidao.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 银行卡号每4位加一个空格，如“6222 0212 3456 7890”
 */
public class MyTextWatcher implements TextWatcher {
	private final EditText editText;
	/**
	 * Set while this watcher rewrites the text, because setText calls afterTextChanged again and
	 * would otherwise recurse.
	 */
	private boolean formatting;

	public MyTextWatcher(EditText editText) {
		this.editText = editText;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (formatting) {
			return;
		}
		// Spaces are dropped and all blocks rebuilt, so "62220" becomes "6222 0"; characters other
		// than spaces are kept.
		String digits = s.toString().replace(" ", "");
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < digits.length(); i++) {
			if (i > 0 && i % 4 == 0) {
				sb.append(' ');
			}
			sb.append(digits.charAt(i));
		}
		// The text is replaced only when the grouping changed, and the cursor then moves to the
		// end.
		if (!sb.toString().equals(s.toString())) {
			formatting = true;
			editText.setText(sb);
			editText.setSelection(sb.length());
			formatting = false;
		}
	}
}
