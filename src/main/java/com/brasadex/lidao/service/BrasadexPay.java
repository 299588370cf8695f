/*
 * Runs a payment flow as a singleton on top of BrasadexService: it asks the server for payment
 * methods or bound cards, shows dialogs for picking a card and typing a trade password, and hands
 * the chosen card and password to the caller. Each request is sent through ZZAllService with a
 * HttpHelperTag, and onSucess routes the reply by that tag to the matching dearWith handler, which
 * reads the inherited response map. The three public entry points differ only in where they start:
 * at the pay-method query, at the password dialog with a given card, or at the card list. State
 * such as the card, amount, password, context and listener lives in fields of the single shared
 * instance, so a new call overwrites the one before.
 */
package com.brasadex.lidao.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;

import com.brasadex.lidao.act.AddBankCardActivity;
import com.brasadex.lidao.util.DoubleUtil;
import com.brasadex.lidao.util.LogUtil;
import com.brasadex.lidao.util.Screen;
import com.brasadex.lidao.util.UserInfo;

import framework.util.JsonUtil;
import framework.znet.HttpConfig;
import framework.znet.InterfaceConfig;
import framework.znet.ZZAllService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 立刀支付SDK
 */
public class BrasadexPay extends BrasadexService implements AdapterView.OnItemClickListener,TextWatcher {

	private String transType;
	private String transAmt;// 支付金额单位元
	private String payId;// 支付标记
	private String payMethod;// 付款方式
	private String bankId;// 银行编号
	protected String transPwd;// 交易密码
	private String authCode;//授权码
	/**
	 * The fields from here to smsSeq are filled from the rebind query reply and cleared each time
	 * a new password is entered.
	 */
	private String isNeedReBind;
	private String bankPhone;
	private String acctDate;
	private String sysSeqId;
	private String gateId;
	private String smsSeq;
	private OnPayResultListener onPayResultListener;// 支付回调

	// 支付
	private static volatile BrasadexPay payer;

	private BrasadexPay() {
			
	}

	/**
	 * Uses double-checked locking on the volatile field, so only one instance is built even when
	 * threads race on the first call.
	 */
	public static BrasadexPay getInstance() {

		if (payer == null) {
			synchronized (BrasadexPay.class) {
				if (payer == null) {
					payer = new BrasadexPay();
				}
			}
		}
		return payer;

	}
	
	/**
	 * 
	 * @param context
	 *            :调用时当前Activity。
	 *            <p>PS：context不能为getApplicationContext()
	 * @param transType
	 *            交易类型
	 * @param transAmt
	 *            :支付金额单位元
	 * @param onPayResultListener
	 *            支付回调
	 */
	public void pay(Activity context, String transType, String transAmt,
			OnPayResultListener onPayResultListener) {
		// These fields must be set before any request goes out, because the reply handlers and
		// dialogs read them later from this shared instance.
		this.context = context;
		this.onPayResultListener = onPayResultListener;
		this.transType = transType;
		this.transAmt = DoubleUtil.formet2Double(transAmt);
		
		Screen.initScreen((Activity) context);

		queryPayMethodThreeDes();
	}

	/**
	 * 
	 * @param context
	 *            :调用时当前Activity。
	 *            <p>PS：context不能为getApplicationContext()
	 * @param payId
	 *            :银行卡ID号
	 * @param bankId
	 *            :银行卡编号
	 * @param payMethod
	 *            :付款方式
	 * @param transType
	 *            :交易类型
	 * @param transAmt
	 *            :支付金额单位元
	 * @param onPayResultListener
	 *            :回调
	 */
	public void pay(Activity context, String payId, String bankId,
			String payMethod, String transType, String transAmt,
			OnPayResultListener onPayResultListener) {
		this.context = context;
		this.onPayResultListener = onPayResultListener;
		this.payId = payId;
		this.bankId = bankId;
		this.payMethod = payMethod;
		this.transType = transType;
		this.transAmt = DoubleUtil.formet2Double(transAmt);
		
		Screen.initScreen((Activity) context);
		
		// Skips the server queries because the caller already supplied the card, so the password
		// dialog opens at once.
		showPayPasswordDialg();

	}
	
	/**
	 * 查询绑定卡
	 * @param context
	 * @param transType
	 * @param transAmt
	 * @param onPayResultListener
	 */
	public void queryBindCardListener(Activity context,String transType, String transAmt,
			OnPayResultListener onPayResultListener) {
		this.context = context;
		this.onPayResultListener = onPayResultListener;
		
		this.transType = transType;
		this.transAmt = DoubleUtil.formet2Double(transAmt);
		
		Screen.initScreen((Activity) context);
		
		queryNewBindCardThreeDes();
	}

