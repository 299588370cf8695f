/*
 * Unbinds a bank card once the user confirms the transaction password. onCreate reads the card's
 * payId from the starting intent. When the password reaches six characters, or the button is
 * tapped, the password goes to the checkTransPwdThreeDes service. Both network replies arrive in
 * onSucess, told apart by tag. A verified password opens a confirmation whose click calls
 * deleteCardBinSecurity, a successful deletion returns result code 1 to the caller, and the back
 * arrow returns 2.
 */
package com.brasadex.lidao.act;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brasadex.lidao.util.ResUtil;
import com.brasadex.lidao.util.UserInfo;
import com.brasadex.lidao.view.PasswordInputView;

import framework.app.BaseActivity;
import framework.znet.HttpConfig;
import framework.znet.InterfaceConfig;
import framework.znet.ZZAllService;

import java.util.HashMap;
import java.util.Map;

public class ReleaseBoundActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageView releaseBoundImageViewBack;
	private PasswordInputView releaseBoundPassWordInputView;
	private Button releaseBoundButton;
	private LinearLayout releaseBoundLinearLayoutMain;// 输入密码布局
	private LinearLayout releaseBoundLinearLayoutSuccess;// 成功布局
	Intent intent;
	/**
	 * Read once in onCreate from the "payId" extra and sent unchanged in the delete request; it is
	 * null if the caller did not supply it.
	 */
	String payId;// 需要删除的payId
	/**
	 * Overwritten from the input view, trimmed, before each verification request.
	 */
	String passWord;// 密码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int contentID = ResUtil.getLayoutID(this,
				"brasadex_activity_release_bound");
		setContentView(contentID);
		// 控件
		releaseBoundImageViewBack = (ImageView) findViewById(ResUtil
				.getWidgetID(this, "releaseBoundImageViewBack"));
		releaseBoundPassWordInputView = (PasswordInputView) findViewById(ResUtil
				.getWidgetID(this, "releaseBoundPassWordInputView"));
		releaseBoundButton = (Button) findViewById(ResUtil.getWidgetID(this,
				"releaseBoundButton"));
		releaseBoundLinearLayoutMain = (LinearLayout) findViewById(ResUtil
				.getWidgetID(this, "releaseBoundLinearLayoutMain"));
		releaseBoundLinearLayoutSuccess = (LinearLayout) findViewById(ResUtil
				.getWidgetID(this, "releaseBoundLinearLayoutSuccess"));
		// 获取上一页面传过来的值
		intent = getIntent();
		payId = intent.getStringExtra("payId");

		// 设置监听事件
		releaseBoundImageViewBack.setOnClickListener(this);

		// 按钮默认设置不可以点击，密码长度达到6位时，改变按钮颜色的值
		releaseBoundButton.setOnClickListener(this);
		// The button starts disabled until the watcher below sees at least six characters.
		releaseBoundButton.setClickable(false);
		releaseBoundButton.setBackgroundColor(ResUtil.getColor(this,
				"brasadex_bt_color_enable"));
		// 密码控件
		releaseBoundPassWordInputView.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String str = s.toString();
				// At six characters this enables the button and also starts verification at once,
				// so no tap is needed; shorter text, such as after deleting one digit, disables
				// the button again.
				if (str.length() >= 6) {
					releaseBoundButton.setClickable(true);
					releaseBoundButton.setBackgroundColor(ResUtil.getColor(
							ReleaseBoundActivity.this, "brasadex_bt_color"));
					hideInputFromwindow();
					checkTransPwdThreeDes();
				} else {
					releaseBoundButton.setClickable(false);
					releaseBoundButton.setBackgroundColor(ResUtil
							.getColor(ReleaseBoundActivity.this,
									"brasadex_bt_color_enable"));
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v == releaseBoundImageViewBack) {
			hideInputFromwindow();
			setResult(2);
			finish();
		} else if (v == releaseBoundButton) {
			// Which layout is visible decides what the same button does: verify the password on
			// the input screen, or leave on the success screen.
			if (releaseBoundLinearLayoutMain.getVisibility() == View.VISIBLE) {
				passWord = releaseBoundPassWordInputView.getText().toString()
						.trim();
				// The trimmed length must be exactly six; five digits, for example, show an error
				// dialog and send no request.
				if (passWord.length() != 6) {
					showDialogOK("密码长度不正确，请重新输入");
					return;
				}
				checkTransPwdThreeDes();
			} else if (releaseBoundLinearLayoutSuccess.getVisibility() == View.VISIBLE) {
				Intent intent = new Intent(this,
						BankCardManagerActivity.class);
				// CLEAR_TOP with SINGLE_TOP returns to an existing BankCardManagerActivity in the
				// back stack and drops the activities above it, instead of stacking a new copy.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				finish();
			}
		}
	}

	private void checkTransPwdThreeDes() {// 交易密码验证
		// Reads the input again because the text watcher calls this method directly, without the
		// assignment done in onClick.
		passWord = releaseBoundPassWordInputView.getText().toString().trim();
		showLoading("交易密码验证中，请稍候", false);
		Map<String, Object> request = new HashMap<String, Object>();
		request.put("usrMp", HttpConfig.UsrMp);
		request.put("transPwd", passWord);
		// Both requests carry the same usrMp value and the current session token from UserInfo.
		request.put("token", UserInfo.getInstance().getToken());
		ZZAllService.sharedInstance().toService("checkTransPwdThreeDes",
				request, serviceHelperDelegate,
				InterfaceConfig.HttpHelperTag.CHECKTRANSPWDTHREEDES);
	}

	private void deleteCardBinSecurity() {// 删除绑定信息
		Map<String, Object> request = new HashMap<String, Object>();
		request.put("usrMp", HttpConfig.UsrMp);
		request.put("payId", payId);
		request.put("token", UserInfo.getInstance().getToken());
		showLoading("正在解绑，请稍候", false);
		ZZAllService.sharedInstance().toService("deleteCardBinSecurity",
				request, serviceHelperDelegate,
				InterfaceConfig.HttpHelperTag.DELETECARDBINSECURITY);
	}

	@Override
	public void onSucess(InterfaceConfig.HttpHelperTag tag, Object responseObj) {
		super.onSucess(tag, responseObj);
		switch (tag) {

		case CHECKTRANSPWDTHREEDES:
			// Only a transStat of "S" counts as verified; any other value, including a missing
			// one, leads to the else branch.
			if ("S".equals(response.get("transStat"))) {
				showReleaseBankCard(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						deleteCardBinSecurity();
					}
				});
			} else {
				// Clearing the text fires afterTextChanged with an empty string, which disables
				// the button until six digits are entered again.
				releaseBoundPassWordInputView.setText("");
				releaseBoundPassWordInputView.invalidate();
				showForgetPwdDialog("" + response.get("respMsg"),
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
							}
						});
			}
			break;
		case DELETECARDBINSECURITY:
			if ("S".equals(response.get("transStat"))) {
				// Result code 1 tells the caller the card was removed, as distinct from 2 on the
				// back path.
				setResult(1);
				finish();
			} else {
				showDialogOK("" + response.get("respMsg"));
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onFailed(InterfaceConfig.HttpHelperTag tag, Object responseObj) {
		// Failures are left to the base class, and this screen's layouts and input stay as they
		// were.
		super.onFailed(tag, responseObj);

	}
}
