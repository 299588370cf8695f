/*
 * Shows one web page, taken from the "url" extra, in a WebView that keeps link navigation inside
 * itself. The back image steps back through the WebView's history before it closes the screen.
 */
package com.brasadex.lidao.act;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.brasadex.lidao.util.ResUtil;

import framework.app.BaseActivity;

/**
 * 网页（协议、广告链接）：extra "url"
 */
public class WebviewActivity extends BaseActivity implements View.OnClickListener {
	private ImageView back;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResUtil.getLayoutID(this, "brasadex_activity_webview"));
		back = (ImageView) findViewById(ResUtil.getWidgetID(this, "webview_back"));
		webView = (WebView) findViewById(ResUtil.getWidgetID(this, "webview_content"));
		back.setOnClickListener(this);
		// 链接在本页内打开
		webView.setWebViewClient(new WebViewClient());
		// With no "url" extra nothing is loaded and the page stays blank.
		String url = getIntent().getStringExtra("url");
		if (url != null) {
			webView.loadUrl(url);
		}
	}

	@Override
	public void onClick(View v) {
		// Back steps through pages visited inside the WebView and finishes the activity only when
		// there is no earlier page.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
		}
	}
}