	/**
	 * 请求参数日志，不含token
	 */
	private String requestForLog(Map<String, Object> map) {
		// Copies the map so that removing the token for the log leaves the real request untouched.
		Map<String, Object> logMap = new HashMap<String, Object>(map);
		logMap.remove("token");
		return JsonUtil.objetcToJson(logMap);
	}

	/**
	 * 获取支付方式列表
	 */
	public void queryPayMethodThreeDes() {
		Map<String, Object> map = new HashMap<String, Object>();
		
		map.put("usrMp", HttpConfig.UsrMp);
		map.put("transAmt", transAmt);
		map.put("transType", transType);
		map.put("token", UserInfo.getInstance().getToken());
		
		// The reply arrives in onSucess with the QUERYPAYMETHODTHREEDES tag, which leads on to
		// dearWithQueryPayMethod.
		showLoading("正在获取数据，请稍候...", false);
		LogUtil.w(requestForLog(map));
		
		ZZAllService.sharedInstance().toService("queryPayMethodThreeDes",
				map, serviceHelperDelegate,
				InterfaceConfig.HttpHelperTag.QUERYPAYMETHODTHREEDES);
	}

	/**
	 * 获取刷新绑定的银行卡列表
	 */
	private void queryNewBindCardThreeDes() {
		Map<String, Object> map = new HashMap<String, Object>();
		
		map.put("usrMp", HttpConfig.UsrMp);
		map.put("transType", transType);
		
		
		// If no amount has been set, as when this runs from the password dialog's cancel button
		// without an earlier amount, the request sends "0.01" instead.
		if(TextUtils.isEmpty(transAmt)){		
			map.put("transAmt", "0.01");
		} else {
			map.put("transAmt", transAmt);
		}
		
		map.put("token", UserInfo.getInstance().getToken());
		
		showLoading("正在获取数据，请稍候...", false);
		LogUtil.w(requestForLog(map));
		
		ZZAllService.sharedInstance().toService("queryNewBindCardThreeDes",
				map, serviceHelperDelegate,
				InterfaceConfig.HttpHelperTag.QUERYNEWBINDCARDTHREEDES);
	}
	
	/**
	 * 查询是否需要重新绑卡；不显示加载框时用于发送验证码
	 */
	private void queryIsNeedReBindCardThreeDes(boolean isShowLoading) {
		Map<String, Object> map = new HashMap<String, Object>();
		
		map.put("usrMp", HttpConfig.UsrMp);
		map.put("transAmt", transAmt);
		map.put("payId", payId);
		map.put("transType", transType);
		map.put("token", UserInfo.getInstance().getToken());
		
		LogUtil.w(requestForLog(map));
		// Both branches call the same service and differ only in the tag. With CODE the reply goes
		// to dearWithSendAuthCode, which only shows a toast on error, so a "send code" tap does
		// not reopen the code dialog.
		if(isShowLoading) {
			showLoading("正在获取数据，请稍候...", false);
			ZZAllService.sharedInstance().toService("queryIsNeedReBindCardThreeDes",
					map, serviceHelperDelegate,
					InterfaceConfig.HttpHelperTag.QUERYISNEEDREBINDCARDTHREEDES);
		} else {
			ZZAllService.sharedInstance().toService("queryIsNeedReBindCardThreeDes",
					map, serviceHelperDelegate,
					InterfaceConfig.HttpHelperTag.CODE);
		}
	}

	@Override
	public void onSucess(InterfaceConfig.HttpHelperTag tag, Object ob) {
		// The handlers below read the inherited response field and not the ob argument.
		super.onSucess(tag, ob);
		LogUtil.w(response.toString());
		switch (tag) {
		case QUERYPAYMETHODTHREEDES:
			dearWithQueryPayMethod();
			break;
		case QUERYNEWBINDCARDTHREEDES:
			dearWithQueryBindCard();
			break;
		case QUERYISNEEDREBINDCARDTHREEDES:
			dearWithQueryIsNeedReBindCard();
			break;
		case CODE:
			dearWithSendAuthCode();
			break;
		default:
			break;
		}
	}

	@Override
	public void onFailed(InterfaceConfig.HttpHelperTag tag, Object ob) {
		super.onFailed(tag, ob);
		viewDialogDissmiss();
		// Every failed request closes the dialog and shows the error passed in.
		showDialogOK(ob + "");
	}

