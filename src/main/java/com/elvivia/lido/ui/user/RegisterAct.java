/*
 * Registers a new resident or certifies an existing user for a room, depending on whether a
 * building number arrived in the launching intent. initView reads the intent extras and the static
 * source flag, then shows either the registration form or a masked phone number with digit boxes;
 * initData restores any captcha countdown left by an earlier instance. initEvent wires the
 * buttons, and the OK click validates the fields and dispatches to one of four server posts. Each
 * success handler updates App.appData and the default SharedPreferences, then navigates away.
 * mobileNo, identity, role_id, timer and leftTimeCount are shared across these steps.
 */
package com.elvivia.lido.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.elvivia.lido.R;
import com.elvivia.lido.base.App;
import com.elvivia.lido.base.BaseAct;
import com.elvivia.lido.data.ViewData;
import com.elvivia.lido.help.BusinessResponseHandler;
import com.elvivia.lido.help.RequestParamsBuilder;
import com.elvivia.lido.help.TaskHelper;
import com.elvivia.lido.help.ViewHelper;
import com.elvivia.lido.util.AppUtil;
import com.elvivia.lido.util.HttpUtil;
import com.elvivia.lido.util.StringUtil;
import com.elvivia.lido.util.ToastUtil;

import org.json.JSONObject;

//用户注册

public class RegisterAct extends BaseAct implements View.OnClickListener {

    private Button btn_ok;
    private TextView send;// 发送验证码
    private TextView top_title;// 顶部标题

    private EditText userNameView;// 昵称
    private EditText captchaView;// 验证码
    private EditText edit_phone;
    private EditText edit_password;// 密码
    /**
     * Holds one single-character EditText per hidden middle digit; showCertificationTelView fills
     * it and validatePhone reads it back in child order.
     */
    private ViewGroup certification_tel_layout;

    private String community_id;// 小区id
    private String userName;// 用户名
    private String captcha;// 验证码

    private int fromType;// 注册来源 0 用户主动注册， 1 协助认证
    private String louhao;// 楼号
    private String danyuan;// 单元号
    private String fanghao;// 房号

    /**
     * In certification mode this comes from the "mobile_no" extra; in registration mode
     * validatePhone overwrites it with the typed number on every call.
     */
    private String mobileNo;
    /**
     * Digits at indices 3 to 6 of mobileNo, which the user must type back; for "12345678901" this
     * is "4567".
     */
    private String checkMobileString;
    private String password;
    /**
     * Default preferences holding captcha_time, captcha_count, certification and tel.
     */
    private SharedPreferences mPreferences;

