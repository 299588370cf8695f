/*
 * Runs the account recharge screen: on start it asks the server for the default payment method,
 * then shows that card or wallet, or an add-card row if there is none. The user can switch methods
 * from a list fetched from the server, and then submits the recharge. Every request goes through
 * ZZAllService with serviceHelperDelegate and a HttpHelperTag, and onSucess routes each reply by
 * tag to its dear-with handler, which reads the inherited response map rather than responseObj.
 * payId, bankId, payMethod and haveDefaultCard hold the chosen method and are shared by display,
 * selection and payment. The submit step needs params from the BrasadexPay callback and a transPwd
 * set before it runs.
 */
package com.brasadex.lidao.act;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasadex.lidao.service.BrasadexPay;
import com.brasadex.lidao.util.DoubleUtil;
import com.brasadex.lidao.util.LogUtil;
import com.brasadex.lidao.util.ParseMulTo2Watcher;
import com.brasadex.lidao.util.ResUtil;
import com.brasadex.lidao.util.UserInfo;

import framework.app.BaseActivity;
import framework.util.JsonUtil;
import framework.znet.HttpConfig;
import framework.znet.InterfaceConfig.HttpHelperTag;
import framework.znet.ZZAllService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 充值
 * <ol>
 * <li>queryPayMethodThreeDes 1.首先进入页面调用，查询默认支付方式</li>
 * <li>queryNewBindCardThreeDes 2.进入支付方式选择页面调用，查询最新的银行卡列表。</li>
 * <li>acctSaveThreeDes 3.提交充值。</li>
 * </ol>
 * 检查是否开通支付认证
 * permissionValiidate(true, true)
 */
