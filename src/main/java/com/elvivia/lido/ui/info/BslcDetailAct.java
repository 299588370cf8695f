/*
 * Shows the detail page of one work item: the title comes from the launching intent and the body
 * is fetched by work_id and rendered as HTML in a WebView. Only the back button is wired, and it
 * closes the screen.
 */
package com.elvivia.lido.ui.info;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.elvivia.lido.R;
import com.elvivia.lido.base.BaseAct;
import com.elvivia.lido.help.BusinessResponseHandler;
import com.elvivia.lido.help.RequestParamsBuilder;
import com.elvivia.lido.help.ViewHelper;
import com.elvivia.lido.util.HttpUtil;

import org.json.JSONObject;

public class BslcDetailAct extends BaseAct implements View.OnClickListener {

	private WebView bsbj_webview;

	// 初始化视图
	@Override
	protected void initView() {
		setContentView(R.layout.activity_bslc_detail);
		TextView top_title = ViewHelper.get(this, R.id.top_title);
		top_title.setText(getIntent().getStringExtra("work_title"));
		bsbj_webview = ViewHelper.get(this, R.id.bsbj_webview);
	}

	// 初始化数据
	@Override
	protected void initData() {

		// work_id comes from the intent extra set by the list screen, and the request goes out as
		// soon as data is initialised.
		RequestParams params = RequestParamsBuilder.begin().addToken(true).addUserInfo(true).add("work_id", getIntent().getStringExtra("work_id"), true).end(true);
		HttpUtil.post("https://203.0.113.10/community/restV101/work/queryWorkDetail", params, new BusinessResponseHandler(this, true) {

			@Override
			protected void onBusinessSuccess(JSONObject response, Object extra) {
				super.onBusinessSuccess(response, extra);
				// Settings are applied just before loading so they hold for the returned page;
				// with JavaScript enabled, scripts in that HTML run.
				bsbj_webview.getSettings().setJavaScriptEnabled(true);
				bsbj_webview.getSettings().setDefaultTextEncodingName("utf-8");
				bsbj_webview.getSettings().setSupportZoom(false);
				// The response's data field is treated as the whole HTML document; optString gives
				// an empty string when it is missing, which leaves a blank page.
				bsbj_webview.loadData(response.optString("data"), "text/html; charset=UTF-8", null);
			}
		});
	}

	// 初始化事件
	@Override
	protected void initEvent() {
		findViewById(R.id.btn_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;

		default:
			break;
		}

	}

}