    @Override
    protected void initView() {

        setContentView(R.layout.activity_register);

        top_title = ViewHelper.get(this, R.id.top_title);
        top_title.setText(R.string.user_register);

        community_id = getIntent().getStringExtra("community_id");
        louhao = getIntent().getStringExtra("louhao");
        danyuan = getIntent().getStringExtra("danyuan");
        fanghao = getIntent().getStringExtra("fanghao");
        // Read from a static field rather than the intent, so it reflects whatever value
        // CommunityInfoAct last stored.
        fromType = CommunityInfoAct.fromType;
        send = (TextView) findViewById(R.id.btn_send);
        userNameView = (EditText) findViewById(R.id.edit_name);
        captchaView = (EditText) findViewById(R.id.edit_code);
        edit_phone = ViewHelper.get(this, R.id.edit_phone);
        edit_password = ViewHelper.get(this, R.id.edit_password);
        certification_tel_layout = ViewHelper.get(this, R.id.certification_tel_layout);
        // Assigned here because initEvent attaches the checked-change listener to it.
        id_layout = ViewHelper.get(this, R.id.id_layout);
        btn_ok = ViewHelper.get(this, R.id.btn_ok);
        mobileNo = getIntent().getStringExtra("mobile_no");
        // This hiding depends only on fromType, so it also applies outside certification mode.
        if (fromType == 1) {// 协助认证
            top_title.setText("实名认证");
            ViewHelper.get(this, R.id.nick_name_layout).setVisibility(View.GONE);
            ViewHelper.get(this, R.id.nick_name_line).setVisibility(View.GONE);

            ViewHelper.get(this, R.id.edit_password_layout).setVisibility(View.GONE);
            ViewHelper.get(this, R.id.edit_password_line).setVisibility(View.GONE);
        }

        if (isCertificationMode()) {// 协助认证
            // When the owner number equals the logged-in number, every phone row is hidden first;
            // for fromType 1, layout_2 and the hint are shown again so the digit boxes still
            // appear.
            if (TextUtils.equals(mobileNo, App.getInstance().appData.getTel())) {
                // 当前登录用户手机号与业主手机号相同
                ViewHelper.get(this, R.id.edit_phone_layout_1).setVisibility(View.GONE);
                ViewHelper.get(this, R.id.edit_phone_layout_2).setVisibility(View.GONE);
                ViewHelper.get(this, R.id.phone_hint).setVisibility(View.GONE);
                ViewHelper.get(this, R.id.edit_phone_line).setVisibility(View.GONE);
                if (fromType == 1) {
                    ViewHelper.get(this, R.id.edit_phone_layout_2).setVisibility(View.VISIBLE);
                    ViewHelper.get(this, R.id.phone_hint).setVisibility(View.VISIBLE);
                }
            } else {
                // A different number always shows the masked number with digit boxes.
                ViewHelper.get(this, R.id.edit_phone_layout_1).setVisibility(View.GONE);
                ViewHelper.get(this, R.id.edit_phone_layout_2).setVisibility(View.VISIBLE);
                ViewHelper.get(this, R.id.phone_hint).setVisibility(View.VISIBLE);

            }
            TextView phone_start = ViewHelper.get(this, R.id.phone_start);
            TextView phone_end = ViewHelper.get(this, R.id.phone_end);
            // Requires a non-null mobileNo of at least 11 characters, or substring throws; the
            // first 3 and last 4 digits are shown and the middle 4 are kept for checking.
            phone_start.setText(mobileNo.substring(0, 3));
            checkMobileString = mobileNo.substring(3, 7);
            phone_end.setText(mobileNo.substring(7, 11));
            ViewHelper.get(this, R.id.nick_name_layout).setVisibility(View.GONE);
            ViewHelper.get(this, R.id.nick_name_line).setVisibility(View.GONE);
            ViewHelper.get(this, R.id.edit_password_layout).setVisibility(View.GONE);
            ViewHelper.get(this, R.id.edit_password_line).setVisibility(View.GONE);
            // Captcha entry is hidden because this branch's OK path goes to validateUserPhone or
            // visitorBinding, neither of which sends a captcha.
            ViewHelper.get(this, R.id.code_layout).setVisibility(View.GONE);
            btn_ok.setText("下一步");
            // Must run after checkMobileString is set, since its length decides how many boxes are
            // built.
            showCertificationTelView();
        } else {
            // Registration mode shows the plain phone field and hides the identity and role rows,
            // so identity stays null on this path.
            ViewHelper.get(this, R.id.edit_phone_layout_1).setVisibility(View.VISIBLE);
            ViewHelper.get(this, R.id.edit_phone_layout_2).setVisibility(View.GONE);
            ViewHelper.get(this, R.id.phone_hint).setVisibility(View.GONE);
            ViewHelper.get(this, R.id.role_layout).setVisibility(View.GONE);
            ViewHelper.get(this, R.id.role_line).setVisibility(View.GONE);
            ViewHelper.get(this, R.id.id_layout).setVisibility(View.GONE);
            ViewHelper.get(this, R.id.id_line).setVisibility(View.GONE);
            ViewHelper.get(this, R.id.id_hint).setVisibility(View.GONE);
            btn_ok.setText("确定");
        }
        role_name = ViewHelper.get(this, R.id.role_name);
        role_layout = ViewHelper.get(this, R.id.role_layout);
        btn_mine = ViewHelper.get(this, R.id.btn_mine);
        // Overriding the ids to 0, 1 and 2 makes the RadioGroup report those values as checkedId,
        // which initEvent maps to identity "1", "2" and "3".
        btn_mine.setId(0);
        btn_relative = ViewHelper.get(this, R.id.btn_relative);
        btn_relative.setId(1);
        btn_tenant = ViewHelper.get(this, R.id.btn_tenant);
        btn_tenant.setId(2);
    }

