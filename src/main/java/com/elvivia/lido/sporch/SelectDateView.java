/*
 * Dialog with two date pickers for the alarm history range. OK formats both dates, refuses an end
 * date before the start date with a toast and keeps the dialog open, and otherwise passes both to
 * the activity and closes. Cancel just closes.
 */
package com.elvivia.lido.sporch;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;

import com.elvivia.lido.R;
import com.elvivia.lido.util.ToastUtil;

import java.util.Locale;

/**
 * 告警历史的起止日期，确定后回调 AlarmHistoryAct.setSelectDate(开始, 结束)，格式 yyyy-MM-dd
 */
public class SelectDateView extends Dialog implements View.OnClickListener {

	private AlarmHistoryAct act;
	private DatePicker start_date;
	private DatePicker end_date;

	public SelectDateView(AlarmHistoryAct act) {
		super(act);
		this.act = act;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView. Requesting a window feature after the content is set
		// throws an AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_select_date);
		// Set after setContentView so the dialog spans the screen width instead of wrapping its
		// content.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		start_date = (DatePicker) findViewById(R.id.start_date);
		end_date = (DatePicker) findViewById(R.id.end_date);
		findViewById(R.id.btn_ok).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_ok) {
			String start = format(start_date);
			String end = format(end_date);
			// 同格式的日期串按字典序即按时间先后
			if (start.compareTo(end) > 0) {
				ToastUtil.show(getContext(), "结束日期不能早于开始日期");
				return;
			}
			act.setSelectDate(start, end);
		}
		// Reached by Cancel and by a valid OK. The invalid case returned above, so the dialog
		// stays open for correction.
		dismiss();
	}

	private static String format(DatePicker picker) {
		// DatePicker months run from 0 to 11, so 1 is added. Zero padding turns month 0 and day 5
		// into "01" and "05", which keeps the string comparison in onClick in date order;
		// unpadded, "9" would sort after "10".
		return String.format(Locale.CHINA, "%04d-%02d-%02d", picker.getYear(), picker.getMonth() + 1, picker.getDayOfMonth());
	}
}
