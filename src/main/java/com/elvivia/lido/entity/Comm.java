/*
 * Holds a result string and a barcode Bitmap in static fields that are shared across the whole
 * process.
 */
package com.elvivia.lido.entity;

import android.graphics.Bitmap;

public class Comm {
	public static  String result;

	public static Bitmap barcode;
}
