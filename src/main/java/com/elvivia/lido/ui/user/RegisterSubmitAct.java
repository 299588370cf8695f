/*
 * Registration form for a new resident account. It collects a phone number, a verification code, a
 * nickname and a password twice. Building, unit, room, community, role and identity values arrive
 * as intent extras. The send button asks the server for a code and starts a 60-second lock on the
 * button. The countdown survives leaving the screen: onDestroy saves the time and the remaining
 * milliseconds, and initData subtracts the elapsed time on return. A successful registration
 * stores the session in the shared app data and replaces the task with the main view.
 */
package com.elvivia.lido.ui.user;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.elvivia.lido.R;
import com.elvivia.lido.base.App;
import com.elvivia.lido.base.BaseAct;
import com.elvivia.lido.help.BusinessResponseHandler;
import com.elvivia.lido.help.RequestParamsBuilder;
import com.elvivia.lido.help.TaskHelper;
import com.elvivia.lido.help.ViewHelper;
import com.elvivia.lido.util.HttpUtil;
import com.elvivia.lido.util.StringUtil;
import com.elvivia.lido.util.ToastUtil;

import org.json.JSONObject;

/**
 * 提交注册信息
 */
public class RegisterSubmitAct extends BaseAct implements
		View.OnClickListener {
	private Button btn_ok;
	private TextView btn_send, top_title;
	private EditText edit_phone, edit_code, edit_name,edit_password,edit_password2;
	private String userName;
	/**
	 * mobileNo is the number passed in by the caller; mMobileNo is the number actually used for
	 * the captcha and registration requests, read from the phone field.
	 */
	private String community_id, mobileNo;
	private String mMobileNo;
	private String captcha;
	private String louhao, fanghao, danyuan;
	/** 角色 */
	private String role_id;
	/** 身份 */
	private String identity;
	private TimeCount timer;
	private SharedPreferences mPreferences;
	/**
	 * Remaining countdown in milliseconds, kept current by TimeCount.onTick and persisted in
	 * onDestroy under "captcha_count".
	 */
	private long leftTimeCount;
	
	private String password;// 密码
	private String password2;// 重复密码

	@Override
	protected void initView() {
		setContentView(R.layout.activity_register_submit);
		top_title = (TextView) ViewHelper.get(this, R.id.top_title);
		top_title.setText(R.string.user_register);
		edit_phone = (EditText) ViewHelper.get(this, R.id.edit_phone);
		edit_code = (EditText) ViewHelper.get(this, R.id.edit_code);
		btn_send = (TextView) ViewHelper.get(this, R.id.btn_send);// 发送
		edit_name = (EditText) ViewHelper.get(this, R.id.edit_name);
		edit_password = (EditText) ViewHelper.get(this, R.id.edit_password);
		edit_password2 = (EditText) ViewHelper.get(this, R.id.edit_password2);

		btn_ok = (Button) ViewHelper.get(this, R.id.btn_ok);

	}

	@Override
	protected void initData() {
		// Must run after initView, since it writes into edit_phone; it also sets mPreferences,
		// which onDestroy relies on.
		identity = getIntent().getStringExtra("identity");
		role_id =  getIntent().getStringExtra("role_id");
		community_id = getIntent().getStringExtra("community_id");
		
		louhao = getIntent().getStringExtra("building_no");
		danyuan = getIntent().getStringExtra("unit_no");
		fanghao = getIntent().getStringExtra("room_no");
		mobileNo =  getIntent().getStringExtra("mobile_no");
		
		// For identity "1" the phone number is fixed to the one supplied by the caller and the
		// field is locked, so only that number can be registered.
		if (StringUtil.isNotEmpty(identity) && TextUtils.equals("1", identity)) {
			mMobileNo = mobileNo;
			edit_phone.setText(mMobileNo);
			edit_phone.setEnabled(false);
		}
		
		mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		// On first use "captcha_time" defaults to 0, so the elapsed value is the whole current
		// epoch time and the reset branch is taken.
		long beginTime = System.currentTimeMillis() - mPreferences.getLong("captcha_time", 0);
		leftTimeCount = mPreferences.getLong("captcha_count", 0);
		// 如果距上次离开已过的时间不小于剩余倒计时，则允许立即再获取验证码
		if (beginTime >= leftTimeCount) {
			// A fresh timer is only created here, not started, so the send button stays enabled
			// until a code is requested.
			timer = new TimeCount(60 * 1000, 1000);
			mPreferences.edit().putLong("captcha_count", 0).commit();
			leftTimeCount = 0;
		}
		else {
			// Example: 45 s were left when the screen closed and it reopens 20 s later, giving
			// 45000 - 20000 = 25000 ms, so a 25-second countdown resumes. The 60 s cap keeps the
			// saved value within the length of a normal countdown.
			leftTimeCount -= beginTime;
			if (leftTimeCount > 60 * 1000) {
				leftTimeCount = 60 * 1000;
			}
			
			timer = new TimeCount(leftTimeCount, 1000);
			timer.start();
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Cancelling stops further onTick/onFinish calls that would touch this activity's views
		// after it is gone.
		if (timer != null) {
			timer.cancel();
		}
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putLong("captcha_time", System.currentTimeMillis());
		// Saving the current time together with the remaining count lets initData compute how much
		// of the countdown ran out while the screen was closed.
		editor.putLong("captcha_count", leftTimeCount > 0 ? leftTimeCount : 0);
		editor.commit();
	}

	@Override
	protected void initEvent() {
		this.findViewById(R.id.btn_back).setOnClickListener(this);
		btn_send.setOnClickListener(this);
		btn_ok.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_back) {
			this.finish();
		} else if (id == R.id.btn_send) {
			// The phone is checked here so that no captcha request is sent for an empty or
			// malformed number; the same checks repeat in userRegister.
			mMobileNo = edit_phone.getText().toString().trim();
			if (TextUtils.isEmpty(mMobileNo)) {
				ToastUtil.show(this, R.string.phone_no_empty);
			} else if (!ViewHelper.isMobileNO(mMobileNo)) {
				ToastUtil.show(this, R.string.phone_no_error);
			} else {
				getCaptcha(mMobileNo);
			}
		} else if (id == R.id.btn_ok) {
			userRegister();
		}
	}

	/**
	 * Each field is re-read at submit time, and the checks run in order; only the first failing
	 * check shows a toast, and the request is sent only when all pass.
	 */
	private void userRegister() {
		mMobileNo = edit_phone.getText().toString().trim();
		userName = edit_name.getText().toString().trim();
		captcha = edit_code.getText().toString().trim();
		
		password=edit_password.getText().toString().trim();
		password2=edit_password2.getText().toString().trim();

		if (TextUtils.isEmpty(mMobileNo)) {
			ToastUtil.show(this, R.string.phone_no_empty);
		} else if (!ViewHelper.isMobileNO(mMobileNo)) {
			ToastUtil.show(this, R.string.phone_no_error);
		} else if (TextUtils.isEmpty(captcha)) {
			ToastUtil.show(this, R.string.verification_code_empty);
		} else if (TextUtils.isEmpty(userName)) {
			ToastUtil.show(this, R.string.nick_name_empty);
		} else if (userName.length() < 2) {
			ToastUtil.show(this, R.string.nick_name_short);
		}
		else if (isNumber(userName)) {
			ToastUtil.show(this, R.string.nick_name_error);
		}
		else if (TextUtils.isEmpty(password)) {
			ToastUtil.show(this, "密码不能为空");
		}
		else if (TextUtils.isEmpty(password2)) {
			ToastUtil.show(this, "重复密码不能为空");
		}
		else if (!TextUtils.equals(password, password2)) {
			ToastUtil.show(this, "两次密码输入不一致");
		}
		else {
			// certification is always sent as 1, while role_id and identity are forwarded
			// unchanged from the intent.
			RequestParams params = RequestParamsBuilder.begin()
					.add("community_id", community_id).add("building_no", louhao)
					.add("mobile_no", mMobileNo).add("captcha", captcha)
					.add("unit_no", danyuan)
					.add("room_no", fanghao).add("nick_name", userName).add("certification", Integer.valueOf(1)).add("password", password).add("role_id", role_id).add("identity", identity).end();
			HttpUtil.post("https://203.0.113.10/community/rest/friends/register", params,
                    new BusinessResponseHandler(this, true) {

                        @Override
                        protected void onBusinessSuccess(JSONObject response, Object extra) {
                            super.onBusinessSuccess(response, extra);
                            
							// The server's token, resident and community details become the
							// logged-in session. certification is true only when the response
							// value is exactly 1.
							String token = response.optString("token");
							String resident_id = response.optString("resident_id");
							String resident_count = response.optString("resident_count");
							String community_name = response.optString("community_name");
							
							App.getInstance().appData.setToken(token);
							App.getInstance().appData.setResident_id(resident_id);
							App.getInstance().appData.setTel(mMobileNo);
							App.getInstance().appData.setResident_count(resident_count);
							App.getInstance().appData.setCommunity_name(community_name);
							App.getInstance().appData.setCertification(response.optInt("certification") == 1);
							// 注册成功后的登录身份
							App.getInstance().appData.setIdentity(response.optString("identity"));
							
							// The task is cleared and the main view opened before the user info is
							// saved with the community id from the response.
							Intent intent = new Intent(getString(R.string.main_view_action));
							TaskHelper.finishAffinity(RegisterSubmitAct.this, intent);
							LoginAct.saveUserInfo(RegisterSubmitAct.this, response.optString("community_id"));
                        }
                    });
		}
	}

	/**
	 * String.matches tests the whole string, so this is true only if every character is a digit;
	 * an empty string also matches, but userRegister rejects empty names earlier.
	 */
	private boolean isNumber(String str){
		String reg = "[0-9]*";
		return str.matches(reg);
	}
	
	/**
	 * 获取验证码
	 *
	 * @param tel 手机号
	 */
	private void getCaptcha(String tel) {
		// The countdown is started only in the success callback, so a failed request leaves the
		// send button usable at once.
		RequestParams params = RequestParamsBuilder.begin().add("mobile_no", tel).add("captcha_type", "20").end();
		HttpUtil.post("https://203.0.113.10/community/rest/resident/getCaptcha", params,
                new BusinessResponseHandler(this, true) {
                    @Override
                    protected void onBusinessSuccess(JSONObject response, Object extra) {
                        super.onBusinessSuccess(response, extra);
                        // Any running countdown is cancelled first so that two timers never drive
                        // the button at the same time.
                        if (timer != null) timer.cancel();
                        timer = new TimeCount(60 * 1000, 1000);
                        timer.start();
                    }
                });
		
	}
	
	/**
	 * Drives the send button during the lock period and keeps leftTimeCount current so onDestroy
	 * can save it.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}
		
		@Override
		public void onFinish() {// 计时完毕时触发
			btn_send.setText(R.string.get_captcha);
			btn_send.setEnabled(true);
		}
		
		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Displayed seconds are truncated, e.g. 59400 ms shows 59.
			leftTimeCount = millisUntilFinished;
			btn_send.setEnabled(false);
			btn_send.setText(String.format(getString(R.string.seconds_re_verification), (millisUntilFinished / 1000)));
		}
	}
}
