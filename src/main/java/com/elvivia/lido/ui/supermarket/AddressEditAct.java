/*
 * Shows a form for a shipping address and posts it to the editAddress endpoint, then finishes with
 * RESULT_OK on success. When an Address arrives in the "address" extra, initData fills the fields
 * and walks its underscore-joined zone code to preselect the three cascading zone levels.
 * Otherwise the form starts empty apart from a stored phone number. Each zone level is picked in a
 * ChooseZoneDialog, whose item click calls showZone; that method clears the lower levels, loads
 * the next level's list from the local database and opens the next picker. The zone indexes, zone
 * lists and zoneCodeBuilder are shared state that onClick checks and sends on confirm.
 */
package com.elvivia.lido.ui.supermarket;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.elvivia.lido.R;
import com.elvivia.lido.base.App;
import com.elvivia.lido.base.BaseAct;
import com.elvivia.lido.entity.Address;
import com.elvivia.lido.entity.Zone;
import com.elvivia.lido.help.BusinessResponseHandler;
import com.elvivia.lido.help.RequestParamsBuilder;
import com.elvivia.lido.help.ViewHelper;
import com.elvivia.lido.provider.DbUtils;
import com.elvivia.lido.util.HttpUtil;
import com.elvivia.lido.util.LogUtil;
import com.elvivia.lido.util.StringUtil;
import com.elvivia.lido.util.ToastUtil;

import java.util.List;

import org.json.JSONObject;

public class AddressEditAct extends BaseAct implements View.OnClickListener {
	
	private EditText addr_name, addr_tel, addr_detail;
	
	private TextView addr_zone_1, addr_zone_2, addr_zone_3;
	
	/**
	 * Position of the chosen entry in the matching zone list, or -1 while that level is unchosen;
	 * confirm needs all three set, and each picker needs the level above it.
	 */
	private int zone1_index = -1, zone2_index = -1, zone3_index = -1;
	
	/**
	 * Level 1 is read from the database once, in initData; levels 2 and 3 are reloaded from the
	 * parent's code whenever a higher level changes.
	 */
	private List<Zone> zone1List, zone2List, zone3List;
	
	/**
	 * Taken from the Address being edited and sent back unchanged; for a new address they stay
	 * null.
	 */
	private String address_id, is_default;
	
	private static final String CODE_LINE = "_";
	
