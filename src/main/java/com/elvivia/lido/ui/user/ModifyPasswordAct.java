/*
 * Password change screen for the logged-in resident, verified either by the old password or by an
 * SMS captcha sent to the phone number stored in App's ApplicationData. modify_type toggles
 * modifyType between "1" and "2" and swaps the visible input layout. btn_ok validates the fields
 * in a fixed order, posts them with the token and user info, and closes the screen on success. A
 * TimeCount countdown disables the send button for up to 60 s after a captcha request. Its
 * remaining time is saved and resumed through the captcha_time and captcha_count preferences
 * shared with LoginAct, so a cooldown started on either screen carries over.
 */
package com.elvivia.lido.ui.user;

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
import com.elvivia.lido.help.BusinessResponseHandler;
import com.elvivia.lido.help.RequestParamsBuilder;
import com.elvivia.lido.help.ViewHelper;
import com.elvivia.lido.util.HttpUtil;
import com.elvivia.lido.util.LogUtil;
import com.elvivia.lido.util.StringUtil;
import com.elvivia.lido.util.ToastUtil;

import org.json.JSONObject;

public class ModifyPasswordAct extends BaseAct implements View.OnClickListener {
    private TextView btn_send;
    private TextView modify_type;
    private ViewGroup modify_pwd_layout;
    private View modify_pwd_line;
    private ViewGroup modify_code_layout;
    private View modify_code_line;
    // "1": verify with old password, "2": verify with captcha
    private String modifyType = "1";
    private EditText old_password;
    private EditText edit_code;
    private EditText new_password;
    private EditText new_password_2;

    private TimeCount timer;

