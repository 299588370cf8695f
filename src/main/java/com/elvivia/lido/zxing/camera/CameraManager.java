package com.elvivia.lido.zxing.camera;

import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.elvivia.lido.util.LogUtil;

import java.io.IOException;
import java.util.List;

/**
 * 扫码用的后置相机：打开、预览、按需取一帧预览数据（竖屏，预览旋转90度）
 */
public final class CameraManager {

	private static final String TAG = "CameraManager";

	private Camera camera;
	private boolean previewing;
	private boolean hasDisplay;
	private int previewWidth;
	private int previewHeight;

	/** 打开相机，失败返回false */
	public boolean open() {
		if (camera != null) {
			return true;
		}
		try {
			camera = Camera.open();
		} catch (RuntimeException e) {
			LogUtil.w(TAG, "open camera failed", e);
			camera = null;
		}
		if (camera == null) {
			return false;
		}
		Camera.Parameters parameters = camera.getParameters();
		List<String> focusModes = parameters.getSupportedFocusModes();
		if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			camera.setParameters(parameters);
		}
		Camera.Size size = camera.getParameters().getPreviewSize();
		previewWidth = size.width;
		previewHeight = size.height;
		camera.setDisplayOrientation(90);
		return true;
	}

	/** 预览画面显示到surface上，surface创建后调用 */
	public void setPreviewDisplay(SurfaceHolder holder) {
		if (camera == null || hasDisplay) {
			return;
		}
		try {
			camera.setPreviewDisplay(holder);
			hasDisplay = true;
		} catch (IOException e) {
			LogUtil.w(TAG, "setPreviewDisplay failed", e);
		}
	}

	public void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public void stopPreview() {
		if (camera != null && previewing) {
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			previewing = false;
		}
	}

	public void close() {
		if (camera != null) {
			stopPreview();
			camera.release();
			camera = null;
			hasDisplay = false;
		}
	}

	/**
	 * 取下一帧预览数据，送给handler：what，arg1=宽，arg2=高，obj=NV21数据
	 */
	public void requestPreviewFrame(final Handler handler, final int what) {
		if (camera == null || !previewing) {
			return;
		}
		camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
			@Override
			public void onPreviewFrame(byte[] data, Camera camera) {
				handler.obtainMessage(what, previewWidth, previewHeight, data).sendToTarget();
			}
		});
	}

	public int getPreviewWidth() {
		return previewWidth;
	}

	public int getPreviewHeight() {
		return previewHeight;
	}
}
