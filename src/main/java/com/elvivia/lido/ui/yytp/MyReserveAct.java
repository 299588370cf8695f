/*
 * Lists the user's facility reservation records and lets them cancel any that have not ended.
 * initData binds an adapter to the shared mList, then posts a request whose success handler
 * refills that list from the "reserve_list" field. The adapter reads rows straight from mList, so
 * every change to the list is followed by notifyDataSetChanged and a toggle of the no_reserve
 * placeholder. Cancelling posts the row's record id and, on success, removes that row locally by
 * its list position instead of reloading.
 */
package com.elvivia.lido.ui.yytp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.elvivia.lido.R;
import com.elvivia.lido.base.BaseAct;
import com.elvivia.lido.entity.Facility;
import com.elvivia.lido.help.BusinessResponseHandler;
import com.elvivia.lido.help.RequestParamsBuilder;
import com.elvivia.lido.help.ViewHelper;
import com.elvivia.lido.util.HttpUtil;
import com.elvivia.lido.util.ToastUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MyReserveAct extends BaseAct implements View.OnClickListener {
	private ListView my_reserve_list;
	/**
	 * Placeholder that is visible only when mList is empty after a load or a cancel.
	 */
	private TextView no_reserve;
	private ReserveListAdapter mAdapter;
	/**
	 * Backing list shared by the adapter and both network handlers; it is created once in initData
	 * and afterwards only cleared or edited in place, never replaced, so the adapter keeps seeing
	 * the same object.
	 */
	private List<Facility> mList;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_my_reserve);
		((TextView) findViewById(R.id.top_title)).setText(R.string.my_reserve);
		my_reserve_list = ViewHelper.get(this, R.id.my_reserve_list);
		no_reserve = ViewHelper.get(this, R.id.no_reserve);
	}

	@Override
	protected void initData() {
		// The list has to exist before the adapter is built on it and before getReserveList runs,
		// because the success handler writes into it.
		mList = new ArrayList<Facility>();
		mAdapter = new ReserveListAdapter(this, 0, mList);
		my_reserve_list.setAdapter(mAdapter);
		getReserveList();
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
		}
	}

	/**
	 * 获取预约记录
	 */
	private void getReserveList() {
		RequestParams params = RequestParamsBuilder.begin().addToken().addUserInfo().end();
		// mList changes only in onBusinessSuccess, so any other outcome leaves the list as it was,
		// which is empty on the first load.
		HttpUtil.post("https://203.0.113.10/community/rest/estate/reserveList", params, new BusinessResponseHandler(this, true, false, true) {
			@Override
			protected void onBusinessSuccess(JSONObject response, Object tag) {
				super.onBusinessSuccess(response, tag);
				parseResult(response);
			}
		});
	}

	private void parseResult(JSONObject resp) {
		Type listType = new TypeToken<List<Facility>>() {
		}.getType();
		// Clearing first makes a reload replace the rows rather than append to them; when
		// "reserve_list" is absent Gson can return null, which the check below skips, leaving the
		// list empty and the placeholder shown.
		mList.clear();
		Gson gson = new Gson();
		List<Facility> list = gson.fromJson(resp.optString("reserve_list"), listType);
		if (list != null) {
			mList.addAll(list);
		}
		mAdapter.notifyDataSetChanged();
		if (mList.size() > 0) {
			no_reserve.setVisibility(View.GONE);
		} else {
			no_reserve.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 取消预约
	 */
	private void cancelReserve(String record_id, final int index) {
		// index is the adapter position captured when the row was drawn. For example, cancelling
		// the second of three rows removes mList entry 1, which leaves two rows and keeps the
		// placeholder hidden.
		RequestParams params = RequestParamsBuilder.begin().addToken().addUserInfo().add("record_id", record_id).end();
		HttpUtil.post("https://203.0.113.10/community/rest/estate/reserveCancel", params, new BusinessResponseHandler(this, true, false, true) {
			@Override
			protected void onBusinessSuccess(JSONObject response, Object tag) {
				super.onBusinessSuccess(response, tag);
				mList.remove(index);
				mAdapter.notifyDataSetChanged();
				ToastUtil.show(MyReserveAct.this, "取消预约成功");
				if (mList.size() > 0) {
					no_reserve.setVisibility(View.GONE);
				} else {
					no_reserve.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * Row adapter over mList; getView inflates my_reserve_item itself, so the text view id 0
	 * passed from initData is not used for rows.
	 */
	public class ReserveListAdapter extends ArrayAdapter<Facility> {
		/**
		 * Kept for the drawable lookup on the expired-row background.
		 */
		private Context mContext;

		public ReserveListAdapter(Context context, int textViewResourceId, List<Facility> list) {
			super(context, textViewResourceId, list);
			mContext = context;
		}

		@Override
		@SuppressLint("NewApi")
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A recycled convertView still carries an earlier row's state, which is why both
			// branches below set the button text and its click listener.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.my_reserve_item, parent, false);
			}
			TextView yy_item_name = ViewHelper.get(convertView, R.id.yy_item_name);
			TextView yy_item_open = ViewHelper.get(convertView, R.id.yy_item_open);
			Button btn_yy = ViewHelper.get(convertView, R.id.btn_yy);
			final Facility facility = mList.get(position);
			yy_item_name.setText(facility.getFacility_name());
			String time = ViewHelper.getReseriveTime(facility.getFacility_date(), facility.getFacility_time());
			yy_item_open.setText(time);

			// An Is_end value of "1" marks an ended reservation, whose button gets only a label,
			// no click action and the btn_enable background. Any other value, including null,
			// offers cancellation.
			if (TextUtils.equals(facility.getIs_end(), "1")) {
				btn_yy.setText("已过期");
				btn_yy.setOnClickListener(null);
				// setBackground exists only from API 16, so older devices use
				// setBackgroundDrawable; the SuppressLint on getView covers the newer call.
				if (Build.VERSION.SDK_INT < 16) {
					btn_yy.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.btn_enable));
				} else {
					btn_yy.setBackground(mContext.getResources().getDrawable(R.drawable.btn_enable));
				}
			} else {
				btn_yy.setText("取消预约");
				btn_yy.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// position and facility are final so the listener cancels the record of
						// the row as it was drawn.
						cancelReserve(facility.getRecord_id(), position);
					}
				});
			}
			return convertView;
		}
	}
}
