/*
 * Hosts a web dashboard in a WebView and adds a native bottom menu of four entries. initView binds
 * the views, initData sets up the WebView, loads the index page and builds the menu entries as
 * relative paths, and initEvent wires the clicks, so both must run after initView. Two menu
 * entries open a WdzMenuDialog that lists sub-pages, and the other two load one page directly
 * through loadUrl, which prefixes each path with URL_PREFIX. Links stay inside the WebView, and
 * hardware back walks its history before leaving the activity.
 */
package com.elvivia.lido.ui.wdz;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.elvivia.lido.R;
import com.elvivia.lido.base.BaseAct;
import com.elvivia.lido.help.ViewHelper;
import com.elvivia.lido.widget.SupermarketMenu;
import com.elvivia.lido.widget.WdzMenuDialog;

import java.util.ArrayList;
import java.util.List;

public class WdzHomeAct extends BaseAct implements View.OnClickListener {

    /**
     * Base joined with each item's relative path; the paths below carry no leading slash, so this
     * value must end with one.
     */
    public static final String URL_PREFIX    = "http://192.168.1.111:8081/";
    /**
     * The back button compares this with WebView.getUrl() to decide whether home is already shown,
     * so only an exact string match counts as home.
     */
    private static final String INDEX_URL = URL_PREFIX + "dc_wdz/wdz/index";

    private TextView top_title;
    /**
     * Its children at positions 0 to 3 must be the four menu views, in the order resetMenuStatus
     * is called with.
     */
    private ViewGroup wdz_bottom_menu;
    private WebView wdz_home_web;

    private SupermarketMenu wdz_menu_sjfx; // 数据分析
    private SupermarketMenu wdz_menu_xstj; // 消费统计
    private SupermarketMenu wdz_menu_hyxx; // 会员信息
    private SupermarketMenu wdz_menu_cbjl; // 成本记录

    /**
     * Sub-page entries handed to a dialog; each url is relative to URL_PREFIX.
     */
    private List<WdzMenuDialog.PopItem> sjfxList; // 数据分析
    private List<WdzMenuDialog.PopItem> xstjList; // 消费统计
    private WdzMenuDialog.PopItem hyxx; // 会员信息
    private WdzMenuDialog.PopItem cbjl; // 成本记录

