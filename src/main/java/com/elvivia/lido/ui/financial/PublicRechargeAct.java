/*
 * Shows a convenience-recharge screen that lists the payment businesses the server reports as
 * bound, followed by a pay entry for each of six fixed business type codes that is not yet bound.
 * refreshData resets the unbound code list and posts all codes to the server. On success,
 * parseResult rebuilds the rows in business_root, describing each code through the
 * business_codes.txt asset loaded into keysInfo. Tapping a row opens the matching payment screen;
 * long-pressing a bound row asks for confirmation, posts a delete and then calls refreshData
 * again. Header buttons open the same screens directly or toggle the add-type panels.
 */
package com.elvivia.lido.ui.financial;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.elvivia.lido.R;
import com.elvivia.lido.base.App;
import com.elvivia.lido.base.BaseAct;
import com.elvivia.lido.help.BusinessResponseHandler;
import com.elvivia.lido.help.RequestParamsBuilder;
import com.elvivia.lido.help.ViewHelper;
import com.elvivia.lido.ui.property.ParkingFeesAct;
import com.elvivia.lido.ui.property.PropertyFeesAct;
import com.elvivia.lido.util.HttpUtil;
import com.elvivia.lido.util.JSONUtil;
import com.elvivia.lido.util.ToastUtil;
import com.elvivia.lido.widget.SupermarketConfirmDialog;
import com.elvivia.lido.widget.SupermarketConfirmDialog.OnConfirmListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 便民充值
 *
 */
public class PublicRechargeAct extends BaseAct implements OnClickListener {

	/**
	 * Container that parseResult empties and refills with bound rows first, then unbound pay rows.
	 */
	private ViewGroup business_root;// “已绑定”业务根视图

	/**
	 * onClick keeps these two opposite: when one is VISIBLE the other is GONE.
	 */
	private ViewGroup add_recharge_type_layout, more_recharge_type_layout;// “+”充值类型布局，” 更多充值类型“布局

	/**
	 * Every business type the screen knows: getBusiness sends all of them and refreshData copies
	 * them into business_code_list, so each needs an entry in keysInfo.
	 */
	private static final String[] business_type = { "SF0001", "DF0001",	"RQF001", "WYF001", "TCF001", "SJ0001" }; // 业务类型编码

	/**
	 * Codes not yet bound: refreshData resets it to all six, then parseResult removes each code
	 * the server reports, leaving the codes that get pay rows.
	 */
	private List<String> business_code_list;// 业务Code

	/**
	 * Keyed by business type code; in each entry, icon names a drawable, name and company label
	 * the row, and number names the key that holds the account inside a bound record's
	 * business_codes.
	 */
	private JSONObject keysInfo;// business_codes文件内容

	@Override
	protected void initView() {
		setContentView(R.layout.activity_public_recharge);
		((TextView) findViewById(R.id.top_title))
				.setText(R.string.public_recharge);
		business_root = ViewHelper.get(this, R.id.business_root);
	}

	@Override
	protected void initData() {
		// Loaded before refreshData runs, because parseResult looks up every code here.
		keysInfo = JSONUtil.toJsonObject(ViewHelper.getFromAssets(this,
				"business_codes.txt"));
		add_recharge_type_layout = ViewHelper.get(this,
				R.id.add_recharge_type_layout);
		more_recharge_type_layout = ViewHelper.get(this,
				R.id.more_recharge_type_layout);
		refreshData();
	}

