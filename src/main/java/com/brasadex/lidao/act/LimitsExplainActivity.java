/*
 * Shows the card description passed as "payMethod" with a fixed limit text, and offers an unbind
 * action for that card. Tapping the item row opens an action sheet whose single entry forwards
 * "bankId" and "payId" to ReleaseBoundActivity. If that screen returns result code 1, this screen
 * closes too.
 */
package com.brasadex.lidao.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasadex.lidao.util.ResUtil;
import com.brasadex.lidao.view.ActionSheetDialog;

import framework.app.BaseActivity;

/***
 * 限额银行卡详情
 */
public class LimitsExplainActivity extends BaseActivity implements
		View.OnClickListener {

	private LinearLayout itemLayout;
	/** 返回 */
	private ImageView limitsExplainImageViewBack;
	/** 卡片信息 */
	private TextView limitsExplainTextViewCardInfo;
	/** 限额说明 */
	private TextView limitsExplainTextViewExplain;
	private Intent intent;
	private String bankId;
	private String payMethod;
	private String payId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int contentID = ResUtil.getLayoutID(this,
				"brasadex_activity_limits_explain");
		setContentView(contentID);
		findViews();
		intent = getIntent();
		// Missing extras leave these null; bankId and payId are never displayed, only forwarded to
		// the unbind screen.
		bankId = intent.getStringExtra("bankId");
		payMethod = intent.getStringExtra("payMethod");
		payId = intent.getStringExtra("payId");
		// 设置卡片信息
		limitsExplainTextViewCardInfo.setText(payMethod);
		// 设置限额信息
		limitsExplainTextViewExplain.setText("单笔50,000元");
		setListener();
	}

	private void setListener() {
		limitsExplainImageViewBack.setOnClickListener(this);
		itemLayout.setOnClickListener(this);
	}

	private void findViews() {
		limitsExplainImageViewBack = (ImageView) findViewById(ResUtil
				.getWidgetID(this, "limitsExplainImageViewBack"));
		itemLayout = (LinearLayout) findViewById(ResUtil.getWidgetID(this,
				"item_layout"));
		limitsExplainTextViewCardInfo = (TextView) findViewById(ResUtil
				.getWidgetID(this, "limitsExplainTextViewCardInfo"));
		limitsExplainTextViewExplain = (TextView) findViewById(ResUtil
				.getWidgetID(this, "limitsExplainTextViewExplain"));

	}

	@Override
	public void onClick(View v) {
		if (v == limitsExplainImageViewBack) {
			finish();
		} else if (v == itemLayout) {
			// The sheet can be dismissed with back or by touching outside it.
			new ActionSheetDialog(LimitsExplainActivity.this).builder()
					.setCancelable(true).setCanceledOnTouchOutside(true)
					.addSheetItem("解除绑定", ActionSheetDialog.SheetItemColor.Org,
							new ActionSheetDialog.OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							// 跳转解除绑定界面
							Intent intent = new Intent(
									LimitsExplainActivity.this,
									ReleaseBoundActivity.class);
							intent.putExtra("bankId", bankId);
							intent.putExtra("payId", payId);
							// Uses request code 1, although onActivityResult checks only the
							// result code.
							startActivityForResult(intent, 1);
						}
					}).show();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Closes this screen only for result code 1, whatever the request code; any other result
		// leaves it open.
		if (resultCode == 1) {
			finish();
		}
	}

}
