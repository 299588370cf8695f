/*
 * Shows one posted item with its author, text, phone number, picture grid and reply list, and lets
 * the user reply, toggle a collect flag, call the number or open an author's profile. initView
 * binds the views and registers a receiver that closes the screen on a broadcast. initData then
 * posts a detail query, and its success handler, parseResult, builds the Info that later actions
 * read. showResponseView rebuilds the reply rows below the layout's own children and runs again
 * after a reply is submitted. The back button returns either a bare OK result or the updated Info
 * with its list index.
 */
package com.elvivia.lido.ui.info;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.elvivia.lido.R;
import com.elvivia.lido.base.App;
import com.elvivia.lido.base.BaseAct;
import com.elvivia.lido.entity.Info;
import com.elvivia.lido.entity.Response;
import com.elvivia.lido.help.BusinessResponseHandler;
import com.elvivia.lido.help.RequestParamsBuilder;
import com.elvivia.lido.help.ViewHelper;
import com.elvivia.lido.help.WidgetHelper;
import com.elvivia.lido.ui.user.OtherUserProfileAct;
import com.elvivia.lido.util.HttpUtil;
import com.elvivia.lido.util.LogUtil;
import com.elvivia.lido.util.StringUtil;
import com.elvivia.lido.widget.ImageDialog;
import com.elvivia.lido.widget.OperateButton;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 信息详情页面
 */
public class FlxxDetailAct extends BaseAct implements View.OnClickListener {

    private ImageView user_icon;
    private TextView top_edit;
    private ScrollView flxx_detail_root;
    private EditText response_input;
    // 保存信息详情返回结果
    private Info info;

    private OperateButton flxx_detail_response;
    private OperateButton flxx_detail_collect;

    /**
     * Set once a reply is posted successfully, and sent back with the result on exit so the caller
     * can tell that replies changed.
     */
    private boolean addResponse = false;

    private ViewGroup flxx_response_layout;
    private TextView no_response;
    // 反馈信息列表在xml中的子view数量
    private int respTopCount;

    /**
     * Set after a successful collect toggle; while true, the back button returns RESULT_OK with no
     * data instead of the updated item.
     */
    private boolean changeCollection;

