/*
 * Runs a four-step bank card binding screen: the user enters a six-digit trade password, then
 * holder, card number and bank-reserved phone (plus expiry and CVV2 for credit cards), then an SMS
 * code, and finally sees a success page. Each step is a container whose visibility marks the
 * current step, and onClick decides what the single action button does by checking which container
 * is visible. Requests go through ZZAllService with a tag, and onSucess routes each reply by that
 * tag, so the screen only moves to the next step after the server answers with transStat S. The
 * card-check reply stores acctDate, sysSeqId, gateId and smsSeq, and the final bind request sends
 * them back, so binding has to follow a successful card check. A launch extra named step equal to
 * STEP2 skips the password step.
 */
package com.brasadex.lidao.act;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brasadex.lidao.util.DateUtil;
import com.brasadex.lidao.util.LogUtil;
import com.brasadex.lidao.util.MyTextWatcher;
import com.brasadex.lidao.util.ResUtil;
import com.brasadex.lidao.util.UserInfo;
import com.brasadex.lidao.view.PasswordInputView;

import framework.app.BaseActivity;
import framework.znet.HttpConfig;
import framework.znet.InterfaceConfig;
import framework.znet.ZZAllService;

import java.util.HashMap;
import java.util.Map;

/**
 * 添加银行卡
 */
public class AddBankCardActivity extends BaseActivity implements View.OnClickListener,View.OnFocusChangeListener {

    /**
     * Step indicator images 1 to 4 are recolored as the flow advances: the finished step turns
     * grey and the current one takes the nav color. The info icons beside holder, ID and phone
     * open explanation dialogs.
     */
    private ImageView addBankCardImageViewBack, addBankCardImageViewStep1, addBankCardImageViewStep2,
            addBankCardImageViewStep3, addBankCardImageViewStep4, addBankCardImageViewCardHolder,
            addBankCardImageViewCardHolderId, addBankCardImageViewCardNum, addBankCardImageViewCardType,
            addBankCardImageViewTel, addBankCardImageViewCheck, addBankCardImageViewSuccess;
    /**
     * Containers for steps 1, 3 and 4, plus the expiry and CVV2 rows, which are shown only when
     * the card query returns type C.
     */
    private LinearLayout addBankCardLinearLayoutStep1, addBankCardLinearLayoutStep3,
            addBankCardLinearLayoutStep4, addBankCardcvv2Linear, addBankCarddatelimitLinear;
    /**
     * Step 2 container; it is a ScrollView despite its name, and onClick checks its visibility to
     * know that step 2 is active.
     */
    private ScrollView addBankCardLinearLayoutStep2;
    private EditText addBankCardEditTextCardHolder, addBankCardEditTextCardHolderId,
            addBankCardEditTextCardNum, addBankCardEditTextCarType, addBankCardEditTextTel,
            addBankCardEditTextVerificationCode, addBankCardEditTextDateLimit, addBankCardEditTextcvv2;
    private PasswordInputView passWordInputView;
    private Button addBankCardButton;
    private TextView addBankCardTextViewProtocol, addBankCardTextViewMessage,
            addBankCardTextViewSend, addBankCardTextViewSuccess, addBankCardTextViewSuccess1, addBankCardTextViewSuccess2;
    /**
     * Countdown for the resend link, created anew each time a card check succeeds.
     */
    private TimeCount timeCount;

