/*
 * Wraps the async HTTP JSON callbacks with app-level handling: an optional progress dialog shown
 * by the constructor, a check of the reply's "errorCode" against respOkCode, and a choice between
 * onBusinessSuccess and onBusinessFail for subclasses to override. A "9989" code clears the stored
 * token and phone number, shows the token-error message and sends the user to LoginAct with
 * isLogout set. Network failures go through showError, which marks the handler cancelled, may show
 * a server-error toast, dismisses the dialog and notifies the OnErrorListener. Once cancelled,
 * later callbacks only log.
 */
package com.elvivia.lido.help;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.elvivia.lido.R;
import com.elvivia.lido.base.App;
import com.elvivia.lido.ui.user.LoginAct;
import com.elvivia.lido.util.JSONUtil;
import com.elvivia.lido.util.LogUtil;
import com.elvivia.lido.util.ToastUtil;
import com.elvivia.lido.widget.CommonProgressDialog;

import java.net.ConnectException;
import java.net.SocketTimeoutException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 通用网络访问操作类。
 * 
 */
public class BusinessResponseHandler extends JsonHttpResponseHandler {

	private static final String TAG = "BusinessResponseHandler";

	private String mUrl;
	private Context mContext;
	private boolean mShowToast;
	private Object extra;
	protected Dialog mDialog;
	/**
	 * Set by cancel() and by showError. Every callback checks it, so after the first failure any
	 * further success or failure callback skips its handling.
	 */
	private boolean isCancel = false;

	/**
	 * 请求成功码,可通过setRespOkCode()修改.
	 */
	private String respOkCode = "0000";

	public void setRespOkCode(String code) {
		respOkCode = code;
	}

	public Object getExtra() {
		return extra;
	}

	public void setExtra(Object extra) {
		this.extra = extra;
	}

	public BusinessResponseHandler(Context context) {
		this(context, false);
	}

	public void setUrl(String url) {
		mUrl = url;
	}

	public BusinessResponseHandler(Context context, boolean showDialog) {
		this(context, showDialog, true);
	}

	public BusinessResponseHandler(Context context, boolean showDialog, boolean cancelable) {
		this(context, showDialog, cancelable, true);
	}

	private OnErrorListener errorListener;

	public void setErrorListener(OnErrorListener errorListener) {
		this.errorListener = errorListener;
	}

	public BusinessResponseHandler(Context context, boolean showDialog, boolean cancelable, boolean showToast) {
		mContext = context;
		mShowToast = showToast;
		// The dialog appears at construction, so the handler should be built right before the
		// request is sent. Touching outside never closes it, and the back key closes it only when
		// cancelable is true.
		if (context != null && showDialog) {
			mDialog = new CommonProgressDialog(context);
			mDialog.setCanceledOnTouchOutside(false);
			mDialog.setCancelable(cancelable);
			mDialog.show();
		} else {
			LogUtil.i(TAG, "context is null");
		}
	}

	@Override
	public void onSuccess(JSONObject response) {
		super.onSuccess(response);
		if (!isCancel) {
			LogUtil.i(TAG, "response url : " + mUrl);
			LogUtil.i(TAG, "response params : " + response);
			LogUtil.i(TAG, "----------------request end----------------");
			String errorCode = JSONUtil.getString(response, "errorCode");
			LogUtil.i(TAG, "errorCode = " + errorCode);
			// Any code other than respOkCode and "9989" goes to the failure branch.
			if (respOkCode.equals(errorCode)) {
				onBusinessSuccess(response, extra);
			} else if ("9989".equals(errorCode)) {
				// The listener hears of the token error before the token is cleared and the login
				// screen is started.
				if (errorListener != null) {
					errorListener.onTokenError();
				}
				ToastUtil.show(mContext, R.string.token_error);
				App.getInstance().appData.setToken(null);
				App.getInstance().appData.setTel(null);
				SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(mContext);
				SharedPreferences.Editor editor = preference.edit();
				editor.putString("token", null);
				editor.commit();
				Intent intent = new Intent(mContext, LoginAct.class);
				intent.putExtra("isLogout", true);
				// The cast needs mContext to be an Activity whenever a "9989" reply can arrive.
				TaskHelper.finishAffinity((Activity) mContext, intent);
			} else {
				// The server's errorMsg is shown only when toasts are enabled.
				if (mShowToast) {
					ToastUtil.show(mContext, JSONUtil.getString(response, "errorMsg"));
				}
				onBusinessFail(response, extra);
			}
			// Reached from all three branches, so the dialog closes whatever the code was.
			dismissDialog();
		}
	}

	@Override
	public void onFailure(Throwable throwable, JSONObject errorResponse) {
		LogUtil.w(TAG, "resp error = " + throwable.getMessage(), throwable);
		LogUtil.w(TAG, "errorResponse = " + errorResponse);
		super.onFailure(throwable, errorResponse);
		if (!isCancel) {
			showError();
		}
	}

	@Override
	public void onFailure(Throwable error, String content) {
		LogUtil.w(TAG, error.getMessage(), error);
		if (!isCancel) {
			// The timeout and no-connection toasts turn mShowToast off, so showError does not also
			// show the generic server-error toast.
			if (error instanceof SocketTimeoutException) {
				ToastUtil.show(mContext, "请求超时");
				mShowToast = false;
			}
			if (error instanceof ConnectException) {
				ToastUtil.show(mContext, "无法连接网络");
				mShowToast = false;
			}
			showError();
		}
	}

	@Override
	public void onFailure(Throwable e) {
		LogUtil.w(TAG, e.getMessage(), e);
		if (!isCancel) {
			showError();
		}
	}

	@Override
	public void onFailure(Throwable e, JSONArray errorResponse) {
		LogUtil.w(TAG, e.getMessage(), e);
		if (!isCancel) {
			showError();
		}
	}

	protected void onBusinessSuccess(JSONObject response, Object extra) {
		LogUtil.i(TAG, "onBusinessSuccess");
	}

	protected void onBusinessFail(JSONObject response, Object extra) {
		LogUtil.i(TAG, "onBusinessFail");
	}

	/**
	 * Cancelling first makes later callbacks for the same request do nothing.
	 */
	private void showError() {
		cancel();
		if (mShowToast) {
			LogUtil.i(TAG, "Thread=" + Thread.currentThread().getName());
			ToastUtil.show(mContext, R.string.server_error);
			LogUtil.i(TAG, "showToast");
		}
		dismissDialog();// 关闭dialog
		if (errorListener != null) {
			errorListener.onConnectError();
		}
	}

	public void cancel() {
		isCancel = true;
		LogUtil.i(TAG, "cancel reqeust");
	}

	/**
	 * Clearing mDialog makes repeated calls do nothing.
	 */
	public void dismissDialog() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
			mDialog = null;
		}
	}

	/**
	 * onTokenError fires for a "9989" reply before logout, and onConnectError fires at the end of
	 * every showError.
	 */
	public interface OnErrorListener {

		public void onTokenError();

		public void onConnectError();
	}

}
