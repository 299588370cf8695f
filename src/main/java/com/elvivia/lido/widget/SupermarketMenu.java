/*
 * A vertical menu item that shows a 22-dip-high icon above a text label, both centred
 * horizontally. The text colour, text size, text and icon come from attributes at indices 0 to 3
 * of R.styleable.Theme. Selecting the item passes the selected state to both children, so
 * state-based drawables and colour lists switch together.
 */
package com.elvivia.lido.widget;

import android.content.Context;
import android.content.res.ColorStateList;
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

public class SupermarketMenu extends LinearLayout {
	private ImageView imageView;
	private TextView textView;

	public SupermarketMenu(Context context, AttributeSet attrs) {
		super(context, attrs);

		// 属性：0 文字颜色，1 文字大小，2 文字，3 图片
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.Theme);
		// The colour attribute is read as a resource id and loaded as a ColorStateList, which lets
		// the text colour follow the selected state.
		int color = ta.getResourceId(0, R.color.supermarket_menu_text);
		ColorStateList colors = context.getResources().getColorStateList(color);
		// Read as a plain integer and applied below as dip units; without the attribute it is 14.
		int textsize = ta.getInt(1, 14);
		String text = ta.getString(2);
		Drawable drawable = ta.getDrawable(3);
		ta.recycle();

		imageView = new ImageView(context);
		int imageheight = AppUtil.dip2px(context, 22.0f);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, imageheight);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		imageView.setLayoutParams(params);
		imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		imageView.setImageDrawable(drawable);
		addView(imageView);

		textView = new TextView(context);
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		textView.setLayoutParams(params);
		textView.setTextColor(colors);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textsize);
		textView.setText(text);
		addView(textView);
		setOrientation(LinearLayout.VERTICAL);
	}

	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		// The children are created in the constructor, after super() has run, so this guards
		// against calls made before they exist.
		if (imageView != null) {
			imageView.setSelected(selected);
		}
		if (textView != null) {
			textView.setSelected(selected);
		}
	}
}
