/*
 * Draws the image, then a full ring in list_line color and an arc in text_ff7800 on top of it.
 * setArc stores the clamped percentage and invalidates, so onDraw repaints with the new sweep.
 */
package com.elvivia.lido.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.elvivia.lido.R;
import com.elvivia.lido.util.AppUtil;

/**
 * 个人资料完成度：沿边缘画一圈底环，再从顶部顺时针画出完成的百分比
 */
public class ArcImageView extends ImageView {

	private int arc;// 完成的百分比 0-100
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF oval = new RectF();
	private int strokeWidth;

	public ArcImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		strokeWidth = AppUtil.dip2px(context, 3);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(strokeWidth);
	}

	public void setArc(int percent) {
		// Clamps into 0 to 100: 150 becomes 100 and -5 becomes 0.
		arc = Math.max(0, Math.min(100, percent));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float half = strokeWidth / 2f;
		// Insetting by half the stroke keeps the stroke, which is centred on the oval, inside the
		// view: a 6 px stroke gives an oval from 3 to width - 3.
		oval.set(half, half, getWidth() - half, getHeight() - half);
		paint.setColor(getResources().getColor(R.color.list_line));
		canvas.drawArc(oval, 0, 360, false, paint);
		paint.setColor(getResources().getColor(R.color.text_ff7800));
		// -90 degrees is the top and each percent is 3.6 degrees, so 50 gives a 180 degree
		// clockwise sweep.
		canvas.drawArc(oval, -90, arc * 3.6f, false, paint);
	}
}
