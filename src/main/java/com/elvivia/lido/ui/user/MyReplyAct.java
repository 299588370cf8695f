/*
 * Shows the user's own replies in two tabbed lists, each filled from the reply-list endpoint by
 * getList with info_type "02" for the lt list or "03" for the flxx list. initView looks up the
 * views, initData builds both lists and adapters, shows the lt tab and requests both lists, and
 * initEvent wires the tabs and row clicks. Tapping a row opens the matching detail screen with its
 * own request code; when that screen returns with addResponse set, only the list for that request
 * code is fetched again. Both lists are drawn by the inner MyReplyListAdapter.
 */
package com.elvivia.lido.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.elvivia.lido.R;
import com.elvivia.lido.base.App;
import com.elvivia.lido.base.BaseAct;
import com.elvivia.lido.entity.Response;
import com.elvivia.lido.help.BusinessResponseHandler;
import com.elvivia.lido.help.RequestParamsBuilder;
import com.elvivia.lido.help.ViewHelper;
import com.elvivia.lido.help.ViewHolderHelper;
import com.elvivia.lido.ui.info.FlxxDetailAct;
import com.elvivia.lido.ui.info.SqltDetailAct;
import com.elvivia.lido.util.HttpUtil;
import com.elvivia.lido.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 我的回复
 */
public class MyReplyAct extends BaseAct implements View.OnClickListener {

	private RadioButton btn_flxx;
	private RadioButton btn_lt;

	private ListView flxx_reply_list;
	private ListView lt_reply_list;

	private TextView lt_no_reply;
	private TextView flxx_no_reply;
	private ViewGroup flxx_layout;
	private ViewGroup lt_layout;

	/**
	 * Two separate request codes let onActivityResult know which of the two lists to reload.
	 */
	private static final int CODE_REFRESH = 2;
	private static final int FLXX_REFRESH = 3;

