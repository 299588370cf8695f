/*
 * Defines what the barcode capture code needs from its hosting screen: the viewfinder, a handler,
 * delivery of decode results, starting activities, returning a result, finishing, and surface
 * callbacks.
 */
package com.elvivia.lido.zxing;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.google.zxing.Result;
import com.elvivia.lido.zxing.decode.ViewfinderView;

public interface CaptureActivityListener extends SurfaceHolder.Callback {
	ViewfinderView getViewfinderView();

	void handleDecode(Result rawResult, Bitmap barcode);

	Handler getHandler();

	void startActivity(Intent intent);

	void setResult(int resultOk, Intent data);

	void finish();
}
