/*
 * Reuses UpdateManager.UpdateConfirmDialog with its third argument fixed to false, and sets the
 * default title in onCreate.
 */
package com.elvivia.lido.widget;

import android.content.Context;
import android.os.Bundle;

import com.elvivia.lido.help.UpdateManager;

/**
 * 确定/取消对话框，与更新确认框同一样式；标题默认“提示”，setTitle、setContentText 在 show() 之后调用
 */
public class ConfirmDialog extends UpdateManager.UpdateConfirmDialog {

	public ConfirmDialog(Context context, OnConfirmListener listener) {
		super(context, listener, false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// onCreate runs when the dialog is first shown, so a title set before that is replaced
		// here.
		super.onCreate(savedInstanceState);
		setTitle("提示");
	}
}
