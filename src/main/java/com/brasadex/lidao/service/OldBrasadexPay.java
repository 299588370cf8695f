/*
 * Runs a payment flow through one shared instance. pay stores the caller's activity, listener,
 * transaction type and amount, then asks the server for a default payment method. If a method
 * comes back, a password dialog opens, and six typed characters hand payId, payMethod, bankId and
 * the password to the listener through onPayFinish. Cancelling that dialog loads the bound cards,
 * and picking one reports it through onChangedCard before the password dialog reopens. The
 * selection fields carry state from each step to the next.
 */
package com.brasadex.lidao.service;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;

import com.brasadex.lidao.act.AddBankCardActivity;
import com.brasadex.lidao.util.DoubleUtil;
import com.brasadex.lidao.util.LogUtil;
import com.brasadex.lidao.util.Screen;
import com.brasadex.lidao.util.UserInfo;

import framework.app.BaseActivity;
import framework.util.JsonUtil;
import framework.znet.HttpConfig;
import framework.znet.InterfaceConfig;
import framework.znet.ZZAllService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the item listener of the card list and the text watcher of the password field, so both
 * dialogs call back into this object.
 */
public class OldBrasadexPay extends BrasadexService implements AdapterView.OnItemClickListener,TextWatcher{

    // DCL单例实现支付
    private static volatile OldBrasadexPay payer;

    private OldBrasadexPay(){}

    /**
     * The outer test skips the lock once the instance exists. The inner test stops two threads
     * that both saw null from each creating one.
     */
    public static OldBrasadexPay getInstance() {
        if (payer == null) {
            synchronized (OldBrasadexPay.class) {
                if (payer == null) {
                    payer = new OldBrasadexPay();
                }
            }
        }
        return payer;
    }

    // 交易类型
    private String transType;
    // 交易金额
    private String transAmt;
    // 支付回调
    private OnPayResultListener onPayResultListener;
    // 绑卡列表
    private List<Map<String, String>> cardlist = new ArrayList<Map<String,String>>();

    // 暂存银行编号
    private String bankId;
    // 暂存支付id
    private String payId ;
    // 支付方信息
    private String payMethod;
    // 支付密码
    protected String transPwd;

    /**
     * 支付
     *
     * @param context
     * @param transType
     *            交易类型
     * @param transAmt
     *            交易金额
     * @param onPayResultListener
     *            支付结果回调
     */
    public void pay(BaseActivity context, String transType, String transAmt,
                    OnPayResultListener onPayResultListener) {
        // 保存上下文对象
        this.context = context;
        // 保存回调
        this.onPayResultListener = onPayResultListener;
        // 交易类型
        this.transType = transType;
        // 保证金额为两位小数
        this.transAmt = DoubleUtil.formet2Double(transAmt);
        // 初始化屏幕
        Screen.initScreen(context);
        // 查询支付方式
        queryPayMethodThreeDes();
    }

    /**
     * The reply reaches onSucess or onFailed under the QUERYPAYMETHODTHREEDES tag. The method is
     * public but depends on transAmt and transType having been set by pay.
     */
    public void queryPayMethodThreeDes() {
        Map<String, Object> request = new HashMap<String, Object>();
        request.put("usrMp", HttpConfig.UsrMp);
        request.put("transAmt", transAmt);
        request.put("transType", transType);
        request.put("token", UserInfo.getInstance().getToken());

        showLoading("正在获取数据，请稍候...", false);

        LogUtil.w(JsonUtil.objetcToJson(request));
        ZZAllService.sharedInstance().toService("queryPayMethodThreeDes", request,
                serviceHelperDelegate, InterfaceConfig.HttpHelperTag.QUERYPAYMETHODTHREEDES);
    }

