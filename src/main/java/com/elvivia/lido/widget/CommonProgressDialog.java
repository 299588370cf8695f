/*
 * Progress dialog preset to an indeterminate spinner with a fixed wait message.
 */
package com.elvivia.lido.widget;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 请求进行中的转圈提示
 */
public class CommonProgressDialog extends ProgressDialog {

	public CommonProgressDialog(Context context) {
		super(context);
		setProgressStyle(ProgressDialog.STYLE_SPINNER);
		setIndeterminate(true);
		setMessage("请稍候...");
	}
}