	// Zone code in the form level1_level2_level3
	private StringBuffer zoneCodeBuilder;
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_address_edit);
		
		addr_name = (EditText) ViewHelper.get(this, R.id.addr_name);
		addr_tel = (EditText) ViewHelper.get(this, R.id.addr_tel);
		
		addr_zone_1 = (TextView) ViewHelper.get(this, R.id.addr_zone_1);
		addr_zone_2 = (TextView) ViewHelper.get(this, R.id.addr_zone_2);
		addr_zone_3 = (TextView) ViewHelper.get(this, R.id.addr_zone_3);
		
		addr_detail = (EditText) ViewHelper.get(this, R.id.addr_detail);
		
		((TextView) ViewHelper.get(this, R.id.top_title)).setText(R.string.my_addr);
	}

	@Override
	protected void initData() {
		
		// The level-1 list is loaded before anything else because the first picker needs it
		// whether or not an address is being edited.
		zone1List = DbUtils.getZoneListByLevel(this, "1");
		
		Address address = (Address) getIntent().getSerializableExtra("address");
		
		if (address != null) {
			
			address_id = address.getAddress_id();
			is_default = address.getIs_default();
			
			addr_name.setText(address.getShipper());
			addr_tel.setText(address.getMobile_no());
			addr_detail.setText(address.getAddress_detail());
			
			String zone_code = address.getZone_code();
			// Holding the existing code means confirming without touching the zones resends it,
			// and showZone can splice new codes into it.
			zoneCodeBuilder = new StringBuffer(zone_code);
			// Expects three underscore-separated codes: "10_20_30" gives code1 "10", code2 "20"
			// and code3 "30". Each code finds the selected entry at its level and is the key for
			// the next level's list, so the lookups must run in this order.
			String[] zoneCodeArray = zone_code.split(CODE_LINE);
			
			String code1 = zoneCodeArray[0];
			if (StringUtil.isNotEmpty(code1)) {
				zone1_index = getZoneIndex(zone1List, code1);
				addr_zone_1.setText(zone1List.get(zone1_index).getZone_name());
				
				zone2List = DbUtils.getZoneListByCode(this, code1);
			}
			String code2 = zoneCodeArray[1];
			if (StringUtil.isNotEmpty(code2)) {
				zone2_index = getZoneIndex(zone2List, code2);
				addr_zone_2.setText(zone2List.get(zone2_index).getZone_name());
				
				zone3List = DbUtils.getZoneListByCode(this, code2);
			}
			String code3 = zoneCodeArray[2];
			if (StringUtil.isNotEmpty(code3)) {
				zone3_index = getZoneIndex(zone3List, code3);
				addr_zone_3.setText(zone3List.get(zone3_index).getZone_name());
			}
			
		} else {
			addr_tel.setText(App.getInstance().appData.getTel());
		}
		
	}
	
	/**
	 * Searches the list linearly by zone code and returns the position, or -1 when the list is
	 * null or has no match.
	 */
	private int getZoneIndex(List<Zone> list, String code) {
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				if (TextUtils.equals(code, list.get(i).getZone_code()))
					return i;
			}
			return -1;
		}
		return -1;
	}

	@Override
	protected void initEvent() {
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.addr_zone_1).setOnClickListener(this);
		findViewById(R.id.addr_zone_2).setOnClickListener(this);
		findViewById(R.id.addr_zone_3).setOnClickListener(this);
		findViewById(R.id.addr_confirm).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.addr_zone_1:
			if (zone1List != null)
				new ChooseZoneDialog(this, zone1List, 1).show();
			else
				LogUtil.i(TAG, "省份列表为空");
			break;
		case R.id.addr_zone_2:
			// Level 2 can only be picked after level 1, because zone2List is built from the
			// level-1 choice; level 3 follows the same rule below.
			if (zone1_index == -1) {
				ToastUtil.show(this, R.string.choose_zone_1);
				return;
			}
			if (zone2List != null)
				new ChooseZoneDialog(this, zone2List, 2).show();
			else
				LogUtil.i(TAG, "市列表为空");
			break;
		case R.id.addr_zone_3:
			if (zone2_index == -1) {
				ToastUtil.show(this, R.string.choose_zone_2);
				return;
			}
			if (zone3List != null)
				new ChooseZoneDialog(this, zone3List, 3).show();
			else
				LogUtil.i(TAG, "区列表为空");
			break;
		case R.id.addr_confirm:
			// Checks stop at the first failure and show a single toast. The shipper must be 1–8
			// characters after trimming, the phone non-empty and accepted by
			// ViewHelper.isMobileNO, all three zones chosen, and the detail 1–20 characters.
			String shipper = addr_name.getText().toString().trim();
			if (StringUtil.isEmpty(shipper)) {
				ToastUtil.show(this, R.string.shipper_not_null);
				return;
			} else if (shipper.length() > 8) {
				ToastUtil.show(this, "收货人长度不能超过8个字符");
				return;
			}
			
			String mobile_no = addr_tel.getText().toString().trim();
			if (StringUtil.isEmpty(mobile_no)) {
				ToastUtil.show(this, R.string.addr_tel_not_null);
				return;
			}
			if (!ViewHelper.isMobileNO(mobile_no)) {
				ToastUtil.show(this, R.string.phone_no_error);
				return;
			}
			if (zone1_index == -1) {
				ToastUtil.show(this, R.string.choose_zone_1);
				return;
			}
			if (zone2_index == -1) {
				ToastUtil.show(this, R.string.choose_zone_2);
				return;
			}
			if (zone3_index == -1) {
				ToastUtil.show(this, R.string.choose_zone_3);
				return;
			}
			String address_detail = addr_detail.getText().toString().trim();
			if (StringUtil.isEmpty(address_detail)) {
				ToastUtil.show(this, R.string.addr_detail_not_null);
				return;
			} else if (address_detail.length() > 20) {
				ToastUtil.show(this, "详细地址长度不能超过20个字符");
				return;
			}
			
			// zone_code is the builder's current text, for example "10_21_31" after new level-2
			// and level-3 choices.
			RequestParams params = RequestParamsBuilder.begin()
					.addToken()
					.addUserInfo()
					.add("address_id", address_id)
					.add("shipper", shipper)
					.add("mobile_no", mobile_no)
					.add("zone_code", zoneCodeBuilder.toString())
					.add("address_detail", address_detail)
					.add("is_default", is_default)
					.end();
			HttpUtil.post("https://203.0.113.10/community/rest/supermarket/editAddress", params, 
					new BusinessResponseHandler(this, true) {
						
						@Override
						protected void onBusinessSuccess(JSONObject response,
								Object extra) {
							super.onBusinessSuccess(response, extra);
							// RESULT_OK makes the calling list screen reload its addresses.
							AddressEditAct.this.setResult(RESULT_OK);
							AddressEditAct.this.finish();
						}
					});
			break;
		}
	}
	
	public void showZone(int level, int index) {
		String code;
		switch (level) {
		case 1:
			// Picking the same level-1 entry again keeps the levels already chosen below it.
			if (zone1_index == index) return;
			
			zone2_index = -1;
			zone3_index = -1;
			addr_zone_2.setText("");
			addr_zone_3.setText("");
			
			zone1_index = index;
			addr_zone_1.setText(zone1List.get(index).getZone_name());
			code = zone1List.get(zone1_index).getZone_code();
			// The code restarts as "<level1>_", for example "10_", which drops any lower codes.
			zoneCodeBuilder = new StringBuffer(code).append(CODE_LINE);
			zone2List = DbUtils.getZoneListByCode(this, code);
			// The simulated click opens the level-2 picker at once; it passes the zone1_index
			// check because that index was just set.
			findViewById(R.id.addr_zone_2).performClick();
			break;
		case 2:
			if (zone2_index == index) return;
			
			zone3_index = -1;
			addr_zone_3.setText("");
			
			zone2_index = index;
			addr_zone_2.setText(zone2List.get(index).getZone_name());
			
			code = zone2List.get(zone2_index).getZone_code();
			String codeStr = zoneCodeBuilder.toString();
			// Replaces everything after the first underscore. With "10_20_30" and new code "21",
			// indexOf gives 2, so characters 3 to the end become "21", and the append then gives
			// "10_21_".
			zoneCodeBuilder.replace(codeStr.indexOf("_") + 1, codeStr.length(), code);
			zoneCodeBuilder.append(CODE_LINE);
			
			zone3List = DbUtils.getZoneListByCode(this, code);
			findViewById(R.id.addr_zone_3).performClick();
			break;
		case 3:
			zone3_index = index;
			addr_zone_3.setText(zone3List.get(index).getZone_name());
			code = zone3List.get(zone3_index).getZone_code();
			
			codeStr = zoneCodeBuilder.toString();
			// Replaces only the text after the last underscore, so "10_21_" with code "31" becomes
			// "10_21_31", and "10_21_30" also becomes "10_21_31".
			zoneCodeBuilder.replace(codeStr.lastIndexOf("_") + 1, codeStr.length(), code);
			break;
		}
		
		LogUtil.i(TAG, zoneCodeBuilder.toString());
	}
	
	/**
	 * Declared non-static so its item clicks can call the activity's showZone with the stored
	 * level.
	 */
	public class ChooseZoneDialog extends Dialog {
		
		private List<Zone> mList;
		
		private int level;

		public ChooseZoneDialog(Context context, List<Zone> list, int level) {
			super(context);
			mList = list;
			this.level = level;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			
			setContentView(R.layout.dialog_choose_address);
			
			Window window = getWindow();
			WindowManager.LayoutParams p = window.getAttributes();
			p.gravity = Gravity.BOTTOM;
			window.setBackgroundDrawableResource(R.color.transparent);
			// Anchored to the bottom, full width and half the height kept in app data, and it
			// closes on a touch outside.
			window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, App.getInstance().appData.getHeight() / 2);
			setCanceledOnTouchOutside(true);
			window.setWindowAnimations(R.style.dialogWindowAnim);
			
			String title;
			if (1 == level) {
				title = getString(R.string.choose_zone_1);
			} else if (2 == level){
				title = getString(R.string.choose_zone_2);
			} else {
				title = getString(R.string.choose_zone_3);
			}
			
			TextView dialog_title = (TextView) findViewById(R.id.dialog_title);
			dialog_title.setText(title);
			
			ListView listView = (ListView) findViewById(R.id.choose_addr_list);
			// ArrayAdapter shows each Zone's toString() text, and list positions equal mList
			// indexes, which showZone relies on.
			ArrayAdapter<Zone> adapter = new ArrayAdapter<Zone>(getContext(), android.R.layout.simple_list_item_1, android.R.id.text1, mList);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// showZone runs before dismiss, so the next level's picker may already be open
					// when this one closes.
					showZone(level, position);
					dismiss();
				}
			});
			
		}
		
	}

}
