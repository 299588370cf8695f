/*
 * Reads respMsg from the launching Intent into a text view, wires the OK button and consumes the
 * Back key, so the OK button is the one exit.
 */
package com.brasadex.lidao.swipcodewithcamera;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.brasadex.lidao.act.BrasadexPayMain;
import com.brasadex.lidao.util.ResUtil;

import framework.app.BaseActivity;

/**
 * Shows the server's respMsg after a failed code scan and leads only back to BrasadexPayMain.
 */
public class SwipeCodeErrorActivity extends BaseActivity {

	private TextView swipcodeerror_okbt;

	private TextView swipcodeerror_desc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResUtil.getLayoutID(this, "brasadex_swipcodeerror"));
		init();
	}

	/**
	 * @Description: 初始化
	 */
	private void init() {
		// Views are looked up by resource name through ResUtil, so init must run after
		// setContentView has inflated the layout.
		swipcodeerror_okbt = (TextView) this.findViewById(ResUtil.getWidgetID(
				this, "swipcodeerror_okbt"));
		swipcodeerror_desc = (TextView) this.findViewById(ResUtil.getWidgetID(
				this, "swipcodeerror_desc"));
		swipcodeerror_desc.setText(getIntent().getStringExtra("respMsg"));
		swipcodeerror_okbt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(SwipeCodeErrorActivity.this,
						BrasadexPayMain.class);
				// Reuses the BrasadexPayMain already on the stack and drops everything above it.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				finish();
			}
		});
	}

	/*
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here so the user cannot slip back to the scan screen without passing
		// the OK button.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
