/*
 * Shows the estates (rooms) the signed-in user holds and lets them delete an extra one or switch
 * to another. initData attaches the adapter to mList and then queries the server. parseResult
 * rebuilds mList with the current estate at position 0 and the response's extra estates after it.
 * A long press on any row but the first asks for confirmation and then deletes that row on the
 * server and locally. The adapter's per-row switch button confirms, posts the switch, stores the
 * returned session data in App's appData and leaves for the main view.
 */
package com.elvivia.lido.ui.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.elvivia.lido.R;
import com.elvivia.lido.base.App;
import com.elvivia.lido.base.BaseAct;
import com.elvivia.lido.help.BusinessResponseHandler;
import com.elvivia.lido.help.RequestParamsBuilder;
import com.elvivia.lido.help.TaskHelper;
import com.elvivia.lido.help.ViewHelper;
import com.elvivia.lido.help.ViewHolderHelper;
import com.elvivia.lido.util.HttpUtil;
import com.elvivia.lido.util.LogUtil;
import com.elvivia.lido.widget.ConfirmDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class EstatesListAct extends BaseAct implements View.OnClickListener {
	private ListView estates_list;
	/**
	 * Backing list shared with mAdapter, so it is changed in place and followed by
	 * notifyDataSetChanged rather than replaced.
	 */
	private List<Estates> mList;
	private EstatesAdapter mAdapter;
	/**
	 * One instance reused on every query and always put back at index 0, refilled from the
	 * response's top-level fields.
	 */
	private Estates estates;

	/**
	 * 初始化控件
	 */
	@Override
	protected void initView() {
		setContentView(R.layout.activity_estates_list);
		((TextView)ViewHelper.get(this, R.id.top_title)).setText(R.string.switch_estates);
		estates_list = ViewHelper.get(this, R.id.estates_list);
	}

	/**
	 * 初始化数据
	 */
	@Override
	protected void initData() {
		mList = new ArrayList<>();
		// Resource 0 is passed because getView inflates its own layout, so ArrayAdapter's default
		// view creation is never used.
		mAdapter = new EstatesAdapter(this, 0, mList);
		estates_list.setAdapter(mAdapter);

		estates = new Estates();
		// Runs after setAdapter so the response can be shown through notifyDataSetChanged.
		queryResidentInfo();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		LogUtil.i(TAG, "onNewIntent");
		// Reloads only when the new intent carries add_estates set to true; other re-launches keep
		// the current list.
		if (intent != null && intent.getBooleanExtra("add_estates", false)){
			queryResidentInfo();
		}
	}

	/**
	 * 查询用户拥有的房间号列表
	 */
	private void queryResidentInfo(){
		RequestParams params = RequestParamsBuilder.begin()
				.addToken()
				.addUserInfo()
				.end();
		HttpUtil.post("https://203.0.113.10/community/rest/resident/queryResidentInfo", params, new BusinessResponseHandler(this, true){
			@Override
			protected void onBusinessSuccess(JSONObject response, Object extra) {
				super.onBusinessSuccess(response, extra);
				EstatesListAct.this.parseResult(response);
			}
		});
	}

	/**
	 * 删除一个房间号
	 */
	private void deleteRoom(final int index){
		RequestParams params = RequestParamsBuilder.begin()
				.addToken(true)
				.add("room_id", mList.get(index).room_no, true)
				.addUserInfo(true)
				.end(true);
		HttpUtil.post("https://203.0.113.10/community/restV101/deleteCommunitySwitch/delete", params, new BusinessResponseHandler(this, true){
			@Override
			protected void onBusinessSuccess(JSONObject response, Object extra) {
				super.onBusinessSuccess(response, extra);
				// index was captured when the long press happened; removing it shifts later rows
				// up by one before the redraw.
				mList.remove(index);
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * 解析获取到的房间号列表
	 */
	private void parseResult(JSONObject resp){
		Gson gson = new Gson();
		Type listType = new TypeToken<List<Estates>>(){}.getType();
		// If extra_estates is missing, optString gives an empty string, which Gson turns into
		// null, hence the null check below.
		List<Estates> list = gson.fromJson(resp.optString("extra_estates"), listType);
		estates.community_name = resp.optString("community_name");
		estates.building_no = resp.optString("building_no");
		estates.unit_no = resp.optString("unit_no");
		estates.room_no = resp.optString("room_no");
		estates.human_name = resp.optString("human_name");
		// The phone number comes from locally stored app data, not from the response.
		estates.mobile_no = App.getInstance().appData.getTel();

		// Clearing first makes a repeated query replace the rows instead of appending; a response
		// with two extra estates yields three rows.
		mList.clear();
		mList.add(estates);
		if (list != null){
			mList.addAll(list);
		}
		mAdapter.notifyDataSetChanged();
	}

    @Override
    protected void initEvent() {
        findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.addr_add).setVisibility(View.VISIBLE);
		findViewById(R.id.addr_add).setOnClickListener(this);

		estates_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				// Row 0 is the current estate, so long-pressing it opens no dialog.
				if (position != 0){
					ConfirmDialog dialog = new ConfirmDialog(EstatesListAct.this, new ConfirmDialog.OnConfirmListener() {
						@Override
						public void onConfirm() {
							deleteRoom(position);
						}

						@Override
						public void onCancel() {}
					});
					dialog.show();
					dialog.setTitle("提示");
					dialog.setContentText("确定删除该房间？");
				}
				// Returning false leaves the long click unconsumed.
				return false;
			}
		});
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.addr_add:
				// These values travel through static fields rather than the intent, so they are
				// set before the launch and stay until overwritten.
				CommunityInfoAct.fromType = 1;
				CommunityInfoAct.estates = 1;
				startActivity(AreaSearchAct.class);
				break;
		}
	}

	/**
	 * 房间号实体对象
	 */
	public static class Estates{
		String human_name;
		String mobile_no;
		String community_id;
		String community_name;
		String building_no;
		String unit_no;
		String room_no;
	}

	/**
	 * 房间listview适配器
	 */
	public static class EstatesAdapter extends ArrayAdapter<Estates> implements View.OnClickListener{
		/**
		 * Used for dialogs and cast to Activity in parseResult, so the adapter must be built with
		 * an Activity.
		 */
		private Context mContext;
		public EstatesAdapter(Context context, int resource, List<Estates> objects) {
			super(context, resource, objects);
			mContext = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null){
				view = LayoutInflater.from(getContext()).inflate(R.layout.estates_item, parent, false);
			}
			TextView estates_human_name = ViewHolderHelper.get(view, R.id.estates_human_name);
			TextView estates_community_name = ViewHolderHelper.get(view, R.id.estates_community_name);
			TextView estates_building_info = ViewHolderHelper.get(view, R.id.estates_building_info);
			Button estates_item_switch = ViewHolderHelper.get(view, R.id.estates_item_switch);
			// INVISIBLE rather than GONE hides the switch on the current estate while keeping row
			// layout the same as other rows.
			estates_item_switch.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);

			Estates estates = getItem(position);
			estates_human_name.setText(estates.human_name);
			estates_community_name.setText(estates.community_name);
			// String.valueOf avoids a NullPointerException in the StringBuilder constructor when
			// building_no is null; building 3, unit 2, room 101 gives "3栋2单元101".
			String info = new StringBuilder(String.valueOf(estates.building_no))
					.append("栋").append(estates.unit_no).append("单元")
					.append(estates.room_no).toString();
			estates_building_info.setText(info);
			// One listener serves every row, so the position is stored on the button and read back
			// in onClick; rebinding a recycled view overwrites it.
			estates_item_switch.setTag(position);
			estates_item_switch.setOnClickListener(this);
			return view;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()){
				case R.id.estates_item_switch:
					final int index = (Integer) v.getTag();
					ConfirmDialog dialog = new ConfirmDialog(mContext, new ConfirmDialog.OnConfirmListener() {
						@Override
						public void onConfirm() {
							switchEstates(index);
						}

						@Override
						public void onCancel() {}
					});
					dialog.show();
					dialog.setTitle("提示");
					dialog.setContentText("确定要切换小区吗？");
					break;
			}
		}

		/**
		 * 切换房间
		 */
		final void switchEstates(int index){
			// Reads the item at confirm time from the current list contents.
			Estates estates = getItem(index);
			RequestParams params = RequestParamsBuilder.begin()
					.addToken()
					.addUserInfo()
					.add("community_id", estates.community_id)
					.add("building_no", estates.building_no)
					.add("unit_no", estates.unit_no)
					.add("room_no", estates.room_no)
					.end();
			HttpUtil.post("https://203.0.113.10/community/rest/resident/switchEstates", params, new BusinessResponseHandler(mContext, true) {
				@Override
				protected void onBusinessSuccess(JSONObject response, Object extra) {
					super.onBusinessSuccess(response, extra);
					EstatesAdapter.this.parseResult(response);
				}
			});
		}

		/**
		 * 切换成功后保存新的token等用户数据，并返回首页
		 */
		final void parseResult(JSONObject response){
			// Without a data object nothing is saved and the screen stays open.
			JSONObject resp = response.optJSONObject("data");
			if (resp != null){
				String token = resp.optString("token");
				String resident_id = resp.optString("resident_id");
				String resident_count = resp.optString("resident_count");
				String community_name = resp.optString("community_name");
				App.getInstance().appData.setToken(token);
				App.getInstance().appData.setResident_id(resident_id);
				App.getInstance().appData.setResident_count(resident_count);
				App.getInstance().appData.setCommunity_name(community_name);
				// Certification is true only when the value equals 1; a missing key reads as 0 and
				// so false.
				App.getInstance().appData.setCertification(resp.optInt("certification") == 1);
				App.getInstance().appData.setIdentity(resp.optString("identity"));
				Intent intent = new Intent(mContext.getString(R.string.main_view_action));
				// Starts the main-view action through TaskHelper; the cast fails unless mContext
				// is an Activity.
				TaskHelper.finishAffinity((Activity) mContext, intent);
				LoginAct.saveUserInfo(mContext, resp.optString("community_id"));
			}
		}
	}
}
