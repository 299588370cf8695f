/*
 * Shows the outcome of a finished transaction, taking its heading and message from the title and
 * result extras set by the caller. One button returns to BrasadexPayMain, and that button is the
 * only way off this screen.
 */
package com.brasadex.lidao.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brasadex.lidao.util.ResUtil;

import framework.app.BaseActivity;

public class RechargeResultActivity extends BaseActivity {

	private TextView traderesult_TextViewAttention;
	private TextView traderesult_title;
	private Button traderesultButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int contentID = ResUtil.getLayoutID(this, "brasadex_activity_traderesult");

		setContentView(contentID);
		init();

	}

	private void init() {

		traderesult_TextViewAttention = (TextView) findViewById(ResUtil
				.getWidgetID(this, "traderesult_TextViewAttention"));
		traderesult_title = (TextView) findViewById(ResUtil.getWidgetID(this,
				"traderesult_title"));

		// If an extra is absent, getStringExtra gives null and the text view shows nothing.
		traderesult_TextViewAttention.setText(getIntent().getStringExtra(
				"result"));

		traderesult_title.setText(getIntent().getStringExtra("title"));

		traderesultButton = (Button) findViewById(ResUtil.getWidgetID(this,
				"traderesultButton"));
		traderesultButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent main = new Intent(RechargeResultActivity.this,
						BrasadexPayMain.class);
				// CLEAR_TOP with SINGLE_TOP goes back to an existing BrasadexPayMain in the task and
				// closes the activities above it.
				main.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(main);
				// finish() removes this screen even when CLEAR_TOP found no existing
				// BrasadexPayMain below it.
				finish();
			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 屏蔽返回键
		if (4 == keyCode) {
			// Returning true consumes the key, so the activity does not close on it.
			return true;
		}
		// Every other key keeps the default handling.
		return super.onKeyDown(keyCode, event);
	}
}
