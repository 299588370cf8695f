package com.elvivia.lido.zxing.decode;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.elvivia.lido.base.App;

import java.util.ArrayList;
import java.util.List;

/**
 * 取景框外的半透明遮罩，以及解码时找到的可能的定位点
 */
public class ViewfinderView extends View {

	private static final int MASK_COLOR = 0x99000000;
	private static final int POINT_COLOR = 0xFFFFD600;
	private static final int MAX_POINTS = 20;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Rect frame = new Rect();
	private List<ResultPoint> possibleResultPoints = new ArrayList<ResultPoint>();

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 取景框：屏幕中间的正方形，与 ScannerView 同宽 */
	public Rect getFramingRect() {
		int size = App.getInstance().appData.getQrScanerWidth();
		if (size <= 0) {
			size = Math.min(getWidth(), getHeight()) * 3 / 5;
		}
		int left = (getWidth() - size) / 2;
		int top = (getHeight() - size) / 2;
		frame.set(left, top, left + size, top + size);
		return frame;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Rect frame = getFramingRect();
		int width = getWidth();
		int height = getHeight();
		paint.setColor(MASK_COLOR);
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
		canvas.drawRect(0, frame.bottom, width, height, paint);

		List<ResultPoint> points;
		synchronized (this) {
			points = possibleResultPoints;
			possibleResultPoints = new ArrayList<ResultPoint>();
		}
		paint.setColor(POINT_COLOR);
		for (ResultPoint point : points) {
			canvas.drawCircle(point.getX(), point.getY(), 6.0f, paint);
		}
		if (!points.isEmpty()) {
			postInvalidateDelayed(100L);
		}
	}

	/** 重画取景框 */
	public void drawViewfinder() {
		invalidate();
	}

	/** 解码线程调用，坐标为本视图坐标 */
	public void addPossibleResultPoint(ResultPoint point) {
		synchronized (this) {
			if (possibleResultPoints.size() < MAX_POINTS) {
				possibleResultPoints.add(point);
			}
		}
		postInvalidate();
	}
}
