/*
 * Turns a list of string maps into grid cells that each show only the map's "billDesc" value. The
 * list is held by reference, so changes the caller makes appear after notifyDataSetChanged.
 */
package com.brasadex.lidao.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brasadex.lidao.util.ResUtil;

import java.util.List;
import java.util.Map;

/**
 * 交易记录的分类筛选格子，显示billDesc
 */
public class BillClassifiAdapter extends BaseAdapter {
    private List<Map<String, String>> data;
    private Context context;

    public BillClassifiAdapter(Context context, List<Map<String, String>> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id stays stable only while the list order is unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused as it is and only its text is replaced; a row without
        // "billDesc" shows empty text.
        if (convertView == null) {
            convertView = View.inflate(context, ResUtil.getLayoutID(context, "brasadex_bill_classifi_item"), null);
        }
        TextView text = (TextView) convertView.findViewById(ResUtil.getWidgetID(context, "billClassifiTextView"));
        text.setText(data.get(position).get("billDesc"));
        return convertView;
    }
}
