/*
 * ImageView built in code with a fixed pixel width and a height scaled from that width by w and h.
 * It is measured this way only once a drawable with a positive intrinsic width is set.
 */
package com.elvivia.lido.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class ExactImageView extends ImageView {
	private float w;
	private float h;
	private int width;
	public ExactImageView(Context context, float w, float h,int width) {
		super(context);
		this.w = w;
		this.h = h;
		this.width = width;
	}
	
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Drawable drawable = getDrawable();
		if (drawable != null && drawable.getIntrinsicWidth()>0) {
			int iw=width;
			// Height is width times w divided by h: width 300 with w=3 and h=4 gives 225.
			int ih=(int) (iw*w/h);
			setMeasuredDimension(iw, ih);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
