/*
 * Shows one vote selected by the "vote_id" intent extra, lets the user pick a single option,
 * submits it and then opens TpResultAct. initData requests the detail, and parseResult maps the
 * whole response onto a Vote, fills the header texts and inflates one row per option into
 * tp_detail_option_layout. The choice lives only in the views: each option icon carries its
 * option_index as its tag and holds the selected state, which the option listener sets exclusively
 * and the submit click reads back. If the vote was already cast, or falls outside its time window,
 * parseResult repurposes or disables the submit button.
 */
package com.elvivia.lido.ui.yytp;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.elvivia.lido.R;
import com.elvivia.lido.base.BaseAct;
import com.elvivia.lido.entity.Vote;
import com.elvivia.lido.entity.VoteOption;
import com.elvivia.lido.help.BusinessResponseHandler;
import com.elvivia.lido.help.RequestParamsBuilder;
import com.elvivia.lido.help.ViewHelper;
import com.elvivia.lido.util.HttpUtil;
import com.elvivia.lido.util.StringUtil;
import com.elvivia.lido.util.ToastUtil;

import java.util.List;

import org.json.JSONObject;

public class TpDetailAct extends BaseAct implements View.OnClickListener {
	private Button btn_submit;
	private TextView tp_detail_title;
	private TextView tp_detail_content;
	private TextView tp_detail_time;
	private TextView tp_detail_type;
	private ViewGroup tp_detail_option_layout;
	private String vote_id;
	/**
	 * Set from the latest detail response and null until one arrives.
	 */
	private Vote vote;
	/**
	 * Radio-style selection. A row's tag is its position, and each icon is selected only when its
	 * child index equals that position; tapping the third row (tag 2) selects child 2 and
	 * deselects children 0 and 1.
	 */
	private View.OnClickListener optionClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int index = (Integer) v.getTag();
			int optionCount = tp_detail_option_layout.getChildCount();
			for (int i = 0; i < optionCount; i++) {
				ImageView imageView = ViewHelper.get(tp_detail_option_layout.getChildAt(i), R.id.tp_item_icon);
				imageView.setSelected(i == index);
			}
		}
	};

	@Override
	protected void initView() {
		setContentView(R.layout.activity_tp_detail);
		((TextView) findViewById(R.id.top_title)).setText("投票详情");
		tp_detail_title = ViewHelper.get(this, R.id.tp_detail_title);
		tp_detail_content = ViewHelper.get(this, R.id.tp_detail_content);
		tp_detail_time = ViewHelper.get(this, R.id.tp_detail_time);
		tp_detail_type = ViewHelper.get(this, R.id.tp_detail_type);
		tp_detail_option_layout = ViewHelper.get(this, R.id.tp_detail_option_layout);
		// Stays hidden until parseResult finds at least one option.
		tp_detail_option_layout.setVisibility(View.GONE);

		btn_submit = ViewHelper.get(this, R.id.btn_submit);
	}

	@Override
	protected void initData() {
		vote_id = getIntent().getStringExtra("vote_id");
		queryVoteDetail(vote_id);
	}

	@Override
	protected void initEvent() {
		findViewById(R.id.btn_back).setOnClickListener(this);
		// parseResult replaces this listener when the vote was already cast.
		findViewById(R.id.btn_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_submit:
			// The loop keeps the tag of the last selected icon. Because the selection logic keeps
			// at most one icon selected, this ends up as the chosen option_index string, or null
			// when there are no option rows.
			String option = null;
			int optionCount = tp_detail_option_layout.getChildCount();
			for (int i = 0; i < optionCount; i++) {
				ImageView imageView = ViewHelper.get(tp_detail_option_layout.getChildAt(i), R.id.tp_item_icon);
				if (imageView.isSelected()) {
					option = imageView.getTag().toString();
				}
			}
			if (StringUtil.isEmpty(option)) {
				ToastUtil.show(this, "选项不能为空");
				return;
			} else {
				sendVote(option, vote_id);
			}
			break;
		}
	}

	/**
	 * On success it opens TpResultAct with type "01" for the vote just sent, while the
	 * already-voted path uses "02".
	 */
	private void sendVote(final String option_index, final String id) {
		RequestParams params = RequestParamsBuilder.begin().addToken().addUserInfo().add("option_index", option_index)
				.add("vote_id", id).end();
		HttpUtil.post("https://203.0.113.10/community/rest/estate/sendVote", params, new BusinessResponseHandler(this, true, false, true) {
			@Override
			protected void onBusinessSuccess(JSONObject response, Object tag) {
				super.onBusinessSuccess(response, tag);
				Bundle b = new Bundle();
				b.putString("vote_id", id);
				b.putString("type", "01");
				startActivity(TpResultAct.class, b);
			}
		});
	}

	/**
	 * 查询投票详情
	 */
	private void queryVoteDetail(String id) {
		RequestParams params = RequestParamsBuilder.begin().addToken().addUserInfo().add("vote_id", id).end();
		HttpUtil.post("https://203.0.113.10/community/rest/estate/queryVoteDetail", params, new BusinessResponseHandler(this, true, false, true) {
			@Override
			protected void onBusinessSuccess(JSONObject response, Object tag) {
				super.onBusinessSuccess(response, tag);
				parseResult(response);
			}
		});
	}

	@SuppressLint("NewApi")
	private void parseResult(JSONObject resp) {
		// The response's top-level fields map straight onto Vote, with no nested object unwrapped
		// first.
		vote = new Gson().fromJson(resp.toString(), Vote.class);
		tp_detail_title.setText(vote.getVote_title());
		tp_detail_content.setText(vote.getVote_content());
		tp_detail_time.setText(ViewHelper.getDisplayTime(vote.getStart_time()) + " 至\n"
				+ ViewHelper.getDisplayTime(vote.getEnd_time()));
		tp_detail_type.setText("投票类型：" + getType(vote.getVote_type()));
		List<VoteOption> voteOption = vote.getOption_list();
		// A missing option_list leaves the layout hidden and adds no rows; otherwise each row is
		// appended to the layout.
		if (voteOption != null) {
			tp_detail_option_layout.setVisibility(voteOption.size() > 0 ? View.VISIBLE : View.GONE);
			LayoutInflater inflater = LayoutInflater.from(this);
			for (int i = 0; i < voteOption.size(); i++) {
				// Passing false for attachToRoot applies the parent's layout params while leaving
				// the explicit addView below to attach the row.
				View root = inflater.inflate(R.layout.tp_option_item, tp_detail_option_layout, false);
				String option_index = voteOption.get(i).getOption_index();
				String option_content = voteOption.get(i).getOption_content();
				ImageView tp_item_icon = ViewHelper.get(root, R.id.tp_item_icon);
				// The icon's tag is the server's option_index string that gets submitted, while
				// the row's tag set below is an Integer position read by optionClickListener.
				tp_item_icon.setTag(option_index);
				TextView tp_item_text = ViewHelper.get(root, R.id.tp_item_text);
				View tp_item_line = ViewHelper.get(root, R.id.tp_item_line);
				tp_item_text.setText(option_index + ",  " + option_content);
				tp_detail_option_layout.addView(root);
				// The first option is preselected, so submit has a value whenever options exist.
				if (i == 0) {
					tp_item_icon.setSelected(true);
				}
				// Separators appear only between rows. With three options, the lines under rows 0
				// and 1 are visible and the last one is hidden.
				if (i < voteOption.size() - 1) {
					tp_item_line.setVisibility(View.VISIBLE);
				} else {
					tp_item_line.setVisibility(View.GONE);
				}

				root.setTag(i);
				root.setOnClickListener(optionClickListener);
			}
		}
		// 投票是否已投
		if (TextUtils.equals(vote.getVote_ever(), "1")) {
			// A vote_ever value of "1" means the user has already voted, so the button becomes a
			// link to the results and the earlier choice is shown locked.
			if (Build.VERSION.SDK_INT < 16) {
				btn_submit.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_enable));
			} else {
				btn_submit.setBackground(getResources().getDrawable(R.drawable.btn_enable));
			}
			btn_submit.setText("已投票/查看结果");
			// Replacing the initEvent listener means this button skips the selection check and
			// never calls sendVote.
			btn_submit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle b = new Bundle();
					b.putString("vote_id", vote_id);
					b.putString("type", "02");
					startActivity(TpResultAct.class, b);
				}
			});
			// This finds the position of the stored vote_option among the options. With options
			// "A", "B", "C" and vote_option "B" the index is 1; if nothing matches, index stays 0
			// and the first row appears chosen.
			int index = 0;
			String option = vote.getVote_option();
			for (int i = 0; i < vote.getOption_list().size(); i++) {
				String option_index = vote.getOption_list().get(i).getOption_index();
				if (TextUtils.equals(option_index, option)) {
					index = i;
					break;
				}
			}

			int optionCount = tp_detail_option_layout.getChildCount();
			for (int i = 0; i < optionCount; i++) {
				ImageView imageView = ViewHelper.get(tp_detail_option_layout.getChildAt(i), R.id.tp_item_icon);
				imageView.setSelected(i == index);
				// Removing each row's listener stops the shown choice from being changed.
				tp_detail_option_layout.getChildAt(i).setOnClickListener(null);
			}
		} else {
			// Both window checks run. A false compareDate on start_time marks the vote not
			// started, a true one on end_time marks it ended, and when both hold the later "已结束"
			// text wins.
			if (!ViewHelper.compareDate(vote.getStart_time())) {
				btn_submit.setEnabled(false);
				if (Build.VERSION.SDK_INT < 16) {
					btn_submit.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_enable));
				} else {
					btn_submit.setBackground(getResources().getDrawable(R.drawable.btn_enable));
				}
				btn_submit.setText("未开始");
			}
			if (ViewHelper.compareDate(vote.getEnd_time())) {
				btn_submit.setEnabled(false);
				if (Build.VERSION.SDK_INT < 16) {
					btn_submit.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_enable));
				} else {
					btn_submit.setBackground(getResources().getDrawable(R.drawable.btn_enable));
				}
				btn_submit.setText("已结束");
			}
		}

	}

	// vote_type 1记名投票 2不记名投票
	private String getType(String voteType) {
		// Any value other than "1" or "2", including null, leaves the label after the type prefix
		// empty.
		String type = "";
		if (TextUtils.equals(voteType, "1")) {
			type = "记名投票";
		} else if (TextUtils.equals(voteType, "2")) {
			type = "不记名投票";
		}
		return type;
	}
}
