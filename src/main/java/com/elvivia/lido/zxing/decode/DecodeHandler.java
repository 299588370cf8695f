package com.elvivia.lido.zxing.decode;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

/**
 * 在解码线程里解一帧预览数据(YUV)，结果发回resultHandler
 */
public final class DecodeHandler extends Handler {

	public static final int DECODE = 1;
	public static final int QUIT = 2;

	private final Handler resultHandler;
	private final MultiFormatReader reader;

	public DecodeHandler(Looper looper, Handler resultHandler, ResultPointCallback pointCallback) {
		super(looper);
		this.resultHandler = resultHandler;
		reader = new MultiFormatReader();
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		if (pointCallback != null) {
			hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, pointCallback);
		}
		reader.setHints(hints);
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case DECODE:
			byte[] data = (byte[]) msg.obj;
			int width = msg.arg1;
			int height = msg.arg2;
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
			Result result = decode(reader, source);
			if (result != null) {
				Message message = resultHandler.obtainMessage(CaptureActivityHandler.DECODE_SUCCEEDED, result);
				message.getData().putParcelable(CaptureActivityHandler.BARCODE_BITMAP, toBitmap(source));
				message.sendToTarget();
			} else {
				resultHandler.sendEmptyMessage(CaptureActivityHandler.DECODE_FAILED);
			}
			break;
		case QUIT:
			Looper.myLooper().quit();
			break;
		}
	}

	/** 解一帧亮度数据，解不出返回null */
	public static Result decode(MultiFormatReader reader, PlanarYUVLuminanceSource source) {
		try {
			return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			return null;
		} finally {
			reader.reset();
		}
	}

	/** 解码所用画面的灰度缩略图 */
	private static Bitmap toBitmap(PlanarYUVLuminanceSource source) {
		int[] pixels = source.renderThumbnail();
		int width = source.getThumbnailWidth();
		int height = source.getThumbnailHeight();
		return Bitmap.createBitmap(pixels, 0, width, width, height, Bitmap.Config.ARGB_8888);
	}
}
