/*
 * Shows the outcome of a camera code payment, using values read once from the launching Intent in
 * init: amount, merchant, order number, time, status, payment method and consumption code, plus a
 * cashback and subsidy breakdown and an optional ad banner. transDate and transSeqId are kept from
 * that Intent for one later request: tapping the cashback line calls queryMyDisDetail, the reply
 * arrives through onSucess, and dealWithQueryMyDisDetail either opens ReturnPresentDetailActivity
 * or shows the server message. The Back key is swallowed, so the screen is left by the OK button
 * (back to BrasadexPayMain), the cashback-rules link, the detail query or the banner link.
 */
package com.brasadex.lidao.swipcodewithcamera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brasadex.lidao.act.BrasadexPayMain;
import com.brasadex.lidao.act.ReturnPresentActivity;
import com.brasadex.lidao.act.ReturnPresentDetailActivity;
import com.brasadex.lidao.act.WebviewActivity;
import com.brasadex.lidao.util.LogUtil;
import com.brasadex.lidao.util.ResUtil;
import com.brasadex.lidao.util.UserInfo;

import framework.app.BaseActivity;
import framework.image.AsyncImageLoader;
import framework.image.ImageCallback;
import framework.util.JsonUtil;
import framework.znet.HttpConfig;
import framework.znet.InterfaceConfig;
import framework.znet.ZZAllService;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * @Description: 显示扫码结果
 * 
 */
