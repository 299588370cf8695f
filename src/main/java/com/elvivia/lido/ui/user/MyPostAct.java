/*
 * Shows the signed-in user's own posts in two tabbed lists, both filled from the same
 * resident-list endpoint: getList loads info_type "02" into the lt list and changeList loads "03"
 * into the flxx list. initView looks up the views and registers a broadcast receiver that closes
 * the page. initData builds the lists and adapters and then fires both requests. initEvent wires
 * the tab buttons, the edit toggle and row clicks that open detail screens. On return from a
 * detail screen, only the lt list is patched in place; the flxx list is reloaded whenever its
 * adapter reports a delete, and each reload broadcasts a refresh notice for the home page.
 */
package com.elvivia.lido.ui.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.elvivia.lido.R;
import com.elvivia.lido.adapter.FlxxDeleteAdapter;
import com.elvivia.lido.adapter.SqltAdapter;
import com.elvivia.lido.base.App;
import com.elvivia.lido.base.BaseAct;
import com.elvivia.lido.entity.Info;
import com.elvivia.lido.help.BusinessResponseHandler;
import com.elvivia.lido.help.RequestParamsBuilder;
import com.elvivia.lido.help.ViewHelper;
import com.elvivia.lido.ui.info.FlxxDetailAct;
import com.elvivia.lido.ui.info.SqltDetailAct;
import com.elvivia.lido.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 我的帖子
 */
public class MyPostAct extends BaseAct implements View.OnClickListener {

	/**
	 * Request code used by both row-click launches; onActivityResult reacts to it by patching one
	 * entry of lt_infoList.
	 */
	private static final int CODE_REFRESH = 2;

	private ListView lt_post_list;
	private SqltAdapter sqltAdapter;
	/**
	 * Handed to sqltAdapter in initData and then cleared and refilled in place by getList, never
	 * replaced, so notifyDataSetChanged is enough to redraw the rows.
	 */
	private List<Info> lt_infoList;

	private ListView flxx_post_list;
	private FlxxDeleteAdapter flxxDeleteAdapter;
	/**
	 * Refilled in place by changeList; its size decides whether the top_text edit toggle is shown.
	 */
	private List<Info> flxx_infoList;

	private RadioButton btn_flxx;
	private RadioButton btn_lt;

