/*
 * String checks that delegate to TextUtils, plus helpers that color text. getSpan picks a label
 * and a color resource for an audit status and hands both to setSpan. setSpan resolves the
 * resource and applies a foreground color span.
 */
package com.elvivia.lido.util;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.elvivia.lido.R;

/**
 * 字符串工具
 */
public class StringUtil {

	public static boolean isEmpty(CharSequence s) {
		return TextUtils.isEmpty(s);
	}

	public static boolean isNotEmpty(CharSequence s) {
		return !TextUtils.isEmpty(s);
	}

	/**
	 * 审核状态文字：0审核中，1通过，2未通过
	 */
	public static SpannableString getSpan(Context context, String status) {
		String text;
		int color;
		if ("1".equals(status)) {
			text = "通过";
			color = R.color.core_status_pass;
		} else if ("2".equals(status)) {
			text = "未通过";
			color = R.color.core_status_fail;
		} else {
			text = "审核中";
			color = R.color.core_status_checking;
		}
		return setSpan(context, text, 0, text.length(), color);
	}

	/**
	 * 将[start,end)的文字设为colorRes颜色
	 */
	public static SpannableString setSpan(Context context, String text, int start, int end, int colorRes) {
		// start and end must lie within text, with start not after end, or setSpan throws.
		SpannableString span = new SpannableString(text);
		span.setSpan(new ForegroundColorSpan(context.getResources().getColor(colorRes)), start, end,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return span;
	}
}
