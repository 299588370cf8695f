/*
 * Base helper for Android screens that send requests through ServiceHelper and answer them with
 * dialogs. The delegate gets each request callback, dismisses the loading spinner, parses the JSON
 * reply into a map and, on the UI thread, routes it by its transStat value to onError, to the
 * token-expiry path or to onSucess. onSucess, onFailed and tokenFailure are empty here, so nothing
 * happens on those paths unless they are overridden. The public context activity must be set
 * before any request or dialog method runs, because the callbacks and every dialog are built on
 * it. One progress dialog and one viewDialog slot are shared by the methods, so a newer dialog
 * replaces the one that is tracked.
 */
package com.brasadex.lidao.service;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brasadex.lidao.service.IdentifyingCodeDialg.OnSendCodeListener;
import com.brasadex.lidao.util.DialogUtil;
import com.brasadex.lidao.util.DipUtil;
import com.brasadex.lidao.util.LogUtil;
import com.brasadex.lidao.util.MyApplicantion;
import com.brasadex.lidao.util.ResUtil;
import com.brasadex.lidao.util.Screen;
import com.brasadex.lidao.util.UserInfo;
import com.brasadex.lidao.view.AlertDialog;
import com.brasadex.lidao.view.ExchangePayCardAdapter;
import com.brasadex.lidao.view.PasswordInputView;

import framework.util.JsonUtil;
import framework.znet.InterfaceConfig.HttpHelperTag;
import framework.znet.ServiceHelper;
import framework.znet.ServiceHelper.ServiceHelperDelegate;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

public class BrasadexService {

