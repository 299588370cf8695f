/*
 * Shows one community's details. initView sets the title from the "community_name" intent extra.
 * initData posts a detail query carrying the token and user info. parseResult fills the image,
 * name, address, phone and description, and stores lat and lng in fields. onClick then reads that
 * stored state: the call row dials whatever item_tel shows, and the map row sends lat, lng and the
 * name to CommunityMapAct, so lat and lng are still 0.0 if tapped before the response is parsed.
 */
package com.elvivia.lido.ui.user;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.elvivia.lido.R;
import com.elvivia.lido.base.BaseAct;
import com.elvivia.lido.help.BusinessResponseHandler;
import com.elvivia.lido.help.RequestParamsBuilder;
import com.elvivia.lido.help.ViewHelper;
import com.elvivia.lido.util.HttpUtil;
import com.elvivia.lido.util.StringUtil;

import org.json.JSONObject;

public class CommunityDetailAct extends BaseAct implements View.OnClickListener {
	private TextView item_tel;
	/**
	 * Set only by parseResult; optDouble yields NaN for a missing or non-numeric key, and that NaN
	 * is what the map screen then receives.
	 */
	private double lat,lng;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_community_detail);
		((TextView) findViewById(R.id.top_title)).setText(getIntent()
				.getStringExtra("community_name"));

		ViewHelper.get(this, R.id.info_map).setVisibility(View.VISIBLE);
		item_tel = (TextView) ViewHelper.get(this, R.id.item_tel);

	}

	@Override
	protected void initData() {
		RequestParams params = RequestParamsBuilder.begin().addToken()
				.addUserInfo().end();
		HttpUtil.post("https://203.0.113.10/community/rest/community/queryCommunityDetail", params,
				new BusinessResponseHandler(this, true) {
					@Override
					protected void onBusinessSuccess(JSONObject response,
													 Object extra) {
						super.onBusinessSuccess(response, extra);
						parseResult(response);
					}
				});

	}

	private void parseResult(JSONObject resp) {
		String community_name = resp.optString("community_name");
		String address = resp.optString("address");
		String phone_no = resp.optString("phone_no");
		String community_desc = resp.optString("community_desc");
		String img_url = resp.optString("img");
		lat= resp.optDouble("lat");
		lng= resp.optDouble("lng");

		ImageView community_image = (ImageView) findViewById(R.id.community_image);
		// An empty image URL leaves the ImageView with whatever the layout gives it instead of
		// starting a load.
		if (StringUtil.isNotEmpty(img_url)) {
			ViewHelper.imageLoader.displayImage(img_url, community_image);
		}

		((TextView) findViewById(R.id.item_name)).setText(community_name);
		((TextView) findViewById(R.id.item_address)).setText(address);
		// The call action reads the number back from this view, so the displayed text is exactly
		// what gets dialed.
		item_tel.setText(phone_no);
		((TextView) findViewById(R.id.community_derail_content))
				.setText(ToDBC(community_desc));

	}

	@Override
	protected void initEvent() {
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.item_call).setOnClickListener(this);
		findViewById(R.id.info_map).setOnClickListener(this);
		findViewById(R.id.info_map).setVisibility(View.VISIBLE);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.item_call:
				ViewHelper.toDialView(this, item_tel.getText().toString());
				break;
			case R.id.info_map:
				Bundle bundle=new Bundle();
				bundle.putDouble("lat",lat);
				bundle.putDouble("lng",lng);
				// The name comes from the launching intent, not from the server response.
				bundle.putString("name",getIntent().getStringExtra("community_name"));
				startActivity(CommunityMapAct.class,bundle);
				break;
		}

	}

	/**
	 * 全角字符转半角字符
	 */
	public static String ToDBC(String input) {
		// Null input returns null; otherwise the chars are converted in a copy and a new string is
		// built, so the input string itself is untouched.
		if (input != null) {
			char c[] = input.toCharArray();
			for (int i = 0; i < c.length; i++) {
				// The full-width space 12288 becomes an ordinary space, 32; continue skips the
				// range check below.
				if (c[i] == 12288) {
					c[i] = (char) 32;
					continue;
				}
				// Chars 65281..65374 shift down by 65248 to 33..126, e.g. 65313 becomes 65 ('A');
				// all other chars, including normal half-width text, pass through unchanged.
				if (c[i] > 65280 && c[i] < 65375)
					c[i] = (char) (c[i] - 65248);
			}
			return new String(c);
		} else {
			return null;
		}
	}

}
