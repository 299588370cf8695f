/*
 * Shows a paged, filterable list of posts with info type "02", fetched from a server query and
 * shown through SqltAdapter over the shared list mList. initView must run before initData and
 * initEvent, because both use the views it looks up. mStart is the offset of the next request and
 * also acts as a mode flag: at 0 parseResult replaces the list, otherwise it appends to it.
 * Results from the add and detail screens come back through onActivityResult, which either reloads
 * from the start or patches one item in place.
 */
package com.elvivia.lido.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.elvivia.lido.R;
import com.elvivia.lido.adapter.SqltAdapter;
import com.elvivia.lido.base.BaseFragment;
import com.elvivia.lido.entity.Info;
import com.elvivia.lido.help.BusinessResponseHandler;
import com.elvivia.lido.help.RequestParamsBuilder;
import com.elvivia.lido.help.ViewHelper;
import com.elvivia.lido.ui.MainAct;
import com.elvivia.lido.ui.info.SqltAddAct;
import com.elvivia.lido.ui.info.SqltDetailAct;
import com.elvivia.lido.util.HttpUtil;
import com.elvivia.lido.util.LogUtil;
import com.elvivia.lido.util.StringUtil;
import com.elvivia.lido.widget.ListViewMore;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class NeighborFragment extends BaseFragment implements View.OnClickListener {
    private static final String INFO_TYPE = "02";

    /**
     * Request codes for startActivityForResult, matched again in onActivityResult: CODE_ADD is
     * used for the add screen and CODE_REFRESH for the detail screen.
     */
    private final static int CODE_ADD = 1;
    public final static int CODE_REFRESH = 2;
    public final static int CODE_USER_PROFILE = 3;

    /**
     * Zero-based filter sent as info_typename. It starts at 0 to match the first tab, which
     * initView checks.
     */
    private int index = 0;

    private ListViewMore sqlt_list;
    private MainAct mAct;
    private SqltAdapter mAdapter;

    private List<Info> mList;
    private int total_count, mStart;

    private TextView no_info;
    private ImageView info_add;

    private RadioGroup type_radio;
    private RadioButton tab_1, tab_2, tab_3, tab_4, tab_5;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        LogUtil.i(TAG, "onAttach");
        // The cast requires the host to be MainAct; any other activity throws ClassCastException
        // here.
        mAct = (MainAct) activity;
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_neighbor, container, false);
        TextView top_title = (TextView) view.findViewById(R.id.top_title);
        top_title.setText("邻里");

        sqlt_list = (ListViewMore) ViewHelper.get(view, R.id.sqlt_list);

        ViewHelper.get(view, R.id.info_add).setVisibility(View.VISIBLE);

        no_info = (TextView) ViewHelper.get(view, R.id.no_info);

        ViewHelper.get(view, R.id.btn_back).setVisibility(View.GONE);
        info_add = (ImageView) ViewHelper.get(view, R.id.info_add);

        type_radio = (RadioGroup) ViewHelper.get(view, R.id.type_radio);
        tab_1 = (RadioButton) ViewHelper.get(view, R.id.tab_1);
        // Replacing the layout ids with 1 to 5 makes the RadioGroup report these values as
        // checkedId, and the listener subtracts 1 to get index. For example, tab_3 gives id 3 and
        // index 2.
        tab_1.setId(1);
        tab_1.setChecked(true);

        tab_2 = (RadioButton) ViewHelper.get(view, R.id.tab_2);
        tab_2.setId(2);
        tab_3 = (RadioButton) ViewHelper.get(view, R.id.tab_3);
        tab_3.setId(3);
        tab_4 = (RadioButton) ViewHelper.get(view, R.id.tab_4);
        tab_4.setId(4);
        tab_5 = (RadioButton) ViewHelper.get(view, R.id.tab_5);
        tab_5.setId(5);
        return view;
    }

    @Override
    protected void initData() {
        sqlt_list.addFooterView();

        mList = new ArrayList<Info>();
        // The code later mutates mList and calls notifyDataSetChanged instead of creating a new
        // adapter.
        mAdapter = new SqltAdapter(mAct, 0, mList);
        sqlt_list.setAdapter(mAdapter);
        getList(index);
    }

    // 获取社区圈信息列表
    private void getList(int index) {
        LogUtil.i(TAG, "getList");
        // Asks for 20 items from offset mStart. The index parameter, not the field, supplies
        // info_typename.
        RequestParams params = RequestParamsBuilder.begin().addToken()
                .addUserInfo().add("info_type_id", INFO_TYPE).add("start", mStart)
                .add("count", 20).add("info_typename", index).end();

        HttpUtil.post("https://203.0.113.1/community/rest/info/queryInfoList", params, new BusinessResponseHandler(mAct, mStart == 0) {
            @Override
            protected void onBusinessSuccess(JSONObject response, Object extra) {
                super.onBusinessSuccess(response, extra);
                parseResult(response);
            }
        });
    }

    // 解析数据
    private void parseResult(JSONObject resp) {
        Gson gson = new Gson();
        List<Info> list = gson.fromJson(
                resp.optString("info_list"),
                ViewHelper.getInfoListType());

        // An offset of 0 means a fresh load (first page, tab change, refresh, add or delete), so
        // old items are dropped. Any other offset appends the next page.
        if (mStart == 0) {
            mList.clear();
        }

        if (list != null) {
            mList.addAll(list);
        }
        mAdapter.notifyDataSetChanged();

        total_count = resp.optInt("total_count");

        sqlt_list.setEmptyView(no_info);

         // The footer stays while fewer items are loaded than the server total. For example, 20 of
         // 45 keeps it, and after the third page 45 of 45 hides it. A missing total_count reads as
         // 0 and hides it.
         if (mList.size() < total_count) {
             sqlt_list.showFooterView();
         } else {
             sqlt_list.hideFooterView();
         }
    }

    @Override
    protected void initEvent() {

        info_add.setOnClickListener(this);

        sqlt_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // The list position travels with the item id and comes back as the "index" extra,
                // so onActivityResult can patch that same item.
                bundle.putString("info_id", ((Info) mAdapter.getItem(position)).getInfo_id());
                bundle.putInt("index", position);
                Intent intent = new Intent(getActivity(), SqltDetailAct.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, CODE_REFRESH);
            }
        });
        sqlt_list.setLoadListener(new ListViewMore.onLoadListener() {
            @Override
            public void loadNextPage() {
                int size = mList.size();
                // Example: with 40 of 45 items loaded, the next request starts at offset 40. Once
                // all 45 are loaded, further calls only log.
                if (size >= total_count) {
                    LogUtil.i(TAG, "no more data");
                } else {
                    mStart = size;
                    getList(index);
                }
            }
        });

        type_radio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                index = checkedId - 1 ;
                // Resetting the offset makes parseResult replace the list with the first page of
                // the new filter instead of appending to it.
                mStart = 0 ;
                getList(index);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case CODE_ADD:
                    // 添加新条目
                    mStart = 0;
                    getList(index);
                    break;
                case CODE_REFRESH:
                    // 刷新列表
                    if (StringUtil.isNotEmpty(data.getStringExtra("type")) &&
                            TextUtils.equals(data.getStringExtra("type"), "delete")) {
                        mStart = 0;
                        getList(index);
                    } else {
                        // 修改条目数据
                        int index = data.getIntExtra("index", -1);
                        if (index >= 0 && data.getSerializableExtra("info") != null) {
                            Info tempInfo = (Info) data
                                    .getSerializableExtra("info");
                            Info info = mList.get(index);
                            info.setAgree_count(tempInfo.getAgree_count());
                            info.setResponse_count(tempInfo.getResponse_count());
                            info.setIs_agree(tempInfo.getIs_agree());
                            mAdapter.notifyDataSetChanged();
                        }
                    }

                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.info_add:
                intent = new Intent(mAct, SqltAddAct.class);
                startActivityForResult(intent, CODE_ADD);
                break;

            default:
                break;
        }
    }

    // 刷新界面
    public void refreshView() {
        // Reloads the first page for the selected tab and replaces the current contents.
        mStart = 0;
        getList(index);
    }

}
