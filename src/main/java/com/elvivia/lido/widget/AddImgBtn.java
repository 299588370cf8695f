/*
 * Builds its two children in code: a 32 sp "+" label and a 12 sp caption below it. Both use the
 * text_999 color and are centred in a vertical LinearLayout. showText only toggles the caption.
 */
package com.elvivia.lido.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvivia.lido.R;

/**
 * 图片列表末尾的“添加图片”按钮：一个加号，下方是说明文字，已有图片后用 showText(false) 隐去文字
 */
public class AddImgBtn extends LinearLayout {

	private TextView textView;

	/**
	 * Only the attribute-set constructor exists, so the button is created from XML or with an
	 * explicit AttributeSet.
	 */
	public AddImgBtn(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER);
		TextView plus = new TextView(context);
		plus.setText("+");
		plus.setGravity(Gravity.CENTER);
		plus.setTextColor(getResources().getColor(R.color.text_999));
		plus.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
		addView(plus, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		textView = new TextView(context);
		textView.setText("添加图片");
		textView.setGravity(Gravity.CENTER);
		textView.setTextColor(getResources().getColor(R.color.text_999));
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public void showText(boolean show) {
		// GONE rather than INVISIBLE lets the button shrink to the "+" alone.
		textView.setVisibility(show ? VISIBLE : GONE);
	}
}
