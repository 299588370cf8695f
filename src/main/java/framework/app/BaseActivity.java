/*
 * Base screen that each activity extends: it registers itself in the app-wide activity list, sets
 * up the window (no title bar, keyboard hidden on entry, resize-on-keyboard, tinted status bar)
 * and pins the font scale. It offers helpers to navigate with the keyboard dismissed, toggle the
 * keyboard, show a loading spinner and toasts, and open bank-card, pay-password and payment-method
 * dialogs that share one viewDialog field. Network results arrive through serviceHelperDelegate,
 * which stops the spinner, parses the JSON into the shared response map and routes on the UI
 * thread to onSucess, onError or a token-expiry dialog. Subclasses override onSucess, httpError,
 * tokenFailure and the soft-input hooks to react.
 */
package framework.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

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
import framework.znet.ServiceHelper.ServiceHelperDelegate;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

public class BaseActivity extends FragmentActivity {
	/**
	 * Single spinner reused by showLoading and dismissed by cancelLoading and the delegate
	 * callbacks.
	 */
	private ProgressDialog pDialog;
	/**
	 * Shared by the pay-password and payment-method dialogs, so opening one replaces whichever was
	 * shown; onError and viewDialogDissmiss cancel it.
	 */
	private android.app.AlertDialog viewDialog;
	
	private InputMethodManager imm;
	/**
	 * Kept so repeated toasts update one Toast instead of queuing new ones.
	 */
	private Toast mToast;
	private AlertDialog tokenDialog;
	/**
	 * Last parsed server reply, written on the UI thread by gainDataSuccess just before onSucess
	 * runs.
	 */
	protected Map<String, Object> response;
	
	@SuppressLint("NewApi") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Adding every screen here lets the token-expiry dialog finish them all at once.
		MyApplicantion.activitys.add(this);
		// ADJUST_RESIZE shrinks the layout when the keyboard opens, which is the height change
		// addOnLayoutChangeListener detects.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		buildStatusBar();
	}
	
	public void buildStatusBar(){
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true); 
		tintManager.setNavigationBarTintEnabled(true);
		tintManager.setStatusBarAlpha(255);
		tintManager.setStatusBarTintColor(Color.parseColor("#f76c4d"));
	}
	
	//跳转页面********************************************************************
	public void toPage(Class<?> c) {
		hideInputFromwindow();
		Intent intent = new Intent(this, c);
		// With CLEAR_TOP, if the target is already in the task, the activities above it are
		// finished and it is brought forward instead of a second copy starting.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	
	public void toPage(Class<?> c, Bundle bundle) {
		hideInputFromwindow();
		Intent intent = new Intent(this, c);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtras(bundle);
		startActivity(intent);
	}		
	
	/**
	 * The bundle may be null here; it is added as extras only when present.
	 */
	public void toPageForResult(Class<?> c, Bundle bundle, int requestCode) {
		hideInputFromwindow();
		Intent intent = new Intent(this, c);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivityForResult(intent, requestCode, bundle);
	}		

	/**
	 * The keyboard is hidden before finish() so it does not stay up over the previous screen.
	 */
	public void closePage() {
		hideInputFromwindow();
		finish();
	}
	
	//软键盘************************************************************************
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a touch-down not consumed by a child view reaches here, so tapping empty space
        // hides the keyboard; the event is still passed to the superclass.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if(getCurrentFocus()!=null&&getCurrentFocus().getWindowToken()!=null ){
            	imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);  
    }
	
  	/**
  	 * The view is made focusable first because showSoftInput only works on a view that holds
  	 * focus.
  	 */
  	public void openSoftInput(View v){
  		  v.setFocusable(true);
  		  v.setFocusableInTouchMode(true);
  		  v.requestFocus();
  		  InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
  		  imm.showSoftInput(v, 0);
  	}

	/**
	 * Hides the keyboard immediately through the input manager; hideInputFromWindow, spelled with
	 * a capital W, instead changes the window's soft-input mode.
	 */
	public void hideInputFromwindow() {
         // 隐藏软键盘  
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  									
		// Without a focused view with a window token there is nothing to hide, so the call is
		// skipped.
		if(imm.isActive()&&getCurrentFocus()!=null&&getCurrentFocus().getWindowToken()!=null){
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		} 
	}
	
	/**
	 * Sets the window mode rather than acting on a view, so it applies to the window as a whole.
	 */
	public void openSoftInput(){
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	public void hideInputFromWindow() {
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	//进度相关********************************************************************
	/**
	 * 无逻辑显示网络加载动画进度条
	 * @param noticeString : 补充说明
	 * @param cancal : 是否可以取消
	 */
	public void showLoading(String noticeString, boolean cancal) {
		// Reconfiguring a dismissed dialog avoids stacking spinners when showLoading is called
		// twice.
		if(pDialog == null){
			pDialog = new ProgressDialog(this);
		}else{
			pDialog.dismiss();
		}
		pDialog.setCancelable(cancal);//是否可取消
		pDialog.setMessage(noticeString);
		pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); // 圆形loading
		pDialog.show();
	}
	
	/**
	 * 取消网络加载提示
	 */
	public void cancelLoading() {
		// Safe to call before any showLoading; the delegate calls it on every outcome.
		if (pDialog != null)
			pDialog.dismiss();
	}
	
	//网络交互相关**********************************************************************
	/**
	 * 显示Toast提示
	 * @param activity
	 * @param noticeText
	 * @param showtime
	 */
	public void showToast(Activity activity, String noticeText, int showtime) {
		if (activity != null && noticeText != null) {
			// Durations under 2000 are raised to 2000; showToastOnUiThread passes 200, which
			// becomes 2000.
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
	
	/**
	 * 在主线程上显示提示
	 * @param content
	 */
	public void showToastOnUiThread(final String content) {
		// Lets request threads show a toast, since Toast must be created and shown on the UI
		// thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showToast(BaseActivity.this, content, 200);
			}
		});
	}
	

	/**
	 * 加载网络数据：成功
	 * @param tag
	 * @param responseObj
	 */
	public void onSucess(HttpHelperTag tag,Object responseObj) {
		// Default only logs; subclasses override to read response and update their views.
		LogUtil.w("sucess");
	}
	
	/**
	 * 加载网络数据：失败
	 * @param tag
	 * @param responseObj
	 */
	public void onFailed(HttpHelperTag tag,Object responseObj) {
		LogUtil.w("failed");
	}
	
	/**
	 * 加载网络数据：异常
	 */
	public void onError() {
		// Shows the generic network error and closes any open pay or payment-method dialog.
		showDialogOK("网络或系统异常");
		viewDialogDissmiss();
	}
	
	/**
	 * 网络交互失败
	 */
	protected void httpError(){
		
	}
	
	/**
	 * TOKEN过期或者失效情况
	 */
	public void tokenFailure(){
		
	}
	/**
	 * 异步线程中进行UI操作,连接Handler
	 */
	public void sendHandlerMessage(int what, Object obj,Handler handler) {
		// The message is delivered on the handler's own thread, usually the UI thread, where the
		// handler can touch views.
		Message msg = new Message();
		msg.what = what;
		if(obj!=null){
			msg.obj = obj;
		}
		handler.sendMessage(msg);
	}
	