    /**
     * Asks for the bound cards with card type D and balance pay N. Only the password dialog's
     * cancel button calls this.
     */
    private void queryBindCardThreeDes() {
        Map<String, Object> request = new HashMap<String, Object>();
        request.put("usrMp", HttpConfig.UsrMp);
        request.put("cardType", "D");
        request.put("isAcctBalPay", "N");
        request.put("token", UserInfo.getInstance().getToken());

        showLoading("正在获取数据，请稍候...", false);

        LogUtil.w(JsonUtil.objetcToJson(request));
        ZZAllService.sharedInstance().toService("queryBindCardThreeDes", request,
                serviceHelperDelegate, InterfaceConfig.HttpHelperTag.QUERYBINDCARDTHREEDES);
    }

    /**
     * The handlers below read the inherited response field, not responseObj.
     */
    @Override
    public void onSucess(InterfaceConfig.HttpHelperTag tag, Object responseObj) {
        super.onSucess(tag, responseObj);

        LogUtil.w(response.toString());

        switch (tag) {
            case QUERYPAYMETHODTHREEDES:
                dearWithQueryPayMethod();
                break;
            case QUERYBINDCARDTHREEDES:
                dearWithQueryBindCard();
                break;
            default:
                break;
        }
    }

    @Override
    public void onFailed(InterfaceConfig.HttpHelperTag tag, Object responseObj) {
        super.onFailed(tag, responseObj);
        // A failure under either tag closes the open dialog and shows respMsg. When that key is
        // missing, string concatenation turns the message into the text null.
        viewDialogDissmiss();
        showDialogOK("" + response.get("respMsg"));
    }