	/**
	 * 获取验证码
	 */
	private void dearWithSendAuthCode() {
		// Stays silent on success and shows a toast if a key is missing or transStat is not "S".
		if (!response.containsKey("transStat")
				|| !response.containsKey("respMsg")
				|| !"S".equals(response.get("transStat"))) {
			showToast(context, response.get("respMsg") + "", 100);
		}
	}

	/**
	 * 获取是否需要重新绑卡
	 */
	private void dearWithQueryIsNeedReBindCard() {
		if (response.containsKey("transStat")
				&& response.containsKey("respMsg")) {
			if ("S".equals(response.get("transStat"))) {
				
				// Each value is joined with "", so a missing key is stored as the text "null" and
				// not as null.
				isNeedReBind = response.get("isNeedReBind")+"";	
				bankPhone = response.get("bankPhone")+"";
				acctDate = response.get("acctDate")+"";
				sysSeqId = response.get("sysSeqId")+"";
				gateId = response.get("gateId")+"";
				smsSeq = response.get("smsSeq")+"";
				
				// Only "Y" asks for an SMS code. The send button repeats this query without a
				// loading box, and OK stores the typed code before it finishes the payment.
				if("Y".equals(isNeedReBind)){
					showIdentifyingCodeDialg(bankPhone, new IdentifyingCodeDialg.OnSendCodeListener() {
						
						@Override
						public void onSendCodeClickListener(AlertDialog dialog) {
							queryIsNeedReBindCardThreeDes(false);
							
						}
						
						@Override
						public void onOkClickListener(AlertDialog dialog, String authCodeStr) {
							authCode = authCodeStr;
							payCallBack();
						}
					});
				} else {
					payCallBack();
				}
			} else {
				showDialogOK(response.get("respMsg") + "");
			}
		} else {
			showDialogOK(response.get("respMsg") + "");
		}
	}

	/**
	 * 获取支付方式
	 */
	private void dearWithQueryPayMethod() {
		if (response.containsKey("transStat")
				&& response.containsKey("respMsg")) {
			if ("S".equals(response.get("transStat"))) {
				// A reply with transStat "S" and both keys present still has to pass the payFlag
				// check in queryBindCardResult.
				queryBindCardResult();
			} else {
				showDialogOK(response.get("respMsg") + "");
			}
		} else {
			showDialogOK("网络或系统错误");
		}
	}

	/**
	 * 交易逻辑
	 */
	private void queryBindCardResult() {
		// Without payFlag "Y", a missing queryBindCardResult or any exception while reading it,
		// the flow falls back to the add-bank-card screen.
		if (response != null && response.containsKey("payFlag") && "Y".equals(response.get("payFlag"))) {
			try {
				@SuppressWarnings("unchecked")
				Map<String, String> map = (Map<String, String>) response
						.get("queryBindCardResult");

				if (map != null) {
					String acctBalPayFlag = map.get("acctBalPayFlag");

					String tbPayFlag = map.get("tbPayFlag");

					bankId = map.get("bankId");

					payId = map.get("payId");

					payMethod = map.get("payMethod");

					// When the server gives no bankId, the wallet is chosen before "tb" if both
					// flags are "Y". If neither is "Y", bankId stays empty and the password dialog
					// still opens.
					if (bankId == null || bankId.length() == 0) {
						if ("Y".equals(acctBalPayFlag)) {
							bankId = "wallet";
						} else if ("Y".equals(tbPayFlag)) {
							bankId = "tb";
						}
					}

					showPayPasswordDialg();
				} else {
					showAddBankCard();
				}
			} catch (Exception e) {
				LogUtil.w(e);
				showAddBankCard();
			}
		} else {
			showAddBankCard();
		}
	}

