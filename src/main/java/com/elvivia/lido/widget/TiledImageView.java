/*
 * An ImageView that ignores the parent's measure specs and measures itself to a fixed width, taken
 * from attribute 0 or else the stored screen width, minus the left and right padding attributes.
 * The height follows the kh:kw ratio when both are set; otherwise it follows the drawable's own
 * aspect ratio.
 */
package com.elvivia.lido.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.elvivia.lido.R;
import com.elvivia.lido.base.App;
import com.elvivia.lido.util.AppUtil;
import com.elvivia.lido.util.LogUtil;

public class TiledImageView extends ImageView {

	/**
	 * Final measured width in pixels, with the padding attributes already subtracted.
	 */
	private int width;

	private int kw;

	private int kh;

	public TiledImageView(Context context) {
		this(context, null);
	}

	public TiledImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

		int width = App.getInstance().appData.getWidth();
		// if the screen width was not stored (e.g. after a force close),
		// the width is 0 and needs to be measured again.
		if (width == 0) {
			LogUtil.i("app", "app force close...");
			// The cast requires an Activity context; the width is read again after this call.
			AppUtil.getScreenSize((Activity) context);
			width = App.getInstance().appData.getWidth();
		}

		// attributes: 0 width, 1 kw, 2 kh, 3 left padding, 4 right padding
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TiledImageView);
		this.width = ta.getInt(0, width);

		int paddingLeft = ta.getDimensionPixelSize(3, 0);
		int paddingRight = ta.getDimensionPixelSize(4, 0);
		this.width = this.width - paddingLeft - paddingRight;

		this.kw = ta.getInt(1, 0);
		this.kh = ta.getInt(2, 0);
		ta.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Drawable drawable = getDrawable();
		if (drawable == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}

		int h = width;
		if (kw != 0 && kh != 0) {
			// Integer arithmetic; for example, width 720 with kw 16 and kh 9 gives 720*9/16 = 405.
			h = width * kh / kw;
		} else {
			// Keeps the drawable's aspect ratio; for example, width 720 with a 200x100 drawable
			// gives 360.
			h = (width * drawable.getIntrinsicHeight()) / drawable.getIntrinsicWidth();
			LogUtil.i("TiledImageView", "measured size is:(" + width + "*" + h + ")");
		}
		setMeasuredDimension(width, h);
	}
}
