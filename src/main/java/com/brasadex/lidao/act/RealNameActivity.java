/*
 * Runs a two-step identity check screen: the user types a name and an ID number, accepts the
 * agreement and submits them, and a successful reply moves the screen to a notice step. Text
 * watchers and the check image set three flags, and changeNextBt enables the next button only when
 * all three hold. The next button validates the input and sends the request through the shared
 * service. Its onSucess callback hands the inherited response map to dealWithRealName. The
 * progress field picks the step, progressChange redraws the indicators and panels for it, and
 * going back lowers it until the screen finishes.
 */
package com.brasadex.lidao.act;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasadex.lidao.util.ResUtil;
import com.brasadex.lidao.util.UserInfo;

import framework.app.BaseActivity;
import framework.znet.HttpConfig;
import framework.znet.InterfaceConfig;
import framework.znet.ZZAllService;

import java.util.HashMap;
import java.util.Map;

/**
 * 实名认证
 */
public class RealNameActivity extends BaseActivity implements View.OnClickListener {

    //返回
    private ImageView realNameImageViewBack;
    //第一个小方块
    private ImageView realNameImageViewStep1;
    //第二个小方块
    private ImageView realNameImageViewStep2;
    //姓名的输入框
    private EditText realNameEditTextName;
    //身份证的输入框
    private EditText realNameEditTextCard;
    /**
     * Each flag tracks whether its field holds any text. Both start true, so at first the button
     * is disabled only by the last line of findViewById, and the first edit in either field
     * recomputes the state.
     */
    private boolean realNameEditTextNameBoolean = true;
    private boolean realNameEditTextCardBoolean = true;
    //是否勾选checkbox
    private ImageView realNameImageViewCheck;
    /**
     * The agreement starts accepted. Each tap on the check image flips this flag and swaps its
     * drawable.
     */
    private boolean isChecked = true;
    //勾选协议的
    private TextView realNameTextViewProtocol;
    //下一步与确认
    private Button realNameButtonNext;
    //实名信息
    private LinearLayout realNameIdCheckLinear;
    //实名说明
    private LinearLayout realNameLinearLayoutAttention;
    /**
     * Current step: 0 is the entry form and 1 is the notice shown after success. progressChange
     * finishes the activity for any other value, such as -1 after going back from step 0.
     */
    private int progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are looked up by resource name through ResUtil, so the layout must define every id
        // named in findViewById.
        setContentView(ResUtil.getLayoutID(this, "brasadex_activity_realname"));
        findViewById();
    }

    /**
     * Binds every view and attaches the listeners, then disables the next button so it stays off
     * until changeNextBt first runs.
     */
    private void findViewById() {
        realNameImageViewBack = (ImageView) findViewById(ResUtil.getWidgetID(this,
                "realNameImageViewBack"));
        realNameImageViewStep1 = (ImageView) findViewById(ResUtil.getWidgetID(this,
                "realNameImageViewStep1"));
        realNameImageViewStep2 = (ImageView) findViewById(ResUtil.getWidgetID(this,
                "realNameImageViewStep2"));
        realNameEditTextName = (EditText) findViewById(ResUtil.getWidgetID(this,
                "realNameEditTextName"));
        realNameEditTextCard = (EditText) findViewById(ResUtil.getWidgetID(this,
                "realNameEditTextCard"));
        // onTextChanged fires on every edit, so clearing the field drops its flag and disables the
        // button at once. TextUtils.isEmpty counts whitespace-only text as filled.
        realNameEditTextCard.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s)) {
                    realNameEditTextCardBoolean = false;
                } else {
                    realNameEditTextCardBoolean = true;
                }
                changeNextBt();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The name field follows the same rule, driving its own flag.
        realNameEditTextName.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s)) {
                    realNameEditTextNameBoolean = false;
                } else {
                    realNameEditTextNameBoolean = true;
                }
                changeNextBt();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        realNameImageViewCheck = (ImageView) findViewById(ResUtil.getWidgetID(this,
                "realNameImageViewCheck"));
        realNameTextViewProtocol = (TextView) findViewById(ResUtil.getWidgetID(this,
                "realNameTextViewProtocol"));
        realNameButtonNext = (Button) findViewById(ResUtil
                .getWidgetID(this, "realNameButtonNext"));
        realNameIdCheckLinear = (LinearLayout) findViewById(ResUtil.getWidgetID(this,
                "realNameIdCheck"));
        realNameLinearLayoutAttention = (LinearLayout) findViewById(ResUtil.getWidgetID(this,
                "realNameLinearLayoutAttention"));
        realNameTextViewProtocol.setOnClickListener(this);
        realNameImageViewBack.setOnClickListener(this);
        realNameImageViewCheck.setOnClickListener(this);
        realNameButtonNext.setOnClickListener(this);
        realNameButtonNext.setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        // Opens the agreement page in WebviewActivity, passing its address under the "url" extra.
        if(v == realNameTextViewProtocol){
            Intent intent = new Intent();
            intent.putExtra("url", HttpConfig.CARDADDAGREEMENTURL);
            intent.setClass(this, WebviewActivity.class);
            startActivity(intent);
        }else if (v == realNameImageViewBack) {
            // From step 0 this makes progress -1, and progressChange then finishes the activity.
            progress--;
            progressChange();
        } else if (v == realNameImageViewCheck) {
            if (isChecked) {
                isChecked = false;
                realNameImageViewCheck.setBackgroundResource(ResUtil.getDrawableID(this,
                        "brasadex_iconunchecked"));
            } else {
                isChecked = true;
                realNameImageViewCheck.setBackgroundResource(ResUtil.getDrawableID(this,
                        "brasadex_iconchecked"));
            }
            // Re-evaluated here so that unchecking disables the button even when both fields are
            // filled.
            changeNextBt();
        } else if (v == realNameButtonNext) {
            // At step 0 the button submits the form. At step 1 it only closes the screen, because
            // the result has already been stored in UserInfo.
            if (progress == 0) {
                hideInputFromwindow();
                submitRealName();
            } else if (progress == 1) {
                finish();
            }
        }
    }

    private void submitRealName() {
        // The name is trimmed before the check, so "  A " has length 1 and is rejected. The ID is
        // not trimmed and must be exactly 18 characters.
        if (realNameEditTextName.getText().toString().trim().length() < 2) {
            showToast(this, "姓名格式错误", 2000);
        } else if (realNameEditTextCard.getText().toString().length() != 18) {
            showToast(this, "请输入18位有效身份证号码", 2000);
        } else {
            reqRealName();
        }
    }

    private void reqRealName() {
        showLoading("正在实名认证，请稍候", false);
        Map<String, Object> request = new HashMap<String, Object>();
        request.put("usrMp", UserInfo.getInstance().getTelphone());
        request.put("usrName", realNameEditTextName.getText().toString());
        // Uppercased so that a lowercase letter in the ID, such as a trailing x, is sent as X.
        request.put("certId", realNameEditTextCard.getText().toString().toUpperCase());
        request.put("token", UserInfo.getInstance().getToken());
        // The reply returns through serviceHelperDelegate to onSucess or onFailed, tagged
        // IDCHECKTHREEDES.
        ZZAllService.sharedInstance().toService("idCheckThreeDes", request,
                serviceHelperDelegate, InterfaceConfig.HttpHelperTag.IDCHECKTHREEDES);
    }

    @Override
    public void onSucess(InterfaceConfig.HttpHelperTag tag, Object responseObj) {
        super.onSucess(tag, responseObj);
        // Closes the loading message opened in reqRealName before the reply is examined.
        cancelLoading();
        dealWithRealName();
    }

    @Override
    public void onFailed(InterfaceConfig.HttpHelperTag tag, Object responseObj) {
        // Only the base handling runs here. progress stays at 0, so the form remains in place.
        super.onFailed(tag, responseObj);

    }

    /**
     * Reads the response map inherited from the base class, filled for this reply.
     */
    private void dealWithRealName() {
        // Both keys must be present. Without either one, a generic network or system error dialog
        // is shown instead.
        if (response.containsKey("transStat") && response.containsKey("respMsg")) {
            // Only a transStat of "S" counts as success. Any other value shows the server's
            // respMsg in a dialog and leaves the form open for another try.
            if ("S".equals(response.get("transStat"))) {
                UserInfo.getInstance().setHaveIdChk(true);
                // The ID is stored as typed, while the request sent its uppercased form.
                UserInfo.getInstance().setCertId(realNameEditTextCard.getText().toString());
                UserInfo.getInstance().setUsrName(realNameEditTextName.getText().toString());
                // Moves to step 1, where progressChange hides the form, shows the notice and hides
                // the back image.
                progress++;
                progressChange();
            } else {
                showDialogOK(response.get("respMsg") + "");
            }
        } else {
            showDialogOK("网络或系统错误");
        }
    }

    /**
     * The step whose indicator uses brasadex_bt_color is the current step. At step 1 the back image
     * is hidden, so the only way out is the button.
     */
    private void progressChange() {
        if (progress == 0) {
            realNameImageViewStep1.setBackgroundColor(getResources().getColor(
                    ResUtil.getColorID(this, "brasadex_bt_color")));
            realNameImageViewStep2.setBackgroundColor(getResources().getColor(
                    ResUtil.getColorID(this, "brasadex_linedefault")));
            realNameIdCheckLinear.setVisibility(View.VISIBLE);
            realNameLinearLayoutAttention.setVisibility(View.GONE);
            realNameButtonNext
                    .setText(ResUtil.getString(this, "string_suresubmit"));
            realNameImageViewBack.setVisibility(View.VISIBLE);
        } else if (progress == 1) {
            realNameImageViewStep2.setBackgroundColor(getResources().getColor(
                    ResUtil.getColorID(this, "brasadex_bt_color")));
            realNameImageViewStep1.setBackgroundColor(getResources().getColor(
                    ResUtil.getColorID(this, "brasadex_linedefault")));
            realNameIdCheckLinear.setVisibility(View.GONE);
            realNameLinearLayoutAttention.setVisibility(View.VISIBLE);
            realNameButtonNext.setText(ResUtil.getString(this, "string_realname_okBt"));
            realNameImageViewBack.setVisibility(View.GONE);
        } else {
            finish();
        }
    }

    private void changeNextBt() {
        // All three conditions are required. If any one is lost, the button is disabled again and
        // given the brasadex_bt_color_enable background.
        if (isChecked && realNameEditTextCardBoolean && realNameEditTextNameBoolean) {
            realNameButtonNext.setBackgroundColor(getResources().getColor(
                    ResUtil.getColorID(this, "brasadex_bt_color")));
            realNameButtonNext.setEnabled(true);
        } else {
            realNameButtonNext.setEnabled(false);
            realNameButtonNext.setBackgroundColor(getResources().getColor(
                    ResUtil.getColorID(this, "brasadex_bt_color_enable")));
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // At step 1 the back key is consumed and ignored, so the notice can only be left with
            // the button.
            if(progress == 1) {
                return true;
            }else {
                // At step 0 this gives -1, so progressChange finishes the activity, and the event
                // still goes on to the superclass below.
                progress--;
                progressChange();
            }
        }
        // Reached for every key except back at step 1.
        return super.onKeyDown(keyCode, event);
    }

}
