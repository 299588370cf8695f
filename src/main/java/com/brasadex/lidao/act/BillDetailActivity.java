/*
 * Shows one transaction record passed in through the intent as a string map, then asks the server
 * for the same record by account date and system sequence id and renders the returned entry.
 * initView reads the intent map and picks the row label and key arrays by transaction type. A
 * successful query replaces data with the server's transEntryLog map and builds the rows and
 * header from it. For a pending recharge, the re-pay button opens the payment sheet, keeps its
 * result in params and sends a repeat-payment request; success shows a result panel and queries
 * the record again.
 */
package com.brasadex.lidao.act;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasadex.lidao.service.OldBrasadexPay;
import com.brasadex.lidao.util.DoubleUtil;
import com.brasadex.lidao.util.ResUtil;
import com.brasadex.lidao.util.UserInfo;

import framework.app.BaseActivity;
import framework.znet.HttpConfig;
import framework.znet.InterfaceConfig;
import framework.znet.ZZAllService;

import java.util.HashMap;
import java.util.Map;

public class BillDetailActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout contentLayout;

	/**
	 * lables and keys are parallel arrays: row i shows lables[i] with data.get(keys[i]), so keys
	 * needs at least as many entries as lables.
	 */
	private String[] lables; // 标题
	private String[] keys; // map key
	private ImageView tranStateImg;
	private TextView transStatDesc;
	private TextView transAmtDesc;
	private ImageView transIcon;
	private ImageView tradeResultIcon;
	private TextView tradeResultMess;
	private LinearLayout layout;
	private LinearLayout tradeResultLinear;
	private String transType;
	/**
	 * First read from the intent, then overwritten from the refreshed data in initContentValue;
	 * transType keeps its intent value for the whole screen.
	 */
	private String transStat;
	private String acctDate;
	private String sysSeqId;
	private String ordId;
	private Button btn_rePay;
	/**
	 * Holds the latest payment-sheet result; repeatTransThreeDes reads payId and transPwd from it,
	 * so it must be set before that call.
	 */
	private Map<String, String> params;
	/**
	 * Starts as the intent map and is replaced by the server's transEntryLog map after each
	 * successful query.
	 */
	private Map<String, String> data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run first because it sets acctDate and sysSeqId, which the query sends.
		initView();
		queryTransLogThreeDes();
	}

	public void back(View v) {
		finish();
	}

	/**
	 * 初始化view并且获取数据
	 */
	private void initView() {
		setContentView(ResUtil.getLayoutID(this, "brasadex_activity_bill_detail"));
		contentLayout = (LinearLayout) findViewById(ResUtil.getWidgetID(this, "contentLayout"));
		layout = (LinearLayout) findViewById(ResUtil.getWidgetID(this, "detail_layout"));
		tranStateImg = (ImageView) findViewById(ResUtil.getWidgetID(this, "tranStateImg"));
		transStatDesc = (TextView) findViewById(ResUtil.getWidgetID(this, "transStatDesc"));
		transAmtDesc = (TextView) findViewById(ResUtil.getWidgetID(this, "transAmtDesc"));
		transIcon = (ImageView) findViewById(ResUtil.getWidgetID(this, "transIcon"));
		tradeResultLinear = (LinearLayout) findViewById(ResUtil.getWidgetID(this, "tradeResultLinear"));
		tradeResultIcon = (ImageView) findViewById(ResUtil.getWidgetID(this, "tradeResultIcon"));
		tradeResultMess = (TextView) findViewById(ResUtil.getWidgetID(this, "tradeResultMess"));
		btn_rePay = (Button) findViewById(ResUtil.getWidgetID(this, "btn_rePay"));
		btn_rePay.setOnClickListener(this);

		// The intent must carry a "data" map, since the next lines read from it directly.
		data = (Map<String, String>) getIntent().getSerializableExtra("data");
		transType = data.get("transType");
		transStat = data.get("transStat");
		// Concatenating with "" turns a missing value into the text "null" instead of null.
		acctDate = data.get("acctDate") + "";
		sysSeqId = data.get("sysSeqId") + "";
		// Type 06 gets the recharge rows, 07 the drawcash rows, and every other type, including 19
		// and 24, the codepay rows.
		if ("06".equals(transType)) { // 充值交易
			lables = this.getResources().getStringArray(ResUtil.getArrayId(this, "recharge_lables"));
			keys = this.getResources().getStringArray(ResUtil.getArrayId(this, "recharge_keys"));
		} else if ("07".equals(transType)) {
			lables = this.getResources().getStringArray(ResUtil.getArrayId(this, "drawcash_lables"));
			keys = this.getResources().getStringArray(ResUtil.getArrayId(this, "drawcash_keys"));
		} else {
			lables = this.getResources().getStringArray(ResUtil.getArrayId(this, "codepay_lables"));
			keys = this.getResources().getStringArray(ResUtil.getArrayId(this, "codepay_keys"));
		}
	}

	/**
	 * 填充数据
	 */
	private void initContentValue() {
		// Types 19 and 24 share one icon; any other type not listed leaves the icon as the layout
		// has it.
		if ("06".equals(transType)) {
			transIcon.setBackgroundResource(ResUtil.getDrawableID(this, "brasadex_trans_type06_bill"));
		} else if ("07".equals(transType)) {
			transIcon.setBackgroundResource(ResUtil.getDrawableID(this, "brasadex_trans_type07_bill"));
		} else if ("19".equals(transType)) {
			transIcon.setBackgroundResource(ResUtil.getDrawableID(this, "brasadex_trans_type19_bill"));
		} else if ("24".equals(transType)) {
			transIcon.setBackgroundResource(ResUtil.getDrawableID(this, "brasadex_trans_type19_bill"));
		}

		// Re-pay is offered only for type 06 in state I. It reads the refreshed data, as does the
		// status text below.
		if ("06".equals(transType) && "I".equals(data.get("transStat"))) {
			btn_rePay.setVisibility(View.VISIBLE);
		} else {
			btn_rePay.setVisibility(View.GONE);
		}

		// ordId comes from the refreshed data and is what repeatTransThreeDes sends.
		ordId = data.get("ordId");
		transStat = data.get("transStat");
		layout.setVisibility(View.VISIBLE);
		// Hiding the result panel here means that after a successful re-pay, the follow-up query
		// swaps the success panel back for the updated detail.
		tradeResultLinear.setVisibility(View.GONE);
		transAmtDesc.setText(data.get("transAmtDesc"));
		// A state code not listed here leaves the image and text unchanged.
		if ("S".equals(transStat)) {
			tranStateImg.setBackgroundResource(ResUtil.getDrawableID(this, "brasadex_yes_cercle"));
			transStatDesc.setText("交易成功！");
		} else if ("I".equals(transStat)) {
			tranStateImg.setBackgroundResource(ResUtil.getDrawableID(this, "brasadex_zhuyi"));
			transStatDesc.setText("待付款！");
		} else if ("C".equals(transStat)) {
			tranStateImg.setBackgroundResource(ResUtil.getDrawableID(this, "brasadex_shibai"));
			transStatDesc.setText("交易关闭！");
		} else if ("F".equals(transStat)) {
			tranStateImg.setBackgroundResource(ResUtil.getDrawableID(this, "brasadex_shibai"));
			transStatDesc.setText("交易失败！");
		}else if ("P".equals(transStat)) {
			tranStateImg.setBackgroundResource(ResUtil.getDrawableID(this, "brasadex_zhuyi"));
			transStatDesc.setText("交易处理中！");
		}

	}

	/**
	 * 添加数据
	 */
	private void addContentView() {
		// Clearing first keeps a second query, such as the one after re-pay, from duplicating
		// rows.
		contentLayout.removeAllViews();
		for (int i = 0; i < lables.length; i++) {
			View view = LayoutInflater.from(this).inflate(ResUtil.getLayoutID(this, "brasadex_activity_bill_detail_item"),
					null);
			TextView lable = (TextView) view.findViewById(ResUtil.getWidgetID(this, "lable"));
			TextView value = (TextView) view.findViewById(ResUtil.getWidgetID(this, "value"));
			// Rows alternate: index 0 gets #ffffff, index 1 gets #fafafa, index 2 white again.
			if (i % 2 == 0) {
				view.setBackgroundColor(Color.parseColor("#ffffff"));
			} else {
				view.setBackgroundColor(Color.parseColor("#fafafa"));
			}
			lable.setText(lables[i]);
			// A key absent from data shows as empty text, since setText receives null.
			value.setText(data.get(keys[i]));
			contentLayout.addView(view);
		}
	}

	/**
	 * 查询交易详情
	 */
	private void queryTransLogThreeDes() {
		// This local map shadows the params field, which stays untouched by the query.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("usrMp", HttpConfig.UsrMp);
		params.put("acctDate", acctDate);
		params.put("sysSeqId", sysSeqId);
		params.put("token", UserInfo.getInstance().getToken());
		ZZAllService.sharedInstance().toService("queryTransLogThreeDes", params, serviceHelperDelegate,
				InterfaceConfig.HttpHelperTag.QUERYTRANSLOGTHREEDES);
	}

	/**
	 * 重新支付
	 */
	private void repeatTransThreeDes() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("usrMp", HttpConfig.UsrMp);
		params.put("ordId", ordId);
		// this.params is the payment-sheet result, not the local request map.
		params.put("payId", this.params.get("payId"));
		params.put("transPwd", this.params.get("transPwd"));
		params.put("token", UserInfo.getInstance().getToken());
		showLoading("正在支付，请稍候", false);
		ZZAllService.sharedInstance().toService("repeatTransThreeDes", params, serviceHelperDelegate,
				InterfaceConfig.HttpHelperTag.REPEATTRANSTHREEDES);
	}

	@Override
	public void onSucess(InterfaceConfig.HttpHelperTag tag, Object responseObj) {
		super.onSucess(tag, responseObj);
		switch (tag) {
		case QUERYTRANSLOGTHREEDES:
			// Both fields must be present; only transStat "S" counts as success, and any other
			// value shows the server's respMsg.
			if (!response.containsKey("transStat") || !response.containsKey("respMsg")) {
				showDialogOK("网络或系统错误");
			} else if ("S".equals(response.get("transStat"))) {
				data = (Map<String, String>) response.get("transEntryLog");
				addContentView();
				// Both calls read the freshly assigned data, so the assignment must come first.
				initContentValue();
			} else {
				showDialogOK(response.get("respMsg") + "");
			}
			break;
		case REPEATTRANSTHREEDES:
			if ("S".equals(response.get("transStat"))) {
				layout.setVisibility(View.GONE);
				tradeResultLinear.setVisibility(View.VISIBLE);
				btn_rePay.setVisibility(View.GONE);
				tradeResultIcon.setBackgroundResource(ResUtil.getDrawableID(this, "brasadex_yes_cercle"));
				tradeResultMess.setText("交易成功！");
				// Queries the record again so its new state and the hidden re-pay button come from
				// the server.
				queryTransLogThreeDes();
			} else {
				showDialogOK(response.get("respMsg") + "");
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		if (v == btn_rePay) {
			// The amount is parsed from the record's transAmt text, and the stored transType is
			// passed as is.
			OldBrasadexPay.getInstance().pay(this, transType, DoubleUtil.formet2Double(data.get("transAmt")),
					new OldBrasadexPay.OnPayResultListener() {

						@Override
						public void onPayFinish(Map<String, String> payResult) {
							// A finished payment stores its result and sends the repeat request at
							// once.
							params = payResult;
							repeatTransThreeDes();
						}

						@Override
						public void onChangedCard(Map<String, String> payResult) {
							// A card change only stores the result; no request is sent until
							// onPayFinish.
							params = payResult;
						}
					});
		}
	}
}
