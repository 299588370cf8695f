/*
 * Shows a vote's result. initData picks the header text from the "type" extra and queries the vote
 * named by the "vote_id" extra. parseResult then fills the title, the total and one inflated row
 * per option. The total is summed on the client from each option's option_count. Each row shows
 * its count and rounded percentage, with the percentage also on a progress bar, and marks the
 * option matching the user's vote_option.
 */
package com.elvivia.lido.ui.yytp;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.elvivia.lido.R;
import com.elvivia.lido.base.BaseAct;
import com.elvivia.lido.help.BusinessResponseHandler;
import com.elvivia.lido.help.RequestParamsBuilder;
import com.elvivia.lido.help.ViewHelper;
import com.elvivia.lido.util.HttpUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 投票结果：各选项得票数由服务端统计（type 01 刚投完，02 查看）
 */
public class TpResultAct extends BaseAct implements View.OnClickListener {

	private TextView tp_result_hint;
	private TextView tp_result_title;
	private TextView tp_result_total;
	private ViewGroup tp_result_option_layout;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_tp_result);
		initTextTitle("投票结果");
		tp_result_hint = ViewHelper.get(this, R.id.tp_result_hint);
		tp_result_title = ViewHelper.get(this, R.id.tp_result_title);
		tp_result_total = ViewHelper.get(this, R.id.tp_result_total);
		tp_result_option_layout = ViewHelper.get(this, R.id.tp_result_option_layout);
	}

	@Override
	protected void initData() {
		String type = getIntent().getStringExtra("type");
		// Only "01" gives the thank-you text; any other value, or no extra, gives the
		// already-voted text.
		tp_result_hint.setText(TextUtils.equals(type, "01") ? "投票成功，感谢您的参与" : "您已参与本次投票");
		queryVoteResult(getIntent().getStringExtra("vote_id"));
	}

	@Override
	protected void initEvent() {
		findViewById(R.id.btn_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			finish();
		}
	}

	private void queryVoteResult(String id) {
		RequestParams params = RequestParamsBuilder.begin().addToken().addUserInfo().add("vote_id", id).end();
		HttpUtil.post("https://203.0.113.10/community/rest/estate/queryVoteDetail", params, new BusinessResponseHandler(this, true) {
			@Override
			protected void onBusinessSuccess(JSONObject response, Object extra) {
				super.onBusinessSuccess(response, extra);
				parseResult(response);
			}
		});
	}

	private void parseResult(JSONObject resp) {
		tp_result_title.setText(resp.optString("vote_title"));
		JSONArray options = resp.optJSONArray("option_list");
		// A missing option_list is treated as empty, giving a total of 0 and no rows.
		if (options == null) {
			options = new JSONArray();
		}
		int total = 0;
		for (int i = 0; i < options.length(); i++) {
			total += options.optJSONObject(i).optInt("option_count");
		}
		tp_result_total.setText("共 " + total + " 票");
		String myOption = resp.optString("vote_option");
		LayoutInflater inflater = LayoutInflater.from(this);
		// Old rows go first so a repeated reply does not add duplicates.
		tp_result_option_layout.removeAllViews();
		for (int i = 0; i < options.length(); i++) {
			JSONObject option = options.optJSONObject(i);
			String index = option.optString("option_index");
			int count = option.optInt("option_count");
			// Percentages are rounded per option, so they need not add up to 100: counts 1, 1, 1
			// give a total of 3 and 33% each, 99% in all. A total of 0 shows 0% instead of
			// dividing by zero.
			int percent = total == 0 ? 0 : Math.round(count * 100f / total);
			View root = inflater.inflate(R.layout.tp_result_item, tp_result_option_layout, false);
			String text = index + ",  " + option.optString("option_content");
			// The user's own choice is found by comparing option_index with vote_option.
			if (TextUtils.equals(index, myOption)) {
				text += "（我的选择）";
			}
			((TextView) ViewHelper.get(root, R.id.tp_result_option)).setText(text);
			((ProgressBar) ViewHelper.get(root, R.id.tp_result_bar)).setProgress(percent);
			((TextView) ViewHelper.get(root, R.id.tp_result_count)).setText(count + "票  " + percent + "%");
			tp_result_option_layout.addView(root);
		}
	}
}
