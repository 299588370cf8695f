/*
 * Checks whether booking a facility on a date for a time range meets the first rule enabled for
 * that weekday. The checks run in order: parse the date, find the rule, the advance-days window,
 * the opening hours, then the allowed duration. The first failed check shows a toast naming it and
 * returns false, and only passing every check returns true.
 */
package com.elvivia.lido.help;

import android.content.Context;

import com.elvivia.lido.entity.FacilityRule;
import com.elvivia.lido.util.LogUtil;
import com.elvivia.lido.util.ToastUtil;

import java.util.Arrays;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;

public class FacilityRuleUtil {

	public static boolean check(Context context, String facility_date, String start_time, String end_time, List<FacilityRule> rule_list) {

		DateTime dateTime = null;

		// An unparseable date leaves dateTime null, which returns false with only a log line and
		// no toast.
		try {
			dateTime = DateTimeFormat.forPattern("yyyy-MM-dd").parseDateTime(facility_date);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (dateTime != null) {
			// 查找当天星期适用的规则
			int dayOfWeek = dateTime.getDayOfWeek();
			String str_day = String.valueOf(dayOfWeek);
			FacilityRule match_rule = null;

			for (FacilityRule rule : rule_list) {
				if (rule.getWeek_enabled().contains(str_day)) {
					match_rule = rule;
					break;
				}
			}

			if (match_rule == null) {
				ToastUtil.show(context, "没有匹配的规则");
				return false;
			} else {
				// 设施提前预约天数
				LocalDate startDate = new DateTime().toLocalDate();
				LocalDate endDate = dateTime.toLocalDate();
				Days daysBetween = Days.daysBetween(startDate, endDate);
				int days = daysBetween.getDays();
				if (days <= match_rule.getLastest_day() && days >= match_rule.getEarliest_day()) {
					// 判断是否在可预约时间段内
					if (start_time.compareTo(match_rule.getStart_time()) >= 0 && end_time.compareTo(match_rule.getEnd_time()) <= 0) {
						// Both times must be "H:mm"-style with numeric parts on each side of the
						// colon; otherwise parsing throws out of this method.
						int hour1 = Integer.parseInt(start_time.split(":")[0]);
						int min1 = Integer.parseInt(start_time.split(":")[1]);
						int hour2 = Integer.parseInt(end_time.split(":")[0]);
						int min2 = Integer.parseInt(end_time.split(":")[1]);
						int minColl = (hour2 - hour1) * 60 + min2 - min1;
						// Duration is written as hours, with any leftover minutes as ".5". For
						// example, 09:00–10:30 gives 90 min → "1.5" and 09:00–11:00 gives "2".
						// This string must equal one of the rule's comma-separated hours.
						String min_hour = minColl / 60 + (minColl % 60 == 0 ? "" : ".5");
						// Exact text match: "1.5" passes only if the hours list holds "1.5"
						// itself, and a space after a comma stops the entry from matching.
						if (Arrays.asList(match_rule.getHours().split(",")).contains(min_hour)) {
							return true;
						} else {
							ToastUtil.show(context, "预约时长超过可选时长");
							return false;
						}
					} else {
						ToastUtil.show(context, "不在预约开放时间内");
						return false;
					}
				} else {
					ToastUtil.show(context, "超过提前预约天数范围");
					return false;
				}
			}
		} else {
			LogUtil.i("FacilityRule", "facilityDateTime is null");
			return false;
		}
	}
}