    /**
     * Any broadcast carrying the action registered in initView closes this screen; the receiver
     * stays registered until onDestroy.
     */
    private BroadcastReceiver infoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    /**
     * One listener serves all reply avatars; each avatar holds its author's resident id as the
     * view tag, which showResponseView sets.
     */
    private View.OnClickListener iconOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            goUserDetail((String)v.getTag());
        }
    };

    @Override
    protected void initView() {
        setContentView(R.layout.activity_flxx_detail);
        TextView title = ViewHelper.get(this, R.id.top_title);
        title.setText(getIntent().getStringExtra("p_name"));

        top_edit = ViewHelper.get(this, R.id.top_edit);
        // The edit button is shown only when the caller passed a fromType extra equal to "001";
        // otherwise it takes no space.
        top_edit.setVisibility(TextUtils.equals(getIntent().getStringExtra("fromType"), "001") ? View.VISIBLE : View.GONE);

        flxx_response_layout = ViewHelper.get(this, R.id.flxx_response_layout);
        flxx_detail_root = ViewHelper.get(this, R.id.flxx_detail_root);
        response_input = ViewHelper.get(this, R.id.response_input);
        WidgetHelper.setLimitLength(response_input, 4000);
        img_root = ViewHelper.get(this, R.id.img_root);

        no_response = ViewHelper.get(this, R.id.no_response);

        // Read before any reply rows exist, so this is the number of children defined in the XML;
        // showResponseView keeps these and removes only what follows.
        respTopCount = flxx_response_layout.getChildCount();

        user_icon = ViewHelper.get(this, R.id.user_icon);

        // 第一次进入activity时进行注册
        IntentFilter intentFilter = new IntentFilter("com.elvivia.lido.info.flxx");
        // Paired with the unregister in onDestroy, so the receiver lives exactly as long as this
        // activity.
        this.registerReceiver(infoReceiver, intentFilter);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.unregisterReceiver(infoReceiver);
    }

    @Override
    protected void initData() {
        String info_id = getIntent().getStringExtra("info_id");
        RequestParams params = RequestParamsBuilder.begin().addToken().addUserInfo().add("info_id", info_id)
                .add("has_response", "1").end();
        // has_response=1 asks for replies in the same response, so one object feeds both the Info
        // fields and info_response_list.
        HttpUtil.post("https://203.0.113.10/community/rest/info/queryInfoDetail", params, new BusinessResponseHandler(this, true) {
            @Override
            protected void onBusinessSuccess(JSONObject response, Object extra) {
                super.onBusinessSuccess(response, extra);
                parseResult(response);
            }
        });

    }

    private String[] mImgs;
    private GridLayout img_root;

    private void parseResult(JSONObject resp) {
        Gson gson = new Gson();
        // info stays null until this runs, which is why the collect, call and submit handlers
        // check it before use.
        info = gson.fromJson(resp.toString(), Info.class);

        // 将数据添加到相应的view中
        TextView flxx_detail_name = ViewHelper.get(this, R.id.flxx_detail_name);
        flxx_detail_name.setText(info.getHuman_name());

        TextView flxx_detail_time = ViewHelper.get(this, R.id.flxx_detail_time);
        flxx_detail_time.setText(ViewHelper.getDisplayData(info.getCreate_time()));

        flxx_detail_response = ViewHelper.get(this, R.id.flxx_detail_response);
        flxx_detail_collect = ViewHelper.get(this, R.id.flxx_detail_collect);
        flxx_detail_response.setText(String.valueOf(info.getResponse_count()));
        flxx_detail_collect.setText(String.valueOf(info.getCollection_count()));
        // The selected state mirrors isCollection and is flipped again by the collect handler
        // after a successful toggle.
        flxx_detail_collect.setSelected(info.isCollection());

        TextView flxx_detail_title = ViewHelper.get(this, R.id.flxx_detail_title);
        flxx_detail_title.setText(info.getTitle());
        TextView flxx_detail_content = ViewHelper.get(this, R.id.flxx_detail_content);
        flxx_detail_content.setText(info.getContent());

        TextView flxx_detail_tel = ViewHelper.get(this, R.id.flxx_detail_tel);
        flxx_detail_tel.setText(info.getMobile_no());

        String icon = info.getIcon_url();
        // The corner radius is half the icon width, so a square avatar is drawn as a circle; for
        // example, an 80px icon gets radius 40.
        if (StringUtil.isNotEmpty(icon)) {
            // 如果不为空，将头像图片显示出来
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .displayer(new RoundedBitmapDisplayer(getResources()
                            .getDimensionPixelSize(R.dimen.user_icon_w) / 2)).build();

            ViewHelper.imageLoader.displayImage(icon, user_icon, options);
        }

        // 点击用户头像进入用户详情
        user_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goUserDetail(info.getResident_id());
            }
        });

        // Both helpers read info, so they run only after it is set; showResponseView also
        // overwrites the reply count from the list it draws.
        showResponseView(resp, false);
        showImgView();

    }

    /**
     * 显示反馈信息
     */
    private void showResponseView(JSONObject resp, boolean toEnd) {
        // Removes every view after the first respTopCount, so a second call replaces the old rows
        // instead of appending duplicates; for example, 3 XML children plus 4 replies (8 views)
        // leaves childCount 11, and 8 views are removed starting at index 3.
        int childCount = flxx_response_layout.getChildCount();
        LogUtil.i(TAG, "childCount=" + childCount);
        // 移除新添加的反馈view
        flxx_response_layout.removeViews(respTopCount, childCount - respTopCount);
        JSONArray respArr = resp.optJSONArray("info_response_list");

        Type listType = new TypeToken<List<Response>>() {
        }.getType();
        List<Response> respList = new Gson().fromJson(respArr.toString(), listType);
        // The empty-state label is shown only when the parsed list has no entries.
        no_response.setVisibility(respList.isEmpty() ? View.VISIBLE : View.GONE);

        LayoutInflater inflater = LayoutInflater.from(this);

        // 添加反馈信息
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .displayer(new RoundedBitmapDisplayer(getResources()
                        .getDimensionPixelSize(R.dimen.user_icon_w) / 2)).build();

        // Each reply adds two children, its row and a divider, so n replies add 2n views after
        // respTopCount.
        for (Response response : respList) {
            View subView = inflater.inflate(R.layout.response_item, flxx_response_layout, false);
            TextView response_human_name = ViewHelper.get(subView, R.id.response_human_name);
            TextView response_time = ViewHelper.get(subView, R.id.response_time);
            TextView response_content = ViewHelper.get(subView, R.id.response_content);
            ImageView user_icon = ViewHelper.get(subView, R.id.user_icon);
            response_human_name.setText(response.getHuman_name());
            response_time.setText(ViewHelper.getDisplayTime(response.getResponse_time()));
            response_content.setText(response.getContent());

            String icon = response.getIcon_url();
            if (StringUtil.isNotEmpty(icon)) {
                // 如果不为空，将头像图片显示出来
                ViewHelper.imageLoader.displayImage(icon, user_icon, options);
            }

            flxx_response_layout.addView(subView);
            //添加分割线
            flxx_response_layout.addView(inflater.inflate(R.layout.divider_line, flxx_response_layout, false));
            // The tag carries the author's id to the shared iconOnClickListener, which passes it
            // to goUserDetail.
            user_icon.setTag(response.getResident_id());
            user_icon.setOnClickListener(iconOnClickListener);
        }
        // 滚动到最后
        flxx_detail_root.fullScroll(View.FOCUS_DOWN);
        // 更新反馈信息数量
        info.setResponse_count(String.valueOf(respList.size()));
        // The count stored in info is reset from respList.size() rather than incremented, so it
        // matches the rows drawn and is also what the back button returns.
        flxx_detail_response.setText(String.valueOf(info.getResponse_count()));
    }

    /**
     * Builds one grid cell per URL in info's comma-separated imgs string and returns early when
     * that string is empty.
     */
    private void showImgView() {
        String imgs = info.getImgs();
        if (StringUtil.isEmpty(imgs)) {
            LogUtil.i(TAG, "no imgs");
            return;
        }
        // 根据图片url显示
        mImgs = imgs.split(",");

        for (int i = 0; i < mImgs.length; i++) {
            ImageView imageView = new ImageView(this);
            int gap = getResources().getDimensionPixelSize(R.dimen.default_gap);
            // 计算图片宽高
            int w = (App.getInstance().appData.getWidth() - gap * 5) / 4;
            // Cells are w by w, where w fits four columns and five gaps across the screen width;
            // for example, 1080px with a 10px gap gives (1080 - 50) / 4 = 257px.
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.height = w;
            params.width = w;
            imageView.setLayoutParams(params);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ViewHelper.imageLoader.displayImage(mImgs[i], imageView, ViewHelper.options);
            img_root.addView(imageView);
            // The cell's position in mImgs becomes its tag, so the click listener can open the
            // viewer at that picture.
            imageView.setTag(i);
            imageView.setOnClickListener(imgClickListener);
        }
        // The grid is revealed only here, after at least the loop has run, so an item without
        // images keeps the layout's own visibility.
        img_root.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the image dialog on the whole mImgs array, starting at the index stored in the tapped
     * cell's tag.
     */
    private View.OnClickListener imgClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int index = (Integer) v.getTag();
            new ImageDialog(FlxxDetailAct.this, FlxxDetailAct.this.mImgs, index).show();
        }
    };

    @Override
    protected void initEvent() {
        // Every control routes to this activity's onClick, which dispatches on the view id.
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_resp_submit).setOnClickListener(this);
        findViewById(R.id.flxx_detail_collect).setOnClickListener(this);
        findViewById(R.id.flxx_detail_response).setOnClickListener(this);
        findViewById(R.id.flxx_detail_tel_call).setOnClickListener(this);
        findViewById(R.id.top_edit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                // A collect toggle wins: the caller gets RESULT_OK with no data even if replies
                // were also added.
                if (changeCollection) {
                    // 收藏状态已变化
                    setResult(RESULT_OK);
                    finish();
                } else {
                    // 将变化后的信息带回至列表中更新显示
                    int index = getIntent().getIntExtra("index", -1);
                    // The index defaults to -1 when the caller passed none; the caller receives
                    // that index, the current info and the addResponse flag.
                    Intent data = new Intent();
                    data.putExtra("index", index);
                    data.putExtra("info", info);
                    data.putExtra("addResponse", addResponse);
                    setResult(RESULT_OK, data);
                    finish();
                }

                break;
            case R.id.btn_resp_submit:
                // 添加反馈信息
                String content = response_input.getText().toString().trim();
                // Input that is blank after trimming, or a tap before the detail has loaded, sends
                // nothing.
                if (StringUtil.isEmpty(content) || info == null)
                    return;
                RequestParams params = RequestParamsBuilder.begin().addToken().addUserInfo()
                        .add("info_id", info.getInfo_id()).add("title", info.getTitle())
                        .add("content", content).end();
                // 将新增的反馈数据添加到view中显示
                HttpUtil.post("https://203.0.113.10/community/rest/info/addInfoResponse", params, new BusinessResponseHandler(this, true) {
                    @Override
                    protected void onBusinessSuccess(JSONObject response, Object extra) {
                        super.onBusinessSuccess(response, extra);
                        addResponse = true;
                        response_input.setText("");

                        // 提交完成后 隐藏键盘
                        FlxxDetailAct.this.getWindow().setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        // Refetches the whole reply list instead of inserting the new reply
                        // locally, so the rows and the count come from the server.
                        getResponse();
                    }
                });
                break;
            case R.id.flxx_detail_collect:
                // Ignored until the detail has loaded; the request's operate_type is "20" while
                // the item is currently collected and "21" otherwise.
                if (info == null)
                    break;
                // 根据当前收藏状态选择操作类型
                params = RequestParamsBuilder.begin().addToken().addUserInfo().add("info_id", info.getInfo_id())
                        .add("operate_type", info.isCollection() ? "20" : "21").end();
                HttpUtil.post("https://203.0.113.10/community/rest/info/operateInfo", params, new BusinessResponseHandler(this, false, false, true) {
                    @Override
                    protected void onBusinessSuccess(JSONObject response, Object extra) {
                        super.onBusinessSuccess(response, extra);
                        changeCollection = true;
                        // The step is taken from the state before the flip below: collected gives
                        // -1, otherwise +1; for example, count 5 while collected becomes 4.
                        int x = info.isCollection() ? -1 : 1;
                        info.setCollection_count(String.valueOf(info.getIntCollection_count() + x));
                        // Must come after the count update, because both lines read isCollection
                        // and the count needs the old value.
                        info.setIs_collection(info.isCollection() ? "0" : "1");
                        flxx_detail_collect.setText(String.valueOf(info.getCollection_count()));
                        flxx_detail_collect.setSelected(info.isCollection());
                    }
                });
                break;
            case R.id.flxx_detail_response:
                // Focuses the reply box and raises the keyboard so the user can type a reply.
                showSoftView();
                break;
            case R.id.flxx_detail_tel_call:
                if (info == null)
                    break;
                ViewHelper.toDialView(this, info.getMobile_no());
                break;
            case R.id.top_edit://修改
                // Opens the add screen with the current item and this screen's title, without
                // waiting for a result.
                Intent intent = new Intent(this, FlxxAddAct.class);
                intent.putExtra("info", info);
                intent.putExtra("p_name",getIntent().getStringExtra("p_name"));
                startActivity(intent);
                break;
        }
    }

    /**
     * 添加一条反馈信息之后，重新获取反馈数据
     */
    private void getResponse() {
        // queryInfoResponseList
        RequestParams params = RequestParamsBuilder.begin().addToken().addUserInfo()
                .add("info_id", info.getInfo_id()).end();
        // 重新获取一次反馈数据,更新反馈列表界面
        HttpUtil.post("https://203.0.113.10/community/rest/info/queryInfoResponseList", params, new BusinessResponseHandler(this, true) {
            @Override
            protected void onBusinessSuccess(JSONObject response, Object extra) {
                // Hands the list response to showResponseView, which replaces the existing rows
                // and resets the displayed count.
                showResponseView(response, true);
            }
        });

    }

    /**
     * 跳转至用户信息页面
     *
     * @param userId
     */
    private void goUserDetail(String userId) {
        // Opens the other-user profile with info_type_id "03" and the given id, which comes from
        // info or from a reply avatar's tag.
        Bundle bundle = new Bundle();
        Intent intent = new Intent(this, OtherUserProfileAct.class);
        intent.putExtras(bundle);
        intent.putExtra("info_type_id", "03");
        intent.putExtra("user_id", userId);
        startActivity(intent);
    }

    private void showSoftView() {
        response_input.requestFocus();
        // 延时0.5s弹出
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) response_input.getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(response_input, 0);
            }
        }, 500);
    }
}
