/*
 * Main account screen: on creation it copies the user and merchant identifiers from the launching
 * intent into HttpConfig, then sends the "queryIndexThreeDes" request. The reply fills the shared
 * UserInfo singleton, is saved as JSON, and drives the balance and bound-card count on screen.
 * Each tile opens a sub-screen for result, and any return runs the same query again, so the
 * figures refresh after recharge, withdrawal or card changes. The eye icon masks the balance, and
 * its state is kept in preferences across launches.
 */
package com.brasadex.lidao.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasadex.lidao.swipcodewithcamera.SwipCodeWithCameraActivity;
import com.brasadex.lidao.util.DialogUtil;
import com.brasadex.lidao.util.Environment;
import com.brasadex.lidao.util.LogUtil;
import com.brasadex.lidao.util.MyApplicantion;
import com.brasadex.lidao.util.ResUtil;
import com.brasadex.lidao.util.SharedPrefUtil;
import com.brasadex.lidao.util.UserInfo;

import framework.app.BaseActivity;
import framework.util.JsonUtil;
import framework.znet.HttpConfig;
import framework.znet.InterfaceConfig;
import framework.znet.ZZAllService;

import java.util.HashMap;
import java.util.Map;

/**
 * Lidao主界面
 */

public class BrasadexPayMain extends BaseActivity implements View.OnClickListener {

