/*
 * Shows the fee list for a decoration application using the pass count passed in by the caller.
 * initData binds an empty list to the ListView through PriceAdapter, then posts the count to the
 * price service. On success, the parsed items replace the list contents in place and the adapter
 * is told to redraw. The confirm button in the title bar opens the decoration history and closes
 * this screen.
 */
package com.elvivia.lido.ui.decoration;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.elvivia.lido.R;
import com.elvivia.lido.base.BaseAct;
import com.elvivia.lido.help.BusinessResponseHandler;
import com.elvivia.lido.help.RequestParamsBuilder;
import com.elvivia.lido.help.ViewHelper;
import com.elvivia.lido.sporch.CommonAdapter;
import com.elvivia.lido.sporch.ViewHolder;
import com.elvivia.lido.util.HttpUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PricePreviewAct extends BaseAct {
    private ListView price_listview;
    private List<Price> mList;
    private PriceAdapter mAdapter;

    /**
     * One fee line, filled by Gson from the server's data array.
     */
    public class Price {
        /**
         * A primitive int, so a price entry without a count keeps 0 and is shown in the multiplied
         * form.
         */
        private int count;
        private String price_id;
        private String price_name;
        private String price_amount;
        /**
         * "0" marks an optional fee; any other value, including null, is shown as mandatory.
         */
        private String is_need;
        private String unit;


        public String getUnit() {
            return unit;
        }

        public void setUnit(String unit) {
            this.unit = unit;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public String getPrice_id() {
            return price_id;
        }

        public void setPrice_id(String price_id) {
            this.price_id = price_id;
        }

        public String getPrice_name() {
            return price_name;
        }

        public void setPrice_name(String price_name) {
            this.price_name = price_name;
        }

        public String getPrice_amount() {
            return price_amount;
        }

        public void setPrice_amount(String price_amount) {
            this.price_amount = price_amount;
        }

        public String getIs_need() {
            return is_need;
        }

        public void setIs_need(String is_need) {
            this.is_need = is_need;
        }

    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_price_preview);
        initLeftIv();
        initTextTitle("价格预览");
        // Confirming moves on to the history list and finishes, so back does not return here.
        initRightOne("确定", new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(DecorationHistoryAct.class);
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        // Set by DecorationManagerAct after a successful submit.
        String count = getIntent().getStringExtra("passes_count");
        price_listview = ViewHelper.get(PricePreviewAct.this, R.id.price_listview);
        // The list and adapter exist before the request, so the callback only needs to refill the
        // same list.
        mList = new ArrayList<Price>();
        mAdapter = new PriceAdapter(this, R.layout.price_item, mList);
        price_listview.setAdapter(mAdapter);
        getData(count);
    }

    private void getData(String count) {
        RequestParams params = RequestParamsBuilder.begin().addToken().addUserInfo().add("passes_count", count).end();
        HttpUtil.post("https://203.0.113.10/community/rest/decoration/getDecorationPrice", params, new BusinessResponseHandler(PricePreviewAct.this, true, false, true) {

            @Override
            protected void onBusinessSuccess(JSONObject response, Object extra) {
                super.onBusinessSuccess(response, extra);
                Type listType = new TypeToken<List<Price>>() {
                }.getType();
                Gson gson = new Gson();
                List<Price> list = gson.fromJson((response.optString("data")), listType);
                // Clearing before adding replaces any earlier rows instead of appending to them.
                mList.clear();
                mList.addAll(list);
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void initEvent() {

    }

    public class PriceAdapter extends CommonAdapter<Price> {

        public PriceAdapter(Context context, int layoutId, List<Price> datas) {
            super(context, layoutId, datas);
        }

        @Override
        public void convert(ViewHolder holder, Price t) {
            holder.setText(R.id.name, t.getPrice_name());
            if (t.getCount() == 1) {
                holder.setText(R.id.amount, t.getPrice_amount() + "元");
            } else {
                holder.setText(R.id.amount, t.getPrice_amount() + "元  * " + t.getCount() + t.getUnit());
            }
            // TextUtils.equals returns false for null, so a missing is_need is shown as mandatory.
            holder.setText(R.id.need, TextUtils.equals(t.getIs_need(), "0") ? "选缴" : "必缴");
        }

    }

}
