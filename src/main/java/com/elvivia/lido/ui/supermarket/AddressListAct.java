/*
 * Lists the user's shipping addresses from the queryAddress endpoint and lets the user add, edit
 * or delete one, or make it the default. AddressAdapter handles the row buttons and calls back
 * into the activity to reload the list or record a deletion. Adding and editing go through
 * AddressEditAct, and a RESULT_OK reply triggers a reload. Tapping a row either opens it for
 * editing or returns it to the caller, depending on the caller's "flag" extra. When the caller
 * passed an "address_id", going back reports whether that address was deleted or returns its
 * refreshed copy.
 */
package com.elvivia.lido.ui.supermarket;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.elvivia.lido.R;
import com.elvivia.lido.base.BaseAct;
import com.elvivia.lido.entity.Address;
import com.elvivia.lido.help.BusinessResponseHandler;
import com.elvivia.lido.help.RequestParamsBuilder;
import com.elvivia.lido.help.ViewHelper;
import com.elvivia.lido.help.ViewHolderHelper;
import com.elvivia.lido.provider.DbUtils;
import com.elvivia.lido.util.HttpUtil;
import com.elvivia.lido.util.LogUtil;
import com.elvivia.lido.util.StringUtil;
import com.elvivia.lido.widget.SupermarketConfirmDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AddressListAct extends BaseAct implements View.OnClickListener {
	
	private static final int CODE_ADD = 1;

	private ListView addr_list;
	
	private TextView no_info;
	
	private List<Address> mList;
	
	private AddressAdapter mAdapter;
	
	/**
	 * Id of the caller's current address; when it is set, onBackPressed returns a result about it.
	 */
	private String address_id;
	
	/**
	 * Set after an add or edit round trip succeeds, so that going back returns the refreshed copy
	 * of address_id.
	 */
	private boolean flag;
	
	/**
	 * Becomes true once the caller's address is deleted; see isDelete.
	 */
	private boolean delete_address;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_address_list);
		
		((TextView) ViewHelper.get(this, R.id.top_title)).setText(R.string.my_addr);
		
		addr_list = (ListView) ViewHelper.get(this, R.id.addr_list);
		no_info = (TextView) ViewHelper.get(this, R.id.no_info);
		
	}

	@Override
	protected void initData() {
		
		address_id = getIntent().getStringExtra("address_id");
		
		mList = new ArrayList<Address>();
		// The adapter wraps mList itself, so parseResult refills that same list in place instead
		// of replacing it.
		mAdapter = new AddressAdapter(this, 0, mList);
		addr_list.setAdapter(mAdapter);
		
		getList();
	}
	
	/**
	 * Package-visible so that the adapter's delete callback can reload. Each call posts a new
	 * query and, on success, replaces the whole list.
	 */
	final void getList() {
		RequestParams params = RequestParamsBuilder.begin()
				.addToken()
				.addUserInfo()
				.end();
		HttpUtil.post("https://203.0.113.10/community/rest/supermarket/queryAddress", params, 
				new BusinessResponseHandler(this, true) {
					
					@Override
					protected void onBusinessSuccess(JSONObject response,
							Object extra) {
						super.onBusinessSuccess(response, extra);
						AddressListAct.this.parseResult(response);
					}
				});
	}
	
	private void parseResult(JSONObject resp) {
		Gson gson = new Gson();
		Type type = new TypeToken<List<Address>>(){}.getType();
		List<Address> list = gson.fromJson(resp.optString("address_list"), type);
		
		// A null result leaves mList and the adapter as they were, but hides the list behind the
		// empty-state view.
		if (list == null) {
			LogUtil.i(TAG, "list is null");
			no_info.setVisibility(View.VISIBLE);
			addr_list.setVisibility(View.GONE);
			return;
		} else {
			mList.clear();
			mList.addAll(list);
			mAdapter.notifyDataSetChanged();
			
			if (mList.isEmpty()) {
				no_info.setVisibility(View.VISIBLE);
				addr_list.setVisibility(View.GONE);
			} else {
				no_info.setVisibility(View.GONE);
				addr_list.setVisibility(View.VISIBLE);
			}
		}
		
	}

	@Override
	protected void initEvent() {
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.addr_add).setOnClickListener(this);
		findViewById(R.id.addr_add).setVisibility(View.VISIBLE);
		
		addr_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// This local flag comes from the launching intent and is separate from the flag
				// field set after edits. True opens the address for editing; false returns it to
				// the caller with RESULT_OK.
				boolean flag = getIntent().getBooleanExtra("flag", false);
				Address address = mList.get(position);
				if (flag) {
					Intent intent = new Intent(AddressListAct.this, AddressEditAct.class);
					intent.putExtra("address", address);
					startActivityForResult(intent, CODE_ADD);
				} else {
					Intent intent = new Intent();
					intent.putExtra("address", address);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
			
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			onBackPressed();
			break;
		case R.id.addr_add:
			Intent intent = new Intent(this, AddressEditAct.class);
			startActivityForResult(intent, CODE_ADD);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK replies to CODE_ADD requests cause a reload; adding and editing both use
		// that request code.
		if (resultCode == RESULT_OK) {
			if (requestCode == CODE_ADD) {
				flag = true;
				getList();
			}
		}
	}
	
	/**
	 * Static, so it reaches the activity by casting getContext(); this works because initData
	 * creates it with the activity.
	 */
	public static class AddressAdapter extends ArrayAdapter<Address> implements View.OnClickListener {

		public AddressAdapter(Context context, int textViewResourceId,
				List<Address> objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.addr_item, parent, false);
			}
			
			TextView addr_item_name = (TextView) ViewHolderHelper.get(convertView, R.id.addr_item_name);
			TextView addr_item_tel = (TextView) ViewHolderHelper.get(convertView, R.id.addr_item_tel);
			TextView addr_item_detail = (TextView) ViewHolderHelper.get(convertView, R.id.addr_item_detail);
			TextView addr_item_def = (TextView) ViewHolderHelper.get(convertView, R.id.addr_item_def);
			// Each row's buttons carry their position as a tag, so the single onClick handler can
			// find the Address; the tags are rewritten whenever a recycled view is bound again.
			addr_item_def.setTag(position);
			addr_item_def.setOnClickListener(this);
			View edit = ViewHolderHelper.get(convertView, R.id.addr_item_edit);
			edit.setTag(position);
			edit.setOnClickListener(this);
			View del = ViewHolderHelper.get(convertView, R.id.addr_item_del);
			del.setTag(position);
			del.setOnClickListener(this);
			
			Address address = getItem(position);
			addr_item_name.setText(address.getShipper());
			addr_item_tel.setText(address.getMobile_no());
			addr_item_detail.setText(getAddressDetail(address));
			addr_item_def.setSelected(address.is_default());
			// The default row gets the selected background. The helper keeps the padding because
			// setBackgroundResource can replace it with the drawable's padding.
			if (address.is_default()) {
				setViewBackgroundWithoutResettingPadding(convertView, R.drawable.product_type_bg_sel);
			} else {
				setViewBackgroundWithoutResettingPadding(convertView, R.drawable.white);
			}
			return convertView;
		}
		
		/**
		 * Looks up each underscore-separated code in the local zone table and joins the names with
		 * spaces before the detail. For example, "10_21_31" and "Room 5" give "<name10> <name21>
		 * <name31> Room 5". An empty code gives "".
		 */
		public String getAddressDetail(Address address) {
			String zone_code = address.getZone_code();
			if (!StringUtil.isEmpty(zone_code)) {
				String[] zones = zone_code.split("_");
				StringBuffer sb = new StringBuffer();
				for (String s : zones) {
					sb.append(DbUtils.getZone(getContext(), s).getZone_name()).append(" ");
				}
				sb.append(address.getAddress_detail());
				return sb.toString();
			}
			return "";
		}

		@Override
		public void onClick(View v) {
			
			// The position tag set in getView.
			final int index = (Integer) v.getTag();
			
			final AddressListAct act = (AddressListAct) getContext();
			
			final Address address = getItem(index);
			
			switch (v.getId()) {
			case R.id.addr_item_edit:
				Intent intent = new Intent(act, AddressEditAct.class);
				intent.putExtra("address", address);
				act.startActivityForResult(intent, CODE_ADD);
				break;
			case R.id.addr_item_del:
				SupermarketConfirmDialog dialog = new SupermarketConfirmDialog(getContext(), new SupermarketConfirmDialog.OnConfirmListener() {
					@Override
					public void onConfirm() {
						RequestParams params = RequestParamsBuilder.begin()
								.addToken()
								.addUserInfo()
								.add("address_id", address.getAddress_id())
								.end();
						
						HttpUtil.post("https://203.0.113.10/community/rest/supermarket/deleteAddress", params, 
								new BusinessResponseHandler(AddressAdapter.this.getContext(), true) {
									
									@Override
									protected void onBusinessSuccess(JSONObject response,
											Object extra) {
										super.onBusinessSuccess(response, extra);
										// Reloads first, then records whether the deleted address
										// was the caller's, so that onBackPressed can report it.
										act.getList();
										act.isDelete(address.getAddress_id());
									}
								});
					}
					
				});
				dialog.show();
				break;
			case R.id.addr_item_def:
				// The address is already the default, so no request is sent.
				if (address.is_default()) {
					LogUtil.d("AddressAdapter", "该地址已经是默认地址");
					return;
				}
				RequestParams params = RequestParamsBuilder.begin()
						.addToken()
						.addUserInfo()
						.add("address_id", address.getAddress_id())
						.add("is_default", "1")
						.end();
				HttpUtil.post("https://203.0.113.10/community/rest/supermarket/editAddress", params, 
					new BusinessResponseHandler(act, true) {
						
						@Override
						protected void onBusinessSuccess(JSONObject response,
								Object extra) {
							super.onBusinessSuccess(response, extra);
							// On success the defaults are updated locally without fetching again:
							// every item is set to "0", then only this one to "1".
							for (int i = 0; i < AddressAdapter.this.getCount(); i++) {
								AddressAdapter.this.getItem(i).setIs_default("0");
							}
							address.setIs_default("1");
							AddressAdapter.this.notifyDataSetChanged();
						}
					});
				break;
			}
		}
		
	}
	
	/**
	 * Saves the four paddings before the background change and restores them afterwards.
	 */
	public static void setViewBackgroundWithoutResettingPadding(final View v, final int backgroundResId) {
        final int paddingBottom = v.getPaddingBottom(), paddingLeft = v.getPaddingLeft();
        final int paddingRight = v.getPaddingRight(), paddingTop = v.getPaddingTop();

        v.setBackgroundResource(backgroundResId);

        v.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }
	
	@Override
	public void onBackPressed() {
		// A result is set only when the caller passed address_id. A deletion takes priority over
		// returning an edited copy, and if the address is no longer in the list the intent carries
		// no extras.
		if (StringUtil.isNotEmpty(address_id)) {
			Intent intent = new Intent();
			if (delete_address) {
				intent.putExtra("isDelete", delete_address);
			} else if (flag) {
				int index = -1;
				for (int i = 0; i < mList.size(); i++) {
					if (TextUtils.equals(address_id, mList.get(i).getAddress_id())) {
						index = i;
						break;
					}
				}
				if (index != -1) {
					intent.putExtra("address", mList.get(index));
				}
			}
			setResult(RESULT_OK, intent);
		}
		super.onBackPressed();
	}
	
	/**
	 * Compares the deleted id with address_id. Once true it never resets, so later deletions of
	 * other addresses do not change the result.
	 */
	public boolean isDelete(String str) {
		if (!delete_address)
			delete_address = TextUtils.equals(str, address_id);
		return delete_address;
	}

}