	private LinearLayout btn_accountManagement;
	private TextView btn_absentRecords;
	private RelativeLayout btn_myReturn, btn_kaJuan, btn_fuKuan, btn_saoMa,
			btn_presonalCard, btn_accountReCharge;
	private RelativeLayout btn_accountEnchashment;
	private TextView text_account_amt, text_card_number;
	/**
	 * Balance from the last successful query; it stays empty until then, so an unmasked display
	 * before the reply shows blank text.
	 */
	private String acctBal = "";
	private SharedPrefUtil sp;
	private ImageView btn_personalEye;
	/**
	 * True means the balance is visible; it is loaded in initValue with default true and toggled
	 * by the eye icon.
	 */
	private boolean isShowAsset;
	/**
	 * Sent as "usrMp" in the query and card-manager requests and stored as the telephone in
	 * UserInfo; null when the launching intent has no "usrMap" extra.
	 */
	private String usrMap;
	private String merId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before setContentView, ahead of every resource lookup through ResUtil.
		Environment.init(this);// 初始化环境
		setContentView(ResUtil.getLayoutID(this, "brasadex_main"));
		findViewById();
		// Must run before the query, because the request body is built from usrMap.
		initValue();
		queryIndexThreeDes();
	}

	/**
	 * 初始化数据
	 */
	private void initValue() {
		// 读取是否显示余额
		sp = new SharedPrefUtil(this, "isShowMine");
		isShowAsset = sp.getSharedBoolean("isShowAsset", true);
		// merId is read only when usrMap is present; otherwise both stay null, and null is then
		// written into HttpConfig.
		if (getIntent() != null && getIntent().getStringExtra("usrMap") != null) {
			usrMap = getIntent().getStringExtra("usrMap");
			merId = getIntent().getStringExtra("merId");
		}
		// Static fields, so the values are shared by every later request that reads HttpConfig
		// until another launch overwrites them.
		HttpConfig.UsrMp = usrMap;
		HttpConfig.MERID = merId;
	}

	private void findViewById() {
		btn_accountManagement = (LinearLayout) findViewById(ResUtil
				.getWidgetID(this, "btn_accountManagement"));
		btn_absentRecords = (TextView) findViewById(ResUtil.getWidgetID(this,
				"btn_absentRecords"));
		btn_saoMa = (RelativeLayout) findViewById(ResUtil.getWidgetID(this,
				"btn_saoMa"));
		btn_fuKuan = (RelativeLayout) findViewById(ResUtil.getWidgetID(this,
				"btn_fuKuan"));
		btn_kaJuan = (RelativeLayout) findViewById(ResUtil.getWidgetID(this,
				"btn_kaJuan"));
		btn_myReturn = (RelativeLayout) findViewById(ResUtil.getWidgetID(this,
				"btn_myReturn"));
		btn_presonalCard = (RelativeLayout) findViewById(ResUtil.getWidgetID(
				this, "btn_presonalCard"));
		btn_accountReCharge = (RelativeLayout) findViewById(ResUtil
				.getWidgetID(this, "btn_accountReCharge"));
		btn_accountEnchashment = (RelativeLayout) findViewById(ResUtil
				.getWidgetID(this, "btn_accountEnchashment"));
		text_account_amt = (TextView) findViewById(ResUtil.getWidgetID(this,
				"text_account_amt"));
		text_card_number = (TextView) findViewById(ResUtil.getWidgetID(this,
				"text_card_number"));
		btn_personalEye = (ImageView) findViewById(ResUtil.getWidgetID(this,
				"btn_personalEye"));
		btn_accountManagement.setOnClickListener(this);
		btn_absentRecords.setOnClickListener(this);
		btn_saoMa.setOnClickListener(this);
		btn_fuKuan.setOnClickListener(this);
		btn_kaJuan.setOnClickListener(this);
		btn_myReturn.setOnClickListener(this);
		btn_presonalCard.setOnClickListener(this);
		btn_accountReCharge.setOnClickListener(this);
		btn_accountEnchashment.setOnClickListener(this);
		btn_personalEye.setOnClickListener(this);
	}

	public void back(View view) {
		finish();
	}

	@Override
	public void onClick(View v) {
		// Every navigation uses request code 1; the code is never checked on return, because
		// onActivityResult re-queries for any result.
		if (v == btn_absentRecords) {// 交易流水
			toPageForResult(BillActivity.class, null, 1);
		} else if (v == btn_saoMa) {
				// The camera scan and barcode payment screens open only when permissionValiidate
				// returns false.
				if (!permissionValiidate(true, true)) {
					toPageForResult(SwipCodeWithCameraActivity.class, null, 1);
				}
		} else if (v == btn_fuKuan) {
			if (!permissionValiidate(true, true)) {
				toPageForResult(BarCodePayActivity.class, null, 1);
			}
		} else if (v == btn_kaJuan) {
			DialogUtil.showMyPictureDialog(this);
		} else if (v == btn_accountManagement) {
			toPageForResult(AccountRestDetailActivity.class, null, 1);
		} else if (v == btn_myReturn) {
			toPageForResult(ReturnPresentActivity.class, null, 1);
		} else if (v == btn_presonalCard) {
			Bundle bundle = new Bundle();
			bundle.putString("usrMp", usrMap);
			toPageForResult(BankCardManagerActivity.class, bundle, 1);
		} else if (v == btn_accountReCharge) {
			toPageForResult(RechargeActivity.class, null, 1);
		} else if (v == btn_accountEnchashment) {
			toPageForResult(DrawCashActivity.class, null, 1);
		} else if (v == btn_personalEye) {
			// Flips the flag, updates the icon and text, then persists the flag so the next launch
			// starts in the same state.
			isShowAsset = (isShowAsset == true ? false : true);
			changeShowEye(isShowAsset);
			sp.setSharedBoolean("isShowAsset", isShowAsset);
		}
	}

	/**
	 * Writes acctBal as currently stored, so calling this before a successful query shows an empty
	 * string when unmasked.
	 */
	private void changeShowEye(boolean isShowAsset) {
		// 显示账户余额
		if (isShowAsset) {
			btn_personalEye.setImageResource(ResUtil.getDrawableID(
					BrasadexPayMain.this, "brasadex_main_personal_eyeopen"));
			text_account_amt.setText(acctBal);
		} else {
			btn_personalEye.setImageResource(ResUtil.getDrawableID(
					BrasadexPayMain.this, "brasadex_main_personal_eyeclose"));
			text_account_amt.setText("****");
		}
	}

	/**
	 * 账户综合查询
	 */
	public void queryIndexThreeDes() {
		Map<String, Object> request = new HashMap<String, Object>();
		request.put("usrMp", usrMap);
		showLoading("正在获取数据，请稍候...", false);
		LogUtil.w(JsonUtil.objetcToJson(request));
		// The call is asynchronous; the reply comes back through onSucess with tag
		// QUERYINDEXTHREEDES, which routes it to dealWithQueryIndex.
		ZZAllService.sharedInstance().toService(
				"queryIndexThreeDes", request,
				serviceHelperDelegate,
				InterfaceConfig.HttpHelperTag.QUERYINDEXTHREEDES);
	}

	@Override
	public void onSucess(InterfaceConfig.HttpHelperTag tag, Object responseObj) {
		// The superclass handler runs first; dealWithQueryIndex then reads the inherited response
		// map.
		super.onSucess(tag, responseObj);
		switch (tag) {
		case QUERYINDEXTHREEDES:
			dealWithQueryIndex();
			break;
		default:
			break;
		}
	}

	private void dealWithQueryIndex() {
		// Both keys must exist; a reply missing either one is reported as a network or system
		// error rather than a business failure.
		if (response.containsKey("transStat") && response.containsKey("respMsg")) {
			// 判断是否成功
			if ("S".equals(response.get("transStat"))) {
				// 获取值
				acctBal = response.get("acctBal") + "";
				UserInfo.getInstance().setAcctBal(
						response.get("acctBal") + "");
				UserInfo.getInstance().setAvlBal(response.get("avlBal") + "");
				UserInfo.getInstance().setToken(response.get("token") + "");
				// A flag is true only for the exact string "Y"; any other value, including a
				// missing one, gives false.
				UserInfo.getInstance().setHaveIdChk(
						"Y".equals(response.get("haveIdChk") + ""));
				UserInfo.getInstance().setHaveTransPwd(
						"Y".equals(response.get("haveTransPwd") + ""));
				UserInfo.getInstance().setUsrName(response.get("usrName") + "");
				UserInfo.getInstance().setCertId(response.get("certId") + "");
				UserInfo.getInstance().setCustId(response.get("custId") + "");
				UserInfo.getInstance().setBindCardCount(
						response.get("bindCardCount") + "");
				// The telephone comes from usrMap, not from the reply.
				UserInfo.getInstance().setTelphone(usrMap);
				// 接口调用成功后存到Preferent文件中
				SharedPrefUtil sp = new SharedPrefUtil(MyApplicantion
						.getApplication().getApplicationContext(), "userinfo");
				// The whole singleton is stored as one JSON string in the "userinfo" preferences
				// file, opened through the application context.
				sp.setSharedStr("userinfo",
						JsonUtil.objetcToJson(UserInfo.getInstance()));
				// Reapplies the current mask state, so the new balance appears only when unmasked.
				changeShowEye(isShowAsset);
				text_card_number.setText(UserInfo.getInstance()
						.getBindCardCount() + "");
			} else {
				// Failure reported by the server; respMsg is shown as received.
				showDialogOK(response.get("respMsg") + "");
			}
		} else {
			showDialogOK("网络或系统错误");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Re-queries after every return, whatever the request or result code, which shows the
		// loading dialog again each time.
		queryIndexThreeDes();
	}

}
