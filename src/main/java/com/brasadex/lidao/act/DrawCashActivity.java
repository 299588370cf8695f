/*
 * Runs the account withdrawal screen: it loads the withdrawal setup and the default card, lets the
 * user pick a payout card or the wallet, collects a transaction password and submits the
 * withdrawal. Each server call goes through ZZAllService with a tag, and onSucess routes that tag
 * to a handler that reads the inherited response map. The setup query must succeed before the card
 * panel is filled. Picking a card updates bankId, payId and payMethod, which the password dialog
 * and the submit request then read. Returning from the add-card screen reruns the setup query so
 * that a newly added card shows up.
 */
package com.brasadex.lidao.act;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasadex.lidao.util.DoubleUtil;
import com.brasadex.lidao.util.LogUtil;
import com.brasadex.lidao.util.ParseMulTo2Watcher;
import com.brasadex.lidao.util.ResUtil;
import com.brasadex.lidao.util.UserInfo;

import framework.app.BaseActivity;
import framework.util.JsonUtil;
import framework.znet.HttpConfig;
import framework.znet.InterfaceConfig;
import framework.znet.ZZAllService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 账户提现
 */
public class DrawCashActivity extends BaseActivity implements View.OnClickListener, TextWatcher,
		AdapterView.OnItemClickListener {

	private EditText transAmt;
	private TextView nextBtn;
	private ImageView back;
	/**
	 * Set by afterTextChanged once the password text has six or more characters, then sent as
	 * transPwd by acctCashThreeDes.
	 */
	private String transPwd;
	/**
	 * 账户可用余额
	 */
	private String avlBal;
	
	/**
	 * 默认卡信息
	 */
	private ImageView bankLogo;
	private TextView text_bankName;
	private TextView text_bankInfo;
	/**
	 * Holds "wallet" whenever the server's bankId is null or empty; showPayCardInfo and
	 * onItemClick branch on that value.
	 */
	private String bankId;
	private String payId;
	private String payMethod;
	/**
	 * 是否已经有默认卡
	 */
	private boolean haveDefaultCard;
	private LinearLayout addcardLinear, payInfoLinear;
	
	/**
	 * Rebuilt by dearWithQueryBindCard with one entry per bound card, then a final add-new-card
	 * entry that has only payMethod. onItemClick treats the last position as that entry, so this
	 * order must be kept.
	 */
	private List<Map<String, String>> cardlist = new ArrayList<Map<String, String>>();
	protected Map<String, String> params;
	/**
	 * 选卡后是否弹出交易密码框
	 */
	private boolean isShowPayDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// initView must run first because the response handlers write into the views it looks up.
		initView();
		// 获取提现申请初始化信息
		if (!permissionValiidate(true, true)) {
			// The setup query is sent only when permissionValiidate returns false; otherwise
			// nothing is loaded here.
			queryForAcctCashThreeDes();
		}
	}

	private void initView() {

		int contentID = ResUtil.getLayoutID(this, "brasadex_activity_draw_cash");
		setContentView(contentID);

		back = (ImageView) findViewById(ResUtil.getWidgetID(this, "back"));// 返回
		nextBtn = (TextView) findViewById(ResUtil.getWidgetID(this, "nextBtn"));// 下一步

		bankLogo = (ImageView) findViewById(ResUtil.getWidgetID(this, "bankLogo"));// 银行卡logo
		// 银行卡信息
		text_bankName = (TextView) findViewById(ResUtil.getWidgetID(this, "text_bankName"));
		text_bankInfo = (TextView) findViewById(ResUtil.getWidgetID(this, "text_bankInfo"));

		addcardLinear = (LinearLayout) findViewById(ResUtil.getWidgetID(this, "recharge_addcardLinear"));
		payInfoLinear = (LinearLayout) findViewById(ResUtil.getWidgetID(this, "recharge_payInfoLinear"));
		transAmt = (EditText) findViewById(ResUtil.getWidgetID(this, "recharge_amt"));
		transAmt.addTextChangedListener(new ParseMulTo2Watcher());
		transAmt.setLongClickable(false);
		back.setOnClickListener(this);
		nextBtn.setOnClickListener(this);
		addcardLinear.setOnClickListener(this);
		payInfoLinear.setOnClickListener(this);
		// The field gets two ParseMulTo2Watcher instances. This second one also enables nextBtn
		// with the brasadex_bt_color background when there is text, and disables it with
		// brasadex_bt_color_enable when the field is empty.
		transAmt.addTextChangedListener(new ParseMulTo2Watcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				super.onTextChanged(s, start, before, count);
				if (TextUtils.isEmpty(s)) {
					nextBtn.setEnabled(false);
					nextBtn.setBackgroundColor(ResUtil.getColor(DrawCashActivity.this, "brasadex_bt_color_enable"));
				} else {
					nextBtn.setEnabled(true);
					nextBtn.setBackgroundColor(ResUtil.getColor(DrawCashActivity.this, "brasadex_bt_color"));
				}
			}

		});
	}

	/**
	 * 提现申请初始化
	 */
	private void queryForAcctCashThreeDes() {
		
		Map<String, Object> request = new HashMap<String, Object>();
		request.put("usrMp", HttpConfig.UsrMp);
		request.put("token", UserInfo.getInstance().getToken());
		showLoading("加载中，请稍候", false);
		// 日志中不输出令牌
		Map<String, Object> logRequest = new HashMap<String, Object>(request);
		logRequest.remove("token");
		LogUtil.w(JsonUtil.objetcToJson(logRequest));
		// The reply comes back to onSucess or onFailed with the QUERYFORACCTCASHTHREEDES tag.
		ZZAllService.sharedInstance().toService("queryForAcctCashThreeDes", request, serviceHelperDelegate,
				InterfaceConfig.HttpHelperTag.QUERYFORACCTCASHTHREEDES);
	}

	/**
	 * 查询绑定卡
	 */
	private void queryBindCardThreeDes() {
		Map<String, Object> request = new HashMap<String, Object>();
		request.put("usrMp", HttpConfig.UsrMp);
		request.put("cardType", "D");
		request.put("isAcctBalPay", "N");
		request.put("token", UserInfo.getInstance().getToken());
		showLoading("加载中，请稍候", false);
		// 日志中不输出令牌
		Map<String, Object> logRequest = new HashMap<String, Object>(request);
		logRequest.remove("token");
		LogUtil.w(JsonUtil.objetcToJson(logRequest));
		ZZAllService.sharedInstance().toService("queryBindCardThreeDes", request, serviceHelperDelegate,
				InterfaceConfig.HttpHelperTag.QUERYBINDCARDTHREEDES);

	}
	
	/**
	 * 提现申请提交
	 */
	private void acctCashThreeDes() {
		
		Map<String, Object> request = new HashMap<String, Object>();
		// A fresh order id is requested on every submit, so each submission sends its own ordId.
		request.put("ordId", getOrderId());
		request.put("usrMp", HttpConfig.UsrMp);
		request.put("acctType", "BASE");
		// The amount is sent in DoubleUtil.formet2Double's two-decimal form, the same form that
		// the nextBtn check compares with "0.00".
		request.put("transAmt", DoubleUtil.formet2Double(transAmt.getText().toString()));
		request.put("payId", payId);
		request.put("transPwd", transPwd);
		request.put("token", UserInfo.getInstance().getToken());
		showLoading("正在取现，请稍候", false);
		// 日志中不输出交易密码和令牌
		Map<String, Object> logRequest = new HashMap<String, Object>(request);
		logRequest.remove("transPwd");
		logRequest.remove("token");
		LogUtil.w(JsonUtil.objetcToJson(logRequest));
		ZZAllService.sharedInstance().toService("acctCashThreeDes", request, serviceHelperDelegate,
				InterfaceConfig.HttpHelperTag.ACCTCASHTHREEDES);

	}

	@Override
	public void onSucess(InterfaceConfig.HttpHelperTag tag, Object responseObj) {
		// The handlers below read the inherited response field, not responseObj.
		LogUtil.w(response.toString());
		super.onSucess(tag, responseObj);
		
		switch (tag) {
		case QUERYBINDCARDTHREEDES:

			dearWithQueryBindCard();
			break;
		case QUERYFORACCTCASHTHREEDES:

			dearWithQueryForAcctcash();
			break;
		case ACCTCASHTHREEDES:

			dearWithAcctCashThreeDes();
			break;
		default:
			break;
		}
	}

	@Override
	public void onFailed(InterfaceConfig.HttpHelperTag tag, Object responseObj) {
		super.onFailed(tag, responseObj);
		viewDialogDissmiss();
		// If respMsg is absent, the string concatenation shows the text "null".
		showDialogOK("" + response.get("respMsg"));

	}

	/**
	 * 提现申请
	 */
	private void dearWithAcctCashThreeDes() {
		viewDialogDissmiss();
		// Any reply that lacks either transStat or respMsg is reported as a network or system
		// error.
		if (response.containsKey("transStat") && response.containsKey("respMsg")) {// "transStat":交易状态

			// S and P both open the result screen with applyTime, arriveTime and the two-decimal
			// amount, and they finish this activity so Back does not return to it.
			if ("S".equals(response.get("transStat"))) {

				Intent intent = new Intent();
				intent.putExtra("applyTime", "" + response.get("applyTime"));
				intent.putExtra("arriveTime", "" + response.get("arriveTime"));
				intent.putExtra("myAmt", DoubleUtil.formet2Double(transAmt.getText().toString()));
				intent.setClass(this, DrawCashResultActivity.class);
				startActivity(intent);
				finish();

			} else if ("T".equals(response.get("transStat"))) {// 支付密码有误
				
				// T shows the forgot-password dialog, whose button reopens the password dialog so
				// the user can retry.
				showForgetPwdDialog("" + response.get("respMsg"), new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						showPayPasswordDialg();
					}
				});

			} else if ("P".equals(response.get("transStat"))) {

				Intent intent = new Intent();
				intent.putExtra("applyTime", "" + response.get("applyTime"));
				intent.putExtra("arriveTime", "" + response.get("arriveTime"));
				intent.putExtra("myAmt", DoubleUtil.formet2Double(transAmt.getText().toString()));
				intent.setClass(this, DrawCashResultActivity.class);
				startActivity(intent);
				finish();
			} else {

				showDialogOK("" + response.get("respMsg"));
			}

		} else {
			showDialogOK("网络或系统错误");
		}
	}

	/**
	 * 提现申请初始化
	 */
	private void dearWithQueryForAcctcash() {
		
		if (response.containsKey("transStat") && response.containsKey("respMsg")) {// "transStat":交易状态

			// Only S moves on, and the card fields are read from this same setup response.
			if ("S".equals(response.get("transStat"))) {

				queryBindCardResult();

			} else {
				
				showDialogOK("" + response.get("respMsg"));
			}

		} else {
			showDialogOK("网络或系统错误");
		}
	}
	
	private void queryBindCardResult() {
		
		// 获取该用户的默认支付卡 / Y:已设置默认卡 N:未设置默认卡
		if (response != null && response.containsKey("haveCard") && "Y".equals(response.get("haveCard"))) {

			// haveDefaultCard gates nextBtn: while it is false, onClick shows the add-card prompt
			// instead of the password dialog.
			haveDefaultCard = true;

			try {
				// 默认卡信息
				Map<String, String> queryBindCardResultMap = (Map<String, String>) response.get("queryBindCardResult");

				if (queryBindCardResultMap != null) {

					// A null or empty bankId becomes "wallet", which sends showPayCardInfo into
					// its wallet branch.
					bankId = (queryBindCardResultMap.get("bankId") != null && queryBindCardResultMap.get("bankId").length() != 0) ? queryBindCardResultMap.get("bankId") : "wallet";
					payId = queryBindCardResultMap.get("payId");
					// 银行卡完整信息
					payMethod = queryBindCardResultMap.get("payMethod");
					// show 信息
					showPayCardInfo();
				}
				// 账户余额
				avlBal = "" + response.get("avlBal");
				// The hint is set whenever haveCard is Y, even if queryBindCardResult is missing.
				transAmt.setHint("本次最高可转出"+avlBal+"元");
			} catch (Exception e) {
				// Any exception falls back to the add-card panel. Examples are a
				// queryBindCardResult that is not a map, or a bank payMethod too short for
				// showPayCardInfo's substrings.
				LogUtil.w(e);
				addcardLinear.setVisibility(View.VISIBLE);
				payInfoLinear.setVisibility(View.GONE);
				if (!permissionValiidate(true, true))
					showAddBankCard(1);
			}
		} else {// 没有默认卡
			addcardLinear.setVisibility(View.VISIBLE);
			payInfoLinear.setVisibility(View.GONE);
			if (!permissionValiidate(true, true))
				showAddBankCard(1);
		}
	}

	/**
	 * 显示默认卡信息
	 */
	private void showPayCardInfo() {
		
		if (bankId != null && bankId.length() != 0 && !"wallet".equals(bankId)) {
			// For a bank card, payMethod needs at least six characters. With "Bank(1234)" (length
			// 10), the info is substring(5, 9) = "1234" and the name is substring(0, 4) = "Bank".
			text_bankInfo.setText("尾号" + payMethod.substring(payMethod.length() - 5, payMethod.length() - 1));
			text_bankName.setText(payMethod.substring(0, payMethod.length() - 6));
		} else {
			// For the wallet, the name is fixed and the whole payMethod is shown as the info line.
			text_bankName.setText("钱包");
			text_bankInfo.setText(payMethod);
		}
		findBankicon(bankLogo, bankId);

		addcardLinear.setVisibility(View.GONE);
		payInfoLinear.setVisibility(View.VISIBLE);

	}

	private void dearWithQueryBindCard() {

		if (response.containsKey("transStat") && response.containsKey("respMsg")) {

			if ("S".equals(response.get("transStat"))) {

				// Cleared first so that repeated taps on the card panel do not stack old entries.
				cardlist.clear();

				List<Map<String, String>> params = (List<Map<String, String>>) response.get("queryBindCardResults");
				// The loop expects queryBindCardResults to be a list of maps whenever transStat is
				// S.
				for (int i = 0; i < params.size(); i++) {

					Map<String, String> map = params.get(i);

					HashMap<String, String> mmap = new HashMap<String, String>();
					mmap.put("bankId", (map.get("bankId") != null && map.get("bankId").length() != 0) ? map.get("bankId") : "wallet");
					mmap.put("payId", map.get("payId"));
					mmap.put("payMethod", map.get("payMethod"));
					cardlist.add(mmap);

				}

				// Appended last so that onItemClick can recognise it by position.
				HashMap<String, String> addNewCardHash = new HashMap<String, String>();
				addNewCardHash.put("payMethod", "添加新卡支付");
				cardlist.add(addNewCardHash);

				// The picker shows the current two-decimal amount. Its cancel button clears
				// loading and closes the dialog, and picks arrive at onItemClick.
				showExchangePayMethodDialg(DoubleUtil.formet2Double(transAmt.getText().toString()), "选择支付方式", cardlist, new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						cancelLoading();
						viewDialogDissmiss();

					}
				}, this);

			} else {
				showDialogOK("" + response.get("respMsg"));
			}

		} else {
			showDialogOK("网络或系统异常");
		}

	}

	@Override
	public void onClick(View v) {

		if (v == back) {
			hideInputFromwindow();
			finish();
		} else if (v == nextBtn) {

			if (!permissionValiidate(true, true)) {
				// A card must be selected before the amount is checked.
				if (haveDefaultCard) {

					if (!TextUtils.isEmpty(transAmt.getText().toString())) {
						// An amount whose two-decimal form is "0.00" is rejected before the
						// password dialog opens.
						if ("0.00".equals(DoubleUtil.formet2Double(transAmt.getText().toString()))) {
							showDialogOK("充值金额必须大于0元");
						} else {

							showPayPasswordDialg();
						}

					} else {
						showDialogOK("请输入取现金额");
					}

				} else {
					showAddBankCard(1);
				}

			}

		} else if (v == addcardLinear) {
			if (!permissionValiidate(true, true)) {
				Intent intent = new Intent();
				intent.setClass(this, AddBankCardActivity.class);
				intent.putExtra("step", 1);
				startActivityForResult(intent, 1);
			}
		} else if (v == payInfoLinear) {
			// Opening the picker from the card panel sets the flag to false, so a pick only
			// updates the panel. The password dialog's switch-card button sets it to true instead.
			isShowPayDialog = false;
			queryBindCardThreeDes();
		}
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Submits once the text reaches six characters, and any later edit that keeps it at six or
		// more submits again.
		if (s != null && s.length() >= 6) {
			cancelLoading();
			transPwd = s.toString();
			acctCashThreeDes();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// 点击添加新卡 ，不为添加新卡，就是选择卡
		if (position != cardlist.size() - 1) {

			// Any position other than the last is a bound card or the wallet.
			payId = cardlist.get(position).get("payId");
			payMethod = cardlist.get(position).get("payMethod");
			bankId = cardlist.get(position).get("bankId");
			if ("wallet".equals(bankId)) {
				if (payMethod != null && payMethod.length() > 6) {

					// The wallet balance is read from payMethod by dropping its first six
					// characters and its last one and removing commas. For example, a tail of
					// "1,234.50" plus one closing character gives 1234.5. If that is below the
					// entered amount, the pick is ignored and the picker stays open.
					String method = payMethod.substring(6, payMethod.length() - 1) .replaceAll(",", "");
					try {

						float amt = Float.parseFloat(transAmt.getText().toString());
						float rest = Float.parseFloat(method);
						if (rest < amt) {
							return;
						}
					} catch (NumberFormatException e) {
						// If either number fails to parse, for example when the amount is empty,
						// the balance check is skipped and the wallet is selected.
						e.printStackTrace();
					}

				}

			}

			// Any accepted pick counts as having a card, which unblocks nextBtn.
			haveDefaultCard = true;
			showPayCardInfo();
			viewDialogDissmiss();
			
			if(isShowPayDialog && !TextUtils.isEmpty(transAmt.getText().toString())) {
				showPayPasswordDialg();
			}

		} else {

			// Request code 1; when the user comes back, onActivityResult reloads the setup and the
			// card panel.
			viewDialogDissmiss();

			Intent intent = new Intent();
			intent.setClass(this, AddBankCardActivity.class);
			intent.putExtra("step", 1);
			startActivityForResult(intent, 1);
		}

	}

	private void showPayPasswordDialg() {
		// The amount is shown with ¥ and DoubleUtil.formatTosepara separators. The activity is
		// passed as the last argument, and its afterTextChanged performs the submit.
		showPayPasswordDialg(bankId, "请输入交易密码",
				"¥" + DoubleUtil.formatTosepara(transAmt.getText().toString()), payMethod,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						cancelLoading();
						viewDialogDissmiss();

						// Setting the flag makes the next card pick reopen this password dialog.
						isShowPayDialog = true;
						queryBindCardThreeDes();

					}
				}, this);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request and result codes are ignored, so every return reloads the setup query.
		super.onActivityResult(requestCode, resultCode, data);
		// 获取提现申请初始化信息
		if (!permissionValiidate(true, true)) {
			queryForAcctCashThreeDes();
		}
	}

}
