/*
 * Shows an agreement, fetched from the server by the agreement_id extra, as HTML in a WebView
 * whose title comes from the agreement_title extra. initData sends the id with the token and user
 * info, and the success callback configures the WebView and loads the response's data field. The
 * back button closes the activity.
 */
package com.elvivia.lido.ui.join;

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

public class JoinAgreementAct extends BaseAct implements View.OnClickListener {

	private WebView join_webview;
	private String agreement_id;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_join_guide);
		((TextView) ViewHelper.get(this, R.id.top_title)).setText(getIntent()
				.getStringExtra("agreement_title"));
		join_webview = (WebView) ViewHelper.get(this, R.id.join_webview);
	}

	@Override
	protected void initData() {
		agreement_id = getIntent().getStringExtra("agreement_id");
		// Each builder step here is given true, unlike the plain calls used elsewhere.
		RequestParams params = RequestParamsBuilder.begin().addToken(true)
				.add("agreement_id", agreement_id, true).addUserInfo(true)
				.end(true);
		HttpUtil.post("https://203.0.113.10/community/restV101/join/queryJoinAgreementDetail", params,
				new BusinessResponseHandler(this, true) {

					@Override
					protected void onBusinessSuccess(JSONObject response,
							Object extra) {
						// The WebView is configured only after a successful response, just before
						// content is loaded.
						super.onBusinessSuccess(response, extra);
						// 设置支持JS特性
						join_webview.getSettings().setJavaScriptEnabled(true);
						//这里可以设置显示的文字类型，我这里设置的utf-8
						join_webview.getSettings().setDefaultTextEncodingName("utf-8");
						//设置屏幕手动缩放不可用
						join_webview.getSettings().setSupportZoom(false);
						// The data field is loaded as the page itself, with its charset given in
						// the MIME type; optString gives an empty string if the field is missing,
						// which leaves a blank page.
						join_webview.loadData(response.optString("data"),"text/html; charset=UTF-8", null);
					}
				});
	}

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