	private TextView lt_no_post;
	private TextView flxx_no_post;
	private ViewGroup lt_layout;
	private ViewGroup flxx_layout;
	private TextView top_text;
	/**
	 * Edit mode for the flxx list: false at start, flipped by each top_text click and passed to
	 * flxxDeleteAdapter to show or hide its delete buttons.
	 */
	private boolean isDelete = false;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_post);
		TextView top_title = (TextView) findViewById(R.id.top_title);
		top_title.setText(R.string.my_post);

		// Starts hidden; changeList or the flxx tab button shows it only once the flxx list has at
		// least one entry.
		top_text = (TextView) ViewHelper.get(this, R.id.top_text);
		top_text.setVisibility(View.GONE);

		btn_flxx = (RadioButton) ViewHelper.get(this, R.id.btn_flxx);
		btn_lt = (RadioButton) ViewHelper.get(this, R.id.btn_lt);
		// Each tab button gets a third of the stored screen width, e.g. a width of 1080 gives 360
		// for each button.
		int w = App.getInstance().appData.getWidth() / 3;
		btn_flxx.setWidth(w);
		btn_lt.setWidth(w);

		lt_post_list = (ListView) findViewById(R.id.lt_post_list);
		lt_no_post = (TextView) findViewById(R.id.lt_no_post);

		flxx_post_list = (ListView) findViewById(R.id.flxx_post_list);
		flxx_no_post = (TextView) findViewById(R.id.flxx_no_post);

		flxx_layout = ViewHelper.get(this, R.id.flxx_layout);
		lt_layout = ViewHelper.get(this, R.id.lt_layout);

		// 收到信息广播时关闭本页面
		IntentFilter intentFilter = new IntentFilter(
				"com.elvivia.lido.info.flxx");
		// Registered here and unregistered in onDestroy, so the pair must stay together or the
		// receiver is left registered after the page closes.
		registerReceiver(infoReceiver, intentFilter);
	}

	@Override
	protected void initData() {
		// The lists and adapters must exist before the requests below are sent, because the
		// response callbacks write straight into them.
		lt_infoList = new ArrayList<>();
		sqltAdapter = new SqltAdapter(this, 0, lt_infoList);
		lt_post_list.setAdapter(sqltAdapter);

		flxx_infoList = new ArrayList<>();
		flxxDeleteAdapter = new FlxxDeleteAdapter(this, 0, flxx_infoList,
				new FlxxDeleteAdapter.OnDeleteListener() {
					@Override
					public void onDelete() {
						// After a delete the flxx list is fetched again from the server instead of
						// removing the row locally, which also re-evaluates the empty hint and the
						// edit toggle.
						changeList();
					}
				});

		// isDelete is false at this point, so delete buttons start hidden.
		flxxDeleteAdapter.showDeleteBtn(isDelete);

		flxx_post_list.setAdapter(flxxDeleteAdapter);
		// The two requests are independent and their responses may arrive in either order; each
		// callback touches only its own list and views.
		getList();
		changeList();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(infoReceiver);
	}

	// 收到广播后关闭页面
	private BroadcastReceiver infoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	/**
	 * Requests only the first page (start 0, count 20) of type "02" items; the response replaces
	 * the whole lt list rather than appending to it.
	 */
	private void getList() {
		RequestParams params = RequestParamsBuilder.begin().addToken()
				.addUserInfo().add("query_type", "1").add("info_type", "02")
				.add("start", 0).add("count", 20).end();
		HttpUtil.post("https://203.0.113.10/community/rest/info/queryInfoResidentList", params,
				new BusinessResponseHandler(this, true) {
					@Override
					protected void onBusinessSuccess(JSONObject response,
							Object extra) {
						super.onBusinessSuccess(response, extra);
						Gson gson = new Gson();
						// The parsed list can be null, for example when info_list is absent and
						// optString yields an empty string, so the null check below leaves the
						// list empty and shows the no-post hint.
						List<Info> list = gson.fromJson(
								response.optString("info_list"),
								ViewHelper.getInfoListType());
						lt_infoList.clear();
						if (list != null) {
							lt_infoList.addAll(list);
						}
						sqltAdapter.notifyDataSetChanged();
						if (lt_infoList.size() > 0) {
							lt_no_post.setVisibility(View.GONE);
						} else {
							lt_no_post.setVisibility(View.VISIBLE);
						}

					}
				});
	}

	@Override
	protected void initEvent() {
		findViewById(R.id.btn_back).setOnClickListener(this);
		top_text.setOnClickListener(this);

		flxx_post_list
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
						Bundle bundle = new Bundle();
						bundle.putString("info_id", flxxDeleteAdapter.getItem(
								position).getInfo_id());
						bundle.putString("p_name", flxxDeleteAdapter.getItem(
								position).getInfo_type_name());
						// Tells FlxxDetailAct which screen opened it; the value is passed through
						// unchanged.
						bundle.putString("fromType", "001");
						Intent intent = new Intent(MyPostAct.this,
								FlxxDetailAct.class);
						intent.putExtras(bundle);
						startActivityForResult(intent, CODE_REFRESH);
					}
				});

		lt_post_list
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Bundle bundle = new Bundle();
						bundle.putString("info_id", sqltAdapter.getItem(
								position).getInfo_id());
						// The row position travels to SqltDetailAct and comes back as the "index"
						// extra so onActivityResult can update that same row.
						bundle.putInt("index", position);
						Intent intent = new Intent(MyPostAct.this,
								SqltDetailAct.class);
						intent.putExtras(bundle);
						startActivityForResult(intent, CODE_REFRESH);
					}
				});

		btn_flxx.setOnClickListener(this);
		btn_lt.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.top_text:
				// Flips edit mode; the label shows the action the next tap will take, "完成" while
				// editing and "编辑" otherwise.
				isDelete = isDelete ? false : true;
				top_text.setText(isDelete ? "完成" : "编辑");
				flxxDeleteAdapter.showDeleteBtn(isDelete);
				flxxDeleteAdapter.notifyDataSetChanged();
				break;
			case R.id.btn_flxx:
				flxx_layout.setVisibility(View.VISIBLE);
				lt_layout.setVisibility(View.GONE);
				// The edit toggle only makes sense when there is something to delete, so it
				// follows the flxx list size each time this tab is chosen.
				if (flxx_infoList.size() > 0) {
					top_text.setVisibility(View.VISIBLE);
				} else {
					top_text.setVisibility(View.GONE);
				}
				btn_flxx.setChecked(true);
				btn_lt.setChecked(false);
				break;
			case R.id.btn_lt:
				flxx_layout.setVisibility(View.GONE);
				lt_layout.setVisibility(View.VISIBLE);
				// The lt tab has no delete mode, so the toggle is always hidden there.
				top_text.setVisibility(View.GONE);
				btn_flxx.setChecked(false);
				btn_lt.setChecked(true);
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case CODE_REFRESH:
					// Stays -1 when no data came back, so the && below short-circuits before data
					// is dereferenced.
					int index = -1;
					if (data != null) {
						index = data.getIntExtra("index", -1);
					}
					if (index >= 0 && data.getSerializableExtra("info") != null) {
						Info tempInfo = (Info) data
								.getSerializableExtra("info");
						// Copies three counters from the returned Info onto the existing row
						// object, e.g. an agree count of 5 from the detail screen shows as 5 here
						// without a new request.
						Info info = lt_infoList.get(index);
						info.setAgree_count(tempInfo.getAgree_count());
						info.setResponse_count(tempInfo.getResponse_count());
						info.setIs_agree(tempInfo.getIs_agree());
						sqltAdapter.notifyDataSetChanged();
					}
					break;
			}
		}
	}

	// 重新加载 03 类信息列表
	public void changeList() {
		// Public and called both from initData and from the delete callback; it fetches the first
		// 20 type "03" items and replaces the flxx list.
		RequestParams params = RequestParamsBuilder.begin().addToken()
				.addUserInfo().add("query_type", "1").add("info_type", "03")
				.add("start", 0).add("count", 20).end();
		HttpUtil.post("https://203.0.113.10/community/rest/info/queryInfoResidentList", params,
				new BusinessResponseHandler(this, true) {
					@Override
					protected void onBusinessSuccess(JSONObject response,
							Object extra) {
						super.onBusinessSuccess(response, extra);
						Gson gson = new Gson();
						List<Info> list = gson.fromJson(
								response.optString("info_list"),
								ViewHelper.getInfoListType());
						flxx_infoList.clear();
						if (list != null) {
							flxx_infoList.addAll(list);
						}
						flxxDeleteAdapter.notifyDataSetChanged();
						if (flxx_infoList.size() > 0) {
							flxx_no_post.setVisibility(View.GONE);
							// Showing the toggle here happens on every successful reload,
							// including the first one in initData.
							top_text.setVisibility(View.VISIBLE);
						} else {
							flxx_no_post.setVisibility(View.VISIBLE);
							top_text.setVisibility(View.GONE);
						}

						// 通知首页更新信息列表
						Intent intent = new Intent("com.elvivia.lido.home.info");
						// Sent after every successful reload so other screens listening for this
						// action can refresh their "03" lists too.
						intent.putExtra("info_type", "03");
						sendBroadcast(intent);
					}
				});
	}
}
