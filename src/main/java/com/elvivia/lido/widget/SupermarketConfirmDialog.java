package com.elvivia.lido.widget;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.elvivia.lido.R;
import com.elvivia.lido.help.UpdateManager;

/**
 * 商城的确认框，只回调确定；默认是删除确认，setContentText、setButtonText 在 show() 之后调用
 */
public class SupermarketConfirmDialog extends UpdateManager.UpdateConfirmDialog {

	public SupermarketConfirmDialog(Context context, final OnConfirmListener listener) {
		super(context, new UpdateManager.UpdateConfirmDialog.OnConfirmListener() {
			@Override
			public void onConfirm() {
				if (listener != null) {
					listener.onConfirm();
				}
			}

			@Override
			public void onCancel() {
			}
		}, false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("提示");
		setContentText("确定要删除吗？");
	}

	/**
	 * @param left 取消按钮的文字
	 * @param right 确定按钮的文字
	 */
	public void setButtonText(String left, String right) {
		((TextView) findViewById(R.id.btn_cancel)).setText(left);
		((TextView) findViewById(R.id.btn_ok)).setText(right);
	}

	public interface OnConfirmListener {
		void onConfirm();
	}
}