	@Override
	protected void initEvent() {
		ViewHelper.get(this, R.id.btn_back).setOnClickListener(this);
		ViewHelper.get(this, R.id.add_recharge_img).setOnClickListener(this);
		ViewHelper.get(this, R.id.add_recharge_type).setOnClickListener(this);
		ViewHelper.get(this, R.id.add_recharge_type_cancel).setOnClickListener(
				this);
		ViewHelper.get(this, R.id.recharge_power_now).setOnClickListener(this);
		ViewHelper.get(this, R.id.recharge_water_now).setOnClickListener(this);
		ViewHelper.get(this, R.id.recharge_gas_now).setOnClickListener(this);
		ViewHelper.get(this, R.id.tcf_now).setOnClickListener(this);
		ViewHelper.get(this, R.id.wyf_now).setOnClickListener(this);
		ViewHelper.get(this, R.id.sjcz_now).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			this.finish();
			break;
		case R.id.add_recharge_img:
		case R.id.add_recharge_type:
			// "+" 图标或 添加缴费项目，隐藏“添加充值类型”布局，显示“更多充值类型”布局
			add_recharge_type_layout.setVisibility(View.GONE);
			more_recharge_type_layout.setVisibility(View.VISIBLE);
			break;
		case R.id.add_recharge_type_cancel:
			// 取消按钮，恢复“添加充值类型”布局，隐藏“更多充值类型”布局
			add_recharge_type_layout.setVisibility(View.VISIBLE);
			more_recharge_type_layout.setVisibility(View.GONE);
			break;
		// Header water, power and gas buttons open RechargeNowAct with no account number, whereas
		// bound rows in parseResult open RechargePayAct with one.
		case R.id.recharge_power_now:
			rechargeRightNow("电费", "武汉市供电公司", false);
			break;
		case R.id.recharge_water_now:
			rechargeRightNow("水费", "武汉市水务公司", false);
			break;
		case R.id.recharge_gas_now:
			rechargeRightNow("燃气费", "武汉市燃气公司", false);
			break;
		case R.id.tcf_now:
			// “立即缴费”按钮，跳转停车缴费页面
			Intent intent = new Intent(this, ParkingFeesAct.class);
			// The parking screen gets the community name from app-wide data, the same extra that
			// parseResult's parking rows pass.
			intent.putExtra("community_name", App.getInstance().appData.getCommunity_name());
			startActivity(intent);
			break;
		case R.id.wyf_now:
			// “立即缴费”按钮，跳转物业缴费页面
			startActivity(PropertyFeesAct.class);
			break;
		case R.id.sjcz_now:
			startActivity(MobileRechargeAct.class);
			break;
		default:
			break;
		}
	}

	/**
	 * isNeedPay true picks RechargePayAct, false picks RechargeNowAct; either way the title and
	 * company go along as extras.
	 */
	private void rechargeRightNow(String typeName, String rechargeCompany,
			boolean isNeedPay) {
		Intent rechargeIntent = null;
		if (isNeedPay) {
			rechargeIntent = new Intent(this, RechargePayAct.class);
		} else {
			rechargeIntent = new Intent(this, RechargeNowAct.class);
		}
		rechargeIntent.putExtra("title_text", typeName);
		rechargeIntent.putExtra("recharge_company", rechargeCompany);
		startActivity(rechargeIntent);
	}

	private void getBusiness() {
		// Joins the codes with commas and no trailing comma: the last index appends without a
		// comma and breaks, giving "SF0001,DF0001,RQF001,WYF001,TCF001,SJ0001" for the six codes.
		String business_type_codes = "";
		for (int i = 0; i < business_type.length; i++) {
			if (i == (business_type.length - 1)) {
				business_type_codes += business_type[i];
				break;
			}
			business_type_codes += business_type[i] + ",";
		}
		// The builder adds token and user info, then the joined codes.
		RequestParams params = RequestParamsBuilder.begin().addToken()
				.addUserInfo()
				.add("business_type_codes", business_type_codes).end();
		String url = "https://203.0.113.10/community/rest/business/queryBusinessCodes";
		HttpUtil.post(url, params, new BusinessResponseHandler(this, true,
				false, true) {

			@Override
			protected void onBusinessSuccess(JSONObject response, Object extra) {
				super.onBusinessSuccess(response, extra);
				// Rows are rebuilt only when the handler reports business success; otherwise the
				// previous rows stay.
				parseResult(response);
			}
		});
	}

	private void parseResult(JSONObject resp) {
		LayoutInflater inflater = LayoutInflater.from(this);
		// Each element carries business_type_code, record_id and business_codes, the last being a
		// JSON object held as a string.
		JSONArray data = resp.optJSONArray("business_code_list");
		// Clearing first keeps a repeated refresh from stacking the old rows under the new ones.
		business_root.removeAllViews();
		for (int k = 0; k < data.length(); k++) {
			JSONObject jsonObject = data.optJSONObject(k);
			final String business_type_code = jsonObject
					.optString("business_type_code");
			final String record_id = jsonObject.optString("record_id");
			// Removes the first matching code; an unknown or repeated code removes nothing. For
			// example, bound DF0001 and SJ0001 leave SF0001, RQF001, WYF001 and TCF001, shown as
			// four pay rows after the two bound rows.
			business_code_list.remove(business_type_code);

			JSONObject jo = keysInfo.optJSONObject(business_type_code);
			// Resolves the drawable at runtime from the name given in the asset entry.
			int res = getResources().getIdentifier(jo.optString("icon"),
					"drawable", getPackageName());
			final String name = jo.optString("name");
			final String company = jo.optString("company");

			String business_codes = jsonObject.optString("business_codes");
			JSONObject jsonObjectCodes = JSONUtil.toJsonObject(business_codes);
			// Two-step lookup: the asset entry's number gives a key name, and that key is read
			// from this record's parsed business_codes, yielding the account or phone number that
			// is shown and passed on.
			final String number = jsonObjectCodes.optString(jo
					.optString("number"));

			// Inflating with attachToRoot false and then adding lets business_root's layout params
			// apply while returning the row itself for the lookups below.
			View view = inflater.inflate(R.layout.business_item,
					business_root, false);
			business_root.addView(view);
			TextView business_company = (TextView) ViewHelper.get(view,
					R.id.business_company);
			TextView business_huhao = (TextView) ViewHelper.get(view,
					R.id.business_huhao);
			business_company.setText(company);
			business_huhao.setText(number);

			ImageView business_icon = (ImageView) ViewHelper.get(view,
					R.id.business_icon);
			business_icon.setImageResource(res);

			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Bound water, power and gas rows open the pay screen with the account as
					// khbm, and a phone row passes its number as sjh; a code matching no branch
					// does nothing.
					if (TextUtils.equals(business_type_code, "SF0001")
							|| TextUtils.equals(business_type_code, "DF0001")
							|| TextUtils.equals(business_type_code, "RQF001")) {
						Intent rechargeIntent = new Intent(
								PublicRechargeAct.this, RechargePayAct.class);
						rechargeIntent.putExtra("title_text", name);
						rechargeIntent.putExtra("recharge_company", company);
						rechargeIntent.putExtra("khbm", number);
						startActivity(rechargeIntent);
					} else if (TextUtils.equals(business_type_code, "SJ0001")) {
						Intent intent = new Intent(PublicRechargeAct.this,
								MobileRechargeAct.class);
						intent.putExtra("sjh", number);
						startActivity(intent);
					} else if(TextUtils.equals(business_type_code,"TCF001")){
						Intent intent = new Intent(PublicRechargeAct.this, ParkingFeesAct.class);
						intent.putExtra("community_name", App.getInstance().appData.getCommunity_name());
						startActivity(intent);
					} else if(TextUtils.equals(business_type_code,"WYF001")){
						startActivity(PropertyFeesAct.class);
					}
				}
			});

			// Returning true consumes the long press, so the row's click does not also fire.
			view.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					showDeleteDialog(record_id);
					return true;
				}
			});
		}

		// “新增缴费类型”页面，隐藏已新增过的业务类型项目
		for (int i = 0; i < business_code_list.size(); i++) {
			// Pay rows for unbound codes, added in business_type order after the bound rows in the
			// same container.
			final String code = business_code_list.get(i);
			JSONObject jo = keysInfo.optJSONObject(code);
			int res = getResources().getIdentifier(jo.optString("icon"),
					"drawable", getPackageName());
			final String name = jo.optString("name");
			final String company = jo.optString("company");

			View view = inflater.inflate(R.layout.business_pay_item,
					business_root, false);
			business_root.addView(view);
			ImageView business_pay_icon = (ImageView) ViewHelper.get(view,
					R.id.business_pay_icon);
			business_pay_icon.setImageResource(res);
			TextView business_pay_name = (TextView) ViewHelper.get(view,
					R.id.business_pay_name);
			// Pay rows show the company; name is only passed to the recharge screen.
			business_pay_name.setText(company);

			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Unbound water, power and gas open RechargeNowAct with no account, and phone
					// opens MobileRechargeAct with no number.
					if (TextUtils.equals(code, "SF0001")
							|| TextUtils.equals(code, "DF0001")
							|| TextUtils.equals(code, "RQF001")) {
						Intent intent = new Intent(PublicRechargeAct.this,
								RechargeNowAct.class);
						intent.putExtra("title_text", name);
						intent.putExtra("recharge_company", company);
						startActivity(intent);
					} else if (TextUtils.equals(code, "SJ0001")) {
						startActivity(MobileRechargeAct.class);
					} else if(TextUtils.equals(code,"TCF001")){
						Intent intent = new Intent(PublicRechargeAct.this, ParkingFeesAct.class);
						intent.putExtra("community_name", App.getInstance().appData.getCommunity_name());
						startActivity(intent);
					} else if(TextUtils.equals(code,"WYF001")){
						startActivity(PropertyFeesAct.class);
					}
				}
			});
		}
	}

	/**
	 * deleteBusinessCode runs only when the user confirms the dialog.
	 */
	private void showDeleteDialog(final String id) {
		SupermarketConfirmDialog dialog = new SupermarketConfirmDialog(this,
				new OnConfirmListener() {

					@Override
					public void onConfirm() {
						deleteBusinessCode(id);
					}
				});
		dialog.show();
	}

	/**
	 * The record_id from the long-pressed bound row identifies the entry to delete.
	 */
	private void deleteBusinessCode(String id) {
		RequestParams params = RequestParamsBuilder.begin().addToken()
				.addUserInfo()
				.add("record_id", id).end();
		String url = "https://203.0.113.10/community/rest/business/deleteBusinessCode";
		HttpUtil.post(url, params, new BusinessResponseHandler(this, true,
				false, true) {

			@Override
			protected void onBusinessSuccess(JSONObject response, Object extra) {
				super.onBusinessSuccess(response, extra);
				ToastUtil.show(PublicRechargeAct.this, "删除成功");
				// Refreshing rebuilds the rows, so the deleted code reappears as a pay row.
				refreshData();
			}
		});
	}

	private void refreshData() {
		// A fresh list each time brings back codes removed by an earlier response before
		// parseResult removes the ones still bound.
		business_code_list = new ArrayList<String>();
		for (int i = 0; i < business_type.length; i++) {
			business_code_list.add(business_type[i]);
		}
		getBusiness();
	}

}