    /**
     * Builds the digit-entry row: one inflated EditText per character of checkMobileString, four
     * for an 11-digit number, each with an auto-advance watcher and a clear-all delete listener.
     * Child index i of the layout is the box for digit i, which both listeners and validatePhone
     * rely on.
     */
    private void showCertificationTelView() {
        final int size = checkMobileString.length();
        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < size; i++) {
            final int index = i;
            EditText editText = (EditText) inflater.inflate(R.layout.certification_tel_item,
                    certification_tel_layout, false);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Zero width with weight 1 makes the boxes share the row equally; the 5dp left margin
            // is converted to pixels by AppUtil.dip2px.
            params.width = 0;
            params.weight = 1;
            params.leftMargin = AppUtil.dip2px(this, 5);
            certification_tel_layout.addView(editText, params);
            editText.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // When a box holds exactly one character, focus jumps to the box at index + 1;
                    // the last box, index size - 1, keeps focus.
                    if (s.length() == 1) {
                        if (index < size - 1) {
                            EditText next = (EditText) certification_tel_layout.getChildAt(index + 1);
                            next.requestFocus();
                        }
                    }
                }
            });
            editText.setOnKeyListener(new View.OnKeyListener() {

                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Any delete key event, press or release, clears every box and refocuses the
                    // first, so a wrong digit means retyping all of them; returning false lets the
                    // EditText still handle the key.
                    if (keyCode == KeyEvent.KEYCODE_DEL) {
                        for (int j = 0; j < size; j++) {
                            EditText editText = (EditText) certification_tel_layout.getChildAt(j);
                            editText.setText(null);
                            if (j == 0) {
                                editText.requestFocus();
                            }
                        }

                    }
                    return false;
                }
            });
        }
    }

    @Override
    protected void initData() {
        // Resumes the captcha countdown across instances from the values onDestroy stored. With
        // nothing stored both reads are 0, elapsed is at least 0 and the expired branch runs.
        // Example: 40000 ms left, destroyed 15000 ms ago, gives 25000 ms and a running timer.
        mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        long time = System.currentTimeMillis() - mPreferences.getLong("captcha_time", 0);
        leftTimeCount = mPreferences.getLong("captcha_count", 0);
        if (time >= leftTimeCount) {
            // 已到期
            timer = new TimeCount(60 * 1000, 1000);
            mPreferences.edit().putLong("captcha_count", 0).commit();
            leftTimeCount = 0;
        } else {
            // 未到期
            leftTimeCount = leftTimeCount - time;
            // If the clock moved backwards, elapsed is negative and the subtraction grows the
            // value; the cap keeps it at most 60 s.
            if (leftTimeCount > 60 * 1000) {
                leftTimeCount = 60 * 1000;
            }

            timer = new TimeCount(leftTimeCount, 1000);
            timer.start();
        }
    }

    /**
     * OK and back go through the activity's onClick; the send button has its own listener.
     */
    @Override
    protected void initEvent() {

        findViewById(R.id.btn_ok).setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
        role_layout.setOnClickListener(this);

        send.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // validatePhone runs first because in registration mode it refreshes mobileNo from
                // the phone field before getCaptcha reads it.
                if (validatePhone()) {
                    getCaptcha(mobileNo);
                }
            }
        });
        // The checked ids are the 0 to 2 set in initView; any other id leaves identity unchanged.
        id_layout.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case 0:
                        identity = "1";
                        break;
                    case 1:
                        identity = "2";
                        break;
                    case 2:
                        identity = "3";
                        break;
                }

            }
        });
    }

    /**
     * Requests a captcha for tel, with type "03" when fromType is 1 and "01" otherwise. On success
     * any running timer is cancelled and a fresh 60 s countdown with 1 s ticks starts, which
     * disables the send button until onFinish.
     */
    private void getCaptcha(String tel) {
        String captcha_type = "01";
        if (fromType == 1) {
            captcha_type = "03";
        }
        RequestParams rp = RequestParamsBuilder.begin()
                .add("mobile_no", tel)
                .add("captcha_type", captcha_type)
                .end();
        HttpUtil.post("https://203.0.113.10/community/rest/resident/getCaptcha", rp, new BusinessResponseHandler(this, true) {

            @Override
            protected void onBusinessSuccess(JSONObject response, Object extra) {
                super.onBusinessSuccess(response, extra);
                if (timer != null) {
                    timer.cancel();
                }
                timer = new TimeCount(60 * 1000, 1000);
                timer.start();
            }
        });
    }

    /**
     * Dispatches on the clicked view's id: back finishes, OK validates and submits, and the role
     * row opens RoleAct.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            finish();
        } else if (id == R.id.btn_ok) {
            // All three fields are read and trimmed on every click, even when their rows are
            // hidden.
            userName = userNameView.getText().toString().trim();
            captcha = captchaView.getText().toString().trim();
            password = edit_password.getText().toString().trim();
            // Certification path: the typed digits must match, an identity must be chosen, and a
            // role is required only for identity "2", the second radio button. Then fromType 0
            // goes to validateUserPhone and 1 to visitorBinding; any other fromType does nothing.
            if (isCertificationMode()) {
                if (validatePhone()) {
                    if (TextUtils.isEmpty(identity)) {
                        ToastUtil.show(this, "请选择身份");
                    } else {
                        if (TextUtils.equals("2", identity)) {
                            if (TextUtils.isEmpty(role_id)) {
                                ToastUtil.show(this, "请选择角色");
                            } else {
                                if (fromType == 0) {
                                    validateUserPhone();
                                } else if (fromType == 1) {
                                    visitorBinding();
                                }
                            }
                        } else {
                            if (fromType == 0) {
                                validateUserPhone();
                            } else if (fromType == 1) {
                                visitorBinding();
                            }
                        }

                    }

                }
            } else {
                // Nickname rules for plain registration: non-empty, at least 2 characters and not
                // all digits, so "12" is rejected and "a1" accepted.
                if (fromType == 0) {// 正常注册
                    if (TextUtils.isEmpty(userName)) {
                        ToastUtil.show(this, R.string.nick_name_empty);
                        return;
                    } else {
                        if (userName.length() < 2) {
                            ToastUtil.show(this, R.string.nick_name_short);
                            return;
                        } else {
                            if (isNumber(userName)) {
                                ToastUtil.show(this, R.string.nick_name_error);
                                return;
                            }
                        }
                    }
                }
                // Registration path: the phone is checked, then for fromType 0 a password of at
                // least 6 characters, then a captcha for any fromType. fromType 0 registers; any
                // other value goes to certificationConfirm.
                if (validatePhone()) {
                    if (fromType == 0) {
                        if (StringUtil.isEmpty(password)) {
                            ToastUtil.show(this, R.string.password_not_empty);
                            return;
                        } else {
                            if (password.length() < 6) {
                                ToastUtil.show(this, R.string.password_length_error);
                                return;
                            }
                        }
                    }
                    if (TextUtils.isEmpty(captcha)) {
                        ToastUtil.show(this, R.string.verification_code_empty);
                    } else {
                        if (fromType == 0) { // 正常注册
                            userRegister();
                        } else { // 协助认证
                            certificationConfirm();
                        }
                    }
                }
            }
        } else if (id == R.id.role_layout) {
            // Request code 1 is the one onActivityResult handles.
            Intent intent = new Intent(this, RoleAct.class);
            startActivityForResult(intent, 1);
        }
    }

    /**
     * Binds the logged-in user as a visitor of the owner's room, sending the owner number from the
     * intent, the logged-in number, the room fields and the chosen identity and role; success goes
     * to parseBindResult.
     */
    private void visitorBinding() {
        RequestParams rp = RequestParamsBuilder.begin()
                .addToken()
                .addUserInfo()
                .add("owner_mobile_no", mobileNo)
                .add("visitor_mobile_no", App.getInstance().appData.getTel())
                .add("community_id", community_id)
                .add("building_no", louhao)
                .add("unit_no", danyuan)
                .add("room_no", fanghao)
                .add("identity", identity)
                .add("role_id", role_id)
                .end();
        HttpUtil.post("https://203.0.113.10/community/rest/friends/visitorBinding", rp, new BusinessResponseHandler(this, true) {

            @Override
            protected void onBusinessSuccess(JSONObject resp, Object extra) {
                super.onBusinessSuccess(resp, extra);
                parseBindResult(resp);
            }
        });
    }

    /**
     * Marks the user certified in preferences and in appData, saves user info with the
     * community_id from the response, optionally opens the stored certification action, then
     * closes this screen.
     */
    private void parseBindResult(JSONObject resp) {
        ToastUtil.show(this, "认证成功");
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean("certification", true);
        editor.commit();
        App.getInstance().appData.setCertification(true);
        LoginAct.saveUserInfo(this, resp.optString("community_id"));
        if (StringUtil.isNotEmpty(ViewData.certification_action)) {
            // 认证通过后需要跳转到指定页面
            Intent intent = new Intent(ViewData.certification_action);
            startActivity(intent);
        }
        finish();
    }

    /**
     * Sends the owner number, room and identity without a token; on success it opens
     * RegisterSubmitAct with the same values under the keys it uses (building_no, unit_no,
     * room_no). This screen is not finished, so back returns here.
     */
    private void validateUserPhone() {
        RequestParams rp = RequestParamsBuilder.begin()
                .add("mobile_no", mobileNo)
                .add("community_id", community_id)
                .add("building_no", louhao)
                .add("unit_no", danyuan)
                .add("room_no", fanghao)
                .add("identity", identity)
                .end();
        HttpUtil.post("https://203.0.113.10/community/rest/friends/validatePhone", rp, new BusinessResponseHandler(this, true) {

            @Override
            protected void onBusinessSuccess(JSONObject response, Object extra) {
                super.onBusinessSuccess(response, extra);
                Intent intent = new Intent(RegisterAct.this, RegisterSubmitAct.class);
                intent.putExtra("community_id", community_id);
                intent.putExtra("building_no", louhao);
                intent.putExtra("mobile_no", mobileNo);
                intent.putExtra("unit_no", danyuan);
                intent.putExtra("room_no", fanghao);
                intent.putExtra("identity", identity);
                intent.putExtra("role_id", role_id);
                startActivity(intent);
            }
        });
    }

    /**
     * Returns whether the phone input is acceptable and shows a toast when not. In certification
     * mode, when the owner number equals the logged-in number it returns true without reading the
     * boxes; otherwise the typed digits must equal checkMobileString, so "4567" passes for
     * "12345678901". In registration mode it also stores the typed number into mobileNo as a side
     * effect.
     */
    private boolean validatePhone() {
        boolean result = true;
        if (isCertificationMode()) {
            if (!TextUtils.equals(mobileNo, App.getInstance().appData.getTel())) {
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < certification_tel_layout.getChildCount(); i++) {
                    EditText editText = (EditText) certification_tel_layout.getChildAt(i);
                    sb.append(editText.getText().toString().trim());
                }
                // One side is a StringBuffer, so TextUtils.equals compares the contents character
                // by character.
                if (!TextUtils.equals(checkMobileString, sb)) {
                    ToastUtil.show(this, "手机号不匹配");
                    result = false;
                }
            }
        } else {
            mobileNo = edit_phone.getText().toString().trim();
            if (TextUtils.isEmpty(mobileNo)) {
                showMessage(R.string.phone_no_empty);
                result = false;
            } else {
                if (!ViewHelper.isMobileNO(mobileNo)) {
                    showMessage(R.string.phone_no_error);
                    result = false;
                }
            }
        }
        return result;
    }

    /**
     * Replaced by initData and by each successful captcha request; the old one is cancelled first
     * in getCaptcha.
     */
    private TimeCount timer;

    /**
     * Cancelling stops ticks from touching views after destroy. The stored time and remaining
     * milliseconds let initData work out how much countdown is left.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putLong("captcha_time", System.currentTimeMillis());
        // This is the last value written by onTick or initData.
        editor.putLong("captcha_count", leftTimeCount > 0 ? leftTimeCount : 0);
        editor.commit();
    }

    /**
     * Milliseconds left on the captcha countdown, updated on each tick.
     */
    private long leftTimeCount;

    /**
     * Countdown that drives the send button: each tick records the remaining time, disables the
     * button and shows whole seconds left through the seconds_re_verification format. Example: a
     * 60000 ms timer with 1000 ms ticks shows the integer division millisUntilFinished / 1000 each
     * second. onFinish re-enables the button with the get_captcha label.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            send.setText(R.string.get_captcha);
            send.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            leftTimeCount = millisUntilFinished;
            send.setEnabled(false);
            send.setText(String.format(getString(R.string.seconds_re_verification), millisUntilFinished / 1000));
        }
    }

    /**
     * Posts the registration form; certification is always sent as 0, since this is reached only
     * from the non-certification branch and louhao does not change. Success goes to parseResult.
     */
    private void userRegister() {
        RequestParams rp = RequestParamsBuilder.begin()
                .add("community_id", community_id)
                .add("building_no", louhao)
                .add("mobile_no", mobileNo)
                .add("captcha", captcha)
                .add("unit_no", danyuan)
                .add("room_no", fanghao)
                .add("nick_name", userName)
                .add("certification", isCertificationMode() ? 1 : 0)
                .add("password", password)
                .end();
        HttpUtil.post("https://203.0.113.10/community/rest/resident/register", rp, new BusinessResponseHandler(this, true) {

            @Override
            protected void onBusinessSuccess(JSONObject response, Object extra) {
                super.onBusinessSuccess(response, extra);
                parseResult(response);
            }
        });
    }

    /**
     * Certifies only when the number checked by validatePhone equals the logged-in user's number;
     * otherwise it shows a toast and sends nothing.
     */
    private void certificationConfirm() {
        if (TextUtils.equals(mobileNo, App.getInstance().appData.getTel())) {
            userCertification();
        } else {
            String text = "操作失败，当前手机号与物业预留手机号不一致";
            ToastUtil.show(this, text);
        }
    }

    /**
     * Posts the room fields and captcha together with the token and user info; success goes to
     * userCertificationResult.
     */
    private void userCertification() {
        RequestParams rp = RequestParamsBuilder.begin()
                .addToken()
                .addUserInfo()
                .add("community_id", community_id)
                .add("building_no", louhao)
                .add("mobile_no", mobileNo)
                .add("captcha", captcha)
                .add("unit_no", danyuan)
                .add("room_no", fanghao)
                .end();
        HttpUtil.post("https://203.0.113.10/community/rest/resident/certification", rp, new BusinessResponseHandler(this, true) {

            @Override
            protected void onBusinessSuccess(JSONObject response, Object extra) {
                super.onBusinessSuccess(response, extra);
                userCertificationResult();
            }
        });
    }

    /**
     * An already-certified user is sent to EstatesListAct with CLEAR_TOP and SINGLE_TOP, so an
     * existing instance in the task is reused, and add_estates is set; this screen is not finished
     * on that path. Otherwise the certified flag and number are stored in both preferences and
     * appData before the optional action and finish.
     */
    private void userCertificationResult() {
        if (App.getInstance().appData.isCertification()) {
            Intent intent = new Intent(this, EstatesListAct.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("add_estates", true);
            startActivity(intent);
        } else {
            ToastUtil.show(this, "认证成功");
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putBoolean("certification", true);
            editor.putString("tel", mobileNo);
            editor.commit();
            App.getInstance().appData.setCertification(true);
            App.getInstance().appData.setTel(mobileNo);
            if (StringUtil.isNotEmpty(ViewData.certification_action)) {
                Intent intent = new Intent(ViewData.certification_action);
                startActivity(intent);
            }
            finish();
        }

    }

    /**
     * Copies the login fields from the register response into appData; a missing key gives "" from
     * optString and 0 from optInt, which here means not certified. TaskHelper.finishAffinity then
     * receives the main view intent, and saveUserInfo stores the community_id.
     */
    private void parseResult(JSONObject resp) {
        String token = resp.optString("token");
        String resident_id = resp.optString("resident_id");
        String resident_count = resp.optString("resident_count");
        String community_name = resp.optString("community_name");
        App.getInstance().appData.setToken(token);
        App.getInstance().appData.setResident_id(resident_id);
        App.getInstance().appData.setTel(mobileNo);
        App.getInstance().appData.setResident_count(resident_count);
        App.getInstance().appData.setCommunity_name(community_name);
        App.getInstance().appData.setCertification(resp.optInt("certification") == 1);
        App.getInstance().appData.setIdentity(resp.optString("identity"));
        Intent intent = new Intent(getString(R.string.main_view_action));
        TaskHelper.finishAffinity(this, intent);
        LoginAct.saveUserInfo(this, resp.optString("community_id"));
    }

    public void showMessage(int resId) {
        ToastUtil.show(this, resId);
    }

    /**
     * String.matches needs the whole string to match, so "123" is true and "a1" false; an empty
     * string also matches, but onClick rejects empty names first.
     */
    private boolean isNumber(String str) {
        String 整数表达式 = "[0-9]*";
        return str.matches(整数表达式);
    }

    /**
     * Only the louhao extra decides the mode; the unit and room extras are not checked.
     */
    private boolean isCertificationMode() {
        return StringUtil.isNotEmpty(louhao);
    }

    private RadioGroup id_layout;
    private ViewGroup role_layout;
    private TextView role_name;
    /**
     * "1", "2" or "3" from the radio group; null until one is chosen.
     */
    private String identity;
    /**
     * Set from RoleAct's result; required by onClick when identity is "2".
     */
    private String role_id;
    private RadioButton btn_mine;
    private RadioButton btn_relative;
    private RadioButton btn_tenant;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with RESULT_OK is handled; the "name" extra is shown and the "id"
        // extra kept as role_id.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    role_name.setText(data.getStringExtra("name"));
                    role_id = data.getStringExtra("id");
                    break;

                default:
                    break;
            }
        }
    }

}
