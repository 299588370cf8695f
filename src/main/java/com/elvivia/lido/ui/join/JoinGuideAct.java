/*
 * Shows a guide page as server-provided HTML in a WebView, with a header action that opens the
 * agreement list. initView binds the WebView and turns the header's guide text view into a visible
 * button, and initData requests the HTML. A single onClick dispatches both the back button and
 * that header button by view id.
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

/**
 * 入伙指引
 */
public class JoinGuideAct extends BaseAct implements View.OnClickListener{

	private WebView join_webview;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_join_guide);
		((TextView) ViewHelper.get(this, R.id.top_title)).setText("入伙指引");

		join_webview = (WebView) ViewHelper.get(this, R.id.join_webview);
		TextView top_guide = (TextView) ViewHelper.get(this, R.id.top_guide);
		top_guide.setText("入伙协议");
		top_guide.setVisibility(View.VISIBLE);
		top_guide.setOnClickListener(this);

	}

	@Override
	protected void initData() {
		RequestParams params = RequestParamsBuilder.begin().addToken().addUserInfo().end();
		HttpUtil.post("https://203.0.113.10/community/rest/community/getJoinGuide", params, new BusinessResponseHandler(this, true) {
			@Override
			protected void onBusinessSuccess(JSONObject response, Object tag) {
				super.onBusinessSuccess(response, tag);
				// The WebView settings are applied only after a successful response, right before
				// loading, so the page is never rendered without JavaScript enabled.
				join_webview.getSettings().setJavaScriptEnabled(true);
				join_webview.getSettings().setDefaultTextEncodingName("utf-8");
				join_webview.getSettings().setSupportZoom(false);
				// The HTML comes straight from the data field and is passed with an explicit UTF-8
				// charset in the MIME type.
				join_webview.loadData(response.optString("data"), "text/html; charset=UTF-8", null);

			}
		});
	}

	@Override
	protected void initEvent() {
		findViewById(R.id.btn_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.btn_back:
				finish();
				break;
			case R.id.top_guide:
				startActivity(JoinAgreementListAct.class);
				break;
		}
	}
}
