/*
 * Handles a scheduled reminder broadcast: onReceive returns early unless the intent has non-empty
 * "text" and "days" extras, today's weekday appears in "days", and the stored alarm for the "time"
 * extra is not switched off. When all three hold it shows the text as a custom toast. AlarmDialog
 * is a titleless dialog with a transparent background whose OK button dismisses it.
 */
package com.elvivia.lido.receiver;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.elvivia.lido.R;
import com.elvivia.lido.base.App;
import com.elvivia.lido.provider.DbUtils;
import com.elvivia.lido.ui.zhyl.JjylAct;
import com.elvivia.lido.util.LogUtil;
import com.elvivia.lido.util.StringUtil;
import com.elvivia.lido.util.ToastUtil;

import java.util.Calendar;

public class AlarmReceiver extends BroadcastReceiver {
	public static final String ALARM_ACTION = "com.elvivia.lido.alarm";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null) {
			String text = intent.getStringExtra("text");
			if (StringUtil.isEmpty(text)) {
				return;
			}
			
			String days = intent.getStringExtra("days");
			if (StringUtil.isEmpty(days)) {
				return;
			}
			
			// 转换为周一=1 ... 周日=7
			Calendar calendar = Calendar.getInstance();
			// Calendar numbers Sunday as 1 and Saturday as 7. The shift below gives Monday 1
			// through Sunday 7, so Wednesday (4) becomes 3 and Sunday becomes 7.
			int week = calendar.get(Calendar.DAY_OF_WEEK);
			if (week == 1) {
				week = 7;
			} else {
				week--;
			}
			// This is a plain substring test: with days "1,3,5" a Wednesday (3) passes and a
			// Tuesday (2) returns early.
			if (!days.contains(String.valueOf(week))) {
				LogUtil.i("AlarmReceiver", "days:" + days + " & week:" + week);
				return;
			}
			
			String time = intent.getStringExtra("time");
			JjylAct.Alarm alarm = DbUtils.getAlarmByTime(context, time);
			// A missing database row does not block the toast; only a stored status of "0" does.
			if (alarm != null && TextUtils.equals(alarm.status, "0")) {
				LogUtil.i("AlarmReceiver", "alarm is close");
				return;
			}
			
			ToastUtil.showCustomToast(context, text);
		}
	}
	
	public static class AlarmDialog extends Dialog {
		private TextView dialog_alarm_text;
	
		public AlarmDialog(Context context) {
			super(context);
		}
	
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.dialog_alarm);
			
			dialog_alarm_text = (TextView) findViewById(R.id.dialog_alarm_text);
			
			Window window=getWindow();
			window.setBackgroundDrawableResource(R.color.transparent);
			// The width is three quarters of the width held in app data, so 1080 gives 810.
			window.setLayout(App.getInstance().appData.getWidth() * 3 / 4, WindowManager.LayoutParams.WRAP_CONTENT);
			
			findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}
		
		/**
		 * This only works once onCreate has run, after the dialog is shown, because the TextView
		 * is looked up there.
		 */
		public void setText(String text) {
			dialog_alarm_text.setText(text);
		}
		
	}
}
