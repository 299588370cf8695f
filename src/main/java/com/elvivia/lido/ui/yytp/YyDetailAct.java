/*
 * Shows one facility's booking screen: its weekly open rules, the user's existing reservations,
 * and pickers for date, start time and duration, then posts the reservation. The facility name, id
 * and rule list arrive as intent extras. setDate picks the rule for the chosen date and fills the
 * duration radio group. setTime checks the start against that rule, and checkTime derives end_time
 * from the checked duration. The fields rule, date, start_time and end_time carry this state, so
 * each step depends on the one before it having succeeded.
 */
package com.elvivia.lido.ui.yytp;

import android.content.Intent;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.elvivia.lido.R;
import com.elvivia.lido.base.BaseAct;
import com.elvivia.lido.entity.FacilityRecord;
import com.elvivia.lido.entity.FacilityRule;
import com.elvivia.lido.help.BusinessResponseHandler;
import com.elvivia.lido.help.FacilityRuleUtil;
import com.elvivia.lido.help.RequestParamsBuilder;
import com.elvivia.lido.help.ViewHelper;
import com.elvivia.lido.util.AppUtil;
import com.elvivia.lido.util.HttpUtil;
import com.elvivia.lido.util.LogUtil;
import com.elvivia.lido.util.StringUtil;
import com.elvivia.lido.util.ToastUtil;
import com.elvivia.lido.widget.DateSelectView;
import com.elvivia.lido.widget.ProductRadioGroup;
import com.elvivia.lido.widget.TimeSelectView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.format.DateTimeFormat;
import org.json.JSONObject;

