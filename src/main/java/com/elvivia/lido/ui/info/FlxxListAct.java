/*
 * Lists items of one type, taken from the p_id extra, with pull-to-refresh, an add button and taps
 * that open the detail screen. initData builds the adapter over mList and loads the list;
 * parseResult refills that same list in place so the adapter sees the change. Each load asks for
 * the first 20 items, so a refresh replaces the list rather than paging. A RESULT_OK return from
 * the add screen triggers a reload.
 */
package com.elvivia.lido.ui.info;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.elvivia.lido.R;
import com.elvivia.lido.adapter.FlxxAdapter;
import com.elvivia.lido.base.BaseAct;
import com.elvivia.lido.entity.Info;
import com.elvivia.lido.help.BusinessResponseHandler;
import com.elvivia.lido.help.RequestParamsBuilder;
import com.elvivia.lido.help.ViewHelper;
import com.elvivia.lido.util.HttpUtil;
import com.elvivia.lido.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 信息列表页面
 */
public class FlxxListAct extends BaseAct implements View.OnClickListener {

	/**
	 * Created once in initData and shared with the adapter; later loads only clear and refill it,
	 * so notifyDataSetChanged sees the new contents.
	 */
	private List<Info> mList;
	private FlxxAdapter mAdapter;
	private PullToRefreshListView flxx_list;
	private TextView no_info;
	private TextView title;

	private String infoTypeId;

	private static final int CODE_ADD = 1;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_flxx_list);
		title = ViewHelper.get(this, R.id.top_title);
		title.setText(getIntent().getStringExtra("p_name"));
		flxx_list = ViewHelper.get(this, R.id.flxx_list);
		no_info = ViewHelper.get(this, R.id.no_info);
		ViewHelper.get(this, R.id.info_add).setVisibility(View.VISIBLE);

	}

	@Override
	protected void initData() {
		infoTypeId = getIntent().getStringExtra("p_id");

		mList = new ArrayList<Info>();
		mAdapter = new FlxxAdapter(this, 0, mList);
		flxx_list.setAdapter(mAdapter);

		getList(true);

	}

	/**
	 * showDialog is true for the first load and after adding an item, and false for
	 * pull-to-refresh.
	 */
	private void getList(boolean showDialog) {
		RequestParams params = RequestParamsBuilder.begin().addToken()
				.addUserInfo()
				.add("info_type_id", infoTypeId)
				.add("start", 0)
				.add("count", 20).end();
		HttpUtil.post(
				"https://203.0.113.10/community/rest/info/queryInfoList",
				params,
				new BusinessResponseHandler(this, showDialog) {
					@Override
					protected void onBusinessSuccess(JSONObject response,
							Object extra) {
						super.onBusinessSuccess(response, extra);
						parseResult(response);
					}

				});

	}

	/**
	 * 解析服务端返回数据
	 */
	private void parseResult(JSONObject resp) {
		Gson gson = new Gson();
		List<Info> list = gson.fromJson(resp.optString("info_list"),
				ViewHelper.getInfoListType());
		// A null parse result leaves mList empty, which then shows the empty-state label.
		mList.clear();
		if (list != null) {
			mList.addAll(list);
		}
		mAdapter.notifyDataSetChanged();
		// 列表数据为空的时候显示相应的提示
		if (mList.isEmpty()) {
			no_info.setVisibility(View.VISIBLE);
			flxx_list.setVisibility(View.GONE);
		} else {
			no_info.setVisibility(View.GONE);
			flxx_list.setVisibility(View.VISIBLE);
		}

		// The refresh indicator is closed one second after the data is applied, on every load
		// including the first.
		flxx_list.postDelayed(new Runnable() {
			@Override
			public void run() {
				flxx_list.onRefreshComplete();
			}
		}, 1000L);

	}

	@Override
	protected void initEvent() {
		findViewById(R.id.btn_back).setOnClickListener(this);
		ViewHelper.get(this, R.id.info_add).setOnClickListener(this);
		flxx_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 将携带的数据传入详情页面
				Bundle bundle = new Bundle();
				// The detail screen gets the item's id and this screen's title as p_name; it is
				// started without a result request.
				Info info = (Info) mAdapter.getItem(position);
				bundle.putString("info_id", info.getInfo_id());
				bundle.putString("p_name",
						title.getText().toString());

				Intent intent = new Intent(FlxxListAct.this,
						FlxxDetailAct.class);
				intent.putExtras(bundle);
				startActivity(intent);

			}
		});
		flxx_list.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull-to-refresh reloads without a progress dialog.
				getList(false);

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.info_add:
			Bundle bundle = new Bundle();
			// The add screen receives the current type id under the key infoTypeId.
			bundle.putString("infoTypeId", infoTypeId);
			Intent intent = new Intent(this, FlxxAddAct.class);
			intent.putExtras(bundle);
			// 信息数据提交成功后刷新列表
			startActivityForResult(intent, CODE_ADD);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK return from the add screen (CODE_ADD) reloads the list, with a dialog.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case CODE_ADD:
				getList(true);
				break;

			default:
				break;
			}
		}

	}
}
