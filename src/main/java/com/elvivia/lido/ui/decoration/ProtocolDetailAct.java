/*
 * Shows one agreement, titled from the "name" extra, whose HTML content is fetched by the "id"
 * extra and rendered in a WebView.
 */
package com.elvivia.lido.ui.decoration;

import android.webkit.WebView;

import com.loopj.android.http.RequestParams;
import com.elvivia.lido.R;
import com.elvivia.lido.base.BaseAct;
import com.elvivia.lido.help.BusinessResponseHandler;
import com.elvivia.lido.help.RequestParamsBuilder;
import com.elvivia.lido.help.ViewHelper;
import com.elvivia.lido.util.HttpUtil;

import org.json.JSONObject;

public class ProtocolDetailAct extends BaseAct {
    private WebView protocol_webview;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_protocol_detail);
        String name = getIntent().getStringExtra("name");
        initTextTitle(name);
        initLeftIv();
    }

    @Override
    protected void initData() {
        // The id chosen by the caller selects which agreement the server returns.
        String id = getIntent().getStringExtra("id");
        protocol_webview = ViewHelper.get(this, R.id.protocol_webview);
        RequestParams params = RequestParamsBuilder.begin().addToken().addUserInfo().add("id", id).end();
        HttpUtil.post("https://203.0.113.10/community/rest/decoration/getprotocolDetail", params, new BusinessResponseHandler(this, true, false, true) {
            @Override
            protected void onBusinessSuccess(JSONObject response, Object extra) {
                super.onBusinessSuccess(response, extra);
                // The WebView settings are applied before the content is loaded, so scripts in the
                // agreement can run.
                protocol_webview.getSettings().setJavaScriptEnabled(true);
                protocol_webview.getSettings().setDefaultTextEncodingName("utf-8");
                protocol_webview.getSettings().setSupportZoom(false);
                // The HTML comes from the content field of the data object and is loaded with no
                // base URL, so relative links have nothing to resolve against.
                protocol_webview.loadDataWithBaseURL(null, response.optJSONObject("data").optString("content"), "text/html", "UTF-8", null);
            }
        });
    }

    @Override
    protected void initEvent() {

    }

}