public class YyDetailAct extends BaseAct implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
	private String facility_id;
	private String facility_name;
	private TextView date_text;
	private TextView time_text;
	private TextView yy_hint;
	/**
	 * Chosen date in yyyy-MM-dd form, set only when setDate accepts it; start_time and end_time
	 * are HH:mm strings set by setTime and checkTime.
	 */
	private String date;
	private String start_time;
	private String end_time;
	/**
	 * Rule matched to the chosen date's weekday by setDate; null until a date matches, and setTime
	 * and checkTime read its window and hours from it.
	 */
	private FacilityRule rule;
	private ProductRadioGroup select_time_radio;
	private DateSelectView dateSelectView;
	private ViewGroup yy_item_open;
	private ViewGroup record_layout;
	private ArrayList<FacilityRule> rule_list;
	private TimeSelectView timeSelectView;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_yy_detail);

		facility_name = getIntent().getStringExtra("facility_name");
		((TextView) findViewById(R.id.top_title)).setText(facility_name);

		record_layout = (ViewGroup) ViewHelper.get(this, R.id.record_layout);
		// Stays hidden unless parseResult receives at least one existing reservation.
		record_layout.setVisibility(View.GONE);
		date_text = (TextView) ViewHelper.get(this, R.id.date_text);
		time_text = (TextView) ViewHelper.get(this, R.id.time_text);
		yy_hint = (TextView) ViewHelper.get(this, R.id.yy_hint);
		yy_item_open = (ViewGroup) ViewHelper.get(this, R.id.yy_item_open);
		select_time_radio = (ProductRadioGroup) ViewHelper.get(this, R.id.select_time_radio);
	}

	@Override
	protected void initData() {
		// Must be supplied by the launching screen, because this loop and setDate both iterate it
		// directly.
		rule_list = (ArrayList<FacilityRule>) getIntent().getSerializableExtra("rule_list");
		facility_id = getIntent().getStringExtra("facility_id");
		// The reservation query is sent before the rules are drawn; its records are added to
		// record_layout by parseResult.
		queryFacilityReserve(facility_id);
		for (int i = 0; i < rule_list.size(); i++) {
			FacilityRule rule = rule_list.get(i);
			String weeks = rule.getWeek_enabled();
			if (!StringUtil.isEmpty(weeks)) {
				try {
					String[] weekarr = weeks.split(",");
					List<String> list = new ArrayList<String>();
					for (int j = 0; j < weekarr.length; j++) {
						list.add(weekarr[j]);
					}
					// Sorting lets getFormatWeeks collapse consecutive days into ranges; for
					// example "3,1,2" becomes 1,2,3.
					Collections.sort(list, new YyListAct.YyListAdapter.WeekComparator());

					String weekShow = getFormatWeeks(list);

					TextView textView = new TextView(this);
					textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
					textView.setTextColor(getResources().getColor(R.color.text_666));
					// Each rule becomes one line: the formatted day list, then its start and end
					// times.
					textView.setText(weekShow + "," + rule.getStart_time() + "-" + rule.getEnd_time());
					yy_item_open.addView(textView);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}

	@Override
	protected void initEvent() {
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.select_date_btn).setOnClickListener(this);
		findViewById(R.id.select_time_btn).setOnClickListener(this);
		findViewById(R.id.btn_yy).setOnClickListener(this);

		select_time_radio.setOnCheckedChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_back) {
			finish();
		} else if (id == R.id.select_date_btn) {
			// A new picker is built on each click; setDate writes messages to it or dismisses it,
			// so it must exist before setDate runs.
			dateSelectView = new DateSelectView(this);
			dateSelectView.show();
		} else if (id == R.id.select_time_btn) {
			// A time can be picked only after a date is accepted, since date_text and date are
			// both set only in setDate's success branch.
			if (StringUtil.isEmpty(date_text.getText()))
				ToastUtil.show(this, "请选择预约日期");
			else if (!StringUtil.isEmpty(date)) {
				timeSelectView = new TimeSelectView(this);
				timeSelectView.show();
			}
		} else if (id == R.id.btn_yy) {
			reserveFacility();
		}
	}

	private void reserveFacility() {
		if (StringUtil.isEmpty(date)) {
			ToastUtil.show(this, "日期不能为空");
		} else if (StringUtil.isEmpty(start_time)) {
			ToastUtil.show(this, "开始时间不能为空");
		} else if (StringUtil.isEmpty(end_time)) {
			ToastUtil.show(this, "结束时间不能为空");
		} else if (FacilityRuleUtil.check(this, date, start_time, end_time, rule_list)) {
			RequestParams params = RequestParamsBuilder.begin().addToken().addUserInfo().add("facility_id", facility_id)
					.add("facility_date", date).add("start_time", start_time).add("end_time", end_time).end();
			HttpUtil.post("https://203.0.113.10/community/rest/estate/reserveFacility", params, new BusinessResponseHandler(this, true, false, true) {
				@Override
				protected void onBusinessSuccess(JSONObject response, Object extra) {
					super.onBusinessSuccess(response, extra);
					ToastUtil.show(YyDetailAct.this, "预约成功");
					// On success the chosen date, times and facility name are handed to
					// YyResultAct.
					Intent intent = new Intent(YyDetailAct.this, YyResultAct.class);
					intent.putExtra("facility_date", date);
					intent.putExtra("start_time", start_time);
					intent.putExtra("end_time", end_time);
					intent.putExtra("facility_name", facility_name);
					startActivity(intent);
				}
			});
		}
	}

	private void queryFacilityReserve(String id) {
		RequestParams params = RequestParamsBuilder.begin().addToken().addUserInfo().add("facility_id", id).end();
		HttpUtil.post("https://203.0.113.10/community/rest/estate/queryFacilityReserve", params, new BusinessResponseHandler(this, true, false, true) {
			@Override
			protected void onBusinessSuccess(JSONObject response, Object extra) {
				super.onBusinessSuccess(response, extra);
				parseResult(response);
			}
		});
	}

	private void parseResult(JSONObject resp) {
		Type listType = new TypeToken<List<FacilityRecord>>() {
		}.getType();
		Gson gson = new Gson();
		// A null or empty list hides the record section; otherwise each record adds one line
		// below.
		List<FacilityRecord> list = gson.fromJson(resp.optString("record_list"), listType);
		if (list == null || list.size() <= 0) {
			record_layout.setVisibility(View.GONE);
			return;
		}
		record_layout.setVisibility(View.VISIBLE);
		for (int i = 0; i < list.size(); i++) {
			FacilityRecord facilityRecord = list.get(i);
			TextView textView = new TextView(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			// Side margins of 10dp and a 3dp bottom margin are converted to pixels for the current
			// screen density.
			params.leftMargin = AppUtil.dip2px(this, 10);
			params.rightMargin = AppUtil.dip2px(this, 10);
			params.bottomMargin = AppUtil.dip2px(this, 3);
			textView.setLayoutParams(params);
			textView.setTextSize(14);
			textView.setText(ViewHelper.getReseriveTime(facilityRecord.getFacility_date(), facilityRecord.getFacility_time()));
			record_layout.addView(textView);
		}
	};

	public void setDate(String dateText, String dateValue) {
		DateTime dateTime = null;
		// dateValue must match yyyy-MM-dd; if parsing fails, dateTime stays null and the method
		// only logs.
		try {
			dateTime = DateTimeFormat.forPattern("yyyy-MM-dd").parseDateTime(dateValue);
		} catch (Exception e) {

			e.printStackTrace();
		}
		if (dateTime != null) {
			// Joda numbers weekdays from 1 for Monday to 7 for Sunday; this digit is what
			// week_enabled is searched for.
			int dayOfWeek = dateTime.getDayOfWeek();

			// Cleared first, so a date that matches no rule cannot keep the rule from an earlier
			// pick.
			rule = null;

			for (FacilityRule tempRule : rule_list) {
				// The first rule whose week_enabled text contains the digit wins; for example, a
				// Wednesday (3) matches "1,3,5".
				if (tempRule.getWeek_enabled().contains(String.valueOf(dayOfWeek))) {
					rule = tempRule;
					break;
				}
			}
			if (rule == null) {
				dateSelectView.showText("当天不开放预约");
			} else {
				// Whole days from today to the chosen date; the day after tomorrow gives 2, which
				// must lie between earliest_day and lastest_day inclusive.
				int daysBetween = Days.daysBetween(new DateTime().toLocalDate(), dateTime.toLocalDate()).getDays();

				if (daysBetween > rule.getLastest_day() || daysBetween < rule.getEarliest_day()) {
					if (rule.getEarliest_day() == rule.getLastest_day()) {
						dateSelectView.showText("最多可提前" + rule.getEarliest_day() + "天预约");
					} else {
						dateSelectView.showText("最少提前" + rule.getEarliest_day() + "天最多提前" + rule.getLastest_day() + "天预约");
					}
				} else {

					dateSelectView.cancelDialog();
					date = dateValue;
					// hours holds comma-separated durations, for example "1,1.5,2", and each one
					// becomes a radio button.
					String[] hours = rule.getHours().split(",");
					LayoutInflater layoutInflater = LayoutInflater.from(this);

					select_time_radio.removeAllViews();
					for (int i = 0; i < hours.length; i++) {
						RadioButton itemView = (RadioButton) layoutInflater.inflate(R.layout.time_select_item, select_time_radio, false);
						// The id equals the child index, so onCheckedChanged can find the button
						// with getChildAt(checkedId).
						itemView.setId(i);
						itemView.setTag(hours[i]);
						itemView.setText(hours[i] + "小时");

						// 默认选择第一个
						itemView.setChecked(i == 0);
						select_time_radio.addView(itemView);
					}

					date_text.setText(dateText);
				}
			}
		} else {
			LogUtil.i("FacilityRule", "dateTime is null");
		}
	}

	public void setTime(String time) {
		if (rule == null) {
			LogUtil.i(TAG, "rule is null");
			return;
		}

		// Lexical comparison, which follows clock order for zero-padded HH:mm values; the start
		// must fall inside the rule's window, ends included.
		if (time.compareTo(rule.getStart_time()) >= 0 && time.compareTo(rule.getEnd_time()) <= 0) {
			start_time = time;
			timeSelectView.cancelDialog();
			// The end time is derived from whichever duration is currently checked.
			int count = select_time_radio.getChildCount();

			for (int i = 0; i < count; i++) {
				RadioButton itemView = (RadioButton) select_time_radio.getChildAt(i);
				if (itemView.isChecked()) {
					String hour = (String) itemView.getTag();
					checkTime(hour);
					break;
				}
			}
			time_text.setText(time);
		} else {
			timeSelectView.showText("不在预约开放时间内");
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		View childAt = group.getChildAt(checkedId);
		// Ignored until setTime has stored a start time, because checkTime computes the end from
		// it.
		if (childAt == null || start_time == null) {
			return;
		}
		String hour = (String) group.getChildAt(checkedId).getTag();
		checkTime(hour);
	}

	private void checkTime(String time) {
		DateTime temp_time = DateTimeFormat.forPattern("HH:mm").parseDateTime(start_time);

		// Durations may be fractional hours; "1.5" gives 90 minutes, so a 09:30 start yields an
		// 11:00 end.
		int mins = (int) (Double.parseDouble(time) * 60);
		String temp_end_time = temp_time.plusMinutes(mins).toString("HH:mm");
		yy_hint.setVisibility(View.VISIBLE);
		// The button stays disabled and the hint visible unless the new end passes both checks; on
		// rejection end_time keeps its previous value.
		findViewById(R.id.btn_yy).setEnabled(false);
		// The second test rejects ends that wrap past midnight: 23:00 plus 2 hours prints 01:00,
		// which sorts before the start.
		if (temp_end_time.compareTo(rule.getEnd_time()) <= 0 && start_time.compareTo(temp_end_time) <= 0) {
			end_time = temp_end_time;
			yy_hint.setVisibility(View.GONE);
			findViewById(R.id.btn_yy).setEnabled(true);
		} else {
			yy_hint.setText("不在预约开放时间内");
		}
	}

	/**
	 * Collapses sorted 1-based day numbers into weekday names, joining runs with 至 and groups with
	 * 、. For 1,2,3,5, days 1 to 3 build W1至W3; day 5 closes that group and starts W5, giving
	 * W1至W3、W5, where Wn is entry n-1 of R.array.weekdays.
	 */
	private String getFormatWeeks(List<String> list) {
		String[] weekdays = getResources().getStringArray(R.array.weekdays);
		StringBuffer result = new StringBuffer();
		StringBuffer sb = null;
		int lastDay = 0;
		int day;
		try {
			for (int i = 0; i < list.size(); i++) {
				day = Integer.parseInt(list.get(i).trim());

				// sb is created once, for the first day; later groups get a new buffer in the
				// final branch.
				if (StringUtil.isEmpty(sb)) {
					sb = new StringBuffer();
					sb.append(weekdays[day - 1]);
				}

				// lastDay is 0 only for the first item; a one-day list ends here with just that
				// name.
				if (lastDay == 0) {
					lastDay = day;
					if (i == list.size() - 1) {
						if (!sb.toString().contains(weekdays[lastDay - 1])) {
							sb.append(weekdays[day - 1]);
						}
						result.append(sb);
					}
				} else if (day == lastDay + 1) {
					if (!sb.toString().contains("至"))
						sb.append("至");
					lastDay = day;
					if (i == list.size() - 1) {
						sb.append(weekdays[day - 1]);
						result.append(sb);
					}
				} else {
					// Closes the previous group with its last name unless that name is already in
					// it, as it is for a lone day.
					if (!sb.toString().contains(weekdays[lastDay - 1])) {
						sb.append(weekdays[lastDay - 1]);
					}
					result.append(sb).append("、");
					sb = new StringBuffer();
					sb.append(weekdays[day - 1]);
					lastDay = day;
					if (i == list.size() - 1) {
						result.append(sb);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}


		return result.toString();

	}
}
