/*
 * Shows the QR code of the "url" extra, sized to two thirds of the screen width. createQRCode
 * encodes the string with ZXing into a BitMatrix and copies it into a black-and-white ARGB bitmap.
 */
package com.elvivia.lido.ui.user;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.elvivia.lido.R;
import com.elvivia.lido.base.App;
import com.elvivia.lido.base.BaseAct;
import com.elvivia.lido.help.ViewHelper;
import com.elvivia.lido.util.LogUtil;

import java.util.EnumMap;
import java.util.Map;

/**
 * 应用下载地址(url)的二维码
 */
public class EwmAct extends BaseAct {

	private ImageView ewm_img;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_ewm);
		initTextTitle("二维码");
		ewm_img = ViewHelper.get(this, R.id.ewm_img);
	}

	@Override
	protected void initData() {
		String url = getIntent().getStringExtra("url");
		// For example, a width of 1080 gives 720. A width that is not yet set, 0 or less, falls
		// back to 480.
		int size = App.getInstance().appData.getWidth() * 2 / 3;
		if (size <= 0) {
			size = 480;
		}
		try {
			ewm_img.setImageBitmap(createQRCode(url, size));
		} catch (WriterException e) {
			LogUtil.w(TAG, "createQRCode failed", e);
		}
	}

	@Override
	protected void initEvent() {
		initLeftIv();
	}

	private static Bitmap createQRCode(String content, int size) throws WriterException {
		Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
		// UTF-8 lets non-ASCII URLs be encoded. A margin of 1 keeps the quiet border narrow.
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		hints.put(EncodeHintType.MARGIN, 1);
		BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
		// The matrix size is read back rather than assumed to equal size.
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Row-major layout: pixel (x, y) goes at y*width + x, which is the order
				// createBitmap expects.
				pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
	}
}
