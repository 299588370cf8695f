/*
 * Edits one alarm, either the one passed in as the "alarm" extra or a new empty one. initData
 * fills the time picker, days label and remark label from mAlarm, and setDays and setRemark change
 * mAlarm together with their labels. Saving writes mAlarm through DbUtils, sends a broadcast and
 * shows a progress dialog. A message one second later closes the dialog and returns RESULT_OK to
 * the caller. setTimePickerDivider restyles the picker's internal hour and minute wheels through
 * framework ids and reflection.
 */
package com.elvivia.lido.ui.zhyl;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.elvivia.lido.R;
import com.elvivia.lido.base.BaseAct;
import com.elvivia.lido.help.CustomHandler;
import com.elvivia.lido.help.ViewHelper;
import com.elvivia.lido.provider.DbUtils;
import com.elvivia.lido.ui.zhyl.JjylAct.Alarm;
import com.elvivia.lido.util.StringUtil;
import com.elvivia.lido.util.ToastUtil;
import com.elvivia.lido.widget.CommonProgressDialog;
import com.elvivia.lido.widget.JjylDaysDialog;
import com.elvivia.lido.widget.JjylRemarkDialog;

import java.lang.reflect.Field;
import java.util.Calendar;

public class JjylEditAct extends BaseAct implements View.OnClickListener {

    private TimePicker jjyl_edit_time;
    private TextView jjyl_edit_days;
    private TextView jjyl_edit_remark;