	/**
	 * Both adapters are the same inner class, each wrapping its own list; the lists are cleared
	 * and refilled in place by getList.
	 */
	private MyReplyListAdapter flxx_listAdapter;
	private List<Response> flxx_response_list;
	private MyReplyListAdapter lt_listAdapter;
	private List<Response> lt_response_list;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_reply);
		TextView top_title = (TextView) findViewById(R.id.top_title);
		top_title.setText(R.string.my_reply);

		flxx_reply_list = (ListView) ViewHelper.get(this, R.id.flxx_reply_list);
		lt_reply_list = (ListView) ViewHelper.get(this, R.id.lt_reply_list);

		flxx_no_reply = (TextView) ViewHelper.get(this, R.id.flxx_no_reply);
		lt_no_reply = (TextView) ViewHelper.get(this, R.id.lt_no_reply);

		flxx_layout = (ViewGroup) ViewHelper.get(this, R.id.flxx_layout);
		lt_layout = (ViewGroup) ViewHelper.get(this, R.id.lt_layout);

		btn_flxx = (RadioButton) ViewHelper.get(this, R.id.btn_flxx);
		btn_lt = (RadioButton) ViewHelper.get(this, R.id.btn_lt);
		// Each tab button gets a third of the stored screen width, e.g. 1080 gives 360 for each.
		int w = App.getInstance().appData.getWidth() / 3;
		btn_flxx.setWidth(w);
		btn_lt.setWidth(w);

	}

	@Override
	protected void initData() {
		flxx_response_list = new ArrayList<>();
		flxx_listAdapter = new MyReplyListAdapter(this, 0, flxx_response_list);
		flxx_reply_list.setAdapter(flxx_listAdapter);

		lt_response_list = new ArrayList<>();
		lt_listAdapter = new MyReplyListAdapter(this, 0, lt_response_list);
		lt_reply_list.setAdapter(lt_listAdapter);

		// The lt tab is the one shown when the page opens.
		flxx_layout.setVisibility(View.GONE);
		lt_layout.setVisibility(View.VISIBLE);

		// Both lists are requested at start; each response is routed by the infoType captured in
		// its own callback, so arrival order does not matter.
		getList("02");
		getList("03");
	}

	/**
	 * infoType is final so the response callback can read it; a value other than "02" or "03"
	 * sends the request but the response is ignored.
	 */
	private void getList(final String infoType) {
		RequestParams params = RequestParamsBuilder.begin().addToken()
				.addUserInfo().add("info_type", infoType).end();
		HttpUtil.post("https://203.0.113.10/community/rest/info/queryInfoResponseList", params,
				new BusinessResponseHandler(this, true) {
					@Override
					protected void onBusinessSuccess(JSONObject response,
							Object extra) {
						super.onBusinessSuccess(response, extra);
						// "02" results go to the lt list and "03" results to the flxx list.
						if (TextUtils.equals(infoType, "02")) {
							Gson gson = new Gson();
							// The parsed list may be null, e.g. when info_response_list is
							// missing, which the null check below turns into an empty list.
							List<Response> list = (List<Response>) gson
									.fromJson(response
											.optString("info_response_list"),
											new TypeToken<List<Response>>() {
											}.getType());
							// Clearing before adding replaces the old replies instead of appending
							// duplicates on a reload.
							lt_response_list.clear();
							if (list != null) lt_response_list.addAll(list);
							lt_listAdapter.notifyDataSetChanged();
							// 无数据时显示提示
							lt_reply_list.setEmptyView(lt_no_reply);
						} else if (TextUtils.equals(infoType, "03")) {
							Gson gson = new Gson();
							List<Response> list = (List<Response>) gson
									.fromJson(response
											.optString("info_response_list"),
											new TypeToken<List<Response>>() {
											}.getType());
							flxx_response_list.clear();
							if (list != null) flxx_response_list.addAll(list);
							flxx_listAdapter.notifyDataSetChanged();
							// 无数据时显示提示
							flxx_reply_list.setEmptyView(flxx_no_reply);
						}
					}
				});
	}

	@Override
	protected void initEvent() {
		findViewById(R.id.btn_back).setOnClickListener(this);
		btn_flxx.setOnClickListener(this);
		btn_lt.setOnClickListener(this);

		lt_reply_list
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						Bundle bundle = new Bundle();
						bundle.putString("info_id", lt_listAdapter.getItem(
								position).getInfo_id());
						// The row index is sent to SqltDetailAct, but onActivityResult here
						// reloads the whole lt list rather than patching one row.
						bundle.putInt("index", position);
						Intent intent = new Intent(MyReplyAct.this,
								SqltDetailAct.class);
						intent.putExtras(bundle);
						startActivityForResult(intent, CODE_REFRESH);
					}
				});

		flxx_reply_list
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						Bundle bundle = new Bundle();
						bundle.putString("info_id", flxx_listAdapter.getItem(
								position).getInfo_id());
						// FlxxDetailAct receives the item's type name under "p_name" alongside its
						// id.
						bundle.putString("p_name", flxx_listAdapter.getItem(
								position).getInfo_type_name());
						Intent intent = new Intent(MyReplyAct.this,
								FlxxDetailAct.class);
						intent.putExtras(bundle);
						// FLXX_REFRESH marks this launch so a returned reply triggers a reload of
						// the flxx list only.
						startActivityForResult(intent, FLXX_REFRESH);
					}
				});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.btn_flxx:
				flxx_layout.setVisibility(View.VISIBLE);
				lt_layout.setVisibility(View.GONE);
				btn_flxx.setChecked(true);
				btn_lt.setChecked(false);
				break;
			case R.id.btn_lt:
				flxx_layout.setVisibility(View.GONE);
				lt_layout.setVisibility(View.VISIBLE);
				btn_flxx.setChecked(false);
				btn_lt.setChecked(true);
				break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (data != null) {
				// Lists are refetched only when the detail screen reports a new reply; otherwise
				// no request is made and the lists stay as they are.
				boolean addResponse = data.getBooleanExtra("addResponse",
						false);
				if (addResponse) {
					switch (requestCode) {
						case CODE_REFRESH:
							getList("02");
							break;
						case FLXX_REFRESH:
							getList("03");
							break;
					}
				}
			}
		}
	}

	/**
	 * Row adapter for both reply lists; each row shows the replier's avatar, name, reply text,
	 * time and the post title.
	 */
	public class MyReplyListAdapter extends ArrayAdapter<Response> {
		private List<Response> mList;

		public MyReplyListAdapter(Context context,
								  int textViewResourceId, List<Response> objects) {
			super(context, textViewResourceId, objects);
			// Keeps the same list object the activity refills, so getView reads current data after
			// notifyDataSetChanged.
			mList = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Only inflates when there is no recycled row; a reused row keeps its old contents
			// until every field below is overwritten.
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(getContext());
				convertView = inflater
						.inflate(R.layout.myreply_item, parent, false);
			}
			TextView reply_item_name = (TextView) ViewHolderHelper.get(convertView,
					R.id.reply_item_name);
			TextView reply_item_reply = (TextView) ViewHolderHelper.get(convertView,
					R.id.reply_item_reply);
			TextView reply_item_time = (TextView) ViewHolderHelper.get(convertView,
					R.id.reply_item_time);
			TextView reply_item_title = (TextView) ViewHolderHelper.get(convertView,
					R.id.reply_item_title);

			Response response = mList.get(position);
			String icon = response.getIcon_url();
			if (!StringUtil.isEmpty(icon)) {
				// Corner radius is half of user_icon_w, e.g. a width of 80 gives a radius of 40,
				// which turns a square avatar into a circle.
				DisplayImageOptions options = new DisplayImageOptions.Builder()
						.displayer(
								new RoundedBitmapDisplayer(getResources()
										.getDimensionPixelSize(
												R.dimen.user_icon_w) / 2))
						.build();

				ViewHelper.imageLoader.displayImage(icon, (ImageView) ViewHolderHelper.get(
						convertView, R.id.user_icon), options);
			} else {
				// With no icon URL, any pending load is cancelled and the image cleared, so a
				// recycled row never shows the previous row's avatar.
				ImageView user_icon = ViewHolderHelper.get(convertView, R.id.user_icon);
				ViewHelper.imageLoader.cancelDisplayTask(user_icon);
				user_icon.setImageDrawable(null);
			}
			reply_item_name.setText(response.getHuman_name());
			reply_item_reply.setText(response.getContent());
			// The raw response_time is turned into display text by ViewHelper.getDisplayTime.
			reply_item_time.setText(ViewHelper.getDisplayTime(response
					.getResponse_time()));
			// The post title is prefixed with a "标题：" label.
			reply_item_title.setText("标题："
					+ response.getTitle());
			return convertView;
		}
	}

}
