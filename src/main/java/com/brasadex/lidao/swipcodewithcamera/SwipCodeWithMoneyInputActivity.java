/*
 * Lets the user enter an amount to pay the payee behind a scanned code, optionally showing a
 * subsidy advert, then drives the payment through several server calls. onCreate reads the scanned
 * code and sends a query; dealwithScantrfQuery shows the payee and, when an advert exists, sets
 * the flags that make amount edits fetch a subsidy quote via subsidyCalc. The OK button runs
 * submit, which picks the charged amount and opens the pay flow; its callback fills params and
 * reqPay sends the transaction, answered in dealwithScantrftrans. All server replies arrive in
 * onSucess and are routed by request tag, with handlers reading the inherited response map.
 */
package com.brasadex.lidao.swipcodewithcamera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasadex.lidao.act.WebviewActivity;
import com.brasadex.lidao.service.BrasadexPay;
import com.brasadex.lidao.service.BrasadexPay.OnPayResultListener;
import com.brasadex.lidao.util.DoubleUtil;
import com.brasadex.lidao.util.LogUtil;
import com.brasadex.lidao.util.ParseMulTo2Watcher;
import com.brasadex.lidao.util.ResUtil;
import com.brasadex.lidao.util.UserInfo;
import com.brasadex.lidao.view.AlertDialog;

import framework.app.BaseActivity;
import framework.image.AsyncImageLoader;
import framework.image.ImageCallback;
import framework.znet.HttpConfig;
import framework.znet.InterfaceConfig;
import framework.znet.InterfaceConfig.HttpHelperTag;
import framework.znet.ZZAllService;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the click listener for the back arrow, OK button and advert image, and as a TextWatcher
 * whose afterTextChanged resends the payment with a typed password.
 */