public class RechargeActivity extends BaseActivity implements
        OnClickListener, TextWatcher, OnItemClickListener {

    private ImageView back;
    private TextView nextBtn;
    private ImageView bankLogo;
    private TextView text_bankName;
    private TextView text_bankInfo;
    private EditText transAmt;
    private LinearLayout addcardLinear, payInfoLinear;

    /**
     * Choices for the pay-method dialog, rebuilt on each card query; its last entry is always the
     * add-new-card row, which onItemClick detects by position alone.
     */
    private List<Map<String, String>> cardlist = new ArrayList<Map<String, String>>();

    /**
     * Selected payment method, filled from the default-method reply, a list pick or a BrasadexPay
     * card change; payId is what the recharge request sends.
     */
    private String payId;
    private String payMethod;
    /**
     * An empty or missing bank id is stored as "wallet", and showPayCardInfo and onItemClick both
     * branch on that value.
     */
    private String bankId;
    /**
     * True once a method is known; it decides whether the next button starts payment or opens the
     * add-card flow.
     */
    private boolean haveDefaultCard;

    /**
     * 选择支付方式后是否弹出交易密码框
     */
    private boolean isShowPayDialog;

    /**
     * 提交验证参数
     */
    protected Map<String, String> params;

    /**
     * 交易密码
     */
    private String transPwd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must exist before the query runs, because its reply writes into them.
        initView();
        // The default-method query runs only when permissionValiidate returns false; the same gate
        // guards the next button, the add-card row and onActivityResult.
        if (!permissionValiidate(true, true)) {
            // 查询默认支付类型
            queryPayMethodThreeDes();
        }
    }


    /**
     * 初始化页面
     */
    private void initView() {
        // 设置布局文件
        int contentID = ResUtil.getLayoutID(this, "brasadex_activity_recharge");
        setContentView(contentID);
        //获取布局中的控件
        back = (ImageView) findViewById(ResUtil.getWidgetID(this, "back"));
        nextBtn = (TextView) findViewById(ResUtil.getWidgetID(this, "nextBtn"));

        bankLogo = (ImageView) findViewById(ResUtil.getWidgetID(this, "bankLogo"));
        text_bankName = (TextView) findViewById(ResUtil.getWidgetID(this, "text_bankName"));
        text_bankInfo = (TextView) findViewById(ResUtil.getWidgetID(this, "text_bankInfo"));
        addcardLinear = (LinearLayout) findViewById(ResUtil.getWidgetID(this, "recharge_addcardLinear"));
        payInfoLinear = (LinearLayout) findViewById(ResUtil.getWidgetID(this, "recharge_payInfoLinear"));
        transAmt = (EditText) findViewById(ResUtil.getWidgetID(this, "recharge_amt"));
        // This first watcher applies only the shared amount formatting; the second one below adds
        // the button toggling, and both run on every edit.
        transAmt.addTextChangedListener(new ParseMulTo2Watcher());
        // Long-press is turned off, so the text selection menu is not offered on the amount field.
        transAmt.setLongClickable(false);

        //添加监听
        back.setOnClickListener(this);
        nextBtn.setOnClickListener(this);

        addcardLinear.setOnClickListener(this);
        payInfoLinear.setOnClickListener(this);

        transAmt.addTextChangedListener(new ParseMulTo2Watcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                super.onTextChanged(s, start, before, count);
                // An empty amount disables the next button and colors it with
                // brasadex_bt_color_enable; any text re-enables it with brasadex_bt_color.
                if (TextUtils.isEmpty(s)) {
                    nextBtn.setEnabled(false);
                    nextBtn.setBackgroundColor(ResUtil.getColor(RechargeActivity.this, "brasadex_bt_color_enable"));
                } else {
                    nextBtn.setEnabled(true);
                    nextBtn.setBackgroundColor(ResUtil.getColor(RechargeActivity.this, "brasadex_bt_color"));
                }
            }
        });
    }


    /**
     * 1.首先进入页面调用，查询默认支付方式
     */
    public void queryPayMethodThreeDes() {
        Map<String, Object> request = new HashMap<String, Object>();

        request.put("usrMp", HttpConfig.UsrMp);
        // A fixed amount of 0.01 with transType 06 is sent because no amount is known on entry.
        request.put("transAmt", "0.01");
        request.put("transType", "06");
        request.put("token", UserInfo.getInstance().getToken());
        showLoading("正在获取数据，请稍候...", false);
        // 日志中不记录令牌
        Map<String, Object> logRequest = new HashMap<String, Object>(request);
        logRequest.remove("token");
        LogUtil.w(JsonUtil.objetcToJson(logRequest));
        // The reply comes back through onSucess with QUERYPAYMETHODTHREEDES and is handled by
        // dearWithQueryPayMethod.
        ZZAllService.sharedInstance().toService("queryPayMethodThreeDes",
                request, serviceHelperDelegate,
                HttpHelperTag.QUERYPAYMETHODTHREEDES);

    }

    /**
     * 2.进入支付方式选择页面调用，查询最新的银行卡列表。
     */
    private void queryNewBindCardThreeDes() {

        Map<String, Object> request = new HashMap<String, Object>();
        request.put("usrMp", HttpConfig.UsrMp);
        request.put("transType", "06");

        // With no amount typed the card query falls back to 0.01; otherwise the typed text is
        // formatted through DoubleUtil.formet2Double.
        if (TextUtils.isEmpty(transAmt.getText())) {
            request.put("transAmt", "0.01");
        } else {
            request.put("transAmt", DoubleUtil.formet2Double(transAmt.getText().toString()));
        }

        request.put("token", UserInfo.getInstance().getToken());
        showLoading("正在获取数据，请稍候...", false);
        // 日志中不记录令牌
        Map<String, Object> logRequest = new HashMap<String, Object>(request);
        logRequest.remove("token");
        LogUtil.w(JsonUtil.objetcToJson(logRequest));
        // The reply is handled by dearWithQueryBindCard, which builds and opens the selection
        // dialog.
        ZZAllService.sharedInstance().toService("queryNewBindCardThreeDes",
                request, serviceHelperDelegate,
                HttpHelperTag.QUERYNEWBINDCARDTHREEDES);
    }

    /**
     * 3.提交充值。
     */
    private void acctSaveThreeDes() {

        Map<String, Object> request = new HashMap<String, Object>();
        // Each submit takes a new order id from getOrderId().
        request.put("ordId", getOrderId());
        request.put("usrMp", HttpConfig.UsrMp);
        request.put("acctType", "BASE");

        request.put("transAmt", DoubleUtil.formet2Double(transAmt.getText().toString()));
        request.put("payId", payId);
        request.put("transPwd", transPwd);
        // The verification fields come from the params map stored by the BrasadexPay callback, so
        // params must be set before this runs; any key it lacks is sent as a null value.
        request.put("isNeedReBind", params.get("isNeedReBind"));
        request.put("authCode", params.get("authCode"));
        request.put("acctDate", params.get("acctDate"));
        request.put("sysSeqId", params.get("sysSeqId"));
        request.put("gateId", params.get("gateId"));
        request.put("smsSeq", params.get("smsSeq"));
        request.put("token", UserInfo.getInstance().getToken());
        showLoading("正在充值，请稍候...", false);
        // 日志中不记录交易密码和令牌
        Map<String, Object> logRequest = new HashMap<String, Object>(request);
        logRequest.remove("transPwd");
        logRequest.remove("token");
        LogUtil.w(JsonUtil.objetcToJson(logRequest));
        ZZAllService.sharedInstance().toService("acctSaveThreeDes", request,
                serviceHelperDelegate, HttpHelperTag.ACCTSAVETHREEDES);
    }


    @Override
    public void onSucess(HttpHelperTag tag, Object responseObj) {
        super.onSucess(tag, responseObj);
        // Each tag maps to exactly one handler; any other tag is ignored.
        switch (tag) {
            case QUERYPAYMETHODTHREEDES: {//1
                dearWithQueryPayMethod();
                break;
            }
            case QUERYNEWBINDCARDTHREEDES: {//2
                dearWithQueryBindCard();
                break;
            }
            case ACCTSAVETHREEDES: {//3
                dearWithPay();
                break;
            }
            default: {
                break;
            }
        }
    }


    @Override
    public void onFailed(HttpHelperTag tag, Object responseObj) {
        super.onFailed(tag, responseObj);
        viewDialogDissmiss();
        // Any failure closes the dialog and shows respMsg from the inherited response map; the
        // empty-string concatenation turns a missing value into the text "null".
        showDialogOK("" + response.get("respMsg"));
    }

    /**
     * 充值结果的处理
     */
    private void dearWithPay() {
        LogUtil.w(response.toString());
        viewDialogDissmiss();
        // A reply lacking transStat or respMsg is shown as a network or system error.
        if (response.containsKey("transStat") && response.containsKey("respMsg")) {
            // On status S the result screen opens with title and message extras, and this activity
            // finishes so Back does not return to it.
            if ("S".equals(response.get("transStat"))) {
                Intent intent = new Intent();
                intent.setClass(this, RechargeResultActivity.class);
                intent.putExtra("title", "充值");
                intent.putExtra("result", "账户充值成功");
                startActivity(intent);
                finish();
            } else if ("T".equals(response.get("transStat"))) {
                showForgetPwdDialog("" + response.get("respMsg"), new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // 重新弹出支付密码框
                        showPayPasswordDialg();
                    }
                });
            } else {
                showDialogOK("" + response.get("respMsg"));
            }
        } else {
            showDialogOK("网络或系统错误");
        }
    }


    /**
     * 查询支付方式（系统是否存在默认支付卡）的处理
     */
    private void dearWithQueryPayMethod() {

        // Only status S goes on to read the default card from the reply.
        if (response.containsKey("transStat") && response.containsKey("respMsg")) {
            if ("S".equals(response.get("transStat"))) {
                queryBindCardResult();
            } else {
                showDialogOK("" + response.get("respMsg"));
            }
        } else {
            showDialogOK("网络或系统错误");
        }
    }


    /**
     * 从查询结果中取出默认支付卡
     */
    private void queryBindCardResult() {
        // payFlag Y means a default method exists; any other flag, a null queryBindCardResult, or
        // a value that fails the cast shows the add-card row instead.
        if (response != null && response.containsKey("payFlag") && "Y".equals(response.get("payFlag"))) {
            try {
                Map<String, String> queryBindCardResultMap = (Map<String, String>) response
                        .get("queryBindCardResult");
                if (queryBindCardResultMap != null) {
                    if (null == queryBindCardResultMap.get("bankId")
                            || queryBindCardResultMap.get("bankId")
                            .length() == 0) {
                        bankId = "wallet";
                    } else {
                        bankId = queryBindCardResultMap.get("bankId");
                    }
                    payId = queryBindCardResultMap.get("payId");
                    payMethod = queryBindCardResultMap.get("payMethod");
                    haveDefaultCard = true;
                    showPayCardInfo();
                } else {
                    // 查询支付结果无默认支付卡
                    showAddBankCard();
                }
            } catch (Exception e) {
                LogUtil.w(e);
                showAddBankCard();
            }
        } else {
            showAddBankCard();
        }
    }

    /**
     * 显示支付卡
     */
    private void showPayCardInfo() {
        // A wallet shows the label 钱包 with the whole payMethod as detail. For a card, payMethod is
        // cut by position and so needs at least six characters. For example, with 20 characters
        // the text after 尾号 is indexes 15 to 18 and the bank name is indexes 0 to 13.
        if (bankId == null || bankId.length() == 0 || "wallet".equals(bankId)) {
            text_bankName.setText("钱包");
            text_bankInfo.setText(payMethod);
        } else {
            text_bankInfo.setText("尾号"
                    + payMethod.substring(payMethod.length() - 5, payMethod.length() - 1));
            text_bankName.setText(payMethod.substring(0, payMethod.length() - 6));
        }

        findBankicon(bankLogo, bankId);
        // The chosen method replaces the add-card row on screen.
        addcardLinear.setVisibility(View.GONE);
        payInfoLinear.setVisibility(View.VISIBLE);
    }

    /**
     * 显示支付方式选择界面
     */
    private void dearWithQueryBindCard() {
        if (response.containsKey("transStat") && response.containsKey("respMsg")) {
            if ("S".equals(response.get("transStat"))) {
                // The list is cleared first so repeated queries do not stack entries.
                cardlist.clear();
                List<Map<String, String>> params = (List<Map<String, String>>) response
                        .get("queryBindCardResults");
                // Each reply entry is copied with only bankId, payId and payMethod, and blank bank
                // ids become "wallet".
                for (int i = 0; i < params.size(); i++) {
                    Map<String, String> map = params.get(i);
                    HashMap<String, String> mmap = new HashMap<String, String>();
                    if (map.get("bankId") == null
                            || map.get("bankId").length() == 0) {
                        mmap.put("bankId", "wallet");
                    } else {
                        mmap.put("bankId", map.get("bankId"));
                    }

                    mmap.put("payId", map.get("payId"));
                    mmap.put("payMethod", map.get("payMethod"));
                    cardlist.add(mmap);
                }
                // This entry carries only payMethod, so selecting its position must not be read as
                // a card.
                HashMap<String, String> addNewCardHash = new HashMap<String, String>();
                addNewCardHash.put("payMethod", "添加新卡支付");
                cardlist.add(addNewCardHash);
                // The dialog shows the formatted amount; its cancel listener clears the loading
                // state and closes the dialog.
                showExchangePayMethodDialg(
                        DoubleUtil.formet2Double(transAmt.getText().toString()),
                        "选择支付方式", cardlist,
                        new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                cancelLoading();
                                viewDialogDissmiss();
                            }
                        }, this);
            } else {
                showDialogOK("" + response.get("respMsg"));
            }

        } else {
            showDialogOK("网络或系统异常");
        }

    }

    @Override
    public void onClick(View v) {
        if (v == back) {
            hideInputFromwindow();
            finish();
        } else if (v == nextBtn) {
            // 是否开通支付服务
            if (!permissionValiidate(true, true)) {
                // 有默认支付卡，发起支付
                if (haveDefaultCard) {
                    // An empty amount prompts for input, and an amount that formats to "0.00" is
                    // rejected before any payment starts.
                    if (!TextUtils
                            .isEmpty(transAmt.getText().toString())) {
                        if ("0.00".equals(DoubleUtil
                                .formet2Double(transAmt.getText()
                                        .toString()))) {
                            showDialogOK("充值金额必须大于0元");
                        } else {
                            // BrasadexPay runs the password step for transType 06. onPayFinish
                            // stores the returned params and password, then submits. onChangedCard
                            // only swaps and redraws the selected method.
                            BrasadexPay.getInstance().pay(
                                    this,
                                    payId,
                                    bankId,
                                    payMethod,
                                    "06",
                                    DoubleUtil.formet2Double(transAmt.getText().toString()),
                                    new BrasadexPay.OnPayResultListener() {
                                        @Override
                                        public void onPayFinish(
                                                Map<String, String> params) {
                                            RechargeActivity.this.params = params;
                                            RechargeActivity.this.transPwd = params.get("transPwd");
                                            acctSaveThreeDes();
                                        }

                                        @Override
                                        public void onChangedCard(Map<String, String> params) {
                                            RechargeActivity.this.bankId = params.get("bankId");
                                            RechargeActivity.this.payId = params.get("payId");
                                            RechargeActivity.this.payMethod = params.get("payMethod");
                                            showPayCardInfo();
                                        }
                                    }
                            );
                        }
                    } else {
                        showDialogOK("请输入充值金额");
                    }
                } else {
                    // 添加银行卡
                    showAddBankCard(1);
                }
            }
        } else if (v == addcardLinear) {

            // 添加银行卡
            isShowPayDialog = false;
            // isShowPayDialog was just cleared, so a later list pick will not reopen the password
            // dialog.
            if (!permissionValiidate(true, true)) {
                Intent intent = new Intent();
                intent.setClass(this, AddBankCardActivity.class);
                intent.putExtra("step", 1);
                // onActivityResult ignores request code 1 and re-queries the default method on any
                // return.
                startActivityForResult(intent, 1);
            }
        } else if (v == payInfoLinear) {

            // Tapping the shown method fetches a fresh card list before the selection dialog
            // opens.
            queryNewBindCardThreeDes();
        }

    }


    @Override
    public void afterTextChanged(Editable s) {
        // Wherever the activity is attached as a TextWatcher, text of six or more characters
        // becomes transPwd and the recharge is submitted at once, using params stored earlier.
        if (s != null && s.length() >= 6) {
            cancelLoading();
            transPwd = s.toString();
            acctSaveThreeDes();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {

        // The last position is the add-new-card row, so it starts AddBankCardActivity instead of
        // selecting.
        if (position == cardlist.size() - 1) {
            viewDialogDissmiss();
            Intent intent = new Intent();
            intent.setClass(this, AddBankCardActivity.class);
            intent.putExtra("step", 1);
            startActivityForResult(intent, 1);
        } else {

            payId = cardlist.get(position).get("payId");
            payMethod = cardlist.get(position).get("payMethod");
            bankId = cardlist.get(position).get("bankId");

            // For a wallet, the payMethod characters from index 6 up to the last one, with commas
            // removed, are parsed as the balance; a 15-character payMethod gives indexes 6 to 13.
            if ("wallet".equals(bankId) && payMethod != null && payMethod.length() > 6) {
                String method = payMethod.substring(6, payMethod.length() - 1)
                        .replaceAll(",", "");
                try {
                    float amt = Float
                            .parseFloat(transAmt.getText().toString());
                    float rest = Float.parseFloat(method);

                    // 钱包余额不足时不选择
                    if (rest < amt) {
                        // A balance below the amount ignores the tap and leaves the dialog open.
                        return;
                    }

                } catch (NumberFormatException e) {
                    // An unparsable amount or balance falls through and selects the wallet anyway.
                    e.printStackTrace();
                }
            }

            haveDefaultCard = true;
            showPayCardInfo();
            viewDialogDissmiss();

            // The password dialog reopens only when the list was reached from its change-method
            // button, which sets isShowPayDialog, and an amount is entered.
            if (isShowPayDialog && !TextUtils.isEmpty(transAmt.getText().toString())) {
                showPayPasswordDialg();
            }
        }
    }

    /**
     * 显示输入交易密码框
     */
    private void showPayPasswordDialg() {
        // The amount is shown with a ¥ prefix after DoubleUtil.formatTosepara. The dialog's button
        // closes it, sets isShowPayDialog and fetches the card list, so the user can switch method
        // and return to password entry.
        showPayPasswordDialg(bankId, "请输入交易密码", "¥" + DoubleUtil.formatTosepara(transAmt.getText().toString()),
                payMethod, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelLoading();
                        viewDialogDissmiss();
                        isShowPayDialog = true;
                        queryNewBindCardThreeDes();
                    }
                }, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This runs after any started activity returns, whatever the request or result code, so a
        // newly added card can become the default method.
        if (!permissionValiidate(true, true)) {
            // 查询默认支付类型
            queryPayMethodThreeDes();
        }
    }

}