    /**
     * cardId and bankPhone are captured in checkCardIsBind and authCode in bindCardSecurity.
     * acctDate, sysSeqId, smsSeq and gateId come from the card check reply and are echoed in the
     * bind request.
     */
    String userName, userId, cardId, bankPhone, authCode, acctDate = "", sysSeqId = "", smsSeq = "", gateId = "";
    private String validDate = "";// 卡有效期
    private String cvv2 = "";// 卡背面cvv2
    private String passWord;//交易密码
    public static final int DEFAULTCOUNTDOWN = 60;// 默认倒计时时间
    public static final int STEP1 = 1;// 输入交易密码
    public static final int STEP2 = 2;// 输入银行卡信息
    public static final int STEP3 = 3;// 输入验证码
    public static final int STEP4 = 4;// 绑卡成功页面
    /**
     * Static, so it is shared by every instance; onCreate sets it from the launch extra and clears
     * it once step 2 is set up.
     */
    public static boolean step2 = false;
    /**
     * hasCardNum and hasPhone track whether those fields are non-empty; together with canClick
     * they decide whether the step 2 button is enabled.
     */
    private boolean hasCardNum = false;
    private boolean hasPhone = false;
    /**
     * Starts true, so at first only the card number and phone fields decide whether the button is
     * enabled.
     */
    private boolean canClick = true;// 是否已勾选服务协议
    /**
     * Stays null until a card query succeeds; checkCardIsBind asks for expiry and CVV2 only when
     * it is C.
     */
    private String cardType;// 卡种类，借记卡为D，贷记卡为C


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and, in findViewById, every view id are resolved by name through ResUtil.
        setContentView(ResUtil.getLayoutID(this, "brasadex_add_bank_card"));
        // Views must be bound before doListen attaches listeners to them.
        findViewById();
        doListen();
        if (getIntent() != null) {
            // Any value other than STEP2, or a missing extra, leaves step2 unchanged, and the
            // password step is shown.
            if (getIntent().getIntExtra("step", STEP1) == STEP2) {
                step2 = true;
            }
        }
        if (step2) {
            // Entering directly at step 2 queries the card bin at once, using whatever card number
            // text the field holds at this point.
            queryCardBinThreeDes();
            // 设置显示与隐藏
            addBankCardLinearLayoutStep1.setVisibility(View.GONE);
            // On this path the password watcher that normally attaches the button's click listener
            // never fires, so the listener is attached here together with the disabled color.
            addBankCardButton.setBackgroundColor(ResUtil.getColor(this, "brasadex_bt_color_enable"));
            addBankCardButton.setOnClickListener(this);
            addBankCardLinearLayoutStep2.setVisibility(View.VISIBLE);
            // 设置step图片显示
            addBankCardImageViewStep1.setBackgroundColor(Color.parseColor("#E9E9E9"));
            addBankCardImageViewStep2.setBackgroundColor(ResUtil.getColor(this, "brasadex_nav_color_bg"));
            // 第二步事件监听
            addBankCardImageViewCheck.setOnClickListener(this);
            addBankCardTextViewProtocol.setOnClickListener(this);
            String tempString1 = "我已阅读并同意《银行卡添加服务协议》";

            SpannableString ss = new SpannableString(tempString1);
            // Colors characters 0 to 7, which is the phrase before the bracketed agreement title;
            // the path after an accepted password colors from 7 to the end instead.
            ss.setSpan(new ForegroundColorSpan(ResUtil.getColor(this, "brasadex_nav_bg")), 0, 7,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            addBankCardTextViewProtocol.setText(ss);

            // Clearing the static flag keeps a later launch from skipping the password step unless
            // its own intent asks for step 2.
            step2 = false;
        } else {
            // Password step: the password view takes focus so that typing goes into it
            // immediately.
            passWordInputView.setFocusable(true);
            passWordInputView.setFocusableInTouchMode(true);
            passWordInputView.requestFocus();
        }

    }

