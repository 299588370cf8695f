/*
 * Shows the price notes for one fault type. It sends the type_id extra it was started with and
 * renders the returned HTML in a WebView, using the repair-note layout under another title. Its
 * back button finishes with RESULT_OK and hands back the type_name and type_id from its own
 * starting intent.
 */
package com.elvivia.lido.ui.fault;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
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
 * Description:维保过期价格说明
 */
public class FaultPriceAct extends BaseAct implements View.OnClickListener {
    private WebView price_webview;
    @Override
    protected void initView() {
        // Shares activity_fault_note with FaultNoteAct, which is why the WebView is looked up by
        // note_webview.
        setContentView(R.layout.activity_fault_note);
        ((TextView) ViewHelper.get(this, R.id.top_title)).setText("维保过期");
        price_webview = ViewHelper.get(this, R.id.note_webview);
    }

    @Override
    protected void initData() {
        // 获取报修价格说明
        RequestParams params = RequestParamsBuilder.begin().addToken().addUserInfo().add("type_id",
                getIntent().getStringExtra("type_id")).end();
        HttpUtil.post("https://203.0.113.10/community/rest/fault/getRepairPrice", params, new BusinessResponseHandler(this,
                true) {
            @Override
            protected void onBusinessSuccess(JSONObject response, Object extra) {
                super.onBusinessSuccess(response, extra);
                price_webview.getSettings().setJavaScriptEnabled(true); // 支持js
                price_webview.getSettings().setDefaultTextEncodingName("utf-8");
                price_webview.getSettings().setSupportZoom(false); // 不支持缩放
                // As in FaultNoteAct, the charset in the MIME type sets the decoding, and the null
                // encoding keeps the data from being read as base64.
                price_webview.loadData(response.optString("data"), "text/html; charset=UTF-8", null);// 这种写法可以正确解码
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
            case R.id.btn_back:// 返回
                // The result only echoes the extras this screen was started with. The caller must
                // pass type_name and type_id for them to come back.
                Intent intent = new Intent();
                intent.putExtra("type_name", getIntent().getStringExtra("type_name"));
                intent.putExtra("type_id", getIntent().getStringExtra("type_id"));
                setResult(RESULT_OK, intent);
                finish();
                break;
            default:
                break;
        }
    }
}
