/*
 * Lists the user's work orders, filtered by state. A radio group of four buttons picks the state,
 * and each change posts that state code to the server. Gson parses the JSON list in the reply into
 * FaultOrder objects, which replace the contents of mList, the list the adapter draws from.
 * Tapping a row opens FaultDetailAct with that order's id and state. When that screen comes back
 * with RESULT_OK, the list for the current filter is fetched again.
 */
package com.elvivia.lido.ui.fault;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.elvivia.lido.R;
import com.elvivia.lido.base.BaseAct;
import com.elvivia.lido.help.BusinessResponseHandler;
import com.elvivia.lido.help.RequestParamsBuilder;
import com.elvivia.lido.help.ViewHelper;
import com.elvivia.lido.help.ViewHolderHelper;
import com.elvivia.lido.util.HttpUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Description:我的工单
 */
public class FaultOrderAct extends BaseAct implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
	//工单列表
	private ListView order_list;
	//列表空值View
	private TextView no_data;
	private FaultOrderAdapter mAdapter;
	/**
	 * mList is the same list object the adapter was built on. It must be changed in place (clear,
	 * addAll) and followed by notifyDataSetChanged, because assigning a new list here would leave
	 * the adapter showing the old one.
	 */
	private List<FaultOrder> mList;
	//筛选菜单
	private RadioGroup type_radio_group;
	// 未接受
	private RadioButton btn_not_accept;
	// 已经接受
	private RadioButton btn_accept;
	// 已完成
	private RadioButton btn_done;
	// 已评论
	private RadioButton btn_comment;
	/**
	 * These are the codes sent as order_state. Each radio button's id, set to 0 through 3 in
	 * initView, is its index into this array, so the ids and this array must stay in step.
	 */
	private String[] types = { "1", "2", "3", "4" };
	// 1.未接受2.已经开始3已完成4已评价
	private String type = types[0];
	private static final int CHANGE_STATUS = 1;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_fault_order);
		((TextView) ViewHelper.get(this,R.id.top_title)).setText("我的工单");
		order_list = ViewHelper.get(this,R.id.order_list);
		no_data = ViewHelper.get(this,R.id.no_data);
		type_radio_group = ViewHelper.get(this,R.id.type_radio_group);
		btn_not_accept = ViewHelper.get(this,R.id.btn_not_accept);
		// Replacing the layout ids with 0 to 3 lets onCheckedChanged use checkedId directly as an
		// index into types.
		btn_not_accept.setId(0);
		btn_accept = ViewHelper.get(this,R.id.btn_accept);
		btn_accept.setId(1);
		btn_done = ViewHelper.get(this,R.id.btn_done);
		btn_done.setId(2);
		btn_comment = ViewHelper.get(this,R.id.btn_comment);
		btn_comment.setId(3);
		// type already starts as types[0], so if this check reaches onCheckedChanged, the equality
		// guard stops a duplicate request. The first load is made in initData.
		btn_not_accept.setChecked(true);
	}

	@Override
	protected void initData() {
		mList=new ArrayList<FaultOrder>();
		mAdapter=new FaultOrderAdapter(this, 0,mList);
		order_list.setAdapter(mAdapter);
		getOrderList(types[0]);
	}
	
	private void getOrderList(String order_state){
		RequestParams params=RequestParamsBuilder.begin().addToken().addUserInfo().add("order_state", order_state).end();
		HttpUtil.post("https://203.0.113.10/community/rest/fault/getOrderList", params, new BusinessResponseHandler(this,true){
			@Override
			protected void onBusinessSuccess(JSONObject response, Object extra) {
				super.onBusinessSuccess(response, extra);
				Gson gson=new Gson();
				Type listType=new TypeToken<List<FaultOrder>>(){}.getType();
				List<FaultOrder> list=gson.fromJson(response.optString("data"), listType);
				// Clearing first means each reply replaces the rows instead of adding to the rows
				// of the previous filter.
				mList.clear();
				mList.addAll(list);
				mAdapter.notifyDataSetChanged();
				// With the empty view attached, the ListView shows no_data whenever the adapter
				// has no rows, for example when a filter matches no orders.
				order_list.setEmptyView(no_data);
			}
		});
	}

	@Override
	protected void initEvent() {
		findViewById(R.id.btn_back).setOnClickListener(this);
		order_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes mList directly because the adapter shows exactly this list in
				// the same order.
				FaultOrder faultOrder=mList.get(position);
				Intent intent=new Intent(FaultOrderAct.this, FaultDetailAct.class);
				intent.putExtra("order_id", faultOrder.getOrder_id());
				intent.putExtra("order_state", faultOrder.getOrder_state());
				startActivityForResult(intent,CHANGE_STATUS);
			}
		});
		type_radio_group.setOnCheckedChangeListener(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode is not checked, so any child screen that finishes with RESULT_OK reloads the
		// list for the filter held in type.
		if(resultCode==RESULT_OK){
			getOrderList(type);
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Skips the request when the checked button's code equals the current filter. Example:
		// checking btn_done (id 2) while type is "1" sets type to "3" and fetches order_state "3".
		if (!TextUtils.equals(type, types[checkedId])) {
			type = types[checkedId];
			switch (checkedId) {
			case 0:
				getOrderList(types[0]);
				break;
			case 1:
				getOrderList(types[1]);
				break;
			case 2:
				getOrderList(types[2]);
				break;
			case 3:
				getOrderList(types[3]);
				break;
			}
		}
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

	/**
	 * Gson fills these fields by matching their names to the keys of each object in the data
	 * array, so renaming a field breaks parsing of that value.
	 */
	public class FaultOrder {
		private String order_id;
		private String order_state;
		private String order_type_name;
		private String create_time;
		private String descripte;

		public String getOrder_id() {
			return order_id;
		}

		public void setOrder_id(String order_id) {
			this.order_id = order_id;
		}

		public String getOrder_state() {
			return order_state;
		}

		public void setOrder_state(String order_state) {
			this.order_state = order_state;
		}

		public String getOrder_type_name() {
			return order_type_name;
		}

		public void setOrder_type_name(String order_type_name) {
			this.order_type_name = order_type_name;
		}

		public String getCreate_time() {
			return create_time;
		}

		public void setCreate_time(String create_time) {
			this.create_time = create_time;
		}

		public String getDescripte() {
			return descripte;
		}

		public void setDescripte(String descripte) {
			this.descripte = descripte;
		}
	}

	public class FaultOrderAdapter extends ArrayAdapter<FaultOrder> {
		private Context mContext;

		/**
		 * The resource argument goes unused because getView inflates fault_order_item itself,
		 * which is why the activity passes 0.
		 */
		public FaultOrderAdapter(Context context, int resource, List<FaultOrder> objects) {
			super(context, resource, objects);
			mContext = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused as is, and only its three texts are overwritten. Every
			// value a row shows must therefore be set below, or it would keep text from an earlier
			// order.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.fault_order_item, parent, false);
			}
			FaultOrder faultOrder = getItem(position);
			TextView item_type_name = ViewHolderHelper.get(convertView, R.id.item_type_name);
			TextView item_note = ViewHolderHelper.get(convertView, R.id.item_note);
			TextView item_time = ViewHolderHelper.get(convertView, R.id.item_time);
			item_type_name.setText(faultOrder.getOrder_type_name());
			item_note.setText(faultOrder.getDescripte());
			item_time.setText(faultOrder.getCreate_time());
			return convertView;
		}

	}
}