	/**
	 * 处理绑定卡列表，显示支付方式选择框
	 */
	private void dearWithQueryBindCard() {
		if (response.containsKey("transStat")
				&& response.containsKey("respMsg")) {
			if ("S".equals(response.get("transStat"))) {
				// 设置绑卡列表
				cardlist.removeAll(cardlist);
				try {
					@SuppressWarnings("unchecked")
					List<Map<String, String>> list = (List<Map<String, String>>) response
							.get("queryBindCardResults");
					
					if (list != null) {
						cardlist = list;
					}
					for (int i = 0; i < cardlist.size(); i++) {
						// Any entry with a null or empty bankId is marked "wallet", and
						// onItemClick uses that to trigger its balance check.
						cardlist.get(i).put( "bankId",(cardlist.get(i).get("bankId") != null && cardlist.get(
												i).get("bankId").length() != 0)? cardlist
														.get(i).get("bankId"): "wallet");
					}
				} catch (Exception e) {
					LogUtil.w(e);
				}
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("payMethod", "添加新卡支付");
				// This row must stay last, because onItemClick treats the final position as "add a
				// new card".
				cardlist.add(map);
				
				showExchangePayMethodDialg(transAmt,"选择支付方式", cardlist, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						cancelLoading();
						viewDialogDissmiss();
					}
				}, this);
			} else {
				showDialogOK(response.get("respMsg") + "");
			}
		} else {
			showDialogOK("网络或系统错误");
		}
	}

	/**
	 * Holds the rows shown in the card dialog. Its positions match the adapter positions passed to
	 * onItemClick.
	 */
	private List<Map<String, String>> cardlist = new ArrayList<Map<String, String>>();

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (position == cardlist.size() - 1) {
			// 绑新卡
			viewDialogDissmiss();
			Intent it = new Intent();
			it.setClass(context, AddBankCardActivity.class);
			context.startActivity(it);

		} else {

			payId = cardlist.get(position).get("payId");

			payMethod = cardlist.get(position).get("payMethod");

			bankId = cardlist.get(position).get("bankId");

			if ("wallet".equals(bankId)) {
				// For wallet rows, the text from index 6 up to the last character is read as the
				// balance. Example: six label characters, then "1,200.00" and a closing character,
				// give "1200.00". With transAmt "1500.00", rest < amt, so the click is ignored and
				// the dialog stays open. If the parse fails, the click goes on as normal.
				if (payMethod != null && payMethod.length() > 6) {

					String method = payMethod.substring(6,
							payMethod.length() - 1);

					String me = method.replaceAll(",", "");

					try {
						float amt = Float.parseFloat(transAmt);
						float rest = Float.parseFloat(me);
						if (rest >= amt) {
						} else {
							return;
						}

					} catch (NumberFormatException e) {
						e.printStackTrace();
					}

				}
			}

			// The listener learns of the card change before the password dialog opens for the
			// chosen card.
			bindCardCallBack();
			viewDialogDissmiss();

			showPayPasswordDialg();

		}
	}

	private void showPayPasswordDialg() {
		showPayPasswordDialg(
				bankId,
				"请输入交易密码",
				"¥" + DoubleUtil.formatTosepara(transAmt),
				payMethod, new View.OnClickListener() {

				// Cancel throws away the password dialog and goes back to the card list by
				// reloading bound cards from the server.
				@Override
				public void onClick(View v) {
					cancelLoading();
					viewDialogDissmiss();
					queryNewBindCardThreeDes();
				}
			}, this);

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Acts once at least six characters have been typed. Example: the sixth digit fires this,
		// and the dialog closes with that text as the password.
		if (s != null && s.length() >= 6) {
			cancelLoading();
			viewDialogDissmiss();
			transPwd = s.toString();
			
			transPwd = s.toString();
			// Values from an earlier attempt are cleared, so payCallBack never passes stale rebind
			// data or an old SMS code.
			isNeedReBind = null;
			bankPhone = null;
			acctDate = null;
			sysSeqId = null;
			gateId = null;
			smsSeq = null;
			authCode = null;

			// A wallet payment skips the rebind check and finishes at once, with every rebind
			// field left null.
			if (!"wallet".equals(bankId)) {
				queryIsNeedReBindCardThreeDes(true);
			} else{
				payCallBack();
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
			int arg3) {

	}

	@Override
	public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

	}

	private void bindCardCallBack() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("payId", payId);
		map.put("payMethod", payMethod);
		map.put("bankId", bankId);
		// onPayResultListener must have been set by one of the entry points. If it is null, this
		// call throws.
		onPayResultListener.onChangedCard(map);
	}

	private void payCallBack() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("payId", payId);
		map.put("payMethod", payMethod);
		map.put("bankId", bankId);
		map.put("transPwd", transPwd);
		map.put("isNeedReBind", isNeedReBind);
		map.put("bankPhone", bankPhone);
		map.put("acctDate", acctDate);
		map.put("sysSeqId", sysSeqId);
		map.put("gateId", gateId);
		map.put("smsSeq", smsSeq);
		map.put("authCode", authCode);
		// Keys that were never filled, such as authCode when no rebind was needed, are passed with
		// null values.
		onPayResultListener.onPayFinish(map);
	}

	/**
	 * The caller gets the card change through onChangedCard and the finished payment data through
	 * onPayFinish, which carries the card, the password and any rebind fields.
	 */
	public interface OnPayResultListener {
		void onPayFinish(Map<String, String> map);

		void onChangedCard(Map<String, String> param);
	}

	
}
