/*
 * Login screen that signs a resident in by phone number with either a password or an SMS captcha,
 * then stores the session and opens the main screen. The login_type toggle switches loginType
 * between "1" and "2" and swaps which input layout is visible. btn_ok validates the fields and
 * userLogin posts them; parseResult copies the response into App's ApplicationData, and
 * saveUserInfo persists it and registers push. A TimeCount countdown disables the send-captcha
 * button for up to 60 s after a captcha request, and its remaining time is saved in onDestroy and
 * resumed in initData through the captcha_time and captcha_count preferences, the same keys
 * ModifyPasswordAct reads. An SMS receiver registered in initData fills the captcha field and is
 * unregistered in onDestroy.
 */
package com.elvivia.lido.ui.user;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.elvivia.lido.R;
import com.elvivia.lido.base.App;
import com.elvivia.lido.base.BaseAct;
import com.elvivia.lido.data.ApplicationData;
import com.elvivia.lido.help.BusinessResponseHandler;
import com.elvivia.lido.help.RequestParamsBuilder;
import com.elvivia.lido.help.TaskHelper;
import com.elvivia.lido.help.ViewHelper;
import com.elvivia.lido.receiver.SmsReceiverUtil;
import com.elvivia.lido.util.HttpUtil;
import com.elvivia.lido.util.LogUtil;
import com.elvivia.lido.util.ToastUtil;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class LoginAct extends BaseAct implements View.OnClickListener {
    /**
     * Length of the captcha resend cooldown in milliseconds (60 s), and also the upper bound for a
     * resumed cooldown.
     */
    public static final long MAX_COUNT = 60000L;
    private EditText edit_phone;
    private EditText edit_password;
    private TextView login_type;
    private TextView register_type;
    private ViewGroup login_pwd_layout;
    private View login_pwd_line;
    private ViewGroup login_code_layout;
    private View login_code_line;
    // "1": password login, "2": captcha login
    private String loginType = "1";
    private String mobileNo;
    private String password;
    private String captcha;
    private TextView send;
    private TimeCount timer;
    private EditText captchaView;

    private SmsReceiverUtil smsReceiverUtil;

    /**
     * PRE_TIME holds the wall-clock time the screen was destroyed, and PRE_COUNT holds the
     * cooldown milliseconds left at that moment. ModifyPasswordAct uses the same literal keys, so
     * one cooldown spans both screens.
     */
    public static final String PRE_TIME = "captcha_time";
    public static final String PRE_COUNT = "captcha_count";
    /**
     * Remaining cooldown in ms. It is refreshed on every tick and written back in onDestroy.
     */
    private long leftTimeCount;
    private SharedPreferences mPreferences;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_login);
        ((TextView) findViewById(R.id.top_title)).setText(R.string.user_login);
        captchaView = (EditText) findViewById(R.id.edit_code);
        send = (TextView) findViewById(R.id.btn_send);

        edit_phone = (EditText) ViewHelper.get(this, R.id.edit_phone);
        edit_password = (EditText) ViewHelper.get(this, R.id.edit_password);
        login_type = (TextView) ViewHelper.get(this, R.id.login_type);
        register_type = (TextView) ViewHelper.get(this, R.id.register_type);
        login_pwd_layout = (ViewGroup) ViewHelper.get(this, R.id.login_pwd_layout);
        login_pwd_line = ViewHelper.get(this, R.id.login_pwd_line);
        login_code_layout = (ViewGroup) ViewHelper.get(this, R.id.login_code_layout);
        login_code_line = ViewHelper.get(this, R.id.login_code_line);
    }

    @Override
    protected void initData() {
        mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // count is the time elapsed since the last save. With no saved time it equals the full
        // epoch time, so the cooldown reads as expired.
        long count = System.currentTimeMillis() - mPreferences.getLong(PRE_TIME, 0L);
        leftTimeCount = mPreferences.getLong(PRE_COUNT, 0L);
        LogUtil.i(TAG, "count=" + count + "&leftTimeCount=" + leftTimeCount);
        // Example: 45000 ms were saved. Reopening 20000 ms later resumes the timer at 25000 ms,
        // while reopening 50000 ms later takes this branch and clears the saved remainder.
        if (count >= leftTimeCount) {
            // An expired cooldown only prepares a full-length timer without starting it, so the
            // send button stays usable.
            timer = new TimeCount(MAX_COUNT, 1000);
            mPreferences.edit().putLong(PRE_COUNT, 0L).commit();
            leftTimeCount = 0L;
        } else {
            leftTimeCount = (leftTimeCount - count);
            // The clamp covers a negative count, where the clock moved backwards: a stored 55000
            // with count -10000 gives 65000, which is cut to 60000.
            if (leftTimeCount > MAX_COUNT) {
                leftTimeCount = MAX_COUNT;
            }
            timer = new TimeCount(leftTimeCount, 1000);
            timer.start();
        }
        // A received captcha is written straight into the captcha field, sparing the user from
        // typing it.
        smsReceiverUtil = new SmsReceiverUtil(this, new SmsReceiverUtil.SmsReceiverListener() {

            @Override
            public void onReceive(String captcha) {
                captchaView.setText(captcha);
            }
        });
        smsReceiverUtil.registerReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.i(TAG, "onDestroy");
        // Cancelling stops further ticks from updating the button once the screen is gone.
        if (timer != null) {
            timer.cancel();
        }
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putLong(PRE_TIME, System.currentTimeMillis());
        // Saves the remainder last recorded by onTick together with the current time, so the next
        // initData can subtract the elapsed time from it.
        editor.putLong(PRE_COUNT, leftTimeCount > 0L ? leftTimeCount : 0L);
        editor.commit();
        smsReceiverUtil.unregisterReceiver();
    }

    @Override
    protected void initEvent() {
        findViewById(R.id.btn_ok).setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.login_type).setOnClickListener(this);
        findViewById(R.id.register_type).setOnClickListener(this);

        send.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Applies the same phone checks as the login button, reported through showMessage.
                // Only a valid number triggers the captcha request.
                mobileNo = edit_phone.getText().toString().trim();
                if (TextUtils.isEmpty(mobileNo)) {
                    showMessage(R.string.phone_no_empty);
                } else if (!ViewHelper.isMobileNO(mobileNo)) {
                    showMessage(R.string.phone_no_error);
                } else {
                    getCaptcha(mobileNo);
                }
            }
        });
    }

    private void getCaptcha(String tel) {
        // captcha_type here differs from the value ModifyPasswordAct sends for its own captcha
        // request.
        RequestParams params = RequestParamsBuilder.begin().add("mobile_no", tel)
                    .add("captcha_type", "02").end();
        HttpUtil.post("https://203.0.113.10/community/rest/resident/getCaptcha", params, new BusinessResponseHandler(this, true) {
            @Override
            protected void onBusinessSuccess(JSONObject response, Object extra) {
                super.onBusinessSuccess(response, extra);
                // Any running countdown is cancelled before a fresh full one starts, so two timers
                // never drive the button at once.
                if (timer != null) {
                    timer.cancel();
                }
                timer = new TimeCount(MAX_COUNT, 1000);
                timer.start();
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            finish();
        } else if (id == R.id.btn_ok) {
            // Validation order is: phone present, phone format valid, then the field that the
            // current loginType requires. The first failure shows a toast and stops.
            mobileNo = edit_phone.getText().toString().trim();
            if (TextUtils.isEmpty(mobileNo)) {
                ToastUtil.show(this, R.string.phone_no_empty);
            } else if (!ViewHelper.isMobileNO(mobileNo)) {
                ToastUtil.show(this, R.string.phone_no_error);
            } else {

                // Both fields are read whatever the mode, but only the one that matches loginType
                // must be non-empty. For example, in mode "2" an empty password is accepted.
                captcha = captchaView.getText().toString().trim();

                if ("2".equals(loginType) && TextUtils.isEmpty(captcha)) {
                    ToastUtil.show(this, R.string.verification_code_empty);
                } else {
                    password = edit_password.getText().toString().trim();
                    if ("1".equals(loginType) && TextUtils.isEmpty(password)) {
                        ToastUtil.show(this, R.string.password_not_empty);
                    } else {
                        userLogin();
                    }
                }
            }

        } else if (id == R.id.login_type) {
            // Each press flips the mode and shows the password inputs for "1" or the captcha
            // inputs for "2", hiding the other pair.
            if ("1".equals(loginType)) {
                loginType = "2";
                login_type.setText(R.string.login_type_1);
                login_pwd_layout.setVisibility(View.GONE);
                login_pwd_line.setVisibility(View.GONE);
                login_code_layout.setVisibility(View.VISIBLE);
                login_code_line.setVisibility(View.VISIBLE);
            } else {
                loginType = "1";
                login_type.setText(R.string.login_type_2);
                login_pwd_layout.setVisibility(View.VISIBLE);
                login_pwd_line.setVisibility(View.VISIBLE);
                login_code_layout.setVisibility(View.GONE);
                login_code_line.setVisibility(View.GONE);
            }
        } else if (id == R.id.register_type) {

            startActivity(AreaSearchAct.class);

        }
    }

    private void userLogin() {
        // The server field "password" carries the password in mode "1" and the captcha in mode
        // "2", and login_type tells them apart.
        String s = TextUtils.equals(loginType, "1") ? password : captcha;
            RequestParams params = RequestParamsBuilder.begin().add("mobile_no", mobileNo).add
                    ("password", s)
                    .add("login_type", loginType).end();
            HttpUtil.post("https://203.0.113.10/community/rest/resident/login", params, new BusinessResponseHandler(this, true) {
            @Override
                protected void onBusinessSuccess(JSONObject response, Object extra) {
                    super.onBusinessSuccess(response, extra);
                    parseResult(response);
                }
            });
        }


    private void parseResult(JSONObject resp) {
        // optString and optInt yield "" or 0 for missing keys, so a missing certification counts
        // as false.
        String token = resp.optString("token");
        String resident_id = resp.optString("resident_id");
        String resident_count = resp.optString("resident_count");
        String community_name = resp.optString("community_name");
        String community_id = resp.optString("community_id");

        ApplicationData appData = App.getInstance().appData;
        appData.setToken(token);
        appData.setResident_id(resident_id);
        // The phone number comes from the last validated input, not from the response.
        appData.setTel(mobileNo);
        appData.setResident_count(resident_count);
        appData.setCommunity_name(community_name);
        appData.setCertification(resp.optInt("certification") == 1);
        appData.setIdentity(resp.optString("identity"));

        // Opens the main screen through TaskHelper before persisting. community_id is not stored
        // in ApplicationData and is only handed to saveUserInfo.
        Intent intent = new Intent(getString(R.string.main_view_action));
        TaskHelper.finishAffinity(this, intent);
        saveUserInfo(this, community_id);
    }

    public void showMessage(final int status) {
        ToastUtil.show(this, status);
    }

    private long exitTime = 0;

    @Override
    public void onBackPressed() {
        // Only when started with isLogout does back need a second press within 2000 ms. A first
        // press at t sets exitTime; a press at t+1500 exits, while one at t+2500 shows the toast
        // again.
        if (getIntent().getBooleanExtra("isLogout", false)) {
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                ToastUtil.show(this, "再按一次退出程序");
                exitTime = System.currentTimeMillis();
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Copies the session fields from ApplicationData, which callers must fill first, plus
     * community_id into default preferences with a synchronous commit, then registers push for the
     * resident. Being static, it needs only a Context.
     */
    public static void saveUserInfo(Context context, String community_id) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        ApplicationData appData = App.getInstance().appData;
        String token = appData.getToken();
        String resident_id = appData.getResident_id();
        String tel = appData.getTel();
        String resident_count = appData.getResident_count();
        String community_name = appData.getCommunity_name();
        String identity = appData.getIdentity();

        editor.putString("token", token);
        editor.putString("resident_id", resident_id);
        editor.putString("tel", tel);
        editor.putString("resident_count", resident_count);
        editor.putString("community_name", community_name);
        editor.putBoolean("certification",appData.isCertification());
        editor.putString("community_id", community_id);
        editor.putString("identity", identity);

        editor.commit();
        registerPush(context, resident_id);
    }

    public static void registerPush(Context context, String resident_id) {
        // Binds push to resident_id through the application context. Both callbacks only log the
        // outcome.
        XGPushManager.registerPush(context.getApplicationContext(), resident_id, new XGIOperateCallback() {
            @Override
            public void onSuccess(Object push_token, int arg1) {
                LogUtil.i("TPush", "TPush register success");
            }

            @Override
            public void onFail(Object arg0, int arg1, String arg2) {
                LogUtil.i("TPush", "TPush register fail ++++++++++++++++++++++++++++++++++++++++++");
            }
        });
        // Also signs the analytics profile in under the same resident_id.
        MobclickAgent.onProfileSignIn(resident_id);
    }

    /**
     * Non-static inner timer, so its callbacks can update send and leftTimeCount of the enclosing
     * activity.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // Re-enables sending. leftTimeCount keeps the value from the last tick.
            send.setText(R.string.get_captcha);
            send.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Each tick disables the button and shows whole seconds left by integer division, e.g.
            // 59400 ms shows 59. It also records the remainder for onDestroy.
            send.setEnabled(false);
            send.setText(String.format(getString(R.string.seconds_re_verification),
                    millisUntilFinished / 1000));
            leftTimeCount = millisUntilFinished;
        }
    }
}
