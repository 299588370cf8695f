package com.elvivia.lido.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 闪光文字，即 com.romainpiel.shimmer 库的 ShimmerTextView(SlideUnlockView 在本包中引用它)
 */
public class ShimmerTextView extends com.romainpiel.shimmer.ShimmerTextView {

	public ShimmerTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