    @Override
    protected void initView() {
        setContentView(R.layout.activity_wdz);
        top_title = (TextView) ViewHelper.get(this, R.id.top_title);
        top_title.setText(R.string.wdz);

        wdz_home_web = (WebView) ViewHelper.get(this, R.id.wdz_home_web);
        wdz_menu_sjfx = (SupermarketMenu) ViewHelper.get(this, R.id.wdz_menu_sjfx);
        wdz_menu_xstj = (SupermarketMenu) ViewHelper.get(this, R.id.wdz_menu_xstj);
        wdz_menu_hyxx = (SupermarketMenu) ViewHelper.get(this, R.id.wdz_menu_hyxx);
        wdz_menu_cbjl = (SupermarketMenu) ViewHelper.get(this, R.id.wdz_menu_cbjl);
        wdz_bottom_menu = (ViewGroup) ViewHelper.get(this, R.id.wdz_bottom_menu);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initData() {
        wdz_home_web.getSettings().setLoadsImagesAutomatically(true); // 支持图片
        wdz_home_web.getSettings().setBuiltInZoomControls(true); // 支持缩放
        // Pages run JavaScript; the SuppressLint annotation above silences the lint warning for
        // this call.
        wdz_home_web.getSettings().setJavaScriptEnabled(true);
        wdz_home_web.getSettings().setDefaultTextEncodingName("utf-8");
        wdz_home_web.loadUrl(INDEX_URL);
        // The tag carries the screen name and is set again whenever the back button returns home.
        wdz_home_web.setTag(getString(R.string.wdz));
        wdz_home_web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url == null) {
                    return false;
                } else {
                    //表明采用现有的View控件进行url加载
                    view.loadUrl(url);
                    return true;
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // After each page finishes, the page's own title replaces the fixed title set in
                // initView.
                top_title.setText(view.getTitle());
            }
        });
        // 数据分析菜单
        {
            // Four analysis sub-pages, kept in the order the dialog receives them.
            sjfxList = new ArrayList<>();
            WdzMenuDialog.PopItem item1 = new WdzMenuDialog.PopItem();
            item1.setName("商品分析");
            item1.setUrl("dc_wdz/wdz/data/product");
            sjfxList.add(item1);

            WdzMenuDialog.PopItem item2 = new WdzMenuDialog.PopItem();
            item2.setName("走势分析");
            item2.setUrl("dc_wdz/wdz/data/trend");
            sjfxList.add(item2);

            WdzMenuDialog.PopItem item3 = new WdzMenuDialog.PopItem();
            item3.setName("利润分析");
            item3.setUrl("dc_wdz/wdz/data/profit");
            sjfxList.add(item3);

            WdzMenuDialog.PopItem item4 = new WdzMenuDialog.PopItem();
            item4.setName("报表");
            item4.setUrl("dc_wdz/wdz/data/report");
            sjfxList.add(item4);

        }
        // 消费统计
        {
            xstjList = new ArrayList<>();
            WdzMenuDialog.PopItem item1 = new WdzMenuDialog.PopItem();
            item1.setName("实时监控");
            item1.setUrl("dc_wdz/wdz/consume/actual");
            xstjList.add(item1);

            WdzMenuDialog.PopItem item2 = new WdzMenuDialog.PopItem();
            item2.setName("销售明细");
            item2.setUrl("dc_wdz/wdz/consume/detail");
            xstjList.add(item2);

            WdzMenuDialog.PopItem item3 = new WdzMenuDialog.PopItem();
            item3.setName("现金流");
            item3.setUrl("dc_wdz/wdz/consume/cash");
            xstjList.add(item3);

            WdzMenuDialog.PopItem item4 = new WdzMenuDialog.PopItem();
            item4.setName("营销额");
            item4.setUrl("dc_wdz/wdz/consume/turnover");
            xstjList.add(item4);
        }

        // 会员信息
        {
            // These two single entries skip the dialog and load directly on click.
            hyxx = new WdzMenuDialog.PopItem();
            hyxx.setName("会员信息");
            hyxx.setUrl("dc_wdz/wdz/member");
        }
        // 成本记录
        {
            cbjl = new WdzMenuDialog.PopItem();
            cbjl.setName("成本记录");
            cbjl.setUrl("dc_wdz/wdz/cost/costIndex");
        }
    }

    @Override
    public void onBackPressed() {
        // Hardware back steps through WebView history first and leaves the activity only when
        // nothing is left to go back to.
        if (wdz_home_web.canGoBack()) {
            wdz_home_web.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void initEvent() {
        wdz_menu_sjfx.setOnClickListener(this);
        wdz_menu_xstj.setOnClickListener(this);
        wdz_menu_hyxx.setOnClickListener(this);
        wdz_menu_cbjl.setOnClickListener(this);

        ViewHelper.get(this, R.id.btn_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.wdz_menu_sjfx) {
            // The dialog gets the list plus this menu's left edge in its parent's coordinates.
            WdzMenuDialog dialog = new WdzMenuDialog(this, sjfxList, wdz_menu_sjfx.getLeft());
            dialog.show();
            // Dialog entries highlight after the dialog opens; the direct entries below highlight
            // before the page load.
            resetMenuStatus(0);
        } else if (id == R.id.wdz_menu_xstj) {
            WdzMenuDialog dialog = new WdzMenuDialog(this, xstjList, wdz_menu_xstj.getLeft());
            dialog.show();
            resetMenuStatus(1);
        } else if (id == R.id.wdz_menu_hyxx) {
            resetMenuStatus(2);
            loadUrl(hyxx);
        } else if (id == R.id.wdz_menu_cbjl) {
            resetMenuStatus(3);
            loadUrl(cbjl);

        } else if (id == R.id.btn_back) {
            // The on-screen back button does not walk history: from any page other than the index
            // it jumps straight home, and only on the index does it close the activity.
            if (INDEX_URL.equals(wdz_home_web.getUrl())) {
                finish();
            } else {
                wdz_home_web.loadUrl(INDEX_URL);
                wdz_home_web.setTag(getString(R.string.wdz));
                // Empties the back history that onBackPressed checks with canGoBack.
                wdz_home_web.clearHistory();
            }
        }
    }

    /**
     * Clears all four highlights and then selects one by child position, so one menu is left
     * selected; an index outside 0 to 3 makes getChildAt return null and setSelected throw.
     */
    private void resetMenuStatus(int index) {
        wdz_menu_sjfx.setSelected(false);
        wdz_menu_xstj.setSelected(false);
        wdz_menu_hyxx.setSelected(false);
        wdz_menu_cbjl.setSelected(false);
        wdz_bottom_menu.getChildAt(index).setSelected(true);
    }

    /**
     * Example: hyxx gives URL_PREFIX followed by dc_wdz/wdz/member.
     */
    public void loadUrl(WdzMenuDialog.PopItem item) {
        wdz_home_web.loadUrl(URL_PREFIX + item.getUrl());
    }

}
