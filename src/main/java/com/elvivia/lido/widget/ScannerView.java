/*
 * Draws a square scan frame sized from the app's stored scanner width, with a line image that
 * slides down inside it.
 */
package com.elvivia.lido.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elvivia.lido.R;
import com.elvivia.lido.base.App;
import com.elvivia.lido.util.AppUtil;

public class ScannerView extends RelativeLayout {

	public ScannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		int width = App.getInstance().appData.getQrScanerWidth();
		ImageView imageView = new ImageView(context);
		LayoutParams layoutParams = new LayoutParams(width, width);
		imageView.setLayoutParams(layoutParams);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setImageResource(R.drawable.scanner_bg);
		addView(imageView);
		ImageView line = new ImageView(context);
		// The line is 20 pixels narrower than the frame and centered, leaving 10 pixels on each
		// side.
		LayoutParams layoutParams1 = new LayoutParams(width - 20, LayoutParams.WRAP_CONTENT);
		layoutParams1.addRule(RelativeLayout.CENTER_HORIZONTAL);
		line.setLayoutParams(layoutParams1);
		line.setScaleType(ImageView.ScaleType.FIT_XY);
		line.setImageResource(R.drawable.scanner_line);
		addView(line);
		// The line travels from the top to 10dp short of the frame height, taking 3 seconds per
		// pass. A repeat count of -1 repeats it without end.
		float y = width - AppUtil.dip2px(context, 10);
		TranslateAnimation animation = new TranslateAnimation(0, 0, 0, y);
		animation.setDuration(3000);
		animation.setRepeatMode(Animation.INFINITE);
		animation.setRepeatCount(-1);
		line.startAnimation(animation);
	}
	
}
