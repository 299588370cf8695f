/*
 * Shows the user's collected items in three tabs: info entries, products and supermarkets.
 * initData builds an adapter over an empty list for each tab and starts three independent POST
 * requests, and each success handler clears and refills its own list in place before notifying the
 * adapter. The radio group picks which container layout is visible. One isEditMode flag, flipped
 * by the title-bar text or a long press, decides whether delete buttons show in the lists. A
 * detail screen that returns RESULT_OK reloads only its own tab, and SupermarketAdapter calls back
 * into refreshCount after a successful delete.
 */
package com.elvivia.lido.ui.supermarket;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.elvivia.lido.R;
import com.elvivia.lido.adapter.FlxxDeleteAdapter;
import com.elvivia.lido.adapter.ProductAdapter;
import com.elvivia.lido.base.BaseAct;
import com.elvivia.lido.entity.Info;
import com.elvivia.lido.entity.Product;
import com.elvivia.lido.entity.Supermarket;
import com.elvivia.lido.help.BusinessResponseHandler;
import com.elvivia.lido.help.RequestParamsBuilder;
import com.elvivia.lido.help.ViewHelper;
import com.elvivia.lido.help.ViewHolderHelper;
import com.elvivia.lido.ui.info.FlxxDetailAct;
import com.elvivia.lido.util.HttpUtil;
import com.elvivia.lido.util.LogUtil;
import com.elvivia.lido.util.StringUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 超市收藏:MyCollectionAct.
 */
public class MyCollectionAct extends BaseAct implements View.OnClickListener {

    /**
     * Info entries behind listAdapter; getList clears and refills this same list object rather
     * than replacing it.
     */
    private List<Info> infoList;
    private FlxxDeleteAdapter listAdapter;
    private List<Product> mGridData;
    private ProductAdapter mGridAdapter;
    /**
     * Shared with SupermarketAdapter as its ArrayAdapter backing list, so rows the adapter deletes
     * also vanish from here and refreshCount sees the new size.
     */
    private List<Supermarket> mListData;
    private SupermarketAdapter mListAdapter;

    private GridView collect_product_grid;
    private ListView collect_supermarket_list;
    private ListView my_collection_list;
    private RadioGroup radio_category;
    private TextView collect_product_count;
    private TextView collect_supermarket_count;
    private TextView product_edit;
    private TextView supermarket_edit;
    private TextView top_text;
    private TextView no_info;
    private TextView no_supermarket;
    private TextView noCollection;
    private ViewGroup product_edit_layout;
    private ViewGroup supermarket_edit_layout;
    private ViewGroup flxx_layout;
    private ViewGroup product_layout;
    private ViewGroup supermarket_layout;
    private RadioButton radio_flxx;
    private RadioButton radio_supermarket;
    private RadioButton radio_product;
    /**
     * Starts false and is flipped only in the top_text branch of onClick; every show…Mode call and
     * list reload reads it to decide delete-button visibility.
     */
    private boolean isEditMode = false;
    private TextView collect_info_count;

    /**
     * Request codes that tell onActivityResult which detail screen returned, so only the matching
     * list is reloaded.
     */
    private static final int CODE_REFRESH = 1;
    private static final int CODE_SUPERMARKET_REFRESH = 2;
    private static final int CODE_PRODUCT_REFRESH = 3;