	public Activity context;
	public onPayResultListener listener;
	private ProgressDialog pDialog;
	protected Map<String, Object> response;
	private Toast mToast;
	/**
	 * Request callbacks may arrive off the UI thread; the success and failure paths post their
	 * dialog work through context.runOnUiThread.
	 */
	public ServiceHelper.ServiceHelperDelegate serviceHelperDelegate = new ServiceHelperDelegate() {

		@Override
		public void validateFailed(HttpHelperTag tag, String validateInfo) {

			// A validation failure only hides the spinner and shows validateInfo; onFailed is not
			// called on this path.
			cancelLoading();
			showDialogOK(validateInfo);
		}

		@Override
		public void gainDataSuccess(final HttpHelperTag tag, final Object responseObj) {
			cancelLoading();
			LogUtil.w(responseObj + "");
			if(responseObj != null){//success
				// The runnable stores the map parsed here into the field when it runs, so each
				// reply is handled with its own tag.
				final Map<String, Object> parsed = (Map<String, Object>) JsonUtil.jsonToObject(responseObj.toString(), Map.class);
				context.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						response = parsed;
						// The status is read by string concatenation, so a missing key becomes
						// "null" and falls through to onSucess. For example, {"transStat":"E"}
						// goes to onError, "A" calls tokenFailure and then shows respMsg, and any
						// other value passes the raw responseObj, not the parsed map, to onSucess.
						String transStat = response.get("transStat")+"";
						if("E".equals(transStat)){ //error
							onError();
						}else if("A".equals(transStat)){//token失效
							tokenFailure();
							tokenDisable(""+response.get("respMsg"));
						}else{
							onSucess(tag, responseObj);	
						}

					}
				});

			}else{//error
				onError();
			}

		}


		@Override
		public void gainDataStart(HttpHelperTag tag) {

		}


		// Runs on the request thread: shows errorInfo in an OK dialog and passes the failure to
		// onFailed on the UI thread.
		@Override
		public void gainDataFailed(final HttpHelperTag tag, final String errorInfo) {
			cancelLoading();
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showDialogOK(errorInfo);
					onFailed(tag, errorInfo);
				}
			});
		}

	};

	/**
	 * Any spinner still showing is dismissed before a new one is created, so the pDialog field
	 * always holds the latest spinner and cancelLoading dismisses that one.
	 */
	public void showLoading(String noticeString, boolean cancelable) {

		if (pDialog != null && pDialog.isShowing()) {
			pDialog.dismiss();
		}
		pDialog = new ProgressDialog(context);
		pDialog.setCancelable(cancelable);
		pDialog.setMessage(noticeString);
		pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pDialog.show();
	}

	public void cancelLoading() {

		if (pDialog != null) {
			pDialog.dismiss();
		}
	}

	/**
	 * Reuses a single Toast, so a quick second call replaces the text instead of queuing another
	 * toast. When activity or text is null, nothing is shown. A showtime under 2000 is raised to
	 * 2000, so 500 becomes 2000.
	 */
	public void showToast(Activity activity, String noticeText, int showtime) {
		if (activity != null && noticeText != null) {
			if (showtime < 2000) {
				showtime = 2000;
			}
			if (activity != null && noticeText != null) {
				if (mToast == null) {
					mToast = Toast.makeText(activity, noticeText, showtime);
				} else {
					mToast.setText(noticeText);
					mToast.setDuration(showtime);
				}
				mToast.show();
			}
		}
	}

	private AlertDialog tokenDialog;
	/**
	 * The message is wrapped in blank lines for padding. Touching outside the dialog cannot
	 * dismiss it. Confirming cancels the dialog and finishes every activity held in
	 * MyApplicantion.activitys.
	 */
	private void tokenDisable(String noticeText) {
		tokenDialog = new AlertDialog(context).builder().setMsg("\n" + noticeText + "\n").setPositiveButton("确认", new View.OnClickListener() {
			@Override
			public void onClick(View v) {//结束程序
				tokenDialog.cancel();
				for (Activity activity : MyApplicantion.activitys) {
					activity.finish();
				}
			}
		});
		tokenDialog.setCanceledOnTouchOutside(false);
		tokenDialog.show();

	}
	public void onSucess(HttpHelperTag tag,Object responseObj){}

	public void onFailed(HttpHelperTag tag, Object responseObj){}

	/**
	 * Shows a generic network or system error message and cancels any tracked payment dialog.
	 */
	public void onError(){
		showDialogOK("网络或系统异常");
		viewDialogDissmiss();
	}

	public void tokenFailure(){}


	/**
	 * msg.obj stays null when obj is null. The handler must be non-null.
	 */
	public void sendHandlerMessage(int what, Object obj, Handler handler) {
		Message msg = new Message();
		msg.what = what;
		if (obj != null) {
			msg.obj = obj;
		}
		handler.sendMessage(msg);
	}

	public void showDialogOK(String noticeText) {
		DialogUtil.showDialogOK(context, noticeText, "提示");
	}




	public void showAddBankCard() {
		DialogUtil.showAddBankCard(context, "该操作前必须先添加银行卡！", 1);
	}
	public void showForgetPwdDialog(String respMsg, OnClickListener retryListener) {
		DialogUtil.showForgetPwdDialog(context, respMsg, retryListener);
	}

	private android.app.AlertDialog viewDialog;
	/**
	 * Only one payment dialog is kept: a showing viewDialog is cancelled before the new one is
	 * built. show() runs before setContentView so the dialog's window exists when its content is
	 * set. Clearing FLAG_ALT_FOCUSABLE_IM lets the soft keyboard open for the password field.
	 */
	protected void showPayPasswordDialg(String bankId, String title, String amount, String cardInfo, OnClickListener myonclicklistener, TextWatcher myTextwatcher) {
		LayoutInflater inflaterDl = LayoutInflater.from(context);
		int contentID = ResUtil.getLayoutID(context, "brasadex_paypasswordinputdialog");
		LinearLayout layout = (LinearLayout) inflaterDl.inflate(contentID, null);
		if (viewDialog != null && viewDialog.isShowing()) {
			viewDialogDissmiss();
		}
		viewDialog = new android.app.AlertDialog.Builder(context).create();
		viewDialog.show();
		viewDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		viewDialog.getWindow().setContentView(layout);
		ImageView paypassworddialogcloseimg = (ImageView) layout.findViewById(ResUtil.getWidgetID(context, "paypassworddialogcloseimg"));
		ImageView paypassworddialog_cardimg = (ImageView) layout.findViewById(ResUtil.getWidgetID(context, "paypassworddialog_cardimg"));
		TextView paypassworddialogTitle = (TextView) layout.findViewById(ResUtil.getWidgetID(context, "paypassworddialogTitle"));
		TextView paypassworddialogAmount = (TextView) layout.findViewById(ResUtil.getWidgetID(context, "paypassworddialogAmount"));
		TextView paypassworddialog_card = (TextView) layout.findViewById(ResUtil.getWidgetID(context, "paypassworddialog_card"));
		TextView paypassworddialog_exchange = (TextView) layout.findViewById(ResUtil.getWidgetID(context, "paypassworddialog_exchange"));
		PasswordInputView paypassworddialogInputView = (PasswordInputView) layout.findViewById(ResUtil.getWidgetID(context, "paypassworddialogInputView"));
		// A null or empty bankId shows the wallet icon instead of a bank icon.
		findBankicon(paypassworddialog_cardimg, (bankId == null || bankId.length() == 0) ? "wallet" : bankId);
		paypassworddialogTitle.setText(title);
		paypassworddialogAmount.setText(amount);
		paypassworddialog_card.setText(cardInfo);
		paypassworddialogcloseimg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {


				viewDialog.cancel();
			}
		});
		// The exchange link is drawn underlined and antialiased, and its clicks go to the caller's
		// listener.
		paypassworddialog_exchange.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		paypassworddialog_exchange.getPaint().setAntiAlias(true);//抗锯齿
		paypassworddialog_exchange.setOnClickListener(myonclicklistener);
                                                                 
		// The caller's TextWatcher receives each change to the entered password.
		paypassworddialogInputView.addTextChangedListener(myTextwatcher);

	}

	/**
	 * The dialog is stored in viewDialog without cancelling the previous one, so a later
	 * viewDialogDissmiss cancels this dialog. The close icon uses the caller's listener and does
	 * not close the dialog by itself.
	 */
	protected void showExchangePayMethodDialg(String myAmt, String title, List<Map<String, String>> cardinfolist, OnClickListener onClickListener, OnItemClickListener onItemClickListener) {
		LayoutInflater inflaterDl = LayoutInflater.from(context);
		int contentId = ResUtil.getLayoutID(context, "brasadex_exchangepaymethoddialog");
		LinearLayout layout = (LinearLayout) inflaterDl.inflate(contentId, null);
		viewDialog = new android.app.AlertDialog.Builder(context).create();
		viewDialog.show();
		viewDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		viewDialog.getWindow().setContentView(layout);
		// Screen is initialised before Screen.getInstance().widthPixels is read below.
		Screen.initScreen(context);
		int windowHeight;
		// With fewer than 5 cards the height fits the list: a 50 dip title plus 45 dip per row, so
		// 3 cards give 185 dip. A null list or 5 or more cards is fixed at 275 dip, and the list
		// scrolls.
		if(cardinfolist != null && cardinfolist.size() < 5){
			windowHeight = DipUtil.dipToPixels((50+cardinfolist.size()*45));//list高度+标题高度
		}else{
			windowHeight = DipUtil.dipToPixels(275);

		}

		// The width is the screen width minus a 15 dip margin on each side.
		viewDialog.getWindow().setLayout(Screen.getInstance().widthPixels-DipUtil.dipToPixels(15)*2, windowHeight);//设置dialog的宽高
		ImageView paypassworddialogcloseimg = (ImageView) layout.findViewById(ResUtil.getWidgetID(context, "exchangepaymetholddialog_closeimg"));
		TextView paypassworddialogTitle = (TextView) layout.findViewById(ResUtil.getWidgetID(context, "exchangepaymetholddialog_Title"));
		paypassworddialogTitle.setText(title);

		paypassworddialogcloseimg.setOnClickListener(onClickListener);
		ListView carinfolistview = (ListView) layout.findViewById(ResUtil.getWidgetID(context, "exchangepaymetholddialog_listview"));
		ExchangePayCardAdapter exchangePayCardAdapter = new ExchangePayCardAdapter(context, cardinfolist, myAmt);
		carinfolistview.setAdapter(exchangePayCardAdapter);
		carinfolistview.setOnItemClickListener(onItemClickListener);


	}



	protected void viewDialogDissmiss() {
		if (viewDialog != null) {
			viewDialog.cancel();
		}
	}



	/**
	 * The id "wallet" maps to a fixed wallet drawable; any other id is resolved through
	 * findBankIcon.
	 */
	private void findBankicon(ImageView img, String id) {
		
			if (id.equals("wallet")) {
				
				int resId = ResUtil.getDrawableID(context, "brasadex_wallet_pay_ion");
				img.setBackgroundResource(resId);
				
			}else {
				
				img.setBackgroundResource(findBankIcon(id));

			}
			
		}
      public int findBankIcon(String bankId){
    	  
    	  // Looks up a drawable named brasadex_icon<bankId>bank.
    	  int resId = ResUtil.getDrawableID(context, "brasadex_icon" + bankId + "bank");
    	  return resId;
      
      }
	/**
	 * Changes the soft input mode of the host activity's window, not of a dialog window.
	 */
	public void openSoftInput() {
		context.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

	}
	public void hideInputFromWindow() {
		context.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

	}

	/**
	 * Delegates to the IdentifyingCodeDialg singleton and returns the dialog it shows.
	 */
	protected android.app.AlertDialog showIdentifyingCodeDialg(String phone,OnSendCodeListener listener) {
		return IdentifyingCodeDialg.getInstance().show(context, phone,listener);
	}

	/**
	 * The order id is a 9-character customer prefix followed by a 17-digit timestamp. For example,
	 * custId "12345" gives "000012345", and "1234567890" keeps "234567890". With no customer id
	 * the prefix is nine zeros.
	 */
	public String getOrderId() {
		
		long time = System.currentTimeMillis();
		String orderId = null;
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		String id = UserInfo.getInstance().getCustId();
		if(!TextUtils.isEmpty(id)){
			// Keeps the last 9 characters of the customer id, left-padded with zeros when shorter.
			id = ("000000000" + id).substring(id.length());
			orderId = id + format.format(time);
		}else{
			orderId = "000000000" + format.format(time);
		}
		return orderId;
	}

	/**
	 * Returns true when a required prerequisite is missing and its prompt has been shown, so the
	 * caller should stop. Real-name verification is checked first, so at most one prompt appears.
	 * false means the caller may continue.
	 */
	protected boolean permissionValiidate(boolean haveRealName,boolean haveTradePassword) {
		boolean value = false;
		if (haveRealName && !UserInfo.getInstance().isHaveIdChk()) {
			DialogUtil.showRealName(context, "该操作前必须先实名认证！");
			value = true;
		} else if(haveTradePassword && !UserInfo.getInstance().isHaveTransPwd()){
			DialogUtil.showSetTransPwd(context, "该操作前必须先设置交易密码！");
          value = true;
		}

		return value;

	}

	public void setOnPayResultListener(onPayResultListener listener){
		this.listener =listener;
	}




	/**
	 * The callback takes a result code and a message for a payment.
	 */
	public interface onPayResultListener {
        public void onPayResult(String code, String msg);
    }
}
