/*
 * Connects ZXing decoding to the viewfinder by passing each candidate point the decoder reports to
 * SwipcodeView.addPossibleResultPoint.
 */
package com.brasadex.lidao.swipcodewithcamera;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

public final class ViewfinderResultPointCallback implements ResultPointCallback {

	private final SwipcodeView viewfinderView;

	public ViewfinderResultPointCallback(SwipcodeView viewfinderView) {
		this.viewfinderView = viewfinderView;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.google.zxing.ResultPointCallback#foundPossibleResultPoint(com.google.zxing.ResultPoint)
	 */
	@Override
	public void foundPossibleResultPoint(ResultPoint point) {
		// No filtering or copying happens here; the view receives every point as reported.
		viewfinderView.addPossibleResultPoint(point);
	}

}