    @Override
    protected void initView() {
        // Must run before the lookups below, since findViewById on an activity finds nothing until
        // a content view is set.
        setContentView(R.layout.activity_supermarket_collection);
        TextView top_title = ViewHelper.get(this, R.id.top_title);
        top_title.setText(R.string.my_collection);
        top_text = ViewHelper.get(this, R.id.top_text);
        // top_text serves as the edit/done toggle in the title bar; initEvent wires its click into
        // onClick.
        top_text.setVisibility(View.VISIBLE);
        flxx_layout = ViewHelper.get(this, R.id.flxx_layout);
        product_layout = ViewHelper.get(this, R.id.product_layout);
        supermarket_layout = ViewHelper.get(this, R.id.supermarket_layout);
        my_collection_list = ViewHelper.get(this, R.id.my_collection_list);
        collect_supermarket_list = ViewHelper.get(this, R.id.collect_supermarket_list);
        radio_category = ViewHelper.get(this, R.id.radio_category);
        collect_product_grid = ViewHelper.get(this, R.id.collect_product_grid);
        collect_product_count = ViewHelper.get(this, R.id.collect_product_count);
        collect_supermarket_count = ViewHelper.get(this, R.id.collect_supermarket_count);
        product_edit = ViewHelper.get(this, R.id.product_edit);
        supermarket_edit = ViewHelper.get(this, R.id.supermarket_edit);
        no_info = ViewHelper.get(this, R.id.no_info);
        no_supermarket = ViewHelper.get(this, R.id.no_supermarket);
        noCollection = (TextView) findViewById(R.id.no_collection);
        product_edit_layout = ViewHelper.get(this, R.id.product_edit_layout);
        supermarket_edit_layout = ViewHelper.get(this, R.id.supermarket_edit_layout);
        radio_flxx = ViewHelper.get(this, R.id.radio_flxx);
        radio_supermarket = ViewHelper.get(this, R.id.radio_supermarket);
        radio_product = ViewHelper.get(this, R.id.radio_product);
        collect_info_count = ViewHelper.get(this, R.id.collect_info_count);
    }

    @Override
    protected void initData() {
        infoList = new ArrayList<Info>();
        // After a delete, the whole info list is fetched again from the server rather than one row
        // being removed locally.
        listAdapter = new FlxxDeleteAdapter(this, 0, infoList, new FlxxDeleteAdapter.OnDeleteListener() {
            @Override
            public void onDelete() {
                getList();
            }
        });
        // isEditMode is still false here, so info rows start without delete buttons.
        listAdapter.showDeleteBtn(isEditMode);
        my_collection_list.setAdapter(listAdapter);
        mGridData = new ArrayList<Product>();
        mGridAdapter = new ProductAdapter(this, 0, mGridData);
        collect_product_grid.setAdapter(mGridAdapter);
        mListData = new ArrayList<Supermarket>();
        mListAdapter = new SupermarketAdapter(this, 0, mListData);
        collect_supermarket_list.setAdapter(mListAdapter);
        // Product is hidden and supermarket shown at start; flxx_layout is not touched here, so
        // its starting visibility comes from the layout.
        product_layout.setVisibility(View.GONE);
        supermarket_layout.setVisibility(View.VISIBLE);
        // The three requests run independently and may finish in any order; each handler touches
        // only its own list and its own count views.
        getProductList();
        getSupermarketList();
        getList();
    }

