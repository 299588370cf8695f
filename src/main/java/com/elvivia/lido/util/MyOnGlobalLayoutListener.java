/*
 * Waits for the first layout pass that gives the TextView a usable content width. It then shortens
 * text to fit that width with a trailing ellipsis and detaches itself.
 */
package com.elvivia.lido.util;

import android.text.TextUtils;
import android.view.ViewTreeObserver;
import android.widget.TextView;

/**
 * 布局完成后，文字超出TextView宽度时末尾显示省略号
 */
public class MyOnGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

	private TextView tv;
	private String text;

	public MyOnGlobalLayoutListener(TextView tv, String text) {
		this.tv = tv;
		this.text = text;
	}

	@Override
	public void onGlobalLayout() {
		int width = tv.getWidth() - tv.getPaddingLeft() - tv.getPaddingRight();
		if (width <= 0) {
			// With no width yet, the listener stays registered and tries again on the next layout.
			return;
		}
		tv.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		tv.setText(TextUtils.ellipsize(text, tv.getPaint(), width, TextUtils.TruncateAt.END));
	}
}
