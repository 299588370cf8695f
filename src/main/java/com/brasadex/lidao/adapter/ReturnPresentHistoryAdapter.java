/*
 * Turns a list of string maps into cashback rows showing the "transDesc", "transTime" and "disAmt"
 * values. A view passed back by the list is reused, and only its three texts are rewritten.
 */
package com.brasadex.lidao.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brasadex.lidao.util.DateUtil;
import com.brasadex.lidao.util.ResUtil;

import java.util.List;
import java.util.Map;

/**
 * 返现记录：交易说明、交易时间、返现金额
 */
public class ReturnPresentHistoryAdapter extends BaseAdapter {
    private List<Map<String, String>> data;
    private Context context;

    public ReturnPresentHistoryAdapter(Context context, List<Map<String, String>> data) {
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, ResUtil.getLayoutID(context, "brasadex_return_present_item"), null);
        }
        // For the time, DateUtil.getDate yields null when transTime does not match the
        // fourteen-digit pattern, getString then yields null, and the time field shows empty. The
        // amount is shown as stored with a plus sign in front, so "12.50" appears as "+12.50".
        Map<String, String> row = data.get(position);
        ((TextView) convertView.findViewById(ResUtil.getWidgetID(context, "returnPresentItemDesc"))).setText(row.get("transDesc"));
        // transTime为yyyyMMddHHmmss，显示为yyyy-MM-dd HH:mm
        String time = DateUtil.getString(DateUtil.getDate(row.get("transTime"), "yyyyMMddHHmmss"), "yyyy-MM-dd HH:mm");
        ((TextView) convertView.findViewById(ResUtil.getWidgetID(context, "returnPresentItemTime"))).setText(time);
        ((TextView) convertView.findViewById(ResUtil.getWidgetID(context, "returnPresentItemAmt"))).setText("+" + row.get("disAmt"));
        return convertView;
    }
}
