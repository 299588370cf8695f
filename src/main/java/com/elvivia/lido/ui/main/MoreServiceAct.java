/*
 * Shows a web page inside the app, taking the address from the launching Intent's "url" extra and
 * the title bar text from its "title" extra. initData configures the WebView and loads the page.
 * The WebViewClient keeps followed links inside the same view, and the back key walks the page
 * history before closing.
 */
package com.elvivia.lido.ui.main;

import android.annotation.SuppressLint;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.elvivia.lido.R;
import com.elvivia.lido.base.BaseAct;
import com.elvivia.lido.help.ViewHelper;
import com.elvivia.lido.util.StringUtil;

public class MoreServiceAct extends BaseAct implements View.OnClickListener {
	private WebView more_service_web;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_more_service);
		more_service_web = ViewHelper.get(this, R.id.more_service_web);
		TextView top_title = ViewHelper.get(this, R.id.top_title);
		top_title.setText(getIntent().getStringExtra("title"));
	}

	@SuppressLint("SetJavaScriptEnabled") 
	@Override
	protected void initData() {
		more_service_web.getSettings().setLoadsImagesAutomatically(true);
		more_service_web.getSettings().setBuiltInZoomControls(true);
		more_service_web.getSettings().setJavaScriptEnabled(true);
		more_service_web.getSettings().setDefaultTextEncodingName("utf-8");
		final String url = getIntent().getStringExtra("url");
		more_service_web.loadUrl(url);
		more_service_web.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// A non-empty address is loaded in this view and true tells the WebView the load
				// is handled; for an empty one it returns false and the WebView proceeds on its
				// own.
				boolean flag = false;
				if(!StringUtil.isEmpty(url)){
					view.loadUrl(url);
					flag = true;
				}
				return flag;
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
		});
	}

	@Override
	protected void initEvent() {
		findViewById(R.id.btn_back).setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {
		// The system back key steps back through visited pages first and closes the activity only
		// when no history is left.
		if(more_service_web.canGoBack()){
			more_service_web.goBack();
		}else{
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		// The on-screen back button closes the activity at once, skipping the page history.
		if(v.getId()==R.id.btn_back){
			finish();
			return;
		}
	}
}
