/*
 * Serializable booking rule that can be passed between pages; earliest_day and lastest_day are
 * whole day counts, while the weekday list, the times and the hour choices stay as text for
 * callers to split and parse.
 */
package com.elvivia.lido.entity;

import java.io.Serializable;

/**
 * 设施预约规则：开放的星期(1-7)、可提前的天数、开放时段(HH:mm)和可选时长(逗号分隔的小时数)
 */
public class FacilityRule implements Serializable {
	private static final long serialVersionUID = 6815046913325390227L;
	private String week_enabled;
	private int earliest_day;
	private int lastest_day;
	private String start_time;
	private String end_time;
	private String hours;

	public String getWeek_enabled() {
		return week_enabled;
	}
	public int getEarliest_day() {
		return earliest_day;
	}
	public int getLastest_day() {
		return lastest_day;
	}
	public String getStart_time() {
		return start_time;
	}
	public String getEnd_time() {
		return end_time;
	}
	public String getHours() {
		return hours;
	}
}