    /**
     * 处理查询支付方式的结果
     */
    private void dearWithQueryPayMethod() {
        // A reply that lacks transStat or respMsg counts as a network or system error. Only
        // transStat S goes on.
        if (response.containsKey("transStat")
                && response.containsKey("respMsg")) {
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
     * 付款方式处理
     */
    private void queryBindCardResult() {
        // If payFlag is not Y, the nested map is missing, or reading it throws (for example on a
        // failed cast), the user is sent to add a bank card instead.
        if (response != null && response.containsKey("payFlag") && "Y".equals(response.get("payFlag"))) {
            try {
                Map<String, String> queryBindCardResultMap = (Map<String, String>) response.get("queryBindCardResult");
                if (queryBindCardResultMap != null) {
                    String acctBalPayFlag = queryBindCardResultMap.get("acctBalPayFlag");
                    String tbPayFlag = queryBindCardResultMap.get("tbPayFlag");
                    bankId = queryBindCardResultMap.get("bankId");
                    payId = queryBindCardResultMap.get("payId");
                    payMethod = queryBindCardResultMap.get("payMethod");

                    // An empty bankId falls back to wallet when balance pay is allowed, and
                    // otherwise to tb. If neither flag is Y, bankId stays empty and the password
                    // dialog still opens.
                    if (bankId == null || bankId.length() == 0) {
                        if ("Y".equals(acctBalPayFlag)) {
                            bankId = "wallet";
                        } else if ("Y".equals(tbPayFlag)) {
                            bankId = "tb";
                        }
                    }
                    showPayPasswordDialg();
                } else {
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
     * 处理查询绑卡列表的结果
     */
    private void dearWithQueryBindCard() {

        if (response.containsKey("transStat")
                && response.containsKey("respMsg")) {
            if ("S".equals(response.get("transStat"))) {

                // 绑卡列表
                cardlist.removeAll(cardlist);
                // A value that is not a List throws here and leaves the just-cleared list in
                // place. A missing value gives null, which is replaced with an empty list below.
                try {
                    cardlist = ((List<Map<String, String>>) response.get("queryBindCardResults"));
                } catch (Exception e) {
                    LogUtil.w(e);
                }
                if (cardlist == null) {
                    cardlist = new ArrayList<Map<String, String>>();
                }
                // 增加一个添加新卡支付
                HashMap<String, String> addNewCardHash = new HashMap<String, String>();
                addNewCardHash.put("payMethod", "添加新卡支付");
                // The add-new-card entry always goes last, and onItemClick relies on that
                // position.
                cardlist.add(addNewCardHash);
                // 显示支付方式
                showExchangePayMethodDialg(transAmt, "选择支付方式",
                        cardlist, new View.OnClickListener() {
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
            showDialogOK("网络或系统错误");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        // Every position except the last is a bound card.
        if (position != cardlist.size() - 1) {

            payId = cardlist.get(position).get("payId");
            payMethod = cardlist.get(position).get("payMethod");
            bankId = cardlist.get(position).get("bankId");

            // For wallet entries, the balance is parsed out of payMethod by keeping index 6 up to
            // but not including the last character, with commas removed. For example, a
            // 15-character text holding 1,250.00 in that span gives 1250.00. Against a transAmt of
            // 1300.00 the tap returns early and the list stays open.
            if ("wallet".equals(bankId) && payMethod != null && payMethod.length() > 6) {
                String method = payMethod.substring(6, payMethod.length() - 1).replaceAll(",", "");
                try {
                    float amt = Float.parseFloat(transAmt);
                    float rest = Float.parseFloat(method);
                    if (rest < amt) {
                        return;
                    }
                } catch (NumberFormatException e) {
                    // If either number fails to parse, the balance check is skipped and the
                    // selection goes through.
                    e.printStackTrace();
                }
            }

            // The listener learns of the new card before the password dialog reopens with it.
            bindCardCallBack();

            viewDialogDissmiss();

            showPayPasswordDialg();

        } else {

            // The add-new-card entry closes the list and opens AddBankCardActivity without calling
            // the listener.
            viewDialogDissmiss();

            Intent intent = new Intent();
            intent.setClass(context, AddBankCardActivity.class);
            context.startActivity(intent);
        }

    }

    /**
     * 显示支付密码对话框
     */
    private void showPayPasswordDialg() {

        // The amount is shown with thousands separators. Cancelling returns to the card list, and
        // typing is watched by afterTextChanged.
        showPayPasswordDialg(bankId, "请输入交易密码", "¥" + DoubleUtil.formatTosepara(transAmt),
                payMethod, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelLoading();
                        viewDialogDissmiss();
                        queryBindCardThreeDes();
                    }
                }, this);

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Acts once the field holds six or more characters. It closes both dialogs, hides the
        // keyboard and passes the text on as transPwd.
        if (s != null && s.length() >= 6) {
            cancelLoading();
            viewDialogDissmiss();
            hideInputFromWindow();
            transPwd = s.toString();
            transPwd = s.toString();
            payCallBack();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }



    /**
     * 绑卡回调
     */
    private void bindCardCallBack() {

        Map<String, String> params = new HashMap<String, String>();
        params.put("payId", payId);
        params.put("payMethod", payMethod);
        params.put("bankId", bankId);
        // The listener must already be set by pay, or this throws NullPointerException.
        onPayResultListener.onChangedCard(params);
    }

    /**
     * 支付回调
     */
    private void payCallBack() {

        // payId, payMethod and bankId hold whatever the last default query or card tap stored, and
        // any of them may be null.
        Map<String, String> params = new HashMap<String, String>();
        params.put("payId", payId);
        params.put("payMethod", payMethod);
        params.put("bankId", bankId);
        params.put("transPwd", transPwd);
        onPayResultListener.onPayFinish(params);
    }

    /**
     * Callbacks for the caller of pay. onChangedCard fires after a card is picked and onPayFinish
     * after the password is typed, each with a new map.
     */
    public interface OnPayResultListener {

        /**
         * 支付完成回调
         *
         * @param params
         *            params.put("payId", payId); params.put("payMethod",
         *            payMethod); params.put("bankId", bankId);
         *            params.put("transPwd", transPwd);
         */
        void onPayFinish(Map<String, String> params);

        /**
         * 更换支付卡回调
         *
         * @param params
         *            params.put("payId", payId); params.put("payMethod",
         *            payMethod); params.put("bankId", bankId);
         */
        void onChangedCard(Map<String, String> params);
    }

}
