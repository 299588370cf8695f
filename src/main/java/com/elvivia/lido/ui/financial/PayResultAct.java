/*
 * Shows the outcome of a payment for PayHelper.orderId. A countdown runs on mHandler while one
 * server query asks for the order status. Each countdown message carries the seconds left in arg1
 * and 2 in arg2. A successful query cancels all pending messages and posts one with arg1 0 and
 * arg2 set to the server's order_status. The first message handled with arg1 at or below 0
 * switches the screen from the countdown to the result panel. Both back buttons and the system
 * back key return to the main screen.
 */
package com.elvivia.lido.ui.financial;

import android.content.Intent;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.elvivia.lido.R;
import com.elvivia.lido.base.BaseAct;
import com.elvivia.lido.help.BusinessResponseHandler;
import com.elvivia.lido.help.CustomHandler;
import com.elvivia.lido.help.RequestParamsBuilder;
import com.elvivia.lido.help.ViewHelper;
import com.elvivia.lido.ui.pay.PayHelper;
import com.elvivia.lido.util.HttpUtil;
import com.elvivia.lido.util.LogUtil;

import org.json.JSONObject;

/**
 * 到账结果页面
 */
public class PayResultAct extends BaseAct implements View.OnClickListener{

    private TextView pay_count_down;
    private ImageView icon_pay_result;
    private TextView text_pay_result;
    private ViewGroup pay_result_layout;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_pay_result);
        ((TextView)findViewById(R.id.top_title)).setText(R.string.pay_result);
        pay_count_down = ViewHelper.get(this, R.id.pay_count_down);
        icon_pay_result = ViewHelper.get(this, R.id.icon_pay_result);
        text_pay_result = ViewHelper.get(this, R.id.text_pay_result);
        pay_result_layout = ViewHelper.get(this, R.id.pay_result_layout);
    }

    @Override
    protected void initData() {
        // The first tick comes after one second and shows 10; each tick schedules the next, so
        // without a server answer the timeout panel appears about 11 seconds in.
        Message msg = mHandler.obtainMessage();
        msg.arg1 = 10;//10秒钟倒数
        mHandler.sendMessageDelayed(msg, 1000);
        queryPayResult();
    }

    // 查询支付结果
    private void queryPayResult() {
        RequestParams rp = RequestParamsBuilder.begin()
                .addToken(true)
                .addUserInfo(true)
                .add("order_id", PayHelper.orderId, true)
                .end(true);
        HttpUtil.post(PayHelper.IS_NEW?
                "https://203.0.113.10/community/rest/shoporder/queryPayResult":
                "https://203.0.113.10/community/rest/payment/queryPayResult", rp,
        new BusinessResponseHandler(this, false, false, false) {
            
            @Override
            protected void onBusinessSuccess(JSONObject response, Object extra) {
                super.onBusinessSuccess(response, extra);
                // Pending ticks are dropped so a later countdown message cannot overwrite the
                // server's result.
                mHandler.removeCallbacksAndMessages(null);
                Message msg = mHandler.obtainMessage();
                msg.arg1 = 0;
                // order_status inside the data object is expected as a numeric string. The handler
                // shows the failure text for 0 and the timeout text for 2; any other value leaves
                // the result views as the layout defines them.
                msg.arg2 = Integer.parseInt(response.optJSONObject("data").optString("order_status"));
                msg.sendToTarget();
            }
        });
    }

    @Override
    protected void initEvent() {
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_pay_back).setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.i(TAG,"onDestroy");
        // Removing queued messages stops ticks from touching views after the activity is gone.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the activity finishes, the main action is started with CLEAR_TOP and SINGLE_TOP so
        // an existing main screen instance is brought forward rather than stacked again.
        Intent intent = new Intent(getString(R.string.main_view_action));
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back ||
                id == R.id.btn_pay_back){// 返回
            onBackPressed();
        }
    }

    private CustomHandler mHandler = new CustomHandler(this){

        @Override
        protected void handleCustomMessage(Message msg) {
            // arg1 at or below 0 means either the server answered or the countdown ran out;
            // countdown messages always carry arg2 of 2, so running out shows the timeout text.
            if (msg.arg1 <= 0) {// 时间到
                if (msg.arg2 == 0) {
                    icon_pay_result.setImageResource(R.drawable.pay_fail);
                    text_pay_result.setText(R.string.pay_fail);
                }else if (2 == msg.arg2) {
                    icon_pay_result.setImageResource(R.drawable.pay_fail);
                    text_pay_result.setText(R.string.pay_time_out);
                }
                pay_count_down.setVisibility(View.GONE);
                pay_result_layout.setVisibility(View.VISIBLE);
                findViewById(R.id.btn_pay_back).setVisibility(View.VISIBLE);
            }else {
                String showText = String.format(getString(R.string.is_paying), msg.arg1);
                SpannableStringBuilder style = new SpannableStringBuilder(showText);
                // The span starts where %s sits in the template and covers as many characters as
                // the number has, for example two for 10 and one for 9.
                int index = getString(R.string.is_paying).indexOf("%s");
                if (-1 != index) {
                    style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.count_down_text)),
                            index, index + String.valueOf(msg.arg1).length(),
                            Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                }
                pay_count_down.setText(style);
                Message msg2 = new Message();
                msg2.arg1 = msg.arg1 - 1;
                msg2.arg2 = 2;
                mHandler.sendMessageDelayed(msg2, 1000);
            }
        }
    };
}
