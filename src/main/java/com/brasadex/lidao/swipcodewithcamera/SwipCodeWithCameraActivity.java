/*
 * Scans a payment code from the camera preview with the shared ZXing camera and decoding classes.
 * onCreate registers this activity for preview-surface callbacks. onResume opens the camera,
 * attaches the preview if the surface already exists and creates the decode handler. onPause tears
 * these down in reverse order. Because the surface and the open camera can appear in either order,
 * hasSurface lets whichever comes second attach the preview. A decoded result is passed as text to
 * the amount-input screen.
 */
package com.brasadex.lidao.swipcodewithcamera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import com.brasadex.lidao.util.ResUtil;
import com.elvivia.lido.zxing.CaptureActivityListener;
import com.elvivia.lido.zxing.camera.CameraManager;
import com.elvivia.lido.zxing.decode.CaptureActivityHandler;
import com.elvivia.lido.zxing.decode.ViewfinderView;
import com.google.zxing.Result;

import framework.app.BaseActivity;

/**
 * 扫商户收款码：相机预览逐帧用ZXing解码（与宿主扫一扫共用相机与解码），
 * 解出后打开SwipCodeWithMoneyInputActivity，extra "code_result"为收款码
 */
public class SwipCodeWithCameraActivity extends BaseActivity implements CaptureActivityListener, View.OnClickListener {
	private SurfaceView swipcode_preview;
	private SwipcodeView swipcode_viewfinder;
	private ImageView swipcode_back;
	private CameraManager cameraManager;
	private CaptureActivityHandler handler;
	/**
	 * True between surfaceCreated and surfaceDestroyed, so onResume knows whether it can attach
	 * the preview itself.
	 */
	private boolean hasSurface;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResUtil.getLayoutID(this, "brasadex_activity_swipcodewithcamera"));
		swipcode_preview = (SurfaceView) findViewById(ResUtil.getWidgetID(this, "swipcode_preview"));
		swipcode_viewfinder = (SwipcodeView) findViewById(ResUtil.getWidgetID(this, "swipcode_viewfinder"));
		swipcode_back = (ImageView) findViewById(ResUtil.getWidgetID(this, "swipcode_back"));
		swipcode_back.setOnClickListener(this);
		cameraManager = new CameraManager();
		swipcode_preview.getHolder().addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// If the camera cannot be opened, the screen ends at once with a 2000 ms toast, and the
		// return keeps the rest of onResume from running.
		if (!cameraManager.open()) {
			showToast(this, "无法打开相机，请检查相机权限", 2000);
			finish();
			return;
		}
		if (hasSurface) {
			cameraManager.setPreviewDisplay(swipcode_preview.getHolder());
		}
		if (handler == null) {
			handler = new CaptureActivityHandler(this, cameraManager);
		}
	}

	@Override
	protected void onPause() {
		// The decode handler is stopped before the camera closes, the reverse of onResume. Nulling
		// it makes the next onResume build a new one, and getHandler returns null meanwhile.
		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}
		cameraManager.close();
		super.onPause();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Only the first creation attaches the preview; if the camera is not open yet, onResume
		// attaches it later through hasSurface.
		if (!hasSurface) {
			hasSurface = true;
			cameraManager.setPreviewDisplay(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	@Override
	public ViewfinderView getViewfinderView() {
		return swipcode_viewfinder;
	}

	@Override
	public Handler getHandler() {
		return handler;
	}

	@Override
	public void handleDecode(Result rawResult, Bitmap barcode) {
		// The decoded text is passed on unchanged as "code_result", and the scanner finishes, so
		// leaving the amount screen does not return to it.
		Intent intent = new Intent(this, SwipCodeWithMoneyInputActivity.class);
		intent.putExtra("code_result", rawResult.getText());
		startActivity(intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
