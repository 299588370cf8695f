/*
 * Shows the user's wallet balance: initView finds the balance text view, initData sends one
 * request for the balance and writes it into that view, and initEvent only wires the back button.
 */
package com.elvivia.lido.ui.user;

import android.view.View;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.elvivia.lido.R;
import com.elvivia.lido.base.BaseAct;
import com.elvivia.lido.help.BusinessResponseHandler;
import com.elvivia.lido.help.RequestParamsBuilder;
import com.elvivia.lido.help.ViewHelper;
import com.elvivia.lido.util.HttpUtil;

import org.json.JSONObject;

/**
 * 我的钱包
 */
public class MyWalletAct extends BaseAct implements View.OnClickListener {

    private TextView recharge_amount;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_my_wallet);
        TextView top_title = (TextView) findViewById(R.id.top_title);
        top_title.setText("我的钱包");

        recharge_amount = (TextView) ViewHelper.get(this, R.id.recharge_amount);
    }

    @Override
    protected void initData() {
        // Each builder step is called with true, unlike the other screens that call them with no
        // arguments.
        RequestParams params = RequestParamsBuilder.begin().addToken(true)
                .addUserInfo(true).end(true);
        HttpUtil.post("https://203.0.113.10/community/rest/payment/getBalance", params,
                new BusinessResponseHandler(this, true) {
                    @Override
                    protected void onBusinessSuccess(JSONObject response,
                                                     Object extra) {
                        super.onBusinessSuccess(response, extra);
                        // Reads balance from the response's data object; org.json's optDouble
                        // gives NaN when the key is missing.
                        Double balance = response.optJSONObject("data").optDouble("balance");
                        // The number is shown as Java formats a Double, followed by "元", e.g. 12.5
                        // becomes "12.5元".
                        recharge_amount.setText(balance+"元");
                    }
                });
    }

    @Override
    protected void initEvent() {
        findViewById(R.id.btn_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
        }
    }
}
