/*
 * Vertical grid menu cell: an icon a quarter of the stored screen width wide above a caption.
 * Color, text size, caption and icon are read from Theme styleable indices 0 to 3.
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
import com.elvivia.lido.base.App;
import com.elvivia.lido.util.AppUtil;

public class MoreRechargeMenu extends LinearLayout {

    private ImageView imageView;
    private TextView textView;

    public MoreRechargeMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.Theme);
        // When these attributes are absent, color falls back to supermarket_menu_text and size to
        // 14 sp.
        int color = typedArray.getResourceId(0, R.color.supermarket_menu_text);
        ColorStateList resColor = context.getResources().getColorStateList(color);
        int size = typedArray.getInt(1, 14);
        String text = typedArray.getString(2);
        Drawable src = typedArray.getDrawable(3);
        typedArray.recycle();

        imageView = new ImageView(context);
        AppUtil.dip2px(context, 21.0F);
        //图片宽度为屏幕宽度的1/4 高度自适应
        int w = Math.round(App.getInstance().appData.getWidth() * 0.25f);
        LayoutParams params = new LayoutParams(w, LayoutParams.WRAP_CONTENT);
        // The 10 bottom margin is in raw pixels, not dp, and separates the icon from the caption.
        params.setMargins(0, 0, 0, 10);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        imageView.setLayoutParams(params);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setImageDrawable(src);
        addView(imageView);
        textView = new TextView(context);
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        textView.setLayoutParams(params);
        textView.setTextColor(resColor);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        textView.setText(text);
        addView(textView);
        setOrientation(VERTICAL);
    }

}