    private long leftTimeCount;
    private SharedPreferences mPreferences;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_modify_password);
        ((TextView) ViewHelper.get(this, R.id.top_title)).setText(R.string.modify_password);
        btn_send = (TextView) ViewHelper.get(this, R.id.btn_send);
        modify_type = (TextView) ViewHelper.get(this, R.id.modify_type);
        modify_pwd_layout = (ViewGroup) ViewHelper.get(this, R.id.modify_pwd_layout);
        modify_pwd_line = ViewHelper.get(this, R.id.modify_pwd_line);
        modify_code_layout = (ViewGroup) ViewHelper.get(this, R.id.modify_code_layout);
        modify_code_line = ViewHelper.get(this, R.id.modify_code_line);
        old_password = (EditText) ViewHelper.get(this, R.id.old_password);
        edit_code = (EditText) ViewHelper.get(this, R.id.edit_code);
        new_password = (EditText) ViewHelper.get(this, R.id.new_password);
        new_password_2 = (EditText) ViewHelper.get(this, R.id.new_password_2);
    }

    @Override
    protected void initData() {
        mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Resumes the cooldown as LoginAct does. For example, 45000 ms saved with 20000 ms elapsed
        // restarts the timer at 25000 ms, while 50000 ms elapsed clears it and leaves the button
        // enabled.
        long count = System.currentTimeMillis() - mPreferences.getLong("captcha_time", 0L);
        leftTimeCount = mPreferences.getLong("captcha_count", 0L);
        LogUtil.i(TAG, "count=" + count + "&leftTimeCount=" + leftTimeCount);
        if (count >= leftTimeCount) {
            timer = new TimeCount(60000, 1000);
            mPreferences.edit().putLong("captcha_count", 0L).commit();
            leftTimeCount = 0L;
        } else {
            leftTimeCount = (leftTimeCount - count);
            // Caps a resumed cooldown at 60 s, which matters when count is negative because the
            // clock moved backwards.
            if (leftTimeCount > 60000) {
                leftTimeCount = 60000;
            }
            timer = new TimeCount(leftTimeCount, 1000);
            timer.start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
        // Stores the current time and the last ticked remainder, so the next screen on either side
        // can subtract the elapsed time.
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putLong("captcha_time", System.currentTimeMillis());
        editor.putLong("captcha_count", leftTimeCount > 0L ? leftTimeCount : 0L);
        editor.commit();
    }

    @Override
    protected void initEvent() {
        btn_send.setOnClickListener(this);
        modify_type.setOnClickListener(this);
        ViewHelper.get(this, R.id.btn_ok).setOnClickListener(this);
        ViewHelper.get(this, R.id.btn_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_send) {
            // There is no phone input on this screen: the number saved in ApplicationData at login
            // is used as it is.
            String tel = App.getInstance().appData.getTel();
            getCaptcha(tel);
        } else if (id == R.id.btn_back) {
            finish();
        } else if (id == R.id.modify_type) {
            if ("1".equals(modifyType)) {
                modifyType = "2";
                modify_type.setText(R.string.modify_type_1);
                modify_pwd_layout.setVisibility(View.GONE);
                modify_pwd_line.setVisibility(View.GONE);
                modify_code_layout.setVisibility(View.VISIBLE);
                modify_code_line.setVisibility(View.VISIBLE);
            } else {
                modifyType = "1";
                modify_type.setText(R.string.modify_type_2);
                modify_pwd_layout.setVisibility(View.VISIBLE);
                modify_pwd_line.setVisibility(View.VISIBLE);
                modify_code_layout.setVisibility(View.GONE);
                modify_code_line.setVisibility(View.GONE);
            }
        } else if (id == R.id.btn_ok) {
            String oldPwd = old_password.getText().toString().trim();
            String captcha = edit_code.getText().toString().trim();
            String newPwd = new_password.getText().toString().trim();
            String newPwd2 = new_password_2.getText().toString().trim();
            // Mode "1" needs an old password of at least 6 characters; for example, "abc12" (5) is
            // refused. Mode "2" needs a non-empty captcha. Each failure returns early with a
            // toast.
            if ("1".equals(modifyType)) {
                if (StringUtil.isEmpty(oldPwd)) {
                    ToastUtil.show(this, R.string.input_old_password);
                    return;
                } else {
                    if (oldPwd.length() < 6) {
                        ToastUtil.show(this, R.string.password_length_error);
                        return;
                    }
                }
            } else {
                if (StringUtil.isEmpty(captcha)) {
                    ToastUtil.show(this, R.string.verification_code_empty);
                    return;
                }
            }
            // The new password rules apply in both modes: it must be non-empty and at least 6
            // characters, and the confirmation must be non-empty and identical.
            if (StringUtil.isEmpty(newPwd)) {
                ToastUtil.show(this, R.string.input_new_password);
            } else {
                if (newPwd.length() < 6) {
                    ToastUtil.show(this, R.string.password_length_error);
                } else if (StringUtil.isEmpty(newPwd2)) {
                    ToastUtil.show(this, R.string.input_new_password_2);
                } else if (!TextUtils.equals(newPwd, newPwd2)) {
                    ToastUtil.show(this, R.string.password_not_equal);
                } else {
                    // As in login, "password" carries the old password or the captcha, and
                    // modify_type tells the server which one it is.
                    String s = TextUtils.equals(modifyType, "1") ? oldPwd : captcha;
                    RequestParams params = RequestParamsBuilder.begin().addToken().addUserInfo()
                                .add("modify_type", modifyType).add("password", s)
                                .add("new_password", newPwd).end();
                    HttpUtil.post("https://203.0.113.10/community/rest/resident/modifyPassword", params, new BusinessResponseHandler(this, true) {
                        @Override
                        protected void onBusinessSuccess(JSONObject response, Object extra) {

                            super.onBusinessSuccess(response, extra);
                            // The toast is shown before finishing, and the screen closes only on
                            // business success.
                            ToastUtil.show(ModifyPasswordAct.this, R.string.modify_password_success);
                            ModifyPasswordAct.this.finish();
                        }
                    });
                }
            }
        }
    }

    private void getCaptcha(String tel) {

        // This captcha_type value differs from the one LoginAct sends.
        RequestParams params = RequestParamsBuilder.begin().add("mobile_no", tel)
                .add("captcha_type", "04")
                .end();
        HttpUtil.post("https://203.0.113.10/community/rest/resident/getCaptcha", params, new BusinessResponseHandler(this, true) {
            @Override
            protected void onBusinessSuccess(JSONObject response, Object extra) {
                super.onBusinessSuccess(response, extra);
                // Cancels the old countdown so only the fresh 60 s timer updates btn_send.
                if (timer != null) {
                    timer.cancel();
                }
                timer = new TimeCount(60000, 1000);
                timer.start();
            }
        });
    }

    /**
     * Inner timer that shares btn_send and leftTimeCount with the activity.
     */
    private class TimeCount extends CountDownTimer {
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
            btn_send.setEnabled(false);
            // Shows whole seconds left, e.g. 30999 ms shows 30, and records the remainder for
            // onDestroy.
            btn_send.setText(String.format(getString(R.string.seconds_re_verification), millisUntilFinished / 1000));
            leftTimeCount = millisUntilFinished;
        }
    }
}
