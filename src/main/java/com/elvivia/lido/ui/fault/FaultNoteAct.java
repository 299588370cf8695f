/*
 * Shows the repair instructions. Once the views are bound, it posts the user's token and user info
 * to the server and renders the HTML string from the response's data field in a WebView. The back
 * button only closes the screen.
 */
package com.elvivia.lido.ui.fault;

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
 * Description:报修说明
 */
public class FaultNoteAct extends BaseAct implements View.OnClickListener {
    private WebView note_webview;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_fault_note);
        ((TextView) ViewHelper.get(this, R.id.top_title)).setText("维保说明");
        note_webview = ViewHelper.get(this, R.id.note_webview);
    }

    @Override
    protected void initData() {
        // 获取报修说明
        RequestParams params = RequestParamsBuilder.begin().addToken().addUserInfo().end();
        HttpUtil.post("https://203.0.113.10/community/rest/fault/getRepairExplain", params, new BusinessResponseHandler(this,
                true) {
            @Override
            protected void onBusinessSuccess(JSONObject response, Object extra) {
                super.onBusinessSuccess(response, extra);
                // The WebView is set up only when a successful reply arrives, right before
                // loading, so these settings apply to the content loaded on the next line.
                note_webview.getSettings().setJavaScriptEnabled(true); // 支持js
                note_webview.getSettings().setDefaultTextEncodingName("utf-8");
                note_webview.getSettings().setSupportZoom(false); // 不支持缩放
                // The charset inside the MIME type tells the WebView how to decode the text. A
                // null encoding means the string is read as ordinary URL-encoded text rather than
                // base64.
                note_webview.loadData(response.optString("data"), "text/html; charset=UTF-8", null);// 这种写法可以正确解码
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
                finish();
                break;
            default:
                break;
        }
    }
}