//	异常情况处理：token失败
	private void tokenDisable(String noticeText){
		// Shown when the server reports transStat "A"; confirming finishes every registered
		// activity.
		tokenDialog = new AlertDialog(this).builder()
			.setMsg("\n" + noticeText + "\n")
			.setPositiveButton("确认", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					tokenDialog.cancel();
					for(Activity activity:MyApplicantion.activitys){
						activity.finish();
					}
				}
			});
		tokenDialog.setCanceledOnTouchOutside(false);//点击空白处不能关闭弹框
		tokenDialog.show();
	}
	
	public void showDialogOK(String noticeText){
		DialogUtil.showDialogOK(this, noticeText, "提示");
	}
	
	/**
	 * 显示是否添加银行卡弹框
	 * @param   step 用户绑定银行卡的当前进度
	 */
	public void showAddBankCard(int step) {
		// The step is passed through to DialogUtil so the prompt can resume the bank-card binding
		// at the right stage.
		DialogUtil.showAddBankCard(this, "该操作前必须先添加银行卡！", step);
	}
	
	/**
	 * 忘记支付密码弹框
	 * @param respMsg
	 * @param retryListener 重设支付密码点击事件
	 */
	public void showForgetPwdDialog(String respMsg, View.OnClickListener retryListener) {
		DialogUtil.showForgetPwdDialog(this, respMsg, retryListener);
	}
	
	/**
	 * 未添加银行卡弹框
	 */
	public void showAddBankCard(){
		// Same prompt as showAddBankCard(int) with the binding step fixed at 1.
		DialogUtil.showAddBankCard(this, "该操作前必须先添加银行卡！", 1);
	}
	
	/**
	 * 显示解绑银行卡弹框
	 */
	public void showReleaseBankCard(View.OnClickListener listener){
		DialogUtil.showReleaseBankCard(this, listener);
	}
	
	/**
	 * 显示支付密码弹出框
	 * 
	 * @param title
	 */
	protected void showPayPasswordDialg(String bankId,String title,String amount,String cardInfo,View.OnClickListener myonclicklistener,TextWatcher myTextwatcher){
		// The layout is looked up by name through ResUtil rather than by a generated R id.
		LayoutInflater inflaterDl = LayoutInflater.from(this);
		
		int contentID = ResUtil.getLayoutID(this, "brasadex_paypasswordinputdialog");
		LinearLayout layout = (LinearLayout) inflaterDl.inflate(contentID, null);
		// The dialog object is reused; an open one is cancelled before it is shown again with the
		// new layout.
		if(viewDialog==null){
			viewDialog = new android.app.AlertDialog.Builder(this).create();
		}else{
			viewDialogDissmiss();
		}

		// show() comes first so the custom layout set next replaces the default AlertDialog
		// content.
		viewDialog.show();
		viewDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		// Clearing ALT_FOCUSABLE_IM lets the keyboard appear for the password field inside the
		// dialog.
		viewDialog.getWindow().setContentView(layout);
		// initScreen must run before Screen.getInstance() is read; the dialog is the screen width
		// minus 15dp on each side.
		Screen.initScreen(this);
		// 设置宽度
		viewDialog.getWindow().setLayout(Screen.getInstance().widthPixels - DipUtil.dipToPixels(15)*2,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		// 支付密码弹框相关组件
		ImageView paypassworddialogcloseimg = (ImageView) layout.findViewById(ResUtil.getWidgetID(this,"paypassworddialogcloseimg"));
		ImageView paypassworddialog_cardimg = (ImageView) layout.findViewById(ResUtil.getWidgetID(this,"paypassworddialog_cardimg"));
		TextView paypassworddialogTitle = (TextView) layout.findViewById(ResUtil.getWidgetID(this,"paypassworddialogTitle"));
		TextView paypassworddialogAmount = (TextView) layout.findViewById(ResUtil.getWidgetID(this,"paypassworddialogAmount"));
		TextView paypassworddialog_card = (TextView) layout.findViewById(ResUtil.getWidgetID(this,"paypassworddialog_card"));		
		TextView paypassworddialog_exchange = (TextView) layout.findViewById(ResUtil.getWidgetID(this,"paypassworddialog_exchange"));		
		PasswordInputView paypassworddialogInputView = (PasswordInputView) layout.findViewById(ResUtil.getWidgetID(this,"paypassworddialogInputView"));
				
		// A null or empty bankId falls back to "wallet", so the icon looked up is
		// "brasadex_logowalletbank".
		findBankicon(paypassworddialog_cardimg,(bankId==null||bankId.length()==0)?"wallet":bankId);
		paypassworddialogTitle.setText(title);
		paypassworddialogAmount.setText(amount);
		paypassworddialog_card.setText(cardInfo);
		
		// 事件监听相关
		paypassworddialogcloseimg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only closes the dialog; the caller's listeners are not notified.
				viewDialog.cancel();
			}
		});
		// 为控件设置UNDERLINE属性
	    paypassworddialog_exchange.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG );
	    // 抗锯齿
	    paypassworddialog_exchange.getPaint().setAntiAlias(true);
		// The underlined exchange link hands control to the caller, typically to open the
		// payment-method dialog.
		paypassworddialog_exchange.setOnClickListener(myonclicklistener);
		paypassworddialogInputView.addTextChangedListener(myTextwatcher);
	}

	/**
	 * 显示交换支付方式弹出框
	 * 
	 * @param title
	 */
	protected void showExchangePayMethodDialg(String myAmt,String title,List<Map<String,String>> cardinfolist,View.OnClickListener onClickListener,AdapterView.OnItemClickListener onItemClickListener){
		LayoutInflater inflaterDl = LayoutInflater.from(this);
		int contentId = ResUtil.getLayoutID(this, "brasadex_exchangepaymethoddialog");
		LinearLayout layout = (LinearLayout) inflaterDl.inflate(contentId, null);
		// Unlike the pay-password dialog, a new dialog is created each time and replaces the
		// field.
		viewDialog = new android.app.AlertDialog.Builder(this).create();
		viewDialog.show();
		viewDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		viewDialog.getWindow().setContentView(layout);
		Screen.initScreen(this);
		int windowHeight ;
		// Height grows 45dp per card above a 50dp base; three cards give 50+135=185dp, and five or
		// more, or a null list, cap at 275dp, which equals 50+5*45.
		if(cardinfolist!=null && cardinfolist.size()<5){
			windowHeight =  DipUtil.dipToPixels(50+cardinfolist.size()*45);			
		}else{
			windowHeight =  DipUtil.dipToPixels(275);
		}
		ImageView paypassworddialogcloseimg = (ImageView) layout.findViewById(ResUtil.getWidgetID(this,"exchangepaymetholddialog_closeimg"));
		
		TextView paypassworddialogTitle = (TextView) layout.findViewById(ResUtil.getWidgetID(this,"exchangepaymetholddialog_Title"));
		
		paypassworddialogTitle.setText(title);
		
		// The close icon uses the caller's listener, so the caller decides whether to cancel
		// viewDialog.
		paypassworddialogcloseimg.setOnClickListener(onClickListener);
		ListView carinfolistview = (ListView)layout.findViewById(ResUtil.getWidgetID(this,"exchangepaymetholddialog_listview"));
		ExchangePayCardAdapter exchangePayCardAdapter = new ExchangePayCardAdapter(this,cardinfolist,myAmt);	
		carinfolistview.setAdapter(exchangePayCardAdapter);
		carinfolistview.setOnItemClickListener(onItemClickListener);
	}	
	
	/**
	 * 显示交换支付方式弹出框
	 * 
	 * @param title
	 */
	protected void showExchangePayMethodDialg(String title,List<Map<String,String>> cardinfolist,View.OnClickListener  onClickListener,AdapterView.OnItemClickListener onItemClickListener){
		LayoutInflater inflaterDl = LayoutInflater.from(this);
		int contentId = ResUtil.getLayoutID(this, "brasadex_exchangepaymethoddialog");
		LinearLayout layout = (LinearLayout) inflaterDl.inflate(contentId, null);
		// This overload builds the adapter without an amount; otherwise it matches the version
		// above.
		viewDialog = new android.app.AlertDialog.Builder(this).create();
		viewDialog.show();
		viewDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		viewDialog.getWindow().setContentView(layout);
		Screen.initScreen(this);
		int windowHeight ;
		// 设置高度
		if(cardinfolist!=null && cardinfolist.size()<5){
			windowHeight =  DipUtil.dipToPixels(50+cardinfolist.size()*45);
		}else{
			windowHeight = DipUtil.dipToPixels(275);
		}
		
		// Width matches the pay-password dialog: screen width minus 30dp in pixels.
		viewDialog.getWindow().setLayout(Screen.getInstance().widthPixels-DipUtil.dipToPixels(15)*2, windowHeight);
		ImageView paypassworddialogcloseimg = (ImageView) layout.findViewById(ResUtil.getWidgetID(this,"exchangepaymetholddialog_closeimg"));
		
		TextView paypassworddialogTitle = (TextView) layout.findViewById(ResUtil.getWidgetID(this,"exchangepaymetholddialog_Title"));
		
		paypassworddialogTitle.setText(title);
		
		paypassworddialogcloseimg.setOnClickListener(onClickListener);
		ListView carinfolistview = (ListView)layout.findViewById(ResUtil.getWidgetID(this,"exchangepaymetholddialog_listview"));
		ExchangePayCardAdapter exchangePayCardAdapter = new ExchangePayCardAdapter(this,cardinfolist);	
		carinfolistview.setAdapter(exchangePayCardAdapter);
		carinfolistview.setOnItemClickListener(onItemClickListener);
	}
	

	/**
	 * 取消viewDialog对话框
	 */
	protected void viewDialogDissmiss(){
		// Cancel rather than dismiss, so any cancel listener on the dialog fires.
		if(viewDialog!=null){
			viewDialog.cancel();
		}
		
	}

	/**
	 * 根据银行id添加图片到ImageView
	 * 
	 * @param img
	 * @param id
	 */
	public void findBankicon(ImageView img, String id) {
		  // Resolves the drawable by name via findBankIcon and sets it on the view.
		  img.setImageResource(findBankIcon(id));
	}
	
	/**
	 * 根据id获取银行logo
	 * 
	 * @param bankId
	 */
	public int findBankIcon(String bankId) {
		// The drawable name is built as "brasadex_logo" + id + "bank"; for example, id "abc" looks
		// up "brasadex_logoabcbank".
		int rId = ResUtil.getDrawableID(this, "brasadex_logo"+bankId+"bank");
		return rId;
	}
	
	/**
	 * 设置字体固定
	 */
	@Override
	public Resources getResources() {
		Resources res = super.getResources();    
		// A fresh Configuration reset to defaults has a font scale of 1, so text size ignores the
		// system font-size setting each time resources are fetched.
		Configuration config=new Configuration();    
		config.setToDefaults();    
		res.updateConfiguration(config,res.getDisplayMetrics() );    
		return res;
	}
	
	/**
	 * 校验用户权限的提示
	 * 
	 * @param showRealName	是否包含实名认证的权限判断
	 * @param showSetPay	是否包含设置交易密码的权限判断
	 * @return 是否弹出了提示
	 */
	protected boolean permissionValiidate(boolean showRealName,boolean showSetPay) {
		// Real-name checking comes first, so at most one prompt shows; true means the caller
		// should stop the action.
		if (showRealName && !UserInfo.getInstance().isHaveIdChk()) {
			DialogUtil.showRealName(this, "该操作前必须先实名认证！");
			return true;
		}
		if (showSetPay && !UserInfo.getInstance().isHaveTransPwd()) {
			DialogUtil.showSetTransPwd(this, "该操作前必须先设置交易密码！");
			return true;
		}
		return false;
	}
	
	/**
	 * Builds the last nine characters of the customer id followed by a 17-digit millisecond
	 * timestamp, giving 26 characters.
	 */
	public String getOrderId(){
		long time = System.currentTimeMillis();
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		String orderId;
		String custId = UserInfo.getInstance().getCustId();
		if(!TextUtils.isEmpty(custId)){
			orderId = custId.substring(custId.length() - 9, custId.length()) + format.format(time);
		}else{
			// With no customer id, nine zeros keep the id the same length.
			orderId = "000000000" + format.format(time);
		}
		return orderId;
	}
	
	/**
	 * Callbacks may arrive on a request thread; gainDataSuccess and gainDataFailed move their UI
	 * work to the UI thread.
	 */
	public ServiceHelperDelegate serviceHelperDelegate = new ServiceHelperDelegate() {
		private HttpHelperTag tag;

		@Override
		public void validateFailed(HttpHelperTag tag,String validateInfo) {
			// Validation failures stop the spinner and show the message directly.
			cancelLoading();
			showDialogOK(validateInfo);
		}

		@Override
		public void gainDataSuccess(final HttpHelperTag tag, final Object responseObj) {
			cancelLoading();
			this.tag = tag;
			if (responseObj != null) {
				// The parse result is kept in the shared field so subclasses can read it in
				// onSucess. The posted runnable stores the copy taken here into this field when
				// it runs.
				final Map<String, Object> parsed = (Map<String, Object>)JsonUtil.jsonToObject(responseObj.toString(), Map.class);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						response = parsed;
						// A reply that fails to parse, or carries transStat "E", is treated as an
						// error.
						if (response == null || (response != null && "E".equals(response.get("transStat")))) {
							onError();
						} else {
							// transStat "A" marks an expired or invalid token: the subclass hook
							// runs, then the blocking dialog shows respMsg.
							if ("A".equals(response.get("transStat"))){
								tokenFailure();
								tokenDisable(response.get("respMsg")+"");
							}else {
								// Any other status, including a missing one, counts as success and
								// gets the raw reply along with the tag.
								onSucess(tag, responseObj);
							}
						}
					}
				});
			} else {
				// A null reply is reported as an error on the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						onError();
					}
				});
			}
		}

		@Override
		public void gainDataStart(HttpHelperTag tag) {
		}

		@Override
		public void gainDataFailed(HttpHelperTag tag,final String errorInfo) {
			cancelLoading();
			// Runs on the request thread: the error dialog and httpError, which ends a list's
			// loading state, go to the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showDialogOK(errorInfo);
					httpError();
				}
			});
		}

	};
	public void addOnLayoutChangeListener(View v) {
		int screenHeight = this.getWindowManager().getDefaultDisplay().getHeight(); // 屏幕高度
		// On a 1920-pixel screen the threshold is 640, so the bottom edge must move by more than
		// 640 pixels to count as the keyboard.
		final int keyHeight = screenHeight / 3; // 阀值设置为屏幕高度的1/3
		// Zero bottoms are skipped because they occur before the first layout and would look like
		// a large jump.
		v.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				// old是改变前的左上右下坐标点值，没有old的是改变后的左上右下坐标点值
				if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > keyHeight)) {
					onSoftInputOpened();
				} else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom > keyHeight)) {
					onSoftInputClosed();
				}
			}
		});
	}

	/**
	 * Empty hook called when the watched view grows back by more than a third of the screen.
	 */
	public void onSoftInputClosed() {
	}

	/**
	 * Empty hook called when the watched view shrinks by more than a third of the screen.
	 */
	public void onSoftInputOpened() {
	}
}
