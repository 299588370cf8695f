/*
 * A viewfinder overlay that adds nothing to ViewfinderView, giving the payment-code layout its own
 * view class.
 */
package com.brasadex.lidao.swipcodewithcamera;

import android.content.Context;
import android.util.AttributeSet;

import com.elvivia.lido.zxing.decode.ViewfinderView;

/**
 * 扫码付款的取景框：遮罩与可能的定位点，沿用宿主扫一扫的取景框
 */
public class SwipcodeView extends ViewfinderView {

	public SwipcodeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