public class SwipCodeWithCameraPayResultDetail extends BaseActivity implements
		View.OnClickListener {

	private TextView barcodepayresult_result_status_amount;

	private TextView return_present_datail_text;

	private TextView swipcodepayresult_merchantname; // 商户名

	private TextView swipcodepayresult_orderid; // 订单号

	private TextView swipcodepayresult_time; // 时间

	private TextView swipcodepayresult_nowstate; // 当前状态

	private TextView swipcodepayresult_payway; // 支付方式

	private TextView swipcodepayresult_paycodeverify; // 消费码

	private TextView swipcodepayresult_okbt; // ok按钮

	private TextView return_present_text; // 返现了解更多

	/**
	 * Cashback amount as text; the "" default is replaced in init by the Intent value, which may
	 * be null.
	 */
	private String disAmt = "";

	/**
	 * Kept from the Intent only so queryMyDisDetail can name the transaction to the server.
	 */
	private String transDate;

	private String transSeqId;

	private LinearLayout reductionAmtLinear;

	private TextView subsidyAmt;

	private TextView returnAmt;

	private TextView allAmt;

	private ImageView swipcodewithsubtract_image2;

	/**
	 * Link opened when the banner is tapped; while it stays "" a tap on the banner does nothing.
	 */
	private String advImageHref2 = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResUtil.getLayoutID(this, "brasadex_swipcodepayresult"));
		init();
	}

	/**
	 * @Description: 初始化
	 * @return void 返回类型
	 */
	private void init() {
		return_present_text = (TextView) this
				.findViewById(ResUtil.getWidgetID(this, "return_present_text"));
		barcodepayresult_result_status_amount = (TextView) this
				.findViewById(ResUtil
						.getWidgetID(this,
								"barcodepayresult_result_status_amount"));
		return_present_datail_text = (TextView) this
				.findViewById(ResUtil.getWidgetID(this,
						"return_present_datail_text"));
		swipcodepayresult_merchantname = (TextView) this
				.findViewById(ResUtil.getWidgetID(this,
						"swipcodepayresult_merchantname"));
		swipcodepayresult_orderid = (TextView) this
				.findViewById(ResUtil.getWidgetID(this,
						"swipcodepayresult_orderid"));
		swipcodepayresult_time = (TextView) this.findViewById(ResUtil
				.getWidgetID(this, "swipcodepayresult_time"));
		swipcodepayresult_nowstate = (TextView) this.findViewById(ResUtil
				.getWidgetID(this, "swipcodepayresult_nowstate"));
		swipcodepayresult_payway = (TextView) this.findViewById(ResUtil
				.getWidgetID(this, "swipcodepayresult_payway"));
		swipcodepayresult_paycodeverify = (TextView) this.findViewById(ResUtil
				.getWidgetID(this, "swipcodepayresult_paycodeverify"));
		swipcodepayresult_okbt = (TextView) this.findViewById(ResUtil
				.getWidgetID(this, "swipcodepayresult_okbt"));
		reductionAmtLinear = (LinearLayout) findViewById(ResUtil.getWidgetID(
				this, "reductionAmtLinear"));
		subsidyAmt = (TextView) findViewById(ResUtil.getWidgetID(this,
				"subsidyAmt"));
		returnAmt = (TextView) findViewById(ResUtil.getWidgetID(this,
				"returnAmt"));
		allAmt = (TextView) findViewById(ResUtil.getWidgetID(this, "allAmt"));
		swipcodewithsubtract_image2 = (ImageView) this
				.findViewById(ResUtil.getWidgetID(this,
						"swipcodewithsubtract_image2"));

		// Alpha runs from 0 to 255, so 242 leaves the OK button's background slightly translucent.
		swipcodepayresult_okbt.getBackground().setAlpha(242);

		barcodepayresult_result_status_amount.setText(getIntent()
				.getStringExtra("transAmt"));
		swipcodepayresult_merchantname.setText(getIntent().getStringExtra(
				"custShowName"));
		swipcodepayresult_orderid.setText(getIntent()
				.getStringExtra("ordId"));
		swipcodepayresult_time.setText(getIntent().getStringExtra(
				"sysDateTime"));
		swipcodepayresult_nowstate.setText(getIntent().getStringExtra(
				"payStat"));
		swipcodepayresult_payway.setText(getIntent().getStringExtra("oppSide"));
		swipcodepayresult_paycodeverify.setText(getIntent().getStringExtra(
				"payConCode"));
		disAmt = getIntent().getStringExtra("disAmt");
		transDate = getIntent().getStringExtra("transDate");
		transSeqId = getIntent().getStringExtra("transSeqId");
		// "0", "" or null hides the cashback link; INVISIBLE keeps its space in the layout, unlike
		// GONE.
		if ("0".equals(disAmt) || "".equals(disAmt) || disAmt == null) {
			return_present_datail_text.setVisibility(View.INVISIBLE);
		} else {
			return_present_datail_text.setText("交易成功返现" + disAmt + "元，点击查看》");
		}

		String subAmt = getIntent().getStringExtra("subsidyAmt");
		// The breakdown block is dropped only when both amounts are "0.00" or ""; a null amount
		// fails these checks and keeps the block shown.
		if (("0.00".equals(disAmt) || "".equals(disAmt))
				&& ("0.00".equals(subAmt) || "".equals(subAmt))) {
			// 不显示立减金额的布局
			reductionAmtLinear.setVisibility(View.GONE);
		} else {
			// A missing or zero amount shows "--" and adds 0 to the total, so the total reflects
			// only the amounts actually present.
			double disAmt1 = 0;
			double subAmt1 = 0;
			if ("0.00".equals(disAmt) || "".equals(disAmt) || disAmt == null) {
				returnAmt.setText("--");
			} else {
				returnAmt.setText(disAmt);
				disAmt1 = Double.parseDouble(disAmt);
			}
			if ("0.00".equals(subAmt) || "".equals(subAmt) || subAmt == null) {
				subsidyAmt.setText("--");
			} else {
				subsidyAmt.setText(subAmt);
				subAmt1 = Double.parseDouble(subAmt);
			}
			// Example: disAmt "1.50" and subAmt "2.00" give 1.5 + 2.0 = 3.5, text "3.5", shown as
			// "3.50"; if disAmt is "0.00", returnAmt shows "--" and the total is "2.00".
			DecimalFormat df = new DecimalFormat("#####0.00");
			// The double sum goes through its String form into BigDecimal, so a sum such as
			// 0.30000000000000004 is formatted to two decimals as "0.30".
			BigDecimal amtCalc = new BigDecimal(
					new StringBuilder(String.valueOf(disAmt1 + subAmt1)).toString());
			allAmt.setText(df.format(amtCalc));

		}
		// The banner loads only for a non-empty URL; its link is read only here, so without an
		// image advImageHref2 stays "".
		if (getIntent().getStringExtra("advImageUrl2") != null
				&& !"".equals(getIntent().getStringExtra("advImageUrl2"))) {
			getPicture(getIntent().getStringExtra("advImageUrl2"),
					swipcodewithsubtract_image2);
			advImageHref2 = getIntent().getStringExtra("advImageHref2");
		} else {
			swipcodewithsubtract_image2.setVisibility(View.GONE);
		}
		// All four views share this activity as listener; onClick tells them apart by reference.
		return_present_text.setOnClickListener(this);
		swipcodepayresult_okbt.setOnClickListener(this);
		return_present_datail_text.setOnClickListener(this);
		swipcodewithsubtract_image2.setOnClickListener(this);
	}

	/**
	 * @Description: 查询返现详情
	 * @return void 返回类型
	 */
	private void queryMyDisDetail() {
		// The token comes from the UserInfo singleton, so the user must already be logged in for
		// the server to accept this query.
		Map<String, Object> reqMap = new HashMap<String, Object>();
		reqMap.put("usrMp", HttpConfig.UsrMp);
		reqMap.put("transDate", transDate);
		reqMap.put("transSeqId", transSeqId);
		reqMap.put("token", UserInfo.getInstance().getToken());
		LogUtil.w(JsonUtil.objetcToJson(reqMap));
		// The call returns without the result; the reply is delivered to onSucess tagged
		// QUERYMYDISDETAILTHREEDES, which routes it to dealWithQueryMyDisDetail.
		ZZAllService.sharedInstance().toService("queryMyDisDetailThreeDes",
				reqMap, serviceHelperDelegate,
				InterfaceConfig.HttpHelperTag.QUERYMYDISDETAILTHREEDES);
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @Description 重写框架方法
	 * @param tag
	 * @param response
	 * @see framework.app.BaseActivity#onSucess(framework.znet.InterfaceConfig.HttpHelperTag,
	 *      java.lang.Object)
	 */
	@Override
	public void onSucess(InterfaceConfig.HttpHelperTag tag, Object response) {
		// Reads the inherited response field, not the parameter; super.onSucess runs next, before
		// any tag is handled.
		LogUtil.w(this.response.toString());
		super.onSucess(tag, response);
		// Only the cashback-detail tag is handled here; any other tag stops after the base class
		// call.
		switch (tag) {
		case QUERYMYDISDETAILTHREEDES:
			dealWithQueryMyDisDetail();
			break;

		}
	}

	/**
	 * @Description: 处理查询返回报文
	 * @return void 返回类型
	 */
	private void dealWithQueryMyDisDetail() {
		// "S" in transStat marks success; any other value, including a missing one, leads to the
		// toast branch.
		if ("S".equals(this.response.get("transStat"))) {
			Intent intent = new Intent(this, ReturnPresentDetailActivity.class);
			// CLEAR_TOP reuses a ReturnPresentDetailActivity already on the stack and closes the
			// screens above it.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// The cast assumes myDisDetail is a map of strings; a missing entry gives null and
			// array.get then throws.
			Map<String, String> array = (Map<String, String>) this.response
					.get("myDisDetail");
			intent.putExtra("disAmt", array.get("disAmt"));
			intent.putExtra("bizType", array.get("bizType"));
			intent.putExtra("bizTypeDesc", array.get("bizTypeDesc"));
			intent.putExtra("transAmt", array.get("transAmt"));
			// String.valueOf turns a non-string orderId into text, and a missing one into "null".
			intent.putExtra("orderId", new StringBuilder(String.valueOf(array
					.get("orderId"))).toString());
			intent.putExtra("transDesc", array.get("transDesc"));
			intent.putExtra("transTime", array.get("transTime"));
			startActivity(intent);
		} else {
			// Prefixing "" makes a missing respMsg show as "null" rather than throwing.
			showToast(this, ""
					+ this.response.get("respMsg"), Toast.LENGTH_SHORT);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		// Unlike the other branches, the cashback link starts nothing here; the next screen opens
		// only after the server replies.
		if (v == return_present_datail_text) {
			queryMyDisDetail();
		} else if (v == return_present_text) {
			intent.setClass(this, ReturnPresentActivity.class);
			startActivity(intent);
		} else if (v == swipcodepayresult_okbt) {
			intent.setClass(this, BrasadexPayMain.class);
			// Returns to the existing BrasadexPayMain, clearing the activities above it, and
			// finishes this screen.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			finish();
		} else if (v == swipcodewithsubtract_image2) {
			// A null link passes this check, since only "" is rejected.
			if (!"".equals(advImageHref2)) {
				intent.setClass(this, WebviewActivity.class);
				intent.putExtra("url", advImageHref2);
				startActivity(intent);
			}
		}
	}

	/*
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true for Back consumes the key, so this screen is left only through its own
		// buttons and links; other keys get the default handling.
		switch (keyCode) {
		// 屏蔽Back键
		case KeyEvent.KEYCODE_BACK:
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * @param imagePath
	 *            设置图片路经
	 * @param img
	 * @return void 返回类型
	 */
	private void getPicture(String imagePath, final ImageView img) {
		// The bitmap arrives later through the callback; img is final so the anonymous callback
		// can reach it.
		AsyncImageLoader asyncImageLoader = new AsyncImageLoader(this);
		asyncImageLoader.loadDrawable(imagePath,
				new ImageCallback() {
					@Override
					public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
						ImageView imageViewByTag = img;
						// A null bitmap means the load failed; the placeholder drawable
						// "brasadex_banner_loading" is shown instead, so the banner is never left
						// empty.
						if (imageDrawable != null) {
							imageViewByTag.setImageBitmap(imageDrawable);
						} else {
							imageViewByTag.setImageResource(ResUtil
									.getDrawableID(
											SwipCodeWithCameraPayResultDetail.this,
											"brasadex_banner_loading"));
						}
					}
				});
	}

}
