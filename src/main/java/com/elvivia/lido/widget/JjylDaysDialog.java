/*
 * Bottom-anchored dialog that lets the user pick the weekdays on which an alarm repeats. onCreate
 * inflates one row per entry of the weekdays string array and pre-selects row i when the alarm's
 * days string contains the digit i+1. Each row toggles its own check image when tapped. On OK,
 * onClick walks the rows in order, builds a space-separated list of labels and a comma-separated
 * list of 1-based day numbers, and passes both to the hosting JjylEditAct; cancel just dismisses.
 */
package com.elvivia.lido.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvivia.lido.R;
import com.elvivia.lido.ui.zhyl.JjylAct;
import com.elvivia.lido.ui.zhyl.JjylEditAct;
import com.elvivia.lido.util.StringUtil;
import com.elvivia.lido.util.ToastUtil;

/**
 * 智慧养老-设置重复天数对话框
 */
public class JjylDaysDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    private ViewGroup select_days_layout;
    /**
     * Alarm whose days field seeds the initial selection; this dialog only reads it and never
     * writes back.
     */
    private JjylAct.Alarm mAlarm;
    private String[] weekdays;

    public JjylDaysDialog(Context context, JjylAct.Alarm alarm) {
        super(context);
        this.mContext = context;
        this.mAlarm = alarm;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_jjyl_days);
        Window window = getWindow();
        window.setBackgroundDrawableResource(R.color.transparent);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.getAttributes().gravity = Gravity.BOTTOM;
        setCanceledOnTouchOutside(false);
        select_days_layout = (ViewGroup) findViewById(R.id.select_days_layout);
        weekdays = mContext.getResources().getStringArray(R.array.weekdays);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        for (int i = 0; i < weekdays.length; i++) {
            View subView = inflater.inflate(R.layout.dialog_jjyl_item, select_days_layout, false);
            TextView item_text = (TextView) subView.findViewById(R.id.item_text);
            ImageView item_select = (ImageView) subView.findViewById(R.id.item_select);
            item_text.setText(weekdays[i]);
            // Selection comes from a substring test on days: with days "1,3," rows 0 and 2 start
            // selected. When isNotEmpty reports days as empty, no row starts selected.
            item_select.setSelected(StringUtil.isNotEmpty(mAlarm.days) && mAlarm.days.contains(String.valueOf(i + 1)));
            subView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The toggle only flips the view's selected state; nothing is stored until OK,
                    // which reads that state back from the views.
                    item_select.setSelected(!item_select.isSelected());
                }
            });
            select_days_layout.addView(subView);
        }
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.btn_ok:
                StringBuffer days = new StringBuffer();
                StringBuffer days2 = new StringBuffer();
                // Child order equals inflation order, so index i maps back to day number i+1 as in
                // onCreate. Example: rows 0 and 2 selected give days "label0 label2 " and days2
                // "1,3,", each with a trailing separator.
                for (int i = 0; i < select_days_layout.getChildCount(); i++) {
                    View subView = select_days_layout.getChildAt(i);
                    TextView item_text = (TextView) subView.findViewById(R.id.item_text);
                    ImageView item_select = (ImageView) subView.findViewById(R.id.item_select);
                    if (item_select.isSelected()) {
                        days.append(item_text.getText()).append(" ");
                        days2.append(i + 1).append(",");
                    }
                }
                // With no row selected, days stays empty, so a toast prompts the user and the
                // dialog stays open.
                if (StringUtil.isEmpty(days)) {
                    ToastUtil.show(mContext, "请选择重复时间");
                    break;
                } else if (mContext instanceof JjylEditAct) {
                    ((JjylEditAct) mContext).setDays(days.toString(), days2.toString());
                    // Dismissal happens only after the result reaches a JjylEditAct host; with any
                    // other context the OK press does nothing and the dialog stays open.
                    dismiss();
                }
                break;
        }
    }
}