    /**
     * Each watcher below sets the button's clickable state and its color together, so the two stay
     * in step.
     */
    private void doListen() {
        addBankCardImageViewBack.setOnClickListener(this);
        addBankCardEditTextCardNum.setOnFocusChangeListener(this);
        addBankCardTextViewSend.setOnClickListener(this);
        // Card number watcher: it enables the button only if the phone is also filled and the
        // agreement is checked, and emptying the field always disables it.
        addBankCardEditTextCardNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() > 0) {
                    hasCardNum = true;
                    if (hasPhone && canClick) {
                        addBankCardButton.setClickable(true);
                        addBankCardButton.setBackgroundColor(ResUtil.getColor(AddBankCardActivity.this, "brasadex_bt_color"));
                    }
                } else {
                    hasCardNum = false;
                    addBankCardButton.setClickable(false);
                    addBankCardButton.setBackgroundColor(ResUtil.getColor(AddBankCardActivity.this, "brasadex_bt_color_enable"));
                }

            }
        });
        // A second watcher on the same field; the number is always read back with spaces stripped.
        addBankCardEditTextCardNum.addTextChangedListener(new MyTextWatcher(addBankCardEditTextCardNum));
        // Mirror of the card number watcher, with the roles of hasPhone and hasCardNum swapped.
        addBankCardEditTextTel.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() > 0) {
                    hasPhone = true;
                    if (hasCardNum && canClick) {
                        addBankCardButton.setClickable(true);
                        addBankCardButton.setBackgroundColor(ResUtil.getColor(AddBankCardActivity.this, "brasadex_bt_color"));
                    }
                } else {
                    hasPhone = false;
                    addBankCardButton.setClickable(false);
                    addBankCardButton.setBackgroundColor(ResUtil.getColor(AddBankCardActivity.this, "brasadex_bt_color_enable"));
                }
            }
        });
        // Step 3 watcher: any non-empty code enables the button while the field is visible. The
        // exact 6-character rule is enforced only when the button is pressed.
        addBankCardEditTextVerificationCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (addBankCardEditTextVerificationCode.getVisibility() == View.VISIBLE && s.length() > 0) {
                    addBankCardButton.setClickable(true);
                    addBankCardButton.setBackgroundColor(ResUtil.getColor(AddBankCardActivity.this, "brasadex_bt_color"));
                } else {
                    addBankCardButton.setClickable(false);// 不可点击
                    addBankCardButton.setBackgroundColor(ResUtil.getColor(AddBankCardActivity.this, "brasadex_bt_color_enable"));
                }
            }
        });
        passWordInputView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reaching 6 characters submits the password at once: typing the sixth digit hides
                // the keyboard and calls checkTransPwdThreeDes without a tap. The button listener
                // attached here then serves as a retry path.
                if (s.toString().length() >= 6) {// 输满6位后自动校验交易密码
                    addBankCardButton.setClickable(true);
                    addBankCardButton.setBackgroundColor(ResUtil.getColor(AddBankCardActivity.this, "brasadex_bt_color"));
                    addBankCardButton.setOnClickListener(AddBankCardActivity.this);
                    hideInputFromwindow();
                    checkTransPwdThreeDes();
                } else {
                    addBankCardButton.setClickable(false);
                    addBankCardButton.setBackgroundColor(ResUtil.getColor(AddBankCardActivity.this, "brasadex_bt_color_enable"));
                }
            }
        });
    }

    /**
     * Binds every view by name, then fills the holder name and ID from UserInfo.
     */
    private void findViewById() {
        addBankCardImageViewBack = (ImageView) findViewById(ResUtil.getWidgetID(this, "addBankCardImageViewBack"));
        addBankCardImageViewStep1 = (ImageView) findViewById(ResUtil.getWidgetID(this, "addBankCardImageViewStep1"));
        addBankCardImageViewStep2 = (ImageView) findViewById(ResUtil.getWidgetID(this, "addBankCardImageViewStep2"));
        addBankCardImageViewStep3 = (ImageView) findViewById(ResUtil.getWidgetID(this, "addBankCardImageViewStep3"));
        addBankCardImageViewStep4 = (ImageView) findViewById(ResUtil.getWidgetID(this, "addBankCardImageViewStep4"));

        passWordInputView = (PasswordInputView) findViewById(ResUtil.getWidgetID(this, "addBankCardPassWordInputView"));

        addBankCardLinearLayoutStep1 = (LinearLayout) findViewById(ResUtil.getWidgetID(this, "addBankCardLinearLayoutStep1"));
        addBankCardLinearLayoutStep2 = (ScrollView) findViewById(ResUtil.getWidgetID(this, "addBankCardLinearLayoutStep2"));
        addBankCardLinearLayoutStep3 = (LinearLayout) findViewById(ResUtil.getWidgetID(this, "addBankCardLinearLayoutStep3"));
        addBankCardLinearLayoutStep4 = (LinearLayout) findViewById(ResUtil.getWidgetID(this, "addBankCardLinearLayoutStep4"));

        addBankCardEditTextCardHolder = (EditText) findViewById(ResUtil.getWidgetID(this, "addBankCardEditTextCardHolder"));
        addBankCardImageViewCardHolder = (ImageView) findViewById(ResUtil.getWidgetID(this, "addBankCardImageViewCardHolder"));

        addBankCardEditTextCardHolderId = (EditText) findViewById(ResUtil.getWidgetID(this, "addBankCardEditTextCardHolderId"));
        addBankCardImageViewCardHolderId = (ImageView) findViewById(ResUtil.getWidgetID(this, "addBankCardImageViewCardHolderId"));

        addBankCardEditTextCardNum = (EditText) findViewById(ResUtil.getWidgetID(this, "addBankCardEditTextCardNum"));
        addBankCardImageViewCardNum = (ImageView) findViewById(ResUtil.getWidgetID(this, "addBankCardImageViewCardNum"));
        addBankCardEditTextCardNum.setLongClickable(false);// 禁止长按事件

        addBankCardEditTextCarType = (EditText) findViewById(ResUtil.getWidgetID(this, "addBankCardEditTextCarType"));
        addBankCardImageViewCardType = (ImageView) findViewById(ResUtil.getWidgetID(this, "addBankCardImageViewCardType"));

        addBankCardEditTextTel = (EditText) findViewById(ResUtil.getWidgetID(this, "addBankCardEditTextTel"));
        addBankCardImageViewTel = (ImageView) findViewById(ResUtil.getWidgetID(this, "addBankCardImageViewTel"));
        addBankCardEditTextTel.setLongClickable(false);// 禁止长按事件

        addBankCardImageViewCheck = (ImageView) findViewById(ResUtil.getWidgetID(this, "addBankCardImageViewCheck"));
        addBankCardTextViewProtocol = (TextView) findViewById(ResUtil.getWidgetID(this, "addBankCardTextViewProtocol"));

        addBankCardTextViewMessage = (TextView) findViewById(ResUtil.getWidgetID(this, "addBankCardTextViewMessage"));
        addBankCardEditTextVerificationCode = (EditText) findViewById(ResUtil
                .getWidgetID(this, "addBankCardEditTextVerificationCode"));
        addBankCardTextViewSend = (TextView) findViewById(ResUtil.getWidgetID(this, "addBankCardTextViewSend"));
        addBankCardEditTextVerificationCode.setLongClickable(false);// 禁止长按事件

        addBankCardImageViewSuccess = (ImageView) findViewById(ResUtil.getWidgetID(this, "addBankCardImageViewSuccess"));
        addBankCardTextViewSuccess = (TextView) findViewById(ResUtil.getWidgetID(this, "addBankCardTextViewSuccess"));
        addBankCardTextViewSuccess1 = (TextView) findViewById(ResUtil.getWidgetID(this, "addBankCardTextViewSuccess1"));
        addBankCardTextViewSuccess2 = (TextView) findViewById(ResUtil.getWidgetID(this, "addBankCardTextViewSuccess2"));

        addBankCarddatelimitLinear = (LinearLayout) findViewById(ResUtil.getWidgetID(this, "addBankCarddatelimitLinear"));
        addBankCardEditTextDateLimit = (EditText) findViewById(ResUtil.getWidgetID(this, "addBankCardEditTextDateLimit"));

        addBankCardcvv2Linear = (LinearLayout) findViewById(ResUtil.getWidgetID(this, "addBankCardcvv2Linear"));
        addBankCardEditTextcvv2 = (EditText) findViewById(ResUtil.getWidgetID(this, "addBankCardEditTextcvv2"));

        addBankCardButton = (Button) findViewById(ResUtil.getWidgetID(this, "addBankCardButton"));

        addBankCardButton.setClickable(false);// 设置为不可点击

        // 设置点击事件
        addBankCardImageViewCardHolder.setOnClickListener(this);
        addBankCardImageViewCardHolderId.setOnClickListener(this);
        addBankCardImageViewTel.setOnClickListener(this);

        addOnLayoutChangeListener(findViewById(ResUtil.getWidgetID(this, "addcard_layout")));
        // Holder name and ID are prefilled from UserInfo; checkCardIsBind reads them back but does
        // not validate them.
        addBankCardEditTextCardHolder.setText(UserInfo.getInstance().getUsrName());
        addBankCardEditTextCardHolderId.setText(UserInfo.getInstance().getCertId());
    }

    @Override
    public void onSoftInputClosed() {
        super.onSoftInputClosed();
        // Queries the card when the keyboard closes while the card field still has focus and text,
        // which covers the case where focus never leaves the field.
        if (addBankCardEditTextCardNum.isFocused() && !TextUtils.isEmpty(addBankCardEditTextCardNum.getText())) {
            queryCardBinThreeDes();
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Leaving the card number field with text in it queries the bank name and card type; an
        // empty field sends nothing.
        if (v == addBankCardEditTextCardNum && !hasFocus && !TextUtils.isEmpty(addBankCardEditTextCardNum.getText())) {
            queryCardBinThreeDes();
        }
    }

    @Override
    public void onClick(View v) {
        // Taps are routed by view identity. For the action button the visible container decides
        // the step, checked in order 1 to 4, so one step's action runs per tap.
        if (v == addBankCardImageViewBack) {
            hideInputFromwindow();
            finish();
        } else if (v == addBankCardButton) {
            if (addBankCardLinearLayoutStep1.getVisibility() == View.VISIBLE) {
                hideInputFromwindow();
                checkTransPwdThreeDes();
            } else if (addBankCardLinearLayoutStep2.getVisibility() == View.VISIBLE) {
                hideInputFromwindow();
                checkCardIsBind();
            } else if (addBankCardLinearLayoutStep3.getVisibility() == View.VISIBLE) {
                hideInputFromwindow();
                bindCardSecurity();
            } else if (addBankCardLinearLayoutStep4.getVisibility() == View.VISIBLE) {
                // Result code 13 goes back to the caller; step 4 is shown only after a successful
                // bind reply.
                setResult(13);
                hideInputFromwindow();
                finish();
            }
        } else if (v == addBankCardImageViewCheck) {
            // Toggles the agreement state. Unchecking always disables the button; checking enables
            // it again only when card number and phone are both non-empty.
            if (canClick) {
                canClick = false;
                addBankCardImageViewCheck.setBackground(ResUtil.getDrawable(this, "brasadex_no"));
                addBankCardButton.setClickable(false);
                addBankCardButton.setBackgroundColor(ResUtil.getColor(this, "brasadex_bt_color_enable"));
            } else {
                if (hasCardNum && hasPhone) {
                    addBankCardButton.setClickable(true);
                    addBankCardButton.setBackgroundColor(ResUtil.getColor(this, "brasadex_bt_color"));
                }
                addBankCardImageViewCheck.setBackground(ResUtil.getDrawable(this, "brasadex_yes"));
                canClick = true;
            }
        } else if (v == addBankCardTextViewProtocol) {
            Intent intent = new Intent();
            // Opens the agreement page in WebviewActivity, passing its address as the url extra.
            intent.putExtra("url", HttpConfig.CARDADDAGREEMENTURL);// 银行卡添加服务协议
            intent.setClass(this, WebviewActivity.class);
            startActivity(intent);

        } else if (v == addBankCardTextViewSend) {// 重发验证码
            // Resending repeats the whole card check, which validates all fields again and, on
            // success, starts a new TimeCount.
            checkCardIsBind();
        } else if (v == addBankCardImageViewCardHolder) {
            showDialogOK("为保证账户资金安全，只能绑定认证用户本人的银行卡");
        } else if (v == addBankCardImageViewCardHolderId) {
            showDialogOK("为保证账户资金安全，只能绑定认证用户本人的身份证");
        } else if (v == addBankCardImageViewTel) {
            showDialogOK("银行预留的手机号码是办理该银行卡时所填写的手机号码。没有预留、手机号忘记或已停用，请联系银行客服更新处理。");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 在第四步的时候，返回键不能用
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // On step 4 the back key returns false without calling super, so the default back
            // handling is skipped; the finish button, which also sets the result, is the way out.
            if (addBankCardLinearLayoutStep4.getVisibility() == View.VISIBLE) {
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Step 3 action: sends the SMS code together with the values kept from step 2.
     */
    private void bindCardSecurity() {
        authCode = addBankCardEditTextVerificationCode.getText().toString().trim();

        // The code must be exactly 6 characters after trimming; otherwise a dialog is shown and no
        // request is sent.
        if (authCode.length() != 6) {
            showDialogOK("验证码长度不正确");
            return;
        }

        Map<String, Object> request = new HashMap<String, Object>();
        request.put("usrMp", HttpConfig.UsrMp);
        request.put("cardId", cardId);
        request.put("bankPhone", bankPhone);
        request.put("authCode", authCode);
        // acctDate, sysSeqId, gateId and smsSeq tie this request to the SMS sent by the card
        // check; they are still empty strings if no card check has succeeded.
        request.put("acctDate", acctDate);
        request.put("sysSeqId", sysSeqId);
        request.put("gateId", gateId);
        request.put("smsSeq", smsSeq);
        request.put("validDate", validDate);
        request.put("cvv2", cvv2);
        request.put("token", UserInfo.getInstance().getToken());

        showLoading("正在发送请求，请稍候", false);
        ZZAllService.sharedInstance().toService("bindCardThreeDes", request, serviceHelperDelegate,
                InterfaceConfig.HttpHelperTag.BINDCARDTHREEDES);

    }

    /************************************* http请求方法 *************************************/
    private void checkTransPwdThreeDes() {
        // Runs both from the watcher at six characters and from the step 1 button.
        passWord = passWordInputView.getText().toString().trim();

        // Anything other than exactly 6 characters stops here with a dialog.
        if (passWord.length() != 6) {
            showDialogOK("密码长度不正确");
            return;
        }
        showLoading("交易密码验证中，请稍候", false);
        Map<String, Object> request = new HashMap<String, Object>();
        request.put("usrMp", HttpConfig.UsrMp);
        request.put("transPwd", passWord);
        request.put("token", UserInfo.getInstance().getToken());
        ZZAllService.sharedInstance().toService("checkTransPwdThreeDes", request, serviceHelperDelegate,
                InterfaceConfig.HttpHelperTag.CHECKTRANSPWDTHREEDES);
    }

    @Override
    public void onSucess(InterfaceConfig.HttpHelperTag tag, Object responseObj) {
        super.onSucess(tag, responseObj);
        // Each branch below reads fields from the inherited response map, treats transStat S as
        // success and otherwise shows respMsg or a fixed message.
        LogUtil.w("" + response);
        switch (tag) {
            case BINDCARDTHREEDES://绑定银行卡返回
                // Bind success moves to step 4: the back icon is hidden and the button becomes the
                // finish button.
                if ("S".equals(response.get("transStat"))) {
                    addBankCardLinearLayoutStep3.setVisibility(View.GONE);
                    addBankCardLinearLayoutStep4.setVisibility(View.VISIBLE);

                    addBankCardImageViewStep3.setBackgroundColor(Color.parseColor("#E9E9E9"));
                    addBankCardImageViewStep4.setBackgroundColor(ResUtil.getColor(this, "brasadex_nav_color_bg"));

                    addBankCardButton.setText("完成");

                    addBankCardTextViewSuccess.setText("银行卡添加成功！");
                    addBankCardImageViewBack.setVisibility(View.GONE);
                    addBankCardTextViewSuccess1.setText("您已经完成支付认证，");
                    addBankCardTextViewSuccess2.setText("马上体验手机话费充值，信用卡还款和水电煤缴费！");
                } else {
                    showDialogOK("" + response.get("respMsg"));
                }
                break;
            case CHECKCARDISBINDTHREEDES://校验银行卡是否已经绑定
                // Card check success: the button is disabled until a code is typed, step 3 is
                // shown and the resend countdown starts.
                if ("S".equals(response.get("transStat"))) {

                    addBankCardButton.setBackgroundColor(ResUtil.getColor(this, "brasadex_bt_color_enable"));
                    addBankCardButton.setClickable(false);
                    addBankCardLinearLayoutStep2.setVisibility(View.GONE);
                    addBankCardImageViewStep2.setBackgroundColor(Color.parseColor("#E9E9E9"));

                    addBankCardLinearLayoutStep3.setVisibility(View.VISIBLE);
                    addBankCardImageViewStep3.setBackgroundColor(ResUtil.getColor(this, "brasadex_nav_color_bg"));

                    // These four values are kept for bindCardSecurity; appending an empty string
                    // turns each value into text.
                    acctDate = response.get("acctDate") + "";
                    sysSeqId = response.get("sysSeqId") + "";
                    gateId = response.get("gateId") + "";
                    smsSeq = response.get("smsSeq") + "";

                    // 60 seconds in total with one tick per second: DEFAULTCOUNTDOWN * 1000 =
                    // 60000 ms.
                    timeCount = new TimeCount(DEFAULTCOUNTDOWN * 1000, 1000);
                    timeCount.start();
                } else {
                    showDialogOK(response.get("respMsg") + "");
                }

                break;
            case CHECKTRANSPWDTHREEDES://校验交易密码
                // Password accepted: step 1 hides, the button stays disabled until the step 2
                // watchers enable it, and the step 2 listeners are attached.
                if ("S".equals(response.get("transStat") + "")) {
                    addBankCardLinearLayoutStep1.setVisibility(View.GONE);

                    addBankCardButton.setBackgroundColor(ResUtil.getColor(this, "brasadex_bt_color_enable"));
                    addBankCardButton.setClickable(false);

                    addBankCardLinearLayoutStep2.setVisibility(View.VISIBLE);
                    addBankCardImageViewStep1.setBackgroundColor(Color.parseColor("#E9E9E9"));
                    addBankCardImageViewStep2.setBackgroundColor(ResUtil.getColor(this, "brasadex_nav_color_bg"));

                    addBankCardImageViewCheck.setOnClickListener(this);
                    addBankCardTextViewProtocol.setOnClickListener(this);
                    String tempString1 = "我已阅读并同意《银行卡添加服务协议》";

                    SpannableString ss = new SpannableString(tempString1);
                    // Colors from index 7 to the end, which is the bracketed agreement title; the
                    // first seven characters are the phrase before it.
                    ss.setSpan(new ForegroundColorSpan(ResUtil.getColor(this, "brasadex_nav_bg")), 7,
                            tempString1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    addBankCardTextViewProtocol.setText(ss);
                } else {
                    // On a wrong password the view is cleared so the user types all six digits
                    // again, which triggers another automatic check. The dialog's listener does
                    // nothing.
                    passWordInputView.setText("");
                    passWordInputView.invalidate();// 清空密码框并强制刷新
                    showForgetPwdDialog(response.get("respMsg") + "", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                }
                break;
            case QUERYCARDBINTHREEDES://查询银行卡信息
                // Fills in the bank name. Type C shows the expiry and CVV2 rows and D hides them;
                // any other type leaves the rows as they were.
                if ("S".equals(response.get("transStat"))) {
                    String bankName = response.get("bankName") + "";
                    addBankCardEditTextCarType.setText(bankName);
                    cardType = response.get("cardType") + "";
                    if ("D".equals(cardType)) {// 储蓄卡
                        addBankCarddatelimitLinear.setVisibility(View.GONE);
                        addBankCardcvv2Linear.setVisibility(View.GONE);
                    } else if ("C".equals(cardType)) {// 信用卡
                        addBankCarddatelimitLinear.setVisibility(View.VISIBLE);
                        addBankCardcvv2Linear.setVisibility(View.VISIBLE);
                    }

                } else {
                    // cardType keeps its previous value when the query fails.
                    showDialogOK("暂不支持该卡号");
                }
                break;
        }
    }


    @Override
    public void onFailed(InterfaceConfig.HttpHelperTag tag, Object responseObj) {
        super.onFailed(tag, responseObj);
        // Network or service failures show the failure object's string form in a dialog, and the
        // step does not change.
        showDialogOK("" + responseObj);
    }

    private void checkCardIsBind() {
        // Step 2 action: validates in order the agreement, the card number, the phone and then the
        // credit card fields, and stops with a dialog at the first failure.
        userName = addBankCardEditTextCardHolder.getText().toString().trim();
        userId = addBankCardEditTextCardHolderId.getText().toString().trim();
        // Spaces are removed, so a grouped number such as 6222 0000 1111 is stored as
        // 622200001111.
        cardId = addBankCardEditTextCardNum.getText().toString().trim().replace(" ", "");
        bankPhone = addBankCardEditTextTel.getText().toString().trim();

        if (!canClick) {
            showDialogOK("请先阅读并同意服务协议");
            return;
        }
        if (cardId == null || "".equals(cardId)) {
            showDialogOK("请输入银行卡号");
            return;
        }
        if (bankPhone == null || "".equals(bankPhone)) {
            showDialogOK("请输入银行预留手机号");
            return;
        }
        // The phone must be 11 characters and start with 1; only the length and the first
        // character are checked.
        if (bankPhone.length() != 11) {
            showDialogOK("手机号码长度不正确");
            return;
        }
        if (!bankPhone.startsWith("1")) {
            showDialogOK("手机号码必须以1开头");
            return;
        }

        // Masks the middle four digits, so 13812345678 shows as 138****5678. The length check
        // above keeps substring(7, 11) in range.
        addBankCardTextViewMessage.setText("本次交易需要短信验证，验证码已发至手机："
                + bankPhone.substring(0, 3) + "****" + bankPhone.substring(7, 11) + "," + "请按提示操作。");
        // Expiry and CVV2 are read for every card type; for a debit card the rows are hidden and
        // whatever they hold is sent, usually empty.
        validDate = addBankCardEditTextDateLimit.getText()==null?"":addBankCardEditTextDateLimit.getText().toString();
        cvv2 = addBankCardEditTextcvv2.getText()==null?"":addBankCardEditTextcvv2.getText().toString();
        if("C".equals(cardType)){//信用卡

            if (validDate == null || "".equals(validDate)
                    || validDate.length() != 4) {
                showDialogOK("请输入四位卡有效期月年"+"(如0225)");
                return;
            }
            
            // The expiry must come back unchanged from a parse and format with pattern MMyy, for
            // example 0225 must return as 0225; any value that does not round-trip is rejected.
            if (!validDate.equals(DateUtil.getString(DateUtil.getDate(validDate, "MMyy"), "MMyy"))) {
            	showDialogOK("有效期格式不正确");
            	return;
            }
            
            if (addBankCardEditTextcvv2 == null
                    || "".equals(addBankCardEditTextcvv2) || addBankCardEditTextcvv2.length()!=3) {
                showDialogOK("请输入卡背面三位cvv2");
                return;
            }
        }

        Map<String, Object> request = new HashMap<String, Object>();
        request.put("usrMp", HttpConfig.UsrMp);
        // Only the sent copy is upper-cased; cardId itself stays as typed and is used later by the
        // bind request.
        request.put("cardId", cardId.toUpperCase());
        request.put("bankPhone", bankPhone);
        // Reminder fields are always sent empty.
        request.put("isCloseReminderDate", "");
        request.put("reminderDate", "");
        request.put("cvv2", cvv2);
        request.put("validDate", validDate);
        request.put("token", UserInfo.getInstance().getToken());
        showLoading("正在发送请求，请稍候", false);
        ZZAllService.sharedInstance().toService("checkCardIsBindThreeDes", request, serviceHelperDelegate,
                InterfaceConfig.HttpHelperTag.CHECKCARDISBINDTHREEDES);
    }

    /**
     * 查询银行卡信息
     */
    private void queryCardBinThreeDes() {
        // Sends the space-stripped card number with no length check and no loading dialog; the
        // reply is handled in the QUERYCARDBINTHREEDES branch of onSucess.
        Map<String, Object> request = new HashMap<String, Object>();
        request.put("usrMp", HttpConfig.UsrMp);
        request.put("cardId", addBankCardEditTextCardNum.getText().toString().trim().replace(" ", ""));
        request.put("token", UserInfo.getInstance().getToken());
        ZZAllService.sharedInstance().toService("queryCardBinThreeDes", request, serviceHelperDelegate,
                InterfaceConfig.HttpHelperTag.QUERYCARDBINTHREEDES);
    }

    /* 定义一个倒计时的内部类 */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // When the countdown ends the resend link becomes clickable again with an orange
            // background; -1 as a color int is 0xFFFFFFFF, which is opaque white text.
            addBankCardTextViewSend.setClickable(true);
            addBankCardTextViewSend.setText("重发验证码");
            addBankCardTextViewSend.setTextColor(-1);
            addBankCardTextViewSend.setBackgroundColor(Color.parseColor("#F08337"));
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Each tick keeps the link disabled and grey and shows the whole seconds left; for
            // example 42700 ms left shows 42 because of integer division.
            addBankCardTextViewSend.setClickable(false);
            addBankCardTextViewSend.setTextColor(-1);
            addBankCardTextViewSend.setBackgroundColor(Color.parseColor("#cccccc"));
            addBankCardTextViewSend.setText(millisUntilFinished / 1000 + "秒后重发");
        }
    }
}
