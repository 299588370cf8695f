/*
 * Vertical menu cell made of a square icon above a caption, both sized from the app's stored
 * screen width. The attribute constructor reads the caption at index 2 and the icon at index 3 of
 * the Theme styleable, then shares init with the code-only constructor, which passes neither.
 * performClick forwards the click to the icon first, and refreshView swaps the icon and caption
 * later.
 */
package com.elvivia.lido.widget;

import android.app.Activity;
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
import com.elvivia.lido.base.App;
import com.elvivia.lido.util.AppUtil;
import com.elvivia.lido.util.LogUtil;

public class MainMenuView extends LinearLayout {

    private ImageView imageView;
    private TextView textView;

    public MainMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.Theme);
        // Indices 2 and 3 must match the attribute order in the Theme styleable; the array is
        // recycled as soon as both are read.
        String text = typedArray.getString(2);
        Drawable src = typedArray.getDrawable(3);
        typedArray.recycle();
        init(context, src, text);
    }

    public MainMenuView(Context context) {
        super(context);
        init(context, null, null);
    }

    private void init(Context context, Drawable src, String text) {
        int w;
        int screenWidth = App.getInstance().appData.getWidth();
        // A zero width means the stored screen size was never filled, so getScreenSize is called
        // to fill it. This needs context to be an Activity, or the cast throws ClassCastException.
        if (screenWidth == 0) {
            LogUtil.i("app", "app force close...");
            AppUtil.getScreenSize((Activity) context);
            screenWidth = App.getInstance().appData.getWidth();
        }

        // Example: a 1080 px width gives a 180 px icon and a 45 px caption (180 / 4), both from
        // integer division.
        w = screenWidth / 6;

        imageView = new ImageView(context);
        LayoutParams params = new LayoutParams(w, w);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        imageView.setLayoutParams(params);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        if (null != src)
            imageView.setImageDrawable(src);
        addView(imageView);

        textView = new TextView(context);
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.topMargin = AppUtil.dip2px(context, 3.0F);
        textView.setLayoutParams(params);
        textView.setTextColor(context.getResources().getColor(R.color.main_grid_text));
        //设置文字大小是图片宽度的1/4
        int textSize = w / 4;
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        textView.setText(text);
        addView(textView);

        setOrientation(VERTICAL);
    }

    @Override
    public boolean performClick() {
        // Triggers any click handler set on the icon before the cell's own click handling.
        if (imageView != null)
            imageView.performClick();
        return super.performClick();
    }

    /**
     * 刷新view
     *
     * @param src
     * @param text
     */
    public void refreshView(int src, String text) {
        if (imageView != null) imageView.setImageResource(src);
        if (textView != null) textView.setText(text);
    }
}
