/*
 * Scans codes with the camera. Codes starting with "ovu" go to QrHelper for business handling, and
 * everything else goes to ScanResultAct. The camera is opened and the decode handler created in
 * onResume, and both are released in onPause. The preview surface may be created before or after
 * onResume, so hasSurface records whether it exists. The decoded text and bitmap are passed on
 * through static fields in Comm.
 */
package com.elvivia.lido.ui.main;

import android.graphics.Bitmap;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.Result;
import com.elvivia.lido.R;
import com.elvivia.lido.base.BaseAct;
import com.elvivia.lido.entity.Comm;
import com.elvivia.lido.help.QrHelper;
import com.elvivia.lido.help.ViewHelper;
import com.elvivia.lido.util.ToastUtil;
import com.elvivia.lido.zxing.CaptureActivityListener;
import com.elvivia.lido.zxing.camera.CameraManager;
import com.elvivia.lido.zxing.decode.CaptureActivityHandler;
import com.elvivia.lido.zxing.decode.ViewfinderView;

/**
 * 扫一扫：ovu开头的业务码交给QrHelper(扫码开门)，其他内容显示在ScanResultAct
 */
public class ScanAct extends BaseAct implements CaptureActivityListener, View.OnClickListener {

	private SurfaceView preview_view;
	private ViewfinderView viewfinder_view;
	private CameraManager cameraManager;
	private CaptureActivityHandler handler;
	/**
	 * Set in surfaceCreated and cleared in surfaceDestroyed. It lets onResume attach the preview
	 * only when a surface already exists.
	 */
	private boolean hasSurface;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_scan);
		initTextTitle("扫一扫");
		preview_view = ViewHelper.get(this, R.id.preview_view);
		viewfinder_view = ViewHelper.get(this, R.id.viewfinder_view);
	}

	@Override
	protected void initData() {
		cameraManager = new CameraManager();
		preview_view.getHolder().addCallback(this);
	}

	@Override
	protected void initEvent() {
		findViewById(R.id.btn_back).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// If the camera cannot be opened, the activity shows a message and finishes instead of
		// running without a camera.
		if (!cameraManager.open()) {
			ToastUtil.show(this, "无法打开相机，请检查相机权限");
			finish();
			return;
		}
		if (hasSurface) {
			cameraManager.setPreviewDisplay(preview_view.getHolder());
		}
		// The handler is set to null in onPause, so a new one is built on each resume.
		if (handler == null) {
			handler = new CaptureActivityHandler(this, cameraManager);
		}
	}

	@Override
	protected void onPause() {
		if (handler != null) {
			// Decoding is stopped before the camera is closed below, and the field is cleared so
			// onResume recreates it.
			handler.quitSynchronously();
			handler = null;
		}
		cameraManager.close();
		super.onPause();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The guard prevents attaching the preview twice if the callback repeats before the
		// surface is destroyed.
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
		return viewfinder_view;
	}

	@Override
	public Handler getHandler() {
		return handler;
	}

	@Override
	public void handleDecode(Result rawResult, Bitmap barcode) {
		// The result goes in static fields so the next screen can read it. Each scan overwrites
		// the previous one.
		Comm.result = rawResult.getText();
		Comm.barcode = barcode;
		// A prefix check only; for example, "ovu123" goes to QrHelper, and a plain URL goes to the
		// result page.
		if (Comm.result != null && Comm.result.startsWith("ovu")) {
			QrHelper.handleBusiness(this);
		} else {
			startActivity(ScanResultAct.class);
		}
		// Finishes after one decode, so scanning again means reopening the screen.
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			finish();
		}
	}
}
