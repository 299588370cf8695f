/*
 * Sends the user's typed feedback together with the app's version name to the server. Empty text
 * is refused with a toast. The screen closes only when the server's reply carries the success
 * error code.
 */
package com.elvivia.lido.ui.user;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.elvivia.lido.R;
import com.elvivia.lido.base.BaseAct;
import com.elvivia.lido.help.BusinessResponseHandler;
import com.elvivia.lido.help.RequestParamsBuilder;
import com.elvivia.lido.util.HttpUtil;
import com.elvivia.lido.util.StringUtil;
import com.elvivia.lido.util.ToastUtil;

import org.json.JSONObject;

public class FeedbackAct extends BaseAct implements View.OnClickListener {
	private EditText edit;
	@Override
	protected void initView() {
		setContentView(R.layout.activity_feedback);
		((TextView)findViewById(R.id.top_title)).setText(R.string.feedback);
		edit = (EditText) findViewById(R.id.feedback_content);
	}

	/**
	 * The screen needs nothing loaded before the user types.
	 */
	@Override
	protected void initData() {

	}

	@Override
	protected void initEvent() {
		findViewById(R.id.btn_submit).setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_submit:
				submitFeedback();
				break;
			case R.id.btn_back:
				// Hides the soft keyboard before finishing so it does not stay up over the
				// previous screen.
				InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				manager.hideSoftInputFromWindow(edit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				finish();
				break;
		}
	}

	/**
	 * 提交反馈
	 */
	private void submitFeedback() {
		String str = edit.getText().toString();
		if (StringUtil.isEmpty(str)) {
			ToastUtil.show(this, R.string.feedback_content_empty);
		} else {
			// Stays an empty string if the package lookup fails, and the feedback is still sent.
			String version = "";
			try {
				// Flag 0 asks for no extra package details; only versionName is read.
				PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
				version = packageInfo.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			RequestParams params = RequestParamsBuilder.begin()
					.addToken()
					.addUserInfo()
					.add("content", str)
					.add("version", version)
					.end();
			HttpUtil.post("https://203.0.113.10/community/rest/app/feedback", params, new BusinessResponseHandler(this, true){
				@Override
				protected void onBusinessSuccess(JSONObject response, Object extra) {
					super.onBusinessSuccess(response, extra);
					FeedbackAct.this.parseResult(response);
				}
			});
		}
	}

	private void parseResult(JSONObject resp){
		String errorCode = resp.optString("errorCode");
		// Closes only when errorCode equals "0000"; any other code leaves the screen open with the
		// typed text intact.
		if ("0000".equals(errorCode)){
			ToastUtil.show(this, R.string.feedback_success);
			finish();
		}
	}
}