public class SwipCodeWithMoneyInputActivity extends BaseActivity implements
		TextWatcher, OnClickListener {
	private EditText swipcodewithmoneyinput_amountinput;
	private TextView swipcodewithmoneyinput_name;
	private Button swipcodewithmoneyinput_okbt;
	private ImageView swipcodewithmoneyinput_Back;
	/**
	 * Scanned code taken from the "code_result" intent extra; it is sent with every server
	 * request.
	 */
	private String transCode;
	protected String password;
	private String transPwd;
	private String ordId;
	private BigDecimal amt;
	/**
	 * Filled by the pay flow callbacks and read field by field in reqPay, so reqPay needs a
	 * completed pay callback first.
	 */
	public Map<String, String> params;
	private String payId;
	private String bankId = "";
	private List<HashMap<String, String>> cardlist = new ArrayList<HashMap<String, String>>();
	private LinearLayout swipcodewithmoneyinput_contentLinear;
	private LinearLayout swipcodewithsubtract_contentLinear;
	private TextView swipcodewithinput_subtractamt;
	private TextView swipcodewithinput_subtractinput;
	private TextView swipcodewithinput_subtractinputunit;
	private TextView swipcodewithinput_subtractdesc;
	private String advImageHref = "";
	/**
	 * Starts at "0.00" so a submit before any subsidy quote charges the full entered amount.
	 */
	private String subsidyAmt = "0.00";
	/**
	 * Discounted amount from the last subsidy quote; submit uses it only when subsidyAmt parses
	 * above zero.
	 */
	private String realPayAmt;
	private ImageView swipcodewithsubtract_image;
	/**
	 * Entered amount with two decimals, set in submit and sent as totalAmt.
	 */
	private String myAmt;
	/**
	 * Set only when the query reports an advert; on focus loss it decides whether a stale quote is
	 * refreshed.
	 */
	private boolean flagSubsidyAmt = false;
	/**
	 * Amount actually charged; shown in the password dialog, sent as transAmt and passed to the
	 * result screen.
	 */
	private String reqPayAmt;

	private RelativeLayout swipcodewithsubtract_imageRelative;
	private String subAmt;
	private String payMethod;
	/**
	 * True means the subsidy quote may be out of date: set when an advert exists and the text
	 * changes, cleared at the start of subsidyCalc.
	 */
	private boolean isFocus = false;
	private boolean isHaveAdv = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResUtil.getLayoutID(this,
				"brasadex_activity_swipcodewithmoneyinput"));
		// init must run before getPayCheck because it stores transCode from the intent, which the
		// query sends.
		init();
		getPayCheck();
	}

	private void getPayCheck() {
		// Screen width is sent as pictureSize, presumably so advert images come back at a fitting
		// size.
		int phonewidth = getWindowManager().getDefaultDisplay().getWidth(); // 获取屏幕的宽度
		Map<String, Object> request = new HashMap<String, Object>();
		request.put("usrMp", HttpConfig.UsrMp);
		request.put("transCode", transCode);
		request.put("pictureSize", phonewidth + "");
		request.put("token", UserInfo.getInstance().getToken());
		showLoading("正在获取数据，请稍候", false);
		ZZAllService
				.sharedInstance()
				.toService(
						"scanTrfQueryThreeDes",
						request,
						serviceHelperDelegate,
						InterfaceConfig.HttpHelperTag.SCANTRFQUERYTHREEDES);
	}

	private void init() {
		swipcodewithmoneyinput_contentLinear = (LinearLayout) findViewById(ResUtil
				.getWidgetID(this, "swipcodewithmoneyinput_contentLinear"));
		swipcodewithmoneyinput_Back = (ImageView) findViewById(ResUtil
				.getWidgetID(this, "swipcodewithmoneyinput_Back"));
		swipcodewithmoneyinput_name = (TextView) findViewById(ResUtil
				.getWidgetID(this, "swipcodewithmoneyinput_name"));
		swipcodewithmoneyinput_amountinput = (EditText) findViewById(ResUtil
				.getWidgetID(this, "swipcodewithmoneyinput_amountinput"));
		swipcodewithmoneyinput_okbt = (Button) findViewById(ResUtil
				.getWidgetID(this, "swipcodewithmoneyinput_okbt"));
		swipcodewithsubtract_contentLinear = (LinearLayout) findViewById(ResUtil
				.getWidgetID(this, "swipcodewithsubtract_contentLinear"));
		swipcodewithinput_subtractinput = (TextView) findViewById(ResUtil
				.getWidgetID(this, "swipcodewithinput_subtractinput"));
		swipcodewithinput_subtractinputunit = (TextView) findViewById(ResUtil
				.getWidgetID(this, "swipcodewithinput_subtractinputunit"));
		swipcodewithinput_subtractdesc = (TextView) findViewById(ResUtil
				.getWidgetID(this, "swipcodewithinput_subtractdesc"));
		swipcodewithinput_subtractamt = (TextView) findViewById(ResUtil
				.getWidgetID(this, "swipcodewithinput_subtractamt"));
		swipcodewithsubtract_imageRelative = (RelativeLayout) findViewById(ResUtil
				.getWidgetID(this, "swipcodewithsubtract_imageRelative"));
		swipcodewithsubtract_image = (ImageView) findViewById(ResUtil
				.getWidgetID(this, "swipcodewithsubtract_image"));
		swipcodewithsubtract_image.setOnClickListener(this);
		swipcodewithmoneyinput_Back.setOnClickListener(this);
		swipcodewithmoneyinput_okbt.setOnClickListener(this);
		// Touching the form makes the container take focus, which pulls focus from the amount
		// field and fires its focus listener; returning false lets the touch carry on.
		swipcodewithmoneyinput_contentLinear.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				swipcodewithmoneyinput_contentLinear.setFocusable(true);
				swipcodewithmoneyinput_contentLinear
						.setFocusableInTouchMode(true);
				swipcodewithmoneyinput_contentLinear.requestFocus();
				return false;
			}
		});
		addOnLayoutChangeListener(swipcodewithmoneyinput_contentLinear);
		// The super call keeps the parent watcher's own handling; afterwards the OK button is
		// enabled only for non-empty text, and with an advert every edit marks the quote stale.
		swipcodewithmoneyinput_amountinput
				.addTextChangedListener(new ParseMulTo2Watcher() {
					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						super.onTextChanged(s, start, before, count);
						if (isHaveAdv) {
							isFocus = true;
						}
						if (TextUtils.isEmpty(s)) {
							swipcodewithmoneyinput_okbt.setEnabled(false);
							swipcodewithmoneyinput_okbt
									.setBackgroundResource(ResUtil.getDrawableID(SwipCodeWithMoneyInputActivity.this,"brasadex_investmentsure_button_disabled"));

						} else {
							swipcodewithmoneyinput_okbt.setEnabled(true);
							swipcodewithmoneyinput_okbt
							.setBackgroundResource(ResUtil.getDrawableID(SwipCodeWithMoneyInputActivity.this,"brasadex_investmentsure_button"));
						}
					}
				});

		// Only the Enter key-down requests a quote, so one press sends one request; returning true
		// consumes it, other keys pass through.
		swipcodewithmoneyinput_amountinput.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				LogUtil.w(keyCode + "");
				boolean flag = false;
				if (keyCode == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_DOWN) {// 表示按完Enter按键后要做的事情
					subsidyCalc();
					flag = true;
				}
				return flag;
			}

		});
		transCode = getIntent().getStringExtra("code_result");
		swipcodewithmoneyinput_amountinput.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// While the field has focus the button stays disabled, so a half-typed amount
				// cannot be paid; focus loss re-enables it when the text is non-empty.
				if(hasFocus){
					
					swipcodewithmoneyinput_okbt.setEnabled(false);
					
					swipcodewithmoneyinput_okbt
					.setBackgroundResource(ResUtil.getDrawableID(SwipCodeWithMoneyInputActivity.this,"brasadex_investmentsure_button_disabled"));
				}else{
					if(swipcodewithmoneyinput_amountinput.getText().toString()!=null&&!"".equals(swipcodewithmoneyinput_amountinput.getText().toString())){
						// With an advert, leaving the field refreshes a stale quote; the button is
						// enabled in both branches.
						if(flagSubsidyAmt){
							if(isFocus){
								subsidyCalc();
							}
							swipcodewithmoneyinput_okbt.setEnabled(true);
							
							swipcodewithmoneyinput_okbt
							.setBackgroundResource(ResUtil.getDrawableID(SwipCodeWithMoneyInputActivity.this,"brasadex_investmentsure_button"));
						}else{
							swipcodewithmoneyinput_okbt.setEnabled(true);
							
							swipcodewithmoneyinput_okbt
							.setBackgroundResource(ResUtil.getDrawableID(SwipCodeWithMoneyInputActivity.this,"brasadex_investmentsure_button"));
							
						}
					}else{
						swipcodewithmoneyinput_okbt.setEnabled(false);
						
						swipcodewithmoneyinput_okbt
						.setBackgroundResource(ResUtil.getDrawableID(SwipCodeWithMoneyInputActivity.this,"brasadex_investmentsure_button_disabled"));
					}
					
				}
			}
		});

	}
	@Override
	public void onSoftInputClosed() {
		super.onSoftInputClosed();
		if(isFocus){
			subsidyCalc();
		}
		
	}
	/**
	 * Clearing isFocus first stops the other triggers from repeating the request until the text
	 * changes again. For example "12.5" is sent as transAmt "12.50"; "0" only shows a toast; empty
	 * text resets the subsidy display to "-- 元" and the payable figure to "0".
	 */
	public void subsidyCalc(){
		isFocus = false;
		String amount = swipcodewithmoneyinput_amountinput.getText().toString();
			if(amount!=null&&!"".equals(amount)){
				if(new BigDecimal(amount).compareTo(BigDecimal.ZERO) > 0){
					DecimalFormat df = new DecimalFormat("#####0.00");
					BigDecimal amtCalc = new BigDecimal(amount);
					Map<String, Object> request = new HashMap<String, Object>();
					request.put("usrMp", HttpConfig.UsrMp);
					request.put("transCode", transCode);
					request.put("transAmt", df.format(amtCalc));
					request.put("token", UserInfo.getInstance().getToken());
					showLoading("正在获取数据，请稍候", false);
					ZZAllService
							.sharedInstance()
							.toService(
									"subsidyCalcThreeDes",
									request,
									serviceHelperDelegate,
									InterfaceConfig.HttpHelperTag.SUBSIDYCALCTHREEDES);
				}else{
					showToast(SwipCodeWithMoneyInputActivity.this, "请输入大于0的金额", 3000);
				}

			}else{
				swipcodewithinput_subtractinputunit.setText("-- 元");
				swipcodewithinput_subtractamt.setText("0");
			}
	}
	@Override
	public void onClick(View v) {
		// The keyboard is hidden through the back arrow's window token right after finishing.
		if (v == swipcodewithmoneyinput_Back) {
			finish();
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			/* 隐藏输入法 */
			imm.hideSoftInputFromWindow(swipcodewithmoneyinput_Back.getWindowToken(), 0);
		} else if (v == swipcodewithmoneyinput_okbt) {
			// Goes on only when permissionValiidate returns false; with a stale quote the first
			// tap fetches the quote and a later tap submits.
			if(!permissionValiidate(true, true)){
				if(isFocus){
					subsidyCalc();
				}else{
					submit();
				}
			}
		}else if(v == swipcodewithsubtract_image){
			// The advert opens in the web view only when the query supplied a link, since
			// advImageHref starts empty.
			if(!"".equals(advImageHref)){
				Intent intent = new Intent();
				intent.setClass(SwipCodeWithMoneyInputActivity.this, WebviewActivity.class);
				intent.putExtra("url", advImageHref);
				startActivity(intent);
			}
		}
	}

	/**
	 * Chooses the charged amount: with no subsidy the full amount, with a positive subsidy the
	 * quoted realPayAmt. For 100 entered, subsidy "5.00" and realPayAmt "95.00", myAmt is
	 * "100.00", subAmt "5.00" and reqPayAmt "95.00". Any exception, such as non-numeric text, ends
	 * in the format-error toast.
	 */
	private void submit() {
		try{
			DecimalFormat df = new DecimalFormat("#####0.00");
			amt = new BigDecimal(swipcodewithmoneyinput_amountinput.getText().toString());
				if (amt.compareTo(BigDecimal.ZERO) > 0) {

					myAmt = df.format(amt);
					// A fresh order id is taken on each submit, including the rerun from the
					// password dialog.
					ordId = getOrderId();
					if(subsidyAmt==null||"".equals(subsidyAmt)||"0.00".equals(subsidyAmt)){
						subAmt = "0.00";
						reqPayAmt =myAmt;
					}else{
						if(Double.parseDouble(subsidyAmt) > 0){
							BigDecimal payAmt = new BigDecimal(realPayAmt);
							BigDecimal subsidyAmt2 = new BigDecimal(subsidyAmt);
							subAmt = df.format(subsidyAmt2);
							reqPayAmt = df.format(payAmt);
						}else{
							subAmt = "0.00";
							reqPayAmt =myAmt;
						}
					}
					// The pay flow is opened with reqPayAmt; when it finishes its params are kept
					// and the transaction is sent.
					BrasadexPay.getInstance().pay(this, "23", reqPayAmt, new OnPayResultListener() {

						@Override
						public void onPayFinish(Map<String, String> params) {
							SwipCodeWithMoneyInputActivity.this.params = params;
							reqPay();
						}
						 @Override
						public void onChangedCard(Map<String, String> params) {
						}
					});
				
		    	}else{
		    		showToast(SwipCodeWithMoneyInputActivity.this, "请输入大于0的金额", 3000);
		    	}
		}catch(Exception e){
			showToast(SwipCodeWithMoneyInputActivity.this, "金额格式错误", 3000);
		}
		
	}

	@Override
	public void onSucess(HttpHelperTag tag, Object responseObj) {
		LogUtil.w(response.toString());
		super.onSucess(tag, responseObj);
		switch (tag) {
		case SCANTRFQUERYTHREEDES:
			dealwithScantrfQuery();
			break;
		case SUBSIDYCALCTHREEDES:
			dealwithSubsidyCalc();
			break;
		case SCANTRFTRANSTHREEDES:
			dealwithScantrftrans();
			break;
		default:
			break;
		}
	}

	/**
	 * Status "S" opens the result screen with reqPayAmt and the reply's fields; "T" shows the
	 * forgotten-password dialog leading back to password entry; any other status offers paying
	 * with another card. Appending "" turns a missing field into the text "null".
	 */
	private void dealwithScantrftrans() {
		LogUtil.w(response.containsKey("transStat") + "eeeeeeee");
		if (response.containsKey("transStat")) {
			if ("S".equals(response.get("transStat"))) {
				Intent intent = new Intent();
				intent.setClass(SwipCodeWithMoneyInputActivity.this,
						SwipCodeWithCameraPayResultDetail.class);
				intent.putExtra("transAmt", reqPayAmt);
				intent.putExtra("custShowName", response.get("custShowName") + "");
				intent.putExtra("ordId", response.get("ordId") + "");
				intent.putExtra("sysDateTime", response.get("sysDateTime") + "");
				intent.putExtra("payStat", response.get("payStat") + "");
				intent.putExtra("oppSide", response.get("oppSide") + "");
				intent.putExtra("payConCode", response.get("payConCode") + "");
				intent.putExtra("disAmt", response.get("disAmt") + "");
				intent.putExtra("transDate", response.get("transDate") + "");
				intent.putExtra("transSeqId", response.get("transSeqId") + "");
				intent.putExtra("subsidyAmt", response.get("subsidyAmt") + "");
				intent.putExtra("advImageUrl2", response.get("advImageUrl2") + "");
				intent.putExtra("advImageHref2", response.get("advImageHref2") + "");
				startActivity(intent);
			} else if("T".equals(response.get("transStat"))){
				// 弹出忘记密码提示，点击后重新输入交易密码
				showForgetPwdDialog(response.get("respMsg") + "", new OnClickListener() {
					@Override
					public void onClick(View v) {
						showPayPasswordDialg();
					}
				});
			}else{
				changeCardPay(SwipCodeWithMoneyInputActivity.this, response.get("respMsg")+ "");
			}
		} else {
			showDialogOK("网络或系统错误");
		}

	}

	/**
	 * Confirming clears the loading and dialog, then reruns submit, which re-reads the amount and
	 * reopens the pay flow.
	 */
	private void showPayPasswordDialg() {
		showPayPasswordDialg(bankId, "请输入交易密码", "¥" + DoubleUtil.formatTosepara(reqPayAmt),
				payMethod, new OnClickListener() {
					@Override
					public void onClick(View v) {
				
						cancelLoading();
						viewDialogDissmiss();
						submit();
					}
				}, SwipCodeWithMoneyInputActivity.this);
	}
	/**
	 * Kept so an open dialog is cancelled before a new one is shown, leaving at most one on
	 * screen.
	 */
	private AlertDialog addBankCard;
	public AlertDialog changeCardPay(Activity context, String content) {
		if (addBankCard != null && addBankCard.isShowing())
			addBankCard.cancel();
		addBankCard = new AlertDialog(context).builder()
				.setMsg("\n" + content + "\n")
				.setPositiveButton("换卡支付", new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The card list flow gets myAmt; its finish callback also ends in reqPay,
						// reusing the order id and amounts from the last submit.
						BrasadexPay.getInstance().queryBindCardListener(SwipCodeWithMoneyInputActivity.this,
								"23", myAmt, new OnPayResultListener() {
									@Override
									public void onPayFinish(Map<String, String> params) {
										SwipCodeWithMoneyInputActivity.this.params = params;
										reqPay();
									}
									@Override
									public void onChangedCard(Map<String, String> params) {
										
									}
								});
					}
				}).setNegativeButton("取消", new OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
		addBankCard.show();
		return addBankCard;
	}

	/**
	 * On "S" the payee name and form appear; with an advert the flags are set so the first time
	 * the amount field loses focus a quote is fetched. Any other status opens the error screen and
	 * closes this one.
	 */
	private void dealwithScantrfQuery() {
		if (response.containsKey("transStat")) {
			if ("S".equals(response.get("transStat"))) {
				swipcodewithmoneyinput_name.setText(response.get("custShowName") + "");
				swipcodewithmoneyinput_contentLinear.setVisibility(View.VISIBLE);
				if ("Y".equals(response.get("haveAdv"))) {
					isHaveAdv = true;
					isFocus = true;
					flagSubsidyAmt = true;
					swipcodewithsubtract_contentLinear
							.setVisibility(View.VISIBLE);
					swipcodewithinput_subtractinput.setText(response
							.get("advName") + "");
					swipcodewithinput_subtractdesc.setText(response
							.get("advDesc") + "");
					swipcodewithsubtract_imageRelative
							.setVisibility(View.VISIBLE);
					getPicture(response.get("advImageUrl1") + "",
							swipcodewithsubtract_image);
					advImageHref = response.get("advImageHref1")
							+ "";
				}
			}else{
				Intent intent = new Intent();
				intent.setClass(this, SwipeCodeErrorActivity.class);
				intent.putExtra("respMsg", response.get("respMsg")+"");
				startActivity(intent);
				finish();
			}
		} else {
			showDialogOK("网络或系统错误");
		}
	}

	/**
	 * Subsidy "0.00" or empty shows "-- 元"; a payable amount that is non-empty and not "0" is
	 * shown as sent, otherwise the entered amount with two decimals. On failure the last submitted
	 * amount is shown with the server message.
	 */
	private void dealwithSubsidyCalc() {
		if ("S".equals(response.get("transStat"))) {
			subsidyAmt = response.get("subsidyAmt") + "";
			realPayAmt = response.get("realPayAmt") + "";
			if("0.00".equals(subsidyAmt)||"".equals(subsidyAmt)){
				swipcodewithinput_subtractinputunit.setText("-- 元");
			}else{
				swipcodewithinput_subtractinputunit.setText(subsidyAmt + " 元");
			}
			if(realPayAmt!=null&&!"".equals(realPayAmt)&&!"0".equals(realPayAmt)){
				swipcodewithinput_subtractamt.setText(realPayAmt);
			}else{
				DecimalFormat df = new DecimalFormat("#####0.00");
				BigDecimal amtCalc = new BigDecimal(swipcodewithmoneyinput_amountinput.getText().toString());
				swipcodewithinput_subtractamt.setText(df.format(amtCalc));
			}
		} else {
			swipcodewithinput_subtractamt.setText(myAmt);
			showToast(SwipCodeWithMoneyInputActivity.this, response.get("respMsg")+"", 200);
		}
	}

	/**
	 * Left empty; only afterTextChanged does work for this watcher.
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	/**
	 * Once 6 or more characters have been typed into the text this watcher is attached to, the
	 * text replaces the password in params and the payment request is sent again.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		if (s != null && s.length() >= 6) {
			cancelLoading();
			transPwd = s.toString();
			params.put("transPwd", transPwd);
			reqPay();
		}
	}

	/**
	 * Joins the order id and amounts set by submit with the fields from the pay flow, so submit
	 * and a pay callback must both have run. With the earlier example it sends transAmt "95.00",
	 * subsidyAmt "5.00" and totalAmt "100.00".
	 */
	protected void reqPay() {
		int phonewidth = getWindowManager().getDefaultDisplay().getWidth(); // 获取屏幕的宽度

		Map<String, Object> request = new HashMap<String, Object>();
		request.put("merId", HttpConfig.MERID);
		request.put("ordId", ordId);
		request.put("usrMp", HttpConfig.UsrMp);
		request.put("transCode", transCode);
		request.put("transAmt", reqPayAmt);
		request.put("payId", params.get("payId"));
		request.put("transPwd", params.get("transPwd"));
		request.put("isNeedReBind",
				params.get("isNeedReBind"));
		request.put("authCode", params.get("authCode"));
		request.put("acctDate", params.get("acctDate"));
		request.put("sysSeqId", params.get("sysSeqId"));
		request.put("gateId", params.get("gateId"));
		request.put("smsSeq", params.get("smsSeq"));
		request.put("subsidyAmt", subAmt);
		request.put("totalAmt", myAmt);
		request.put("pictureSize", phonewidth + "");
		request.put("token", UserInfo.getInstance().getToken());
		showLoading("正在支付，请稍候", false);
		ZZAllService
				.sharedInstance()
				.toService(
						"scanTrfTransThreeDes",
						request,
						serviceHelperDelegate,
						InterfaceConfig.HttpHelperTag.SCANTRFTRANSTHREEDES);

	}

	/**
	 * Loads the image in the background; a null bitmap shows the loading placeholder instead.
	 */
	private void getPicture(String urlsimal, final ImageView img) {
		AsyncImageLoader asyncImageLoader = new AsyncImageLoader(
				SwipCodeWithMoneyInputActivity.this);
		asyncImageLoader.loadDrawable(urlsimal, new ImageCallback() {
			@Override
			public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
				if (imageDrawable != null) {
					img.setImageBitmap(imageDrawable);
				} else {
					img.setImageResource(ResUtil.getDrawableID(SwipCodeWithMoneyInputActivity.this,"brasadex_banner_loading"));
				}

			}
		});
	}
}
