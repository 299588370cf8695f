/*
 * Fetches the list of work items from the server, shows their titles in a ListView, and opens
 * BslcDetailAct for the tapped item. The request is made once in initData; its response is parsed
 * with Gson into Bsbj objects that are copied into mList, the same list instance the adapter
 * reads, so changes are made in place and then announced with notifyDataSetChanged. The item click
 * handler reads mList by position, so its order must match the adapter's.
 */
package com.elvivia.lido.ui.info;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.elvivia.lido.R;
import com.elvivia.lido.base.BaseAct;
import com.elvivia.lido.help.BusinessResponseHandler;
import com.elvivia.lido.help.RequestParamsBuilder;
import com.elvivia.lido.help.ViewHelper;
import com.elvivia.lido.sporch.CommonAdapter;
import com.elvivia.lido.sporch.ViewHolder;
import com.elvivia.lido.util.HttpUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BslcListAct extends BaseAct {

	private ListView bsbj_list;
	private BsbjAdapter mAdapter;
	/**
	 * Shared with mAdapter; it is cleared and refilled rather than replaced, because a new list
	 * instance would not be seen by the adapter.
	 */
	private List<Bsbj> mList;
	private TextView empty_list;

	// 初始化视图
	@Override
	protected void initView() {
		setContentView(R.layout.activity_bslc_list);
		((TextView) findViewById(R.id.top_title)).setText("办事列表");
		empty_list = ViewHelper.get(this, R.id.empty_list);
		bsbj_list = ViewHelper.get(this, R.id.bsbj_list);
	}

	// 初始化数据
	@Override
	protected void initData() {
		mList = new ArrayList<>();
		mAdapter = new BsbjAdapter(this, R.layout.item_bsbj, mList);
		bsbj_list.setAdapter(mAdapter);

		RequestParams params = RequestParamsBuilder.begin()
				.addToken(true)
				.addUserInfo(true)
				.end(true);
		HttpUtil.post("https://203.0.113.10/community/restV101/work/queryWorkList", params, new BusinessResponseHandler(this, true) {

			@Override
			protected void onBusinessSuccess(JSONObject response, Object extra) {
				super.onBusinessSuccess(response, extra);

				// TypeToken captures the generic List<Bsbj> type so Gson builds Bsbj elements
				// rather than untyped maps.
				Type listType = new TypeToken<List<Bsbj>>() {
				}.getType();
				Gson gson = new Gson();
				// The data field is parsed as a JSON array; if it is missing, optString gives an
				// empty string and Gson returns null for it.
				List<Bsbj> list = gson.fromJson(response.optString("data"), listType);
				mList.clear();
				// The empty view is attached only once a response arrives, so the empty message
				// does not show while loading.
				bsbj_list.setEmptyView(empty_list);
				// On a null or empty result the method returns before adding items, leaving mList
				// cleared.
				if (list == null || list.size() == 0) {
					return;
				}
				mList.addAll(list);
				mAdapter.notifyDataSetChanged();

			}
		});
	}

	// 初始化事件
	@Override
	protected void initEvent() {
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		bsbj_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes mList directly, which holds because the adapter shows mList in
				// the same order and no header rows are added.
				Bsbj bsbj = mList.get(position);
				Intent intent = new Intent(BslcListAct.this, BslcDetailAct.class);
				intent.putExtra("work_title", bsbj.getWork_title());
				intent.putExtra("work_id", bsbj.getWork_id());
				startActivity(intent);
			}
		});
	}

	/**
	 * Gson fills these fields by matching JSON keys to the field names, so renaming a field breaks
	 * parsing unless the server key matches. Only work_id and work_title are read in this file.
	 */
	public class Bsbj {

		private String work_content;
		private String work_id;
		private String work_time;
		private String work_title;

		public String getWork_content() {
			return work_content;
		}

		public void setWork_content(String work_content) {
			this.work_content = work_content;
		}

		public String getWork_time() {
			return work_time;
		}

		public void setWork_time(String work_time) {
			this.work_time = work_time;
		}

		public String getWork_id() {
			return work_id;
		}

		public void setWork_id(String work_id) {
			this.work_id = work_id;
		}

		public String getWork_title() {
			return work_title;
		}

		public void setWork_title(String work_title) {
			this.work_title = work_title;
		}

	}

	public class BsbjAdapter extends CommonAdapter<Bsbj> {

		public BsbjAdapter(Context context, int layoutId, List<Bsbj> datas) {
			super(context, layoutId, datas);
		}

		@Override
		public void convert(ViewHolder holder, Bsbj t) {
			holder.setText(R.id.title, t.getWork_title());
		}

	}

}