    private Alarm mAlarm;
    private CommonProgressDialog dialog;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_jjyl_edit);
        ((TextView) findViewById(R.id.top_title)).setText("添加闹钟");
        ((TextView) findViewById(R.id.top_done)).setVisibility(View.VISIBLE);
        jjyl_edit_time = ViewHelper.get(this, R.id.jjyl_edit_time);
        jjyl_edit_days = ViewHelper.get(this, R.id.jjyl_edit_days);
        jjyl_edit_remark = ViewHelper.get(this, R.id.jjyl_edit_remark);
        jjyl_edit_time.setIs24HourView(true);
        setTimePickerDivider();
    }

    @Override
    protected void initData() {
        // weekdays must be loaded before the days label is built below; the field is declared
        // further down but is first set here.
        weekdays = getResources().getStringArray(R.array.weekdays);
        mAlarm = (Alarm) getIntent().getSerializableExtra("alarm");
        if (mAlarm == null) {
            mAlarm = new Alarm();
        }

        // A stored time such as "07:05" sets the picker to 7 and 5. A new alarm only moves the
        // hour to the current hour and keeps the picker's starting minute.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        if (StringUtil.isNotEmpty(mAlarm.time)) {
            String[] arr = mAlarm.time.split(":");
            int h = Integer.valueOf(arr[0]);
            int m = Integer.valueOf(arr[1]);
            jjyl_edit_time.setCurrentHour(h);
            jjyl_edit_time.setCurrentMinute(m);
        } else {
            jjyl_edit_time.setCurrentHour(hour);
        }

        // This uses the same code-to-name mapping as the list row, without the content prefix. An
        // empty or invalid days value leaves the label empty or only partly filled.
        StringBuffer sb = new StringBuffer();
        String days = mAlarm.days;
        try {
            String[] split = days.split(",");
            for (int i = 0; i < split.length; i++) {
                int index = Integer.parseInt(split[i]) - 1;
                sb.append(weekdays[index]).append(" ");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        jjyl_edit_days.setText(sb);

        jjyl_edit_remark.setText(mAlarm.content);
    }

    @Override
    protected void initEvent() {
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.top_done).setOnClickListener(this);
        findViewById(R.id.jjyl_days_layout).setOnClickListener(this);
        findViewById(R.id.jjyl_remark_layout).setOnClickListener(this);
    }

    /**
     * Both setters keep mAlarm and the visible label in step, since saving checks the labels.
     */
    public void setRemark(String remark) {
        mAlarm.content = remark;
        jjyl_edit_remark.setText(remark);
    }

    public void setDays(String text, String days) {
        jjyl_edit_days.setText(text);
        mAlarm.days = days;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:// 返回
                finish();
                break;
            case R.id.top_done:// 保存闹钟
                // Both parts are padded to two digits, so 9:05 is stored as "09:05", the form that
                // initData splits on ':'.
                int hour = jjyl_edit_time.getCurrentHour();
                int minute = jjyl_edit_time.getCurrentMinute();
                String hourStr = hour < 10 ? "0" + hour : "" + hour;
                String minuteStr = minute < 10 ? "0" + minute : "" + minute;
                mAlarm.time = hourStr + ":" + minuteStr;

                // The check reads the days label, not mAlarm.days, so an empty label stops the
                // save. The time above has already been set on mAlarm, but nothing is written when
                // a check fails.
                String days = jjyl_edit_days.getText().toString().trim();
                if (StringUtil.isEmpty(days)) {
                    ToastUtil.show(this, "请选择重复方式");
                    return;
                }

                String remark = jjyl_edit_remark.getText().toString().trim();
                if (StringUtil.isEmpty(remark)) {
                    ToastUtil.show(this, "请填写备注");
                    return;
                }

                mAlarm.content = remark;
                // Every save switches the alarm on, whatever its status was before.
                mAlarm.status = "1";
                DbUtils.addOrUpdateAlarm(this, mAlarm);

                // The screen is closed by this one-second delayed message, not by the save itself.
                // Until the message arrives, the progress dialog stays up and an outside touch
                // does not cancel it.
                Message msg = mHandler.obtainMessage();
                msg.obj = remark;
                mHandler.sendMessageDelayed(msg, 1 * 1000);

                dialog = new CommonProgressDialog(this);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();

                // The "com.elvivia.lido.alarm" broadcast carries the remark, the day codes and the
                // "HH:mm" time.
                Intent alarmIntent = new Intent("com.elvivia.lido.alarm");
                alarmIntent.putExtra("text", remark);
                alarmIntent.putExtra("days", mAlarm.days);
                alarmIntent.putExtra("time", mAlarm.time);
                sendBroadcast(alarmIntent);
                break;
            case R.id.jjyl_days_layout: {// 闹钟重复
                // The days dialog gets mAlarm itself, while the remark dialog further down gets
                // only the current label text.
                JjylDaysDialog jjylDaysDialog = new JjylDaysDialog(JjylEditAct.this, mAlarm);
                jjylDaysDialog.show();
            }
                break;
            case R.id.jjyl_remark_layout: {// 闹钟备注
                JjylRemarkDialog jjylRemarkDialog = new JjylRemarkDialog(JjylEditAct.this,
                        jjyl_edit_remark.getText().toString().trim());
                jjylRemarkDialog.show();
            }
                break;
        }
    }

    /**
     * The handler dismisses the progress dialog if one exists, then sets RESULT_OK so JjylAct
     * reloads its list, and finishes.
     */
    private CustomHandler mHandler = new CustomHandler(this) {
        @Override
        protected void handleCustomMessage(Message msg) {
            if (dialog != null)
                dialog.dismiss();
            Intent data = new Intent();
            setResult(RESULT_OK, data);
            finish();
        }
    };

    private String[] weekdays;

    /**
     * 时间选择器后期样式特殊处理
     */
    public void setTimePickerDivider() {
        // NumberPicker exists from API 11. The hour, minute and divider views are looked up by
        // their framework ids inside the TimePicker's own layout.
        if (Build.VERSION.SDK_INT >= 11) {
            int hour = getResources().getIdentifier("android:id/hour", null, null);
            NumberPicker hourView = (NumberPicker) jjyl_edit_time.findViewById(hour);
            int minute = getResources().getIdentifier("android:id/minute", null, null);
            NumberPicker minuteView = (NumberPicker) jjyl_edit_time.findViewById(minute);

            setNumberPickerStyle(hourView);
            setNumberPickerStyle(minuteView);

            int divider = getResources().getIdentifier("android:id/divider", null, null);
            TextView first = (TextView) jjyl_edit_time.findViewById(divider);
            first.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The NumberPicker's private fields are read by name. The selection divider becomes
     * transparent and the center text becomes 22sp in text_333. The wheel Paint then gets the same
     * size and color so the scrolling numbers match the center one. A missing field or failed
     * access stops at that step and is only logged.
     */
    private void setNumberPickerStyle(NumberPicker numberPicker) {
        try {
            Field f1 = numberPicker.getClass().getDeclaredField("mSelectionDivider");
            f1.setAccessible(true);
            f1.set(numberPicker, getResources().getDrawable(R.drawable.transparent));

            Field f2 = numberPicker.getClass().getDeclaredField("mInputText");
            f2.setAccessible(true);
            TextView inputText = (TextView) f2.get(numberPicker);
            inputText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            inputText.setTextColor(getResources().getColor(R.color.text_333));

            Field f = numberPicker.getClass().getDeclaredField("mSelectorWheelPaint");
            f.setAccessible(true);
            Paint paint = (Paint) f.get(numberPicker);
            paint.setTextSize(inputText.getTextSize());
            paint.setColor(getResources().getColor(R.color.text_333));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