    @Override
    protected void initEvent() {
        findViewById(R.id.btn_back).setOnClickListener(this);
        top_text.setOnClickListener(this);
        supermarket_edit.setOnClickListener(this);
        product_edit.setOnClickListener(this);

        // Each branch shows one container and hides the other two; the product and supermarket
        // branches also reapply the delete-button state, since edit mode may have flipped while
        // that tab was hidden.
        radio_category.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (R.id.radio_flxx == checkedId) {
                    flxx_layout.setVisibility(View.VISIBLE);
                    product_layout.setVisibility(View.GONE);
                    supermarket_layout.setVisibility(View.GONE);
                }
                if (R.id.radio_product == checkedId) {
                    flxx_layout.setVisibility(View.GONE);
                    product_layout.setVisibility(View.VISIBLE);
                    supermarket_layout.setVisibility(View.GONE);
                    showProductMode();
                }
                if (R.id.radio_supermarket == checkedId) {
                    flxx_layout.setVisibility(View.GONE);
                    product_layout.setVisibility(View.GONE);
                    supermarket_layout.setVisibility(View.VISIBLE);
                    showSupermarketMode();
                }
            }
        });

        my_collection_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // Id and type name are read from the adapter at the tapped position and passed as
                // extras to the detail screen.
                bundle.putString("info_id", listAdapter.getItem(position).getInfo_id());
                bundle.putString("p_name", listAdapter.getItem(position).getInfo_type_name());
                Intent intent = new Intent(MyCollectionAct.this, FlxxDetailAct.class);
                intent.putExtras(bundle);
                // CODE_REFRESH makes a RESULT_OK return reload the info list, so changes made on
                // the detail screen show up here.
                startActivityForResult(intent, CODE_REFRESH);
            }
        });
        collect_supermarket_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent(MyCollectionAct.this, SupermarketDetailsAct.class);
                // The position indexes mListData directly, which matches the adapter because this
                // list has no header rows.
                Supermarket supermarket = mListData.get(position);
                data.putExtra("supermarket_id", supermarket.getSupermarket_id());
                data.putExtra("supermarket_name", supermarket.getSupermarket_name());
                startActivityForResult(data, CODE_SUPERMARKET_REFRESH);
            }
        });

        collect_product_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Product product = mGridData.get(position);
                Intent data = new Intent(MyCollectionAct.this, ProductDetailsAct.class);
                data.putExtra("product_id", product.getProduct_id());
                startActivityForResult(data, CODE_PRODUCT_REFRESH);
            }
        });

        // All three views share one long-press handler, so a long press on any tab enters edit
        // mode.
        my_collection_list.setOnItemLongClickListener(itemLongClickListener);
        collect_supermarket_list.setOnItemLongClickListener(itemLongClickListener);
        collect_product_grid.setOnItemLongClickListener(itemLongClickListener);
    }

    /**
     * Entering edit mode goes through top_text.performClick so the toggle logic stays only in
     * onClick. When already editing it just logs, so a long press never leaves edit mode.
     * Returning true consumes the press, and no item click is delivered for it.
     */
    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            if (isEditMode) {
                LogUtil.i(TAG, "已经是编辑模式");
            } else {
                top_text.performClick();
            }
            return true;
        }
    };

    /**
     * Public so SupermarketAdapter can call it after a delete. Counts are formatted into string
     * resources, and each edit row is hidden while its list is empty; for example 3 supermarkets
     * and 0 products leave the supermarket edit row visible and the product edit row GONE.
     */
    public void refreshCount() {
        collect_supermarket_count.setText(String.format(getString(R.string.collect_supermarket), mListData.size()));
        collect_product_count.setText(String.format(getString(R.string.collect_product), mGridData.size()));
        product_edit_layout.setVisibility(mGridData.size() == 0 ? View.GONE : View.VISIBLE);
        supermarket_edit_layout.setVisibility(mListData.size() == 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                this.finish();
                break;
            case R.id.supermarket_edit:
                break;
            case R.id.product_edit:
                break;
            // Flips edit mode; the label reads 完成 while editing and 编辑 otherwise. The info adapter
            // is always refreshed, but only the checked product or supermarket tab is refreshed
            // now; the other picks up the flag through onCheckedChanged when it is selected.
            case R.id.top_text: {
                //编辑模式
                isEditMode = !isEditMode;
                top_text.setText(isEditMode ? "完成" : "编辑");
                listAdapter.showDeleteBtn(isEditMode);
                listAdapter.notifyDataSetChanged();
                if (radio_supermarket.isChecked()) {
                    showSupermarketMode();
                }
                if (radio_product.isChecked()) {
                    showProductMode();
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * 显示商品
     */
    private void showProductMode() {
        LogUtil.i(TAG, "showProductMode---");
        // Handing the flag to the adapter covers rows it builds later; the loop below patches rows
        // that are already on screen.
        mGridAdapter.showDeleteButton(isEditMode);

        // getChildAt only reaches attached child views, so the loop stops at the first null. For
        // example, with 30 products and 8 rows on screen it updates children 0 to 7 and breaks at
        // i = 8.
        for (int i = 0; i < mGridAdapter.getCount(); i++) {
            View childAt = collect_product_grid.getChildAt(i);
            if (childAt == null) {
                LogUtil.i(TAG, "商品未显示");
                break;
            }
            // Rows without this view are skipped rather than failing.
            View delView = childAt.findViewById(R.id.product_item_del);
            if (delView != null) {
                if (isEditMode) {
                    delView.setVisibility(View.VISIBLE);
                } else {
                    delView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 设置超市模式
     */
    private void showSupermarketMode() {
        LogUtil.i(TAG, "showSupermarketMode---");
        // Same two-step update as showProductMode: the adapter flag covers future rows, and the
        // loop patches rows already attached to the list.
        mListAdapter.showDeleteButton(isEditMode);

        for (int i = 0; i < mListAdapter.getCount(); i++) {
            View childAt = collect_supermarket_list.getChildAt(i);
            if (childAt == null) {
                LogUtil.i(TAG, "商铺未显示");
                break;
            }
            View delView = childAt.findViewById(R.id.supermarket_item_del);
            if (delView != null) {
                if (isEditMode) {
                    delView.setVisibility(View.VISIBLE);
                } else {
                    delView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK leaves all lists as they are; each request code reloads
        // only its own list.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CODE_REFRESH:
                    getList();
                    break;
                case CODE_SUPERMARKET_REFRESH:
                    getSupermarketList();
                    break;
                case CODE_PRODUCT_REFRESH:
                    getProductList();
                    break;
            }
        }
    }

    /**
     * 获取商品列表
     */
    private void getProductList() {
        // Only token and user info are sent, with no paging parameters.
        RequestParams params = RequestParamsBuilder.begin().addToken().addUserInfo().end();

        HttpUtil.post("https://203.0.113.10/community/rest/supermarket/queryCollectedProduct", params,
                new BusinessResponseHandler(this, true) {
            @Override
            protected void onBusinessSuccess(JSONObject response, Object extra) {
                super.onBusinessSuccess(response, extra);
                Type listType = new TypeToken<List<Product>>() {
                }.getType();
                // Clearing and refilling the same list keeps the object the adapter was built
                // with.
                mGridData.clear();
                // The TypeToken subclass captures the generic List<Product> type that Gson needs
                // to build typed elements from the product_list string.
                List<Product> list = new Gson().fromJson(response.optString("product_list"), listType);
                mGridData.addAll(list);
                // The current edit flag is reapplied so freshly loaded rows match the mode the
                // user is in.
                mGridAdapter.showDeleteButton(isEditMode);
                mGridAdapter.notifyDataSetChanged();
                // Set once data has arrived; from then on the grid shows no_info whenever its
                // adapter is empty.
                collect_product_grid.setEmptyView(no_info);
                refreshCount();
            }
        });
    }

    /**
     * 获取商铺列表
     */
    private void getSupermarketList() {
        RequestParams params = RequestParamsBuilder.begin().addToken().addUserInfo().end();
        HttpUtil.post("https://203.0.113.10/community/rest/supermarket/queryCollectedSupermarket", params,
                new BusinessResponseHandler(this, false, false) {
            @Override
            protected void onBusinessSuccess(JSONObject response, Object extra) {
                super.onBusinessSuccess(response, extra);
                Type listType = new TypeToken<List<Supermarket>>() {
                }.getType();
                // Refilled in place so SupermarketAdapter, which holds this same list, sees the
                // new rows.
                mListData.clear();
                List<Supermarket> list = new Gson().fromJson(response.optString("supermarket_list"), listType);
                mListData.addAll(list);
                mListAdapter.showDeleteButton(isEditMode);
                mListAdapter.notifyDataSetChanged();
                // The supermarket list shows no_supermarket whenever its adapter has no rows.
                collect_supermarket_list.setEmptyView(no_supermarket);
                refreshCount();
            }
        });
    }

    private void getList() {
        // Asks for the first page only, starting at 0 with up to 20 entries, so at most 20 rows
        // are listed even when more are collected.
        RequestParams params = RequestParamsBuilder.begin()
                .addToken().addUserInfo()
                .add("query_type", "3")
                .add("info_type", "03")
                .add("start", 0)
                .add("count", 20)
                .end();
        HttpUtil.post("https://203.0.113.10/community/rest/info/queryInfoResidentList", params,
                new BusinessResponseHandler(this, true) {
            @Override
            protected void onBusinessSuccess(JSONObject response, Object extra) {
                super.onBusinessSuccess(response, extra);
                // total_count is the server's total, used for the label instead of the list size;
                // with 35 collected and 20 returned, the label shows 35.
                int total = response.optInt("total_count");
                Gson gson = new Gson();

                List<Info> list = gson.fromJson(response.optString("info_list"),
                        ViewHelper.getInfoListType());
                infoList.clear();
                // A null parse result leaves infoList empty, which then shows noCollection.
                if (list != null) {
                    infoList.addAll(list);
                }
                listAdapter.notifyDataSetChanged();
                // Unlike the other two tabs, the empty state here is toggled by hand instead of
                // through setEmptyView.
                if (infoList.size()>0) {
                    noCollection.setVisibility(View.GONE);
                    collect_info_count.setVisibility(View.VISIBLE);
                    collect_info_count.setText(String.format(getString(R.string.collect_info), total));
                } else {
                    noCollection.setVisibility(View.VISIBLE);
                    collect_info_count.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 超市适配器
     */
    public static class SupermarketAdapter extends ArrayAdapter<Supermarket> {

        /**
         * The same list passed to super, so mList.remove changes the ArrayAdapter's data; in
         * MyCollectionAct this is mListData.
         */
        List<Supermarket> mList;
        /**
         * Kept so a successful delete can reach the activity's refreshCount.
         */
        Context mContext;
        private boolean showDeleteButton;

        public SupermarketAdapter(Context context, int textViewResourceId, List<Supermarket> objects) {
            super(context, textViewResourceId, objects);
            this.mList = objects;
            this.mContext = context;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.supermarket_item, parent, false);
            }
            ImageView supermarket_icon = ViewHolderHelper.get(convertView, R.id.supermarket_icon);
            TextView supermarket_item_name = ViewHolderHelper.get(convertView, R.id.supermarket_item_name);
            TextView supermarket_item_context = ViewHolderHelper.get(convertView, R.id.supermarket_item_context);
            ImageView supermarket_item_del = ViewHolderHelper.get(convertView, R.id.supermarket_item_del);

            // Set on every bind so a recycled row never keeps the visibility from its earlier
            // position.
            supermarket_item_del.setVisibility(showDeleteButton ? View.VISIBLE : View.GONE);

            Supermarket supermarket = getItem(position);
            // A new listener is made on each bind, so it carries the position this row shows now.
            supermarket_item_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteSupermarket(position);
                }
            });
            if (StringUtil.isNotEmpty(supermarket.getIcon_url())) {
                ViewHelper.imageLoader.displayImage(supermarket.getIcon_url(), supermarket_icon);
            }
            supermarket_item_name.setText(supermarket.getSupermarket_name());
            supermarket_item_context.setText(supermarket.getSupermarket_desc());
            return convertView;
        }

        /**
         * 删除收藏
         */
        public void deleteSupermarket(final int position) {
            // The item is captured before the request; on success it is removed by object, not by
            // index, so if rows shift while the request is in flight the wrong row is not removed.
            final Supermarket item = getItem(position);
            RequestParams params = RequestParamsBuilder.begin().addToken().addUserInfo()
                    .add("operate_id", item.getSupermarket_id())
                    .add("operate_type", "10")
                    .end();

            HttpUtil.post("https://203.0.113.10/community/rest/supermarket/editCollection", params,
                    new BusinessResponseHandler(getContext(), false) {
                @Override
                protected void onBusinessSuccess(JSONObject response, Object extra) {
                    super.onBusinessSuccess(response, extra);
                    mList.remove(item);
                    notifyDataSetChanged();
                    // refreshCount is called only when the adapter was built with MyCollectionAct
                    // as its context; any other context just gets the list update.
                    if (mContext instanceof MyCollectionAct) {
                        ((MyCollectionAct) mContext).refreshCount();
                    }
                }
            });

        }

        /**
         * Only stores the flag and does not notify; callers either call notifyDataSetChanged or
         * update visible rows themselves, as the activity's show…Mode methods do.
         */
        public void showDeleteButton(boolean flag) {
            this.showDeleteButton = flag;
        }
    }

}
