package com.elvivia.lido.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

/**
 * 自动换行的单选组：商品规格、预约时长等个数不定的选项；选项仍是它的直接子 View，单选逻辑不变
 */
public class ProductRadioGroup extends RadioGroup {

	public ProductRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int[] size = FlowLayout.measureFlow(this, widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(size[0], size[1]);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		FlowLayout.layoutFlow(this, r - l);
	}
}
