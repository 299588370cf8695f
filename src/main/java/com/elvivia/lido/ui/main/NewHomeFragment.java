/*
 * Builds the home screen: a title with the community name, a top ad banner, a notice bar, a column
 * of social ads, menu tiles and shop entries. The name comes from app data, falls back to default
 * SharedPreferences, and is cached back into app data. getAdList fetches one home payload and
 * passes its parts to AdViewRender, showZxgg and showAdViews, and every ad view is sized from the
 * screen width by getLayoutParams. initData must run before any response is handled, since it sets
 * the inflater that showAdViews uses; adViewRender lives from onAttach until onDetach. onClick
 * routes taps to other screens, web pages or a toast, while the join tile first asks the server
 * which screen to open.
 */
package com.elvivia.lido.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.elvivia.lido.CommonWebAct;
import com.elvivia.lido.R;
import com.elvivia.lido.base.App;
import com.elvivia.lido.base.BaseFragment;
import com.elvivia.lido.entity.AdGroup;
import com.elvivia.lido.help.AdViewRender;
import com.elvivia.lido.help.BusinessResponseHandler;
import com.elvivia.lido.help.RequestParamsBuilder;
import com.elvivia.lido.help.ViewHelper;
import com.elvivia.lido.ui.MainAct;
import com.elvivia.lido.ui.decoration.DecorationManagerAct;
import com.elvivia.lido.ui.fault.FaultHomeAct;
import com.elvivia.lido.ui.info.NeighborhoodAct;
import com.elvivia.lido.ui.info.XqggAct;
import com.elvivia.lido.ui.join.JoinGuideAct;
import com.elvivia.lido.ui.join.JoinHomeAct;
import com.elvivia.lido.ui.payment.PaymentHomeAct;
import com.elvivia.lido.ui.user.CommunityDetailAct;
import com.elvivia.lido.util.HttpUtil;
import com.elvivia.lido.util.LogUtil;
import com.elvivia.lido.util.StringUtil;
import com.elvivia.lido.util.ToastUtil;
import com.elvivia.lido.widget.MainPopDialog;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewHomeFragment extends BaseFragment implements View.OnClickListener {
    private MainAct mAct;
    /**
     * Set in initData and used by showAdViews to inflate divider lines, so it is null until
     * initData runs.
     */
    private LayoutInflater inflater;

    private String community_name;
    private TextView top_title;
    private ImageView top_scan;
    private ImageView btn_icon;
    private ImageView event_item1;
    private ImageView event_item2;
    private ViewGroup main_ad_layout;
    private ViewGroup main_zxgg_layout;
    private ViewGroup top_ad_layout;
    private ViewGroup home_menu_1;
    private ViewGroup home_menu_2;
    private ViewGroup home_menu_3;
    private ViewGroup home_menu_4;
    private ViewGroup home_menu_5;
    private ViewGroup home_menu_6;
    private ViewGroup home_menu_7;
    private ViewGroup home_menu_8;
    private ViewGroup home_menu_9;
    private ViewGroup home_menu_10;
    private ViewGroup top_title_view;

    private ViewGroup supermarket_item1;
    private ViewGroup supermarket_item2;
    private ViewGroup supermarket_item3;

    private TextView more_event;
    private TextView more_supermarket;

    private AdViewRender adViewRender;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        LogUtil.i(TAG, "onAttach");
        // The cast requires the host to be MainAct; any other activity throws ClassCastException
        // here.
        mAct = (MainAct) activity;
        adViewRender = new AdViewRender(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with the creation in onAttach, so each attach works with a renderer of its own.
        adViewRender.destroy();
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_home, container, false);

        community_name = App.getInstance().appData.getCommunity_name();
        if (StringUtil.isEmpty(community_name)) {
            // Falls back to the stored value when app data has none. Whatever is found, even null,
            // is written back so later reads skip SharedPreferences.
            community_name = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("community_name", null);
            App.getInstance().appData.setCommunity_name(community_name);
        }

        //  Title
        top_title = (TextView) ViewHelper.get(view, R.id.top_title);
        top_title.setText(community_name);

        btn_icon = (ImageView) ViewHelper.get(view, R.id.btn_icon);
        btn_icon.setVisibility(View.VISIBLE);

        //  Top Scan
        top_scan = (ImageView) ViewHelper.get(view, R.id.top_scan);

        more_event = (TextView) ViewHelper.get(view, R.id.more_event);
        more_supermarket = (TextView) ViewHelper.get(view, R.id.more_supermarket);

        event_item1 = (ImageView) ViewHelper.get(view, R.id.event_item1);
        event_item2 = (ImageView) ViewHelper.get(view, R.id.event_item2);

        supermarket_item1 = (ViewGroup) ViewHelper.get(view, R.id.supermarket_item1);
        supermarket_item2 = (ViewGroup) ViewHelper.get(view, R.id.supermarket_item2);
        supermarket_item3 = (ViewGroup) ViewHelper.get(view, R.id.supermarket_item3);

        top_ad_layout = (ViewGroup) ViewHelper.get(view, R.id.top_ad_layout);

        home_menu_1 = (ViewGroup) ViewHelper.get(view, R.id.home_menu_1);
        home_menu_2 = (ViewGroup) ViewHelper.get(view, R.id.home_menu_2);
        home_menu_3 = (ViewGroup) ViewHelper.get(view, R.id.home_menu_3);
        home_menu_4 = (ViewGroup) ViewHelper.get(view, R.id.home_menu_4);
        home_menu_5 = (ViewGroup) ViewHelper.get(view, R.id.home_menu_5);
        home_menu_6 = (ViewGroup) ViewHelper.get(view, R.id.home_menu_6);
        home_menu_7 = (ViewGroup) ViewHelper.get(view, R.id.home_menu_7);
        home_menu_8 = (ViewGroup) ViewHelper.get(view, R.id.home_menu_8);
        home_menu_9 = (ViewGroup) ViewHelper.get(view, R.id.home_menu_9);

        home_menu_10 = (ViewGroup) ViewHelper.get(view, R.id.home_menu_10);

        main_zxgg_layout = (ViewGroup) ViewHelper.get(view, R.id.main_zxgg_layout);
        main_ad_layout = (ViewGroup) ViewHelper.get(view, R.id.main_ad_layout);
        top_title_view = (ViewGroup) ViewHelper.get(view, R.id.top_title_view);
        return view;
    }

    @Override
    protected void initData() {
        inflater = LayoutInflater.from(getActivity());
        getAdList();
    }

    /**
     * Becomes true once a home response succeeds at the business level, even if it held no ads.
     * refreshView reads it so it refetches only while no load has succeeded.
     */
    private boolean isSuccess;
    private void getAdList() {
        RequestParams params = RequestParamsBuilder.begin().addToken().addUserInfo().end();

        HttpUtil.post("https://203.0.113.1/community/rest/community/homeList", params, new BusinessResponseHandler(getActivity(), true) {
            @Override
            protected void onBusinessSuccess(JSONObject response, Object extra) {
                super.onBusinessSuccess(response, extra);
                // 顶部广告条
                isSuccess = true;
                Type listType = new TypeToken<List<AdGroup>>() {}.getType();
                Gson gson = new Gson();

                List<AdGroup> ad_group_list = gson.fromJson(response.optString("ad_group_list"), listType);
                // Notices and social ads are rendered only inside this branch, so an empty or
                // missing top ad list leaves both sections as they were. Only the first top group
                // is shown, and removeAllViews stops a repeated load from stacking banners.
                if (ad_group_list != null && !ad_group_list.isEmpty()) {
                    top_ad_layout.removeAllViews();

                    AdGroup adGroup = ad_group_list.get(0);
                    // The banner spans the full screen width, and its height follows the group's
                    // layout code through getLayoutParams.
                    LinearLayout.LayoutParams layoutParams = getLayoutParams(adGroup.getAd_group_layout());
                    top_ad_layout.addView(adViewRender.render(adGroup), layoutParams);

                    // 最新公告
                    JSONObject info_map = response.optJSONObject("info_map");
                    // Notices come from key "01" of info_map, the same value passed as
                    // info_type_id when the bar is tapped. A missing map gives null, which
                    // showZxgg treats as no notices.
                    JSONArray zxgg = info_map != null ? info_map.optJSONArray("01") : null;
                    showZxgg(zxgg);

                    // 社交馆广告
                    String ad_group_list_sj = response.optString("ad_group_list_sj");
                    showAdViews(ad_group_list_sj);
                }

            }
        });
    }

    private void showZxgg(JSONArray jsonArray) {
        if (jsonArray != null && jsonArray.length() > 0) {
            // The bar is made visible before it is filled, so a bar hidden by an earlier empty
            // response shows again when notices arrive.
            main_zxgg_layout.setVisibility(View.VISIBLE);
            TextView main_zxgg_text = (TextView) ViewHelper.get(getActivity(), R.id.main_zxgg_text);
            StringBuffer sb = new StringBuffer();
            // Fewer than three notices are all joined with a run of spaces between them, and three
            // or more show only the first three. For example, two titles give A, spaces, B, and
            // five titles give the first three joined the same way.
            if (jsonArray.length() < 3) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject data = (JSONObject) jsonArray.optJSONObject(i);
                    sb.append(data.optString("title"));
                    if (i != jsonArray.length() - 1) {
                        sb.append("                ");
                    }
                }
            } else {
                JSONObject obj1 = (JSONObject) jsonArray.optJSONObject(0);
                sb.append(obj1.optString("title"));

                sb.append("                ");

                JSONObject obj2 = (JSONObject) jsonArray.optJSONObject(1);
                sb.append(obj2.optString("title"));

                sb.append("                ");

                JSONObject obj3 = (JSONObject) jsonArray.optJSONObject(2);
                sb.append(obj3.optString("title"));
            }

            // Text is set only when something was appended, so a single notice with an empty title
            // keeps the previous text.
            if (StringUtil.isNotEmpty(sb)) {
                main_zxgg_text.setText(sb);
            }
        } else {
            LogUtil.i(TAG, "最新公告为空");
            // With no notices the whole bar is hidden, together with its tap target for the notice
            // list.
            main_zxgg_layout.setVisibility(View.GONE);
        }

    }

    private void showAdViews(String content) {
        // An empty string, which optString also returns for a missing key, keeps the current
        // social ad views.
        if (content.isEmpty()) {
            return;
        }

        Type listType = new TypeToken<List<AdGroup>>() {}.getType();
        Gson gson = new Gson();
        List<AdGroup> ad_group_list = gson.fromJson(content, listType);
        if (ad_group_list.isEmpty()) {
            return;
        }

        AdGroup adGroup = ad_group_list.get(0);
        LinearLayout.LayoutParams layoutParams = getLayoutParams(adGroup.getAd_group_layout());
        main_ad_layout.removeAllViews();

        View lineView;
        // A divider comes before each group and one more closes the list, so n groups produce n+1
        // dividers; two groups give line, ad, line, ad, line. Each group is sized by its own
        // layout code.
        for (int k = 0; k < ad_group_list.size(); k++) {
            AdGroup adGroup1 = ad_group_list.get(k);
            LinearLayout.LayoutParams layoutParams1 = getLayoutParams(adGroup1.getAd_group_layout());
            lineView = inflater.inflate(R.layout.ad_line, main_ad_layout, false);
            main_ad_layout.addView(lineView);

            main_ad_layout.addView(adViewRender.render(adGroup1), layoutParams1);
        }

        lineView = inflater.inflate(R.layout.ad_line, main_ad_layout, false);
        main_ad_layout.addView(lineView);
    }

    // 布局参数：宽度为屏幕宽度，高度按布局类型(1A、1B、2A、3A、4A、4B、5A)计算
    private LinearLayout.LayoutParams getLayoutParams(String layout) {
        // Width is always the stored screen width. Height is a fixed ratio of it for known layout
        // codes and wrap_content otherwise. Multiplying before dividing keeps integer precision:
        // for a width of 1080, 1A/1B give 360, 2A/3A give 432, 4A gives 5400/16 = 337, and 4B/5A
        // give 540.
        int screenWidth = App.getInstance().appData.getWidth();
        int width = screenWidth;
        int height = LinearLayout.LayoutParams.WRAP_CONTENT;
        if ("1A".equals(layout)||"1B".equals(layout)) {
            height = screenWidth / 3;
        } else if ("2A".equals(layout)||"3A".equals(layout)) {
            height = screenWidth * 2 / 5;
        } else if ("4A".equals(layout)) {
            height = screenWidth*5 / 16;
        } else if ("4B".equals(layout)||"5A".equals(layout)) {
            height = screenWidth / 2;
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
        return layoutParams;
    }

    @Override
    protected void initEvent() {
        top_title.setOnClickListener(this);
        top_scan.setOnClickListener(this);

        more_event.setOnClickListener(this);
        more_supermarket.setOnClickListener(this);

        event_item1.setOnClickListener(this);
        event_item2.setOnClickListener(this);

        supermarket_item1.setOnClickListener(this);
        supermarket_item2.setOnClickListener(this);
        supermarket_item3.setOnClickListener(this);

        home_menu_1.setOnClickListener(this);
        home_menu_2.setOnClickListener(this);
        home_menu_3.setOnClickListener(this);
        home_menu_4.setOnClickListener(this);
        home_menu_5.setOnClickListener(this);
        home_menu_6.setOnClickListener(this);
        home_menu_7.setOnClickListener(this);
        home_menu_8.setOnClickListener(this);
        home_menu_9.setOnClickListener(this);

        home_menu_10.setOnClickListener(this);

        main_zxgg_layout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Bundle bundle;
        Intent intent;
        switch (v.getId()) {
            case R.id.top_title:
                bundle = new Bundle();
                // Passes the name shown in the title rather than the field, so the detail screen
                // gets the same text the user sees.
                bundle.putString("community_name", top_title.getText().toString());
                startActivity(CommunityDetailAct.class, bundle);
                break;
            case R.id.main_zxgg_layout:
                intent = new Intent(mAct, XqggAct.class);
                intent.putExtra("info_type_id", "01");
                startActivity(intent);
                break;
            case R.id.top_scan:
                MainPopDialog dialog = new MainPopDialog(getActivity());
                // The window attributes are changed before show. Anchoring to the top right and
                // offsetting y by the title bar height places the dialog just below the bar.
                WindowManager.LayoutParams lay = dialog.getWindow().getAttributes();
                lay.gravity = Gravity.TOP | Gravity.RIGHT;
                lay.y = top_title_view.getHeight();
                dialog.show();
                break;
            case R.id.home_menu_1:
                // 报修
                startActivity(FaultHomeAct.class);
                break;
            case R.id.home_menu_2:

                intent = new Intent(mAct, PaymentHomeAct.class);
                // Unlike the other entries, this one starts through the host activity instead of
                // the fragment.
                mAct.startActivity(intent);
                break;
            case R.id.home_menu_3:
                // 便民电话
                startActivity(ConvenientTelAct.class);
                break;
            case R.id.home_menu_4:
                startActivity(NeighborhoodAct.class);
                break;
            case R.id.home_menu_5:
                // Only shows a toast and opens no screen, as do tile 8 and the event entries.
                ToastUtil.show(mAct, "正在建设中...");
                break;
            case R.id.home_menu_6:
                // 装修管理
                startActivity(DecorationManagerAct.class);

                break;
            case R.id.home_menu_10:
                startActivity(JoinGuideAct.class);
                break;

            case R.id.home_menu_7:
                // 全民入伙
                getShowView();
                break;

            case R.id.home_menu_8:
                ToastUtil.show(mAct, "正在建设中...");
                break;

            case R.id.home_menu_9:
                // 活动管理
                startActivity(EventListAct.class);
                break;

            case R.id.more_event:
            case R.id.event_item1:
            case R.id.event_item2:
                ToastUtil.show(mAct, "正在建设中...");
                break;

            case R.id.more_supermarket:
                intent = new Intent(mAct, ServicesAct.class);
                startActivity(intent);
                break;

            // All three shop entries open CommonWebAct and differ only in the url and title extras
            // they pass.
            case R.id.supermarket_item1:
                intent = new Intent(mAct, CommonWebAct.class);
                intent.putExtra("url", "http://shop-one.example/");
                intent.putExtra("title", "样板宾馆");
                startActivity(intent);
                break;

            case R.id.supermarket_item2:
                intent = new Intent(mAct, CommonWebAct.class);
                intent.putExtra("url", "http://shop-two.example/WelcomeServlet?remark=2&openid=YOUR_OPENID");
                intent.putExtra("title", "示范空间");
                startActivity(intent);
                break;

            case R.id.supermarket_item3:
                intent = new Intent(mAct, CommonWebAct.class);
                intent.putExtra("url", "http://shop-three.example/mobile/");
                intent.putExtra("title", "样例小屋");
                startActivity(intent);
                break;

            default:
                break;
        }
    }

    // 全民入伙
    private void getShowView() {
        RequestParams params = RequestParamsBuilder.begin().addToken(true).addUserInfo(true).end(true);

        HttpUtil.post("https://203.0.113.1/community/restV101/join/showPage", params, new BusinessResponseHandler(getActivity(), true) {
            @Override
            protected void onBusinessSuccess(JSONObject response, Object extra) {
                super.onBusinessSuccess(response, extra);
                JSONObject obj = response.optJSONObject("data");
                // A missing "data" object does nothing. A missing is_join reads as 0 and opens the
                // join introduction. A value of 1 opens a web page whose address is a fixed server
                // prefix plus the returned line path, and any other value does nothing.
                if (obj != null) {
                    int is_join = obj.optInt("is_join");
                    switch (is_join) {
                        case 0:
                            // 为0跳转到全民入伙介绍界面
                            startActivity(JoinHomeAct.class);
                            break;
                        case 1:
                            // 为1跳转到入口界面公用Web
                            String line = "http://203.0.113.1/community/" + obj.optString("line");
                            Intent intent = new Intent(getActivity(), CommonWebAct.class);
                            intent.putExtra("title", "我的入伙管理");
                            intent.putExtra("url", line);
                            startActivity(intent);
                            break;

                        default:
                            break;
                    }
                }
            }
        });
    }

    // 首页数据未加载成功时重新加载
    public void refreshView() {
        // Refetches the home data only if no earlier request has succeeded; after one success this
        // call does nothing.
        if (!isSuccess) {
            getAdList();
        }
    }

    // 处理对话框点击事件
    public void dialogClick(int index) {
        switch (index) {
            default:
                break;
        }
    }
}
