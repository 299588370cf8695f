package com.elvivia.lido.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.elvivia.lido.R;

/**
 * 底部弹出的性别选择：男、女、取消，选中即关闭
 */
public class SexDialog extends Dialog implements View.OnClickListener {

	private ChooseSexListener mListener;

	public SexDialog(Context context, ChooseSexListener listener) {
		super(context);
		mListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_sex);
		Window window = getWindow();
		window.setBackgroundDrawableResource(R.color.transparent);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.BOTTOM);
		setCanceledOnTouchOutside(true);
		findViewById(R.id.sex_man).setOnClickListener(this);
		findViewById(R.id.sex_woman).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		dismiss();
		int id = v.getId();
		if (id == R.id.sex_man) {
			mListener.selectMan();
		} else if (id == R.id.sex_woman) {
			mListener.selectWoman();
		}
	}

	public interface ChooseSexListener {
		void selectMan();
		void selectWoman();
	}
}
