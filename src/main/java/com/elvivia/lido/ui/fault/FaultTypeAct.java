/*
 * Lets the user pick a fault type from a tree loaded from the server, or a reporting department
 * when the caller passes order_type "2", and hands the choice back as an activity result. initData
 * fetches the top-level nodes into mList, the list that backs FaultTypeAdapter. Tapping a node
 * with children swaps mList's contents for those children. Tapping a leaf asks the server for its
 * expire time and, on success, returns type_id and type_name with RESULT_OK and finishes. The
 * network callback and the click handler both edit mList in place and then notify the adapter.
 */
package com.elvivia.lido.ui.fault;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.elvivia.lido.R;
import com.elvivia.lido.base.BaseAct;
import com.elvivia.lido.help.BusinessResponseHandler;
import com.elvivia.lido.help.RequestParamsBuilder;
import com.elvivia.lido.help.ViewHelper;
import com.elvivia.lido.help.ViewHolderHelper;
import com.elvivia.lido.util.HttpUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FaultTypeAct extends  BaseAct implements View.OnClickListener{

    private ListView type_list;
    /**
     * The same list object is handed to the adapter, so it is only ever cleared and refilled,
     * never reassigned.
     */
    private List<FaultType> mList;
    private FaultTypeAdapter mAdapter;
    /**
     * Read from the launching intent and forwarded as service_type; if the extra is missing it is
     * null, TextUtils.equals treats that as not "2", and the default title stays.
     */
    private String order_type;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_fault_type);
        order_type = getIntent().getStringExtra("order_type");
        ((TextView)ViewHelper.get(this, R.id.top_title)).setText("故障类型");
        if (TextUtils.equals(order_type, "2"))
            ((TextView)ViewHelper.get(this, R.id.top_title)).setText("报事部门");
        type_list = (ListView) ViewHelper.get(this, R.id.type_list);
    }

    @Override
    protected void initData() {
        // initData reads type_list and order_type, so it depends on initView having run first.
        mList = new ArrayList<>();
        mAdapter = new FaultTypeAdapter(this, 0, mList);
        type_list.setAdapter(mAdapter);
        RequestParams params = RequestParamsBuilder.begin()
                .addToken()
                .addUserInfo()
                .add("service_type", order_type)
                .end();
        HttpUtil.post("https://203.0.113.10/community/rest/fault/getFaultType", params,
        new BusinessResponseHandler(this, true) {

            @Override
            protected void onBusinessSuccess(JSONObject response, Object extra) {
                super.onBusinessSuccess(response, extra);
                Gson gson = new Gson();
                Type myType = new TypeToken<List<FaultType>>() {}.getType();
                // The data field holds a JSON array string that Gson maps by field name onto
                // FaultType objects, including the nested childs lists.
                List<FaultType> list = gson.fromJson(response.optString("data"),myType);
                mList.clear();
                mList.addAll(list);
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void initEvent() {
        findViewById(R.id.btn_back).setOnClickListener(this);
        type_list.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // A node with an empty childs list is a leaf and is chosen; otherwise the list
                // drills one level down.
                if (mList.get(position).getChilds().isEmpty()) {
                    // The int id is turned into a string for both the request and the result
                    // extra.
                    final String type_id = mList.get(position).getId()+"";
                    final String type_name = mList.get(position).getName();
                    getExpireTime(type_id, type_name);
                } else {
                    // The child list is a separate object held by the tapped item, so it survives
                    // mList.clear(); for example, tapping A in [A(childs A1, A2), B] leaves the
                    // screen showing [A1, A2].
                    List<FaultType> list = mList.get(position).getChilds();
                    mList.clear();
                    mList.addAll(list);
                    mAdapter.notifyDataSetChanged();
                }
            }
            
        });
    }
    
    private void getExpireTime(final String type_id, final String type_name) {
        RequestParams params = RequestParamsBuilder.begin()
                .addToken()
                .addUserInfo()
                .add("type_id", type_id)
                .end();
        HttpUtil.post("https://203.0.113.10/community/rest/fault/getExpireTime", params, 
        new BusinessResponseHandler(this, true) {

            @Override
            protected void onBusinessSuccess(JSONObject response, Object extra) {
                super.onBusinessSuccess(response, extra);
                Boolean isHaveImg = response.optBoolean("data");
                Intent intent = new Intent();
                intent.putExtra("type_name", type_name);
                intent.putExtra("type_id", type_id);
                // The result must be set before finish() so the caller receives type_name and
                // type_id.
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
            
        });
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.btn_back) {
            finish();
        }
    }

    public class FaultTypeAdapter extends ArrayAdapter<FaultType> {

        private Context mContext;
        
        /**
         * The resource argument is not used for rows, since getView inflates fault_type_item
         * itself; the activity passes 0.
         */
        public FaultTypeAdapter(Context context, int resource,
                List<FaultType> objects) {
            super(context, resource, objects);
            mContext = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so a new view is inflated only when the list has none to reuse.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.fault_type_item, parent, false);
            }
            FaultType faultType = getItem(position);
            TextView type_name = ViewHolderHelper.get(convertView, R.id.type_name);
            type_name.setText(faultType.getName());
            return convertView;
        }
        
    }

    /**
     * Gson fills these fields by name from the server JSON; childs nests the same shape for
     * sub-types.
     */
    public class FaultType {
        private String type_no;
        private String name;
        private int id;
        private List<FaultType> childs;
        
        public String getType_no() {
            return type_no;
        }
        public void setType_no(String type_no) {
            this.type_no = type_no;
        }
        public String getName() {
            return name;
        }
        public void setName(String name) {
            this.name = name;
        }
        public int getId() {
            return id;
        }
        public void setId(int id) {
            this.id = id;
        }
        public List<FaultType> getChilds() {
            return childs;
        }
        public void setChilds(List<FaultType> childs) {
            this.childs = childs;
        }
    }
}
