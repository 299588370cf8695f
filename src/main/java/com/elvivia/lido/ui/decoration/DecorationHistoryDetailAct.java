/*
 * Shows one decoration application identified by the "id" extra. initData reads the id and getData
 * posts it as decoration_id; fillData writes the response into the text fields and rebuilds one
 * image row per certificate. fillData also decides whether the check section and the submit button
 * are visible. Submit posts an acceptance-check request for the same id, then scrolls to the top
 * and reloads, so the view reflects the server's new state.
 */
package com.elvivia.lido.ui.decoration;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elvivia.lido.R;
import com.elvivia.lido.base.BaseAct;
import com.elvivia.lido.entity.CertificationList;
import com.elvivia.lido.entity.DecorationDetailEntity;
import com.elvivia.lido.help.BusinessResponseHandler;
import com.elvivia.lido.help.RequestParamsBuilder;
import com.elvivia.lido.help.ViewHelper;
import com.elvivia.lido.util.HttpUtil;
import com.elvivia.lido.util.StringUtil;
import com.elvivia.lido.util.ToastUtil;
import com.elvivia.lido.widget.ImageDialog;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONObject;

/**
 * 装修历史记录详情
 *
 */
public class DecorationHistoryDetailAct extends BaseAct {

	TextView feed;
	TextView progectItem;
	TextView status;
	TextView applytime;
	TextView name;
	TextView phone;
	TextView count;
	TextView comany_name;
	LinearLayout container;
	Button submit;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_history_detail);
		initLeftIv();
		initTextTitle("详情");
		feed = (TextView) findViewById(R.id.feed);
		progectItem = (TextView) findViewById(R.id.progectItem);
		status = (TextView) findViewById(R.id.status);
		applytime = (TextView) findViewById(R.id.applytime);
		name = (TextView) findViewById(R.id.name);
		phone = (TextView) findViewById(R.id.phone);
		count = (TextView) findViewById(R.id.count);
		comany_name = (TextView) ViewHelper.get(this, R.id.comany_name);
		container = (LinearLayout) findViewById(R.id.container);
		submit = (Button) findViewById(R.id.submit);
		scroll_view = (ScrollView) ViewHelper.get(this, R.id.scroll_view);
		check_layout = (ViewGroup) ViewHelper.get(this, R.id.check_layout);
		check_line = ViewHelper.get(this, R.id.check_line);
		check_status = (TextView) ViewHelper.get(this, R.id.check_status);
	}

	/**
	 * Adds one certificate row; tapping its image opens an ImageDialog showing just that URL at
	 * index 0.
	 */
	void createView(final CertificationList item) {
		View v = LayoutInflater.from(this).inflate(R.layout.item_certification,
				container, false);
		TextView nameText = (TextView) v.findViewById(R.id.name);
		ImageView iv = (ImageView) v.findViewById(R.id.image);
		nameText.setText(item.getName());
		ImageLoader.getInstance().displayImage(item.getImg(), iv);
		container.addView(v);
		iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new ImageDialog(DecorationHistoryDetailAct.this,
						new String[] { item.getImg() }, 0).show();
			}
		});
	}

	@Override
	protected void initData() {
		// id is null if the extra is missing; getData and the submit request both use it.
		id = getIntent().getStringExtra("id");
		getData();
	}

	private void getData() {
		RequestParams params = RequestParamsBuilder.begin().addToken()
				.add("decoration_id", id).addUserInfo().end();
		HttpUtil.post("https://203.0.113.10/community/rest/decoration/myDecorationDetail", params,
				new BusinessResponseHandler(this, true, false, true) {

					@Override
					protected void onBusinessSuccess(JSONObject response,
							Object extra) {
						Type listType = new TypeToken<DecorationDetailEntity>() {
						}.getType();
						Gson gson = new Gson();
						DecorationDetailEntity list = gson.fromJson(
								response.optString("data"), listType);
						if (list != null) {
							fillData(list);
						}
						super.onBusinessSuccess(response, extra);
					}
				});
	}

	private void fillData(DecorationDetailEntity entity) {
		status.setText(StringUtil.getSpan(this, entity.getApply_status()));
		// For any status other than "1", the check section and the submit button are hidden.
		if (!TextUtils.equals(entity.getApply_status(), "1")) {
			check_layout.setVisibility(View.GONE);
			check_line.setVisibility(View.GONE);
			check_status.setVisibility(View.GONE);
			submit.setVisibility(View.GONE);
		} else {
			// With status "1", the check section appears only when check_status is non-empty.
			if (StringUtil.isEmpty(entity.getCheck_status())) {
				check_layout.setVisibility(View.GONE);
				check_line.setVisibility(View.GONE);
				check_status.setVisibility(View.GONE);
			} else {
				check_layout.setVisibility(View.VISIBLE);
				check_line.setVisibility(View.VISIBLE);
				check_status.setVisibility(View.VISIBLE);
				check_status.setText(StringUtil.getSpan(this,
						entity.getCheck_status()));
			}
			// Submit is offered when there is no check yet or check_status is "2"; for example,
			// "0" or "1" hides it.
			if (StringUtil.isEmpty(entity.getCheck_status())
					|| TextUtils.equals(entity.getCheck_status(), "2")) {
				submit.setVisibility(View.VISIBLE);
			} else {
				submit.setVisibility(View.GONE);
			}
		}
		applytime.setText(entity.getCreate_time());
		name.setText(entity.getWorker_name());
		phone.setText(entity.getWorker_tel());
		count.setText(entity.getPasses_count());
		comany_name.setText(entity.getDecoration_company());
		feed.setText(entity.getSuggest());
		progectItem.setText(entity.getItems_name());
		List<CertificationList> mlist = entity.getCertificate_list();
		// Clearing first keeps a reload after submit from duplicating the certificate rows.
		container.removeAllViews();
		for (int i = 0; i < mlist.size(); i++) {
			createView(mlist.get(i));
		}
	}

	@Override
	protected void initEvent() {
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RequestParams params = RequestParamsBuilder.begin()
						.addToken(true)
						.add("decoration_id", id, true)
						.addUserInfo(true).end(true);
				HttpUtil.post("https://203.0.113.10/community/restV101/decoration/submitDecorationCheck",
						params, new BusinessResponseHandler(
								DecorationHistoryDetailAct.this, true, false,
								true) {
							@Override
							protected void onBusinessSuccess(
									JSONObject response, Object extra) {
								super.onBusinessSuccess(response, extra);
								ToastUtil.show(DecorationHistoryDetailAct.this,
										"验收申请提交成功");
								// Returns to the top so the refreshed status is in view.
								scroll_view.scrollTo(0, 0);
								refresh();
							}
						});
			}
		});

	}

	/**
	 * Reruns getData; fillData then resets every visibility and rebuilds the rows.
	 */
	private void refresh() {
		getData();
	}

	String id;
	private ScrollView scroll_view;
	private TextView check_status;
	private ViewGroup check_layout;
	private View check_line;
}
