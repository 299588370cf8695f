/*
 * Feeds a list widget with transaction rows, each a string-keyed map from Gson, by inflating one
 * row layout and filling an icon and four text views per row. getView inflates a row only when no
 * recycled view is passed in. It caches that row's widgets in a Holder stored as the view's tag,
 * so later calls reuse them. Layout, widget, drawable and colour IDs are resolved by name through
 * ResUtil each time a row is bound.
 */
package com.brasadex.lidao.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.internal.LinkedTreeMap;
import com.brasadex.lidao.util.ResUtil;

import java.util.ArrayList;

/**
 * 类名称：BillAdapter
 * 描述：交易记录adapter
 *
 */
public class BillAdapter extends BaseAdapter {
    /**
     * Row source, held by reference: each map supplies transType, transStat and the four display
     * strings read in getView.
     */
    private ArrayList<LinkedTreeMap<String, String>> data;
    private Context context;

    /**
     * 方法描述：构造方法
     * @param context
     * @param data：数据源
     */
    public BillAdapter(Context context,
                       ArrayList<LinkedTreeMap<String, String>> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        // The row count follows the list size, so data must not be null; an empty list yields no
        // rows.
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the ID, so an ID names a slot rather than a particular
        // transaction once the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        // A null convertView means no recycled row is available: inflate one and look up its five
        // widgets once, so scrolling does not repeat findViewById.
        if (convertView == null) {
            holder = new Holder();
            convertView = View.inflate(context, ResUtil.getLayoutID(context, "brasadex_activity_bill_item"), null);
            holder.accountBookImageViewIcon = (ImageView) convertView.findViewById(ResUtil.getWidgetID(context, "accountBookImageViewIcon"));
            holder.accountBookTextViewType = (TextView) convertView.findViewById(ResUtil.getWidgetID(context, "accountBookTextViewType"));
            holder.accountBookTextViewTime = (TextView) convertView.findViewById(ResUtil.getWidgetID(context, "accountBookTextViewTime"));
            holder.accountBookTextViewNum = (TextView) convertView.findViewById(ResUtil.getWidgetID(context, "accountBookTextViewNum"));
            holder.accountBookTextViewState = (TextView) convertView.findViewById(ResUtil.getWidgetID(context, "accountBookTextViewState"));

            convertView.setTag(holder);
        } else {
            // Recycled rows carry the Holder set when they were created, so every view reused here
            // must have been made by this adapter.
            holder = (Holder) convertView.getTag();
        }

        // Picks the icon by transaction code; 24 shares the type 19 drawable, and any other or
        // missing code sets nothing, leaving whatever background the recycled row already had.
        String transType = data.get(position).get("transType");
        if ("06".equals(transType)) {
            holder.accountBookImageViewIcon
                    .setBackgroundResource(ResUtil.getDrawableID(context, "brasadex_trans_type06_bill"));
        } else if ("07".equals(transType)) {
            holder.accountBookImageViewIcon
                    .setBackgroundResource(ResUtil.getDrawableID(context, "brasadex_trans_type07_bill"));
        } else if ("19".equals(transType)) {
            holder.accountBookImageViewIcon
                    .setBackgroundResource(ResUtil.getDrawableID(context, "brasadex_trans_type19_bill"));
        } else if ("24".equals(transType)) {
            holder.accountBookImageViewIcon
                    .setBackgroundResource(ResUtil.getDrawableID(context, "brasadex_trans_type19_bill"));
        }

        // Display strings come preformatted from the map; a missing key yields null text.
        holder.accountBookTextViewType.setText(data.get(position).get("tradeDesc"));
        holder.accountBookTextViewTime.setText(data.get(position).get("acctDateDesc"));
        holder.accountBookTextViewNum.setText(data.get(position).get("transAmtDesc"));
        holder.accountBookTextViewState.setText(data.get(position).get("transStatDesc"));
        // Status "I" or "F" gets the accent colour from brasadex_bt_color; any other status, or a
        // missing one, is drawn grey.
        if ("I".equals(data.get(position).get("transStat")) || "F".equals(data.get(position).get("transStat"))) {
            holder.accountBookTextViewState.setTextColor(ResUtil.getColor(context, "brasadex_bt_color"));
        } else {
            holder.accountBookTextViewState.setTextColor(Color.parseColor("#949494"));
        }
        return convertView;
    }

    /**
     * 标签类
     *
     */
    class Holder {
        ImageView accountBookImageViewIcon; // 图标
        TextView accountBookTextViewType; // 类型
        TextView accountBookTextViewTime; // 交易时间
        TextView accountBookTextViewNum; // 交易金额
        TextView accountBookTextViewState; // 状态
    }

}
