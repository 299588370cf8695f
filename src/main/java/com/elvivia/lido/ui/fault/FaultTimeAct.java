/*
 * Lets the user pick a repair visit day from the next seven days and a time slot, then returns
 * them as one "time" string. initData builds one radio button per day and one per slot. Each
 * button's ID is its array index, so the checked ID in onClick indexes dates and slots directly.
 */
package com.elvivia.lido.ui.fault;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.elvivia.lido.R;
import com.elvivia.lido.base.BaseAct;
import com.elvivia.lido.help.ViewHelper;
import com.elvivia.lido.util.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 家庭报修的上门时间：近7天中的一天加一个时段，返回 time（如 "2016-05-12 08:00-10:00"）
 */
public class FaultTimeAct extends BaseAct implements View.OnClickListener {

	/**
	 * Number of day choices, counted from today.
	 */
	private static final int DAYS = 7;

	private RadioGroup fault_date_group;
	private RadioGroup fault_time_group;
	/**
	 * Holds the values in yyyy-MM-dd format, indexed by the day button's ID.
	 */
	private String[] dates;
	private String[] slots;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_fault_time);
		initTextTitle("上门时间");
		fault_date_group = ViewHelper.get(this, R.id.fault_date_group);
		fault_time_group = ViewHelper.get(this, R.id.fault_time_group);
	}

	@Override
	protected void initData() {
		LayoutInflater inflater = LayoutInflater.from(this);
		String[] weekdays = getResources().getStringArray(R.array.weekdays);
		SimpleDateFormat valueFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		SimpleDateFormat showFormat = new SimpleDateFormat("MM-dd", Locale.CHINA);
		Calendar c = Calendar.getInstance();
		dates = new String[DAYS];
		for (int i = 0; i < DAYS; i++) {
			// The value is formatted before c is advanced, so index 0 is today.
			dates[i] = valueFormat.format(c.getTime());
			String label;
			if (i == 0) {
				label = "今天";
			} else if (i == 1) {
				label = "明天";
			} else {
				// weekdays 周一开头，Calendar 周日为1
				label = weekdays[(c.get(Calendar.DAY_OF_WEEK) + 5) % 7];
			}
			RadioButton rb = (RadioButton) inflater.inflate(R.layout.screens_choice_item, fault_date_group, false);
			// The ID equals the index into dates. The two groups reuse IDs, but each group is
			// queried separately.
			rb.setId(i);
			rb.setText(label + "\n" + showFormat.format(c.getTime()));
			fault_date_group.addView(rb);
			// Advancing by day of month rolls over month and year ends.
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
		slots = getResources().getStringArray(R.array.screens_fault_time_slots);
		for (int i = 0; i < slots.length; i++) {
			RadioButton rb = (RadioButton) inflater.inflate(R.layout.screens_choice_item, fault_time_group, false);
			rb.setId(i);
			rb.setText(slots[i]);
			fault_time_group.addView(rb);
		}
	}

	@Override
	protected void initEvent() {
		initLeftIv();
		findViewById(R.id.btn_ok).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_ok) {
			int date = fault_date_group.getCheckedRadioButtonId();
			int slot = fault_time_group.getCheckedRadioButtonId();
			// getCheckedRadioButtonId returns -1 when nothing is checked, so a negative value
			// means no choice was made.
			if (date < 0) {
				ToastUtil.show(this, "请选择上门日期");
			} else if (slot < 0) {
				ToastUtil.show(this, "请选择上门时段");
			} else {
				Intent data = new Intent();
				// Joins the stored date value and the slot text with one space.
				data.putExtra("time", dates[date] + " " + slots[slot]);
				setResult(RESULT_OK, data);
				finish();
			}
		}
	}
}
