/*
 * Builds a horizontal row of a fixed-size icon followed by a label, both configured from styled
 * XML attributes read in the constructor. Selection and click calls on the row are passed on to
 * the icon, so its own state drawables and click handling follow the row, and setText changes only
 * the label afterwards.
 */
package com.elvivia.lido.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvivia.lido.R;
import com.elvivia.lido.util.AppUtil;

/**
 * 自定义主题样式按钮
 *
 */
public class OperateButton extends LinearLayout {

	private TextView textView;
	private ImageView imageView;
	
	public OperateButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Attributes are read by position 0 to 3 of the Theme styleable: text color resource, text
		// size, text and drawable. If the color is unset, the darker_gray resource is used, and a
		// missing size falls back to 16.
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.Theme);
		int textId = typedArray.getResourceId(0, R.color.darker_gray);
		int textColor = context.getResources().getColor(textId);// 字体颜色
		int textSize = typedArray.getInt(1, 16);// 字体大小
		String text = typedArray.getString(2);// 文本
		Drawable drawable = typedArray.getDrawable(3);// 图片
		typedArray.recycle();
		// The icon is a 25dp square, and CENTER_INSIDE scales a larger image down to fit but never
		// enlarges a smaller one.
		int p = AppUtil.dip2px(context, 25);
		imageView = new ImageView(context);
		LayoutParams params0 = new LayoutParams(p, p);
		params0.gravity = Gravity.CENTER_VERTICAL;
		imageView.setLayoutParams(params0);
		imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		imageView.setImageDrawable(drawable);
		addView(imageView);
		textView = new TextView(context);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_VERTICAL;
		params.leftMargin = AppUtil.dip2px(context, 5);
		textView.setLayoutParams(params);
		textView.setTextColor(textColor);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		textView.setMinWidth(AppUtil.dip2px(getContext(), 20));
		textView.setText(text);
		addView(textView);
		setOrientation(LinearLayout.HORIZONTAL);
	}
	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		if (imageView != null) {
			imageView.setSelected(selected);
		}
	}
	@Override
	public boolean performClick() {
		if (imageView != null) {
			imageView.performClick();
		}
		return super.performClick();
	}
	public void setText(String text) {
		if (textView != null) {
			textView.setText(text);
		}
	}
	
}
