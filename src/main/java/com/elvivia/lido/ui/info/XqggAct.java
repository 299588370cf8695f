/*
 * Fetches a list of info items from the server and shows them in an expandable list, but only for
 * a certified user; otherwise it stores a certification action in ViewData and closes. initData
 * reads the info_type_id and show_bsbj extras, sets the title and calls queryInfoList, whose
 * success callback passes the response to parseResult. For type "04" with show_bsbj "1",
 * parseResult builds clickable header rows from the bsbj.txt asset, each of which opens
 * BsbjAddAct. For any other combination it shows the server list and expands the group chosen by
 * the info_id extra. Lifecycle calls are passed on to XGViewHelper, and a non-null result from its
 * onStart reloads type "01".
 */
package com.elvivia.lido.ui.info;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.elvivia.lido.R;
import com.elvivia.lido.adapter.ExpandableAdapter;
import com.elvivia.lido.base.BaseAct;
import com.elvivia.lido.data.ViewData;
import com.elvivia.lido.entity.Info;
import com.elvivia.lido.help.BusinessResponseHandler;
import com.elvivia.lido.help.RequestParamsBuilder;
import com.elvivia.lido.help.ViewHelper;
import com.elvivia.lido.ui.main.MainFragment;
import com.elvivia.lido.util.HttpUtil;
import com.elvivia.lido.util.StringUtil;
import com.elvivia.lido.util.XGViewHelper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XqggAct extends BaseAct implements View.OnClickListener {

	/**
	 * "01" is the type that onStart reloads; "04" together with show_bsbj "1" makes parseResult
	 * use the asset rows instead of the server list.
	 */
	public static final String INFO_TYPE_XQGG = "01";
	public static final String INFO_TYPE_BSBJ = "04";
	private ExpandableListView xqgg_list;
	private XGViewHelper xgViewHelper;
	private String info_type_id;
	private String show_bsbj;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_xqgg);
		((TextView) findViewById(R.id.top_title)).setText(R.string.xqgg);
		xqgg_list = (ExpandableListView) findViewById(R.id.xqgg_list);
		xgViewHelper = new XGViewHelper(this);
	}

	@Override
	protected void initData() {
		// When this check fails, no request is sent and the activity closes straight away.
		if (!MainFragment.isCertification(this, true)) {
			ViewData.certification_action = "com.lido.view.xqgg";
			finish();
		} else {
			info_type_id = getIntent().getStringExtra("info_type_id");
			show_bsbj = getIntent().getStringExtra("show_bsbj");
			// The title is only overridden for type "04": show_bsbj "1" and "0" each pick a fixed
			// title, and any other value keeps R.string.xqgg.
			if (INFO_TYPE_BSBJ.equals(info_type_id)) {
				if (TextUtils.equals(show_bsbj, "1")) {
					((TextView) findViewById(R.id.top_title)).setText("办事办件");
				} else if (TextUtils.equals(show_bsbj, "0")) {
					((TextView) findViewById(R.id.top_title)).setText("通知公告");
				}
			}
			// A null type id sends no request, so the list stays without an adapter.
			if (info_type_id != null)
				queryInfoList(info_type_id);
		}
	}

	/**
	 * Reads the whole asset into a single buffer sized by available() and decodes it as UTF-8; any
	 * exception is printed and the empty initial result is returned.
	 */
	public String getFromAssets(String fileName) {
		String result = "";
		try {
			InputStream in = getResources().getAssets().open(fileName);
			// 获取文件的字节数
			int lenght = in.available();
			// 创建byte数组
			byte[] buffer = new byte[lenght];
			// 将文件中的数据读到byte数组中
			in.read(buffer);
			result = EncodingUtils.getString(buffer, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	private void parseResult(JSONObject resp) {
		Gson gson = new Gson();
		// info_list holds a JSON array as a string, which Gson decodes into Info objects using the
		// list type from ViewHelper.
		List<Info> list = gson.fromJson(resp.optString("info_list"),
				ViewHelper.getInfoListType());
		List<Info> empty_list = new ArrayList<Info>();
		ExpandableAdapter adapter = new ExpandableAdapter(this, list);
		final ExpandableAdapter empty_adapter = new ExpandableAdapter(this,
				empty_list);
		if (INFO_TYPE_BSBJ.equals(info_type_id)
				&& TextUtils.equals(show_bsbj, "1")) {
			try {
				JSONObject obj = new JSONObject(getFromAssets("bsbj.txt"));
				JSONArray count = obj.getJSONArray("info_type_list");
				LayoutInflater inflater = LayoutInflater.from(this);
				// Each entry of info_type_list becomes one header row with a fixed label and its
				// type_name as the title; an entry whose type_key holds 3 strings gives a key
				// array of length 3.
				for (int i = 0; i < count.length(); i++) {
					View view = inflater.inflate(R.layout.bsbj_add_model,
							xqgg_list, false);
					xqgg_list.addHeaderView(view);
					TextView group_item_type = (TextView) ViewHelper.get(view,
							R.id.group_item_type);
					TextView group_item_title = (TextView) ViewHelper.get(view,
							R.id.group_item_title);
					group_item_type.setText("[办件申请]");
					group_item_title.setText(count.getJSONObject(i).getString(
							"type_name"));
					JSONArray name = count.getJSONObject(i).getJSONArray(
							"type_key");
					int l = name.length();
					// key and type_name are fresh final locals on each pass, so every row's
					// listener captures its own entry's values.
					final String[] key = new String[l];
					final String type_name = count.getJSONObject(i).getString(
							"type_name");
					for (int j = 0; j < name.length(); j++) {
						key[j] = count.getJSONObject(i).getJSONArray("type_key")
								.getString(j);
					}
					view.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(XqggAct.this,
									BsbjAddAct.class);
							intent.putExtra("type_name", type_name);
							intent.putExtra("type_key", key);
							startActivity(intent);
						}
					});
				}
				// The empty adapter leaves only the header rows visible; an adapter is still set
				// so the list can display them.
				xqgg_list.setAdapter(empty_adapter);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			// Both adapters are built up front, but only one is attached, depending on the branch.
			xqgg_list.setAdapter(adapter);
		}

		// 展开与传入info_id对应的group
		if (!(INFO_TYPE_BSBJ.equals(info_type_id) && TextUtils.equals(
				show_bsbj, "1"))) {
			// With no items, the list is hidden and the no_info view is shown in its place.
			if (list.isEmpty()) {
				ViewHelper.get(this, R.id.no_info).setVisibility(View.VISIBLE);
				xqgg_list.setVisibility(View.GONE);
			} else {
				String info_id = getIntent().getStringExtra("info_id");
				if (StringUtil.isNotEmpty(info_id)) {
					// index starts at 0, so an info_id with no match expands the first group; a
					// match on the third item gives index 2.
					int index = 0;
					for (int i = 0; i < list.size(); i++) {
						if (TextUtils.equals(list.get(i).getInfo_id(), info_id)) {
							index = i;
							break;
						}
					}

					xqgg_list.expandGroup(index);
				}
			}
		}
	}

	private void queryInfoList(String id) {
		// Requests start 0 and count 20, so only the first 20 items are asked for.
		RequestParams params = RequestParamsBuilder.begin().addToken()
				.addUserInfo().add("info_type_id", id).add("start", 0)
				.add("count", 20).end();
		HttpUtil.post("https://203.0.113.10/community/rest/info/queryInfoList", params,
				new BusinessResponseHandler(this, true) {
					@Override
					protected void onBusinessSuccess(JSONObject response,
							Object extra) {
						super.onBusinessSuccess(response, extra);
						parseResult(response);
					}
				});
	}

	@Override
	public void onStart() {
		super.onStart();
		// A non-null JSON object from the helper's onStart triggers a reload of type "01".
		JSONObject jo = xgViewHelper.onStart();
		if (jo != null) {
			queryInfoList(INFO_TYPE_XQGG);
		}
	}

	@Override
	public void onBackPressed() {
		// The activity only closes on back when the helper returns true.
		if (xgViewHelper.onBackPressed())
			super.onBackPressed();
	}

	@Override
	public void onStop() {
		super.onStop();
		xgViewHelper.onStop();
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
