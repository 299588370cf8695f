/*
 * Bottom-tab cell with an icon 22 dp tall above a caption, both built from Theme styleable
 * attributes. The constructor reads a color state list resource (index 0), text size in sp (1),
 * caption (2) and icon (3). setSelected pushes the selected state to both children so their
 * state-based drawables and colors switch together.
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

public class MainTabView extends LinearLayout {

    private ImageView imageView;
    private TextView textView;

    public MainTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.Theme);
        // Index 0 must name a color state list resource; when it is absent, main_tab_text is used,
        // and the size falls back to 14 sp.
        int color = typedArray.getResourceId(0, R.color.main_tab_text);
        ColorStateList resColor = context.getResources().getColorStateList(color);
        int size = typedArray.getInt(1, 14);
        String text = typedArray.getString(2);
        Drawable src = typedArray.getDrawable(3);
        typedArray.recycle();
        imageView = new ImageView(context);
        //设置图片高度22dp 宽度自适应
        int h = AppUtil.dip2px(context, 22.0F);
        // Width wraps the drawable, while CENTER_INSIDE keeps it within the 22 dp height without
        // scaling it up.
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, h);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        imageView.setLayoutParams(params);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setImageDrawable(src);
        addView(imageView);
        textView = new TextView(context);
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.topMargin = AppUtil.dip2px(context, 4.0F);
        textView.setLayoutParams(params);
        textView.setTextColor(resColor);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        textView.setText(text);
        // Dropping font padding leaves the 4 dp top margin as the visible gap between icon and
        // text.
        textView.setIncludeFontPadding(false);
        addView(textView);
        setOrientation(VERTICAL);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Children take the selected state so selector drawables and the color state list change
        // with the tab.
        if (imageView != null) imageView.setSelected(selected);
        if (textView != null) textView.setSelected(selected);
        if (selected) {
            setBackgroundResource(R.drawable.transparent);
        } else {
            setBackgroundResource(R.drawable.transparent);
        }
    }
}
