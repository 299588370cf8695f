/*
 * Recharge screen where the user picks one of three payment channels, sees the current account
 * balance and starts a top-up order. initView finds the widgets and marks pay_wechat as selected,
 * and initData posts a balance request whose success callback writes the amount into
 * recharge_amount. initEvent sends every click to onClick. The three option images form a
 * one-of-three group through their selected state, and the recharge button reads that state either
 * to refuse the channel with a toast or to pass the typed amount to PayHelper.createOrder.
 */
package com.elvivia.lido.ui.payment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.elvivia.lido.R;
import com.elvivia.lido.base.BaseFragment;
import com.elvivia.lido.help.BusinessResponseHandler;
import com.elvivia.lido.help.RequestParamsBuilder;
import com.elvivia.lido.help.ViewHelper;
import com.elvivia.lido.ui.pay.PayHelper;
import com.elvivia.lido.util.HttpUtil;
import com.elvivia.lido.util.StringUtil;
import com.elvivia.lido.util.ToastUtil;

import org.json.JSONObject;

/**
 * The fragment is its own click listener for the back button, the recharge button and the three
 * channel rows.
 */
public class RechargeFragment extends BaseFragment implements View.OnClickListener{
    private ImageView btn_back;
    private ImageView pay_unionpay;
    private ImageView pay_alipay;
    private ImageView pay_wechat;
    private ViewGroup pay_unionpay_layout;
    private ViewGroup pay_alipay_layout;
    private ViewGroup pay_wechat_layout;
    private EditText recharge_edit;
    private Button btn_recharge;
    private TextView  recharge_amount;
    /**
     * Holds the last balance returned by getBalance. It stays null until that request succeeds,
     * and it is only displayed, never checked before recharging.
     */
    private Double balance;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recharge, container, false);
        TextView btn_title = (TextView)view.findViewById(R.id.top_title);
        btn_title.setText("充值");
        btn_back = (ImageView)ViewHelper.get(view, R.id.btn_back);
        pay_unionpay = (ImageView)ViewHelper.get(view, R.id.pay_unionpay);
        pay_alipay = (ImageView)ViewHelper.get(view, R.id.pay_alipay);
        pay_wechat = (ImageView)ViewHelper.get(view, R.id.pay_wechat);
        // Because pay_wechat starts selected, tapping recharge without picking a channel falls
        // into the else-branch of onClick and creates an order.
        pay_wechat.setSelected(true);   //默认选中 微信支付
        pay_unionpay_layout = (ViewGroup)ViewHelper.get(view, R.id.pay_unionpay_layout);
        pay_alipay_layout = (ViewGroup)ViewHelper.get(view, R.id.pay_alipay_layout);
        pay_wechat_layout = (ViewGroup)ViewHelper.get(view, R.id.pay_wechat_layout);
        recharge_edit = (EditText)ViewHelper.get(view, R.id.recharge_edit);
        // The field starts empty, so a tap before any amount is typed is caught by the isEmpty
        // check in onClick.
        recharge_edit.setText("");
        btn_recharge = (Button)ViewHelper.get(view, R.id.btn_recharge);
        recharge_amount = (TextView)ViewHelper.get(view, R.id.recharge_amount);
        return view;
    }

    @Override
    protected void initData() {
        // 读取当前账户余额
        RequestParams params = RequestParamsBuilder.begin()
                .addToken(true)
                .addUserInfo(true)
                .end(true);
        // The request carries only the token and user info added by RequestParamsBuilder. The
        // result appears only when onBusinessSuccess runs.
        HttpUtil.post("https://203.0.113.10/community/rest/payment/getBalance", params, new BusinessResponseHandler(getActivity(), true){
            @Override
            protected void onBusinessSuccess(JSONObject response, Object extra) {
                super.onBusinessSuccess(response, extra);
                JSONObject data = response.optJSONObject("data");
                // optDouble returns NaN when "balance" is missing, so the label would read "¥
                // NaN". A balance of 12.5 shows as "¥ 12.5".
                balance =data.optDouble("balance");
                recharge_amount.setText("¥ " + String.valueOf(balance));
            }
        });
    }

    @Override
    protected void initEvent() {
        btn_back.setOnClickListener(this);
        btn_recharge.setOnClickListener(this);
        pay_unionpay_layout.setOnClickListener(this);
        pay_alipay_layout.setOnClickListener(this);
        pay_wechat_layout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each channel row selects its own image and clears the other two, so exactly one
            // stays selected, and the btn_recharge case depends on that.
            case R.id.pay_unionpay_layout:  // 银联
                pay_unionpay.setSelected(true);
                pay_alipay.setSelected(false);
                pay_wechat.setSelected(false);
                break;
            case R.id.pay_alipay_layout:   // 支付宝
                pay_unionpay.setSelected(false);
                pay_alipay.setSelected(true);
                pay_wechat.setSelected(false);
                break;
            case R.id.pay_wechat_layout:   // 微信
                pay_unionpay.setSelected(false);
                pay_alipay.setSelected(false);
                pay_wechat.setSelected(true);
                break;
            // Choosing pay_alipay or pay_unionpay only shows a toast. An order is created only
            // when neither is selected, which given the group means pay_wechat.
            case R.id.btn_recharge:
                if (pay_alipay.isSelected()) {
                    ToastUtil.show(getActivity(),"支付宝支付暂不支持");
                } else if (pay_unionpay.isSelected()) {
                    ToastUtil.show(getActivity(),"信用卡支付暂未开通");
                }else {
                    // Trimming makes input of only spaces count as empty, while "50 " becomes
                    // "50". The string goes on to createOrder with no numeric check in this
                    // method.
                    String amount = recharge_edit.getText().toString().trim();
                    if (StringUtil.isEmpty(amount)) {
                        ToastUtil.show(getActivity(), "请输入充值金额");
                    } else {
                        // IS_NEW is a static on PayHelper, shared by every caller. This path sets
                        // it to false right before createOrder, which gets "0" as its third
                        // argument.
                        PayHelper.IS_NEW = false;
                        PayHelper.createOrder(getActivity(), amount, "0");
                    }
                }
                break;
            case R.id.btn_back:
                getActivity().finish();
                break;
            default:
                break;
        }
    }

    /**
     * Posts the trimmed amount to the recharge endpoint after the same emptiness check onClick
     * uses. The success callback adds nothing beyond the base handler.
     */
    private void recharge() {
        String amount = recharge_edit.getText().toString().trim();
        if (StringUtil.isEmpty(amount)) {
            ToastUtil.show(getActivity(), "请输入充值金额");
            return;
        }

        RequestParams params = RequestParamsBuilder.begin()
                .addToken(true)
                .addUserInfo(true)
                .add("amount", amount, true)
                .end(true);
        HttpUtil.post("https://203.0.113.10/community/rest/payment/recharge", params, new BusinessResponseHandler(getActivity(), true){
            @Override
            protected void onBusinessSuccess(JSONObject response, Object extra) {
                super.onBusinessSuccess(response, extra);
            }
        });
    }
}
