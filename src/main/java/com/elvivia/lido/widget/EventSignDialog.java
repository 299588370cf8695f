/*
 * Centered, titleless dialog that collects a remark. Submit passes non-empty text to the
 * registered InfoGetListener and closes, the close icon just closes, and an empty remark keeps the
 * dialog open with a toast. Its width is 80% of the stored screen width.
 */
package com.elvivia.lido.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.elvivia.lido.R;
import com.elvivia.lido.base.App;
import com.elvivia.lido.util.AppUtil;
import com.elvivia.lido.util.LogUtil;
import com.elvivia.lido.util.ToastUtil;

public class EventSignDialog extends Dialog implements View.OnClickListener {
	private Context mContext;
	EditText remarks;
	Button submit;

	public EventSignDialog(Context context) {
		super(context);
		mContext = context;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_event_sign);

		remarks = (EditText) findViewById(R.id.remarks);
		submit = (Button) findViewById(R.id.submit);
		submit.setOnClickListener(this);
		findViewById(R.id.iv_event_close).setOnClickListener(this);
		Window window = getWindow();
		window.getAttributes().gravity = Gravity.CENTER;

		int width = App.getInstance().appData.getWidth();
		// A stored width of 0 means the screen size was never recorded. The context is cast to
		// Activity to measure it, so the dialog must be built with an Activity.
		if (width == 0) {
			LogUtil.i("app", "app force close...");
			AppUtil.getScreenSize((Activity) mContext);
			width = App.getInstance().appData.getWidth();
		}
		// On a 1080-pixel screen the dialog is (int)(1080*0.8) = 864 pixels wide.
		window.setLayout((int) (width * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setBackgroundDrawableResource(R.color.transparent);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit:
			String remarkstr = remarks.getText().toString();
			// Returning here skips the dismiss below, so the user can type a remark and try again.
			if (TextUtils.isEmpty(remarkstr)) {
				ToastUtil.show(mContext, "请填写备注");
				return;
			}

			// setInfoGetListener must be called before the user can submit, because the listener
			// is called without a null check.
			infoGetListener.getInfo(remarkstr);
			break;
		case R.id.iv_event_close:

			break;
		default:
			break;
		}
		dismiss();
	}

	public interface InfoGetListener {
		void getInfo(String info);
	}

	public InfoGetListener infoGetListener;

	public void setInfoGetListener(InfoGetListener infoGetListener) {
		this.infoGetListener = infoGetListener;
	}

}
