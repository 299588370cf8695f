/*
 * Builds a dialog without a title bar, about 85% of the screen wide, holding a message and up to
 * two buttons. builder() must run first, because it inflates the layout and creates the dialog
 * that every setter, show and cancel use. Each button that is set becomes visible; a click runs
 * its optional listener and then dismisses the dialog.
 */
package com.brasadex.lidao.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasadex.lidao.util.ResUtil;
import com.brasadex.lidao.util.Screen;

/**
 * 提示框：消息加一到两个按钮，点按钮后关闭
 */
public class AlertDialog {
	private final Context context;
	private Dialog dialog;
	private TextView txtMsg;
	private Button btnPos;
	private Button btnNeg;

	public AlertDialog(Context context) {
		this.context = context;
	}

	public AlertDialog builder() {
		View view = LayoutInflater.from(context).inflate(ResUtil.getLayoutID(context, "brasadex_view_alertdialog"), null);
		txtMsg = (TextView) view.findViewById(ResUtil.getWidgetID(context, "alertdialog_msg"));
		btnPos = (Button) view.findViewById(ResUtil.getWidgetID(context, "alertdialog_pos"));
		btnNeg = (Button) view.findViewById(ResUtil.getWidgetID(context, "alertdialog_neg"));
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Screen.initScreen(context);
		// The width is 85% of the screen width in pixels, cut to an int, so a 1080-pixel screen
		// gives 918.
		dialog.setContentView(view, new LinearLayout.LayoutParams((int) (Screen.getInstance().widthPixels * 0.85),
				LinearLayout.LayoutParams.WRAP_CONTENT));
		return this;
	}

	public AlertDialog setMsg(String msg) {
		txtMsg.setText(msg);
		return this;
	}

	public AlertDialog setPositiveButton(String text, View.OnClickListener listener) {
		setButton(btnPos, text, listener);
		return this;
	}

	public AlertDialog setNegativeButton(String text, View.OnClickListener listener) {
		setButton(btnNeg, text, listener);
		return this;
	}

	private void setButton(Button button, String text, final View.OnClickListener listener) {
		button.setText(text);
		// Only buttons given text here are made visible; a button never set keeps the visibility
		// from the layout.
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With a null listener, the click still closes the dialog.
				if (listener != null) {
					listener.onClick(v);
				}
				dialog.dismiss();
			}
		});
	}

	public AlertDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	public void show() {
		dialog.show();
	}

	public void cancel() {
		dialog.cancel();
	}

	public boolean isShowing() {
		// The null check lets this be called before builder() without failing.
		return dialog != null && dialog.isShowing();
	}
}
