package com.elvivia.lido.zxing.decode;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;
import com.elvivia.lido.zxing.CaptureActivityListener;
import com.elvivia.lido.zxing.camera.CameraManager;

/**
 * 扫码流程（主线程）：开预览、逐帧送解码线程，解出后回调 handleDecode
 */
public final class CaptureActivityHandler extends Handler {

	public static final int DECODE_SUCCEEDED = 101;
	public static final int DECODE_FAILED = 102;
	static final String BARCODE_BITMAP = "barcode_bitmap";

	private final CaptureActivityListener listener;
	private final CameraManager cameraManager;
	private final HandlerThread decodeThread;
	private final DecodeHandler decodeHandler;
	private boolean decoding;

	public CaptureActivityHandler(final CaptureActivityListener listener, final CameraManager cameraManager) {
		super(Looper.getMainLooper());
		this.listener = listener;
		this.cameraManager = cameraManager;
		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		decodeHandler = new DecodeHandler(decodeThread.getLooper(), this, new ResultPointCallback() {
			@Override
			public void foundPossibleResultPoint(ResultPoint point) {
				ViewfinderView view = listener.getViewfinderView();
				if (view != null) {
					// 预览坐标(横)转成竖屏取景框视图坐标
					float x = (cameraManager.getPreviewHeight() - point.getY()) * view.getWidth() / cameraManager.getPreviewHeight();
					float y = point.getX() * view.getHeight() / cameraManager.getPreviewWidth();
					view.addPossibleResultPoint(new ResultPoint(x, y));
				}
			}
		});
		cameraManager.startPreview();
		restartPreviewAndDecode();
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case DECODE_SUCCEEDED:
			decoding = false;
			Bitmap barcode = msg.getData().getParcelable(BARCODE_BITMAP);
			listener.handleDecode((Result) msg.obj, barcode);
			break;
		case DECODE_FAILED:
			// 没解出，取下一帧
			if (decoding) {
				cameraManager.requestPreviewFrame(decodeHandler, DecodeHandler.DECODE);
			}
			break;
		}
	}

	/** 重新开始逐帧解码 */
	public void restartPreviewAndDecode() {
		decoding = true;
		cameraManager.requestPreviewFrame(decodeHandler, DecodeHandler.DECODE);
		ViewfinderView view = listener.getViewfinderView();
		if (view != null) {
			view.drawViewfinder();
		}
	}

	/** 停预览，结束解码线程 */
	public void quitSynchronously() {
		decoding = false;
		cameraManager.stopPreview();
		decodeHandler.sendEmptyMessage(DecodeHandler.QUIT);
		try {
			decodeThread.join(500L);
		} catch (InterruptedException e) {
			// 不再等待
		}
		removeMessages(DECODE_SUCCEEDED);
		removeMessages(DECODE_FAILED);
	}
}
