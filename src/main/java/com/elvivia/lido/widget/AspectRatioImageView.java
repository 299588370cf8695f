/*
 * Measures an ImageView so its width is fixed and its height follows the drawable's aspect ratio.
 * It falls back to normal measuring when there is no drawable or its intrinsic width is not
 * positive.
 */
package com.elvivia.lido.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 宽度确定,高度根据比例自适应的ImageView
 * 
 */
public class AspectRatioImageView extends ImageView {
	/**
	 * Fixed width in pixels. It is set only by the two-argument constructor; 0 means the width is
	 * taken from the measure spec.
	 */
	private int width;

	public AspectRatioImageView(Context context) {
		super(context);
	}
	
	public AspectRatioImageView(Context context,int width) {
		super(context);
		this.width=width;
	}

	public AspectRatioImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AspectRatioImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Drawable drawable = getDrawable();
		if (drawable != null && drawable.getIntrinsicWidth()>0) {
			int iw=width==0?MeasureSpec.getSize(widthMeasureSpec):width;
			// Multiplies before dividing to keep integer precision. A 200x100 drawable at width
			// 540 gives 100*540/200 = 270.
			int ih=drawable.getIntrinsicHeight()*iw/drawable.getIntrinsicWidth();
			setMeasuredDimension(iw, ih);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
