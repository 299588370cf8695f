/*
 * Lists the user's decoration applications. initData binds HistoryAdapter to mList and then
 * requests the list; on success mList's contents are replaced and the adapter refreshed. Each row
 * shows the status with a colour chosen by the status code, and tapping a row opens
 * DecorationHistoryDetailAct with that application's decoration_id under "id".
 */
package com.elvivia.lido.ui.decoration;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.elvivia.lido.R;
import com.elvivia.lido.base.BaseAct;
import com.elvivia.lido.entity.DecorationHistoryEntity;
import com.elvivia.lido.help.BusinessResponseHandler;
import com.elvivia.lido.help.RequestParamsBuilder;
import com.elvivia.lido.help.ViewHelper;
import com.elvivia.lido.sporch.CommonAdapter;
import com.elvivia.lido.sporch.ViewHolder;
import com.elvivia.lido.util.HttpUtil;
import com.elvivia.lido.util.StringUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 装修历史记录
 *
 */
public class DecorationHistoryAct extends BaseAct implements
		AdapterView.OnItemClickListener {

	/**
	 * Shared by reference with the adapter, so it is changed in place with clear and addAll rather
	 * than reassigned.
	 */
	List<DecorationHistoryEntity> mList = new ArrayList<DecorationHistoryEntity>();
	HistoryAdapter adapter;
	ListView listView;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_decoration_history);
		initLeftIv();
		initTextTitle("装修历史");
		no_data = (TextView) ViewHelper.get(this, R.id.no_data);
		listView = (ListView) findViewById(R.id.listView);
	}

	@Override
	protected void initData() {
		// The adapter must exist before getData, because the success callback notifies it.
		adapter = new HistoryAdapter(this, R.layout.item_history, mList);
		listView.setAdapter(adapter);
		getData();
	}

	@Override
	protected void initEvent() {
		listView.setOnItemClickListener(this);
	}

	private void getData() {
		RequestParams params = RequestParamsBuilder.begin().addToken()
				.addUserInfo().end();
		HttpUtil.post("https://203.0.113.10/community/rest/decoration/myDecorationList", params,
				new BusinessResponseHandler(this, true, false, true) {

					@Override
					protected void onBusinessSuccess(JSONObject response,
							Object extra) {
						Type listType = new TypeToken<List<DecorationHistoryEntity>>() {
						}.getType();
						Gson gson = new Gson();
						List<DecorationHistoryEntity> list = gson.fromJson(
								response.optString("data"), listType);
						// A null or empty result leaves any earlier rows in place.
						if (list != null && !list.isEmpty()) {
							mList.clear();
							mList.addAll(list);
							adapter.notifyDataSetChanged();
						}
						// Attached only once a response arrives, so the no-data text appears after
						// a load leaves the list empty, not during the request.
						listView.setEmptyView(no_data);
						super.onBusinessSuccess(response, extra);
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent in = new Intent(this, DecorationHistoryDetailAct.class);
		// position indexes mList directly, since no header rows are added to this list.
		in.putExtra("id", mList.get(position).getDecoration_id());
		startActivity(in);
	}

	class HistoryAdapter extends CommonAdapter<DecorationHistoryEntity> {

		public HistoryAdapter(Context context, int layoutId,
				List<DecorationHistoryEntity> datas) {
			super(context, layoutId, datas);
		}

		@Override
		public void convert(ViewHolder holder,
				DecorationHistoryEntity t) {
			ImageView iv = holder.getView(R.id.tag);
			TextView status = holder.getView(R.id.status);
			status.setText(StringUtil.getSpan(DecorationHistoryAct.this,
					t.getApply_status()));
			if (t.getApply_status().equals("2")) {//未通过
				status.setBackgroundResource(R.drawable.shape_text_red);
				iv.setImageResource(R.drawable.shape_red_bg);
			} else if (t.getApply_status().equals("0")) {//审核中
				status.setBackgroundResource(R.drawable.shape_text_green);
				iv.setImageResource(R.drawable.shape_green_bg);
			} else if (t.getApply_status().equals("1")) {//通过
				status.setBackgroundResource(R.drawable.shape_text_blue);
				iv.setImageResource(R.drawable.shape_blue_bg);
			}
			holder.setText(R.id.title, t.getItems_name());
			holder.setText(R.id.time, t.getCreate_time());
		}
	}

	private TextView no_data;

}
