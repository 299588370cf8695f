/*
 * Shows the resident's collected info items in a list that is fetched from the server and rendered
 * by FlxxAdapter over infoList. getList posts one request with query_type "3" for the first page
 * of items. parseResult replaces the list contents and toggles an empty-state text. Tapping an
 * item opens FlxxDetailAct for a result, and a RESULT_OK return reloads the list.
 */
package com.elvivia.lido.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.elvivia.lido.R;
import com.elvivia.lido.adapter.FlxxAdapter;
import com.elvivia.lido.base.BaseAct;
import com.elvivia.lido.entity.Info;
import com.elvivia.lido.help.BusinessResponseHandler;
import com.elvivia.lido.help.RequestParamsBuilder;
import com.elvivia.lido.help.ViewHelper;
import com.elvivia.lido.ui.info.FlxxDetailAct;
import com.elvivia.lido.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MyCollection2Act extends BaseAct implements View.OnClickListener {
    private ListView myCollectionList;
    private TextView noCollection;
    private FlxxAdapter listAdapter;
    private List<Info> infoList;
    private TextView title;
    /**
     * Request code for the detail screen. A RESULT_OK result under this code triggers a reload.
     */
    private final static int CODE_REFRESH = 1;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_collection);
        title = (TextView) this.findViewById(R.id.top_title);
        title.setText(R.string.my_collection);
        myCollectionList = (ListView) this.findViewById(R.id.my_collection_list);
        noCollection = (TextView) this.findViewById(R.id.no_collection);

    }

    @Override
    protected void initData() {
        infoList = new ArrayList<>();
        // parseResult later refills infoList in place and then notifies this adapter.
        listAdapter = new FlxxAdapter(this, 0, infoList);
        myCollectionList.setAdapter(listAdapter);
        getList();
    }

    private void getList() {
        // Requests only the first page, starting at 0 with a count of 20. No later pages are
        // fetched.
        RequestParams params = RequestParamsBuilder.begin().addToken().addUserInfo().add("query_type", "3")
                        .add("start", 0).add("count", 20).end();
        HttpUtil.post("https://203.0.113.10/community/rest/info/queryInfoResidentList", params, new BusinessResponseHandler(this, true) {
            @Override
            protected void onBusinessSuccess(JSONObject response, Object extra) {
                super.onBusinessSuccess(response, extra);
                parseResult(response);
            }
        });
    }

    private void parseResult(JSONObject resp) {
        Gson gson = new Gson();
        // A null parse result leaves the list empty instead of failing.
        List<Info> list = gson.fromJson(resp.optString("info_list"), ViewHelper.getInfoListType());
        infoList.clear();
        if (list != null) {
            infoList.addAll(list);
        }
        listAdapter.notifyDataSetChanged();
        // The empty-state text shows exactly when no items remain after the refill.
        if (infoList.size() > 0) {
            noCollection.setVisibility(View.GONE);
        }else{
            noCollection.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initEvent() {
        findViewById(R.id.btn_back).setOnClickListener(this);
        myCollectionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // Passes the tapped item's id, and the screen title as p_name, to the detail
                // screen.
                bundle.putString("info_id",((Info) listAdapter.getItem(position)).getInfo_id());
                bundle.putString("p_name",title.getText().toString());
                Intent intent = new Intent(MyCollection2Act.this,FlxxDetailAct.class);
                intent.putExtras(bundle);
                MyCollection2Act.this.startActivityForResult(intent,CODE_REFRESH);
            }
        });

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for CODE_REFRESH reloads the list. Any other result leaves it
        // unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CODE_REFRESH:
                    getList();
                    break;
            }
        }
    }
}
