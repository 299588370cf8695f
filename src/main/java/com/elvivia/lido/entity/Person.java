/*
 * Read-only resident profile in which every field, including the building, unit and room numbers,
 * is text. A value such as an info_complexity of "80" must therefore be parsed before any numeric
 * use, and a field that was never filled reads as null.
 */
package com.elvivia.lido.entity;

/**
 * 住户资料；info_complexity 是资料完成的百分比
 */
public class Person {
	private String community_name;
	private String building_no;
	private String unit_no;
	private String room_no;
	private String human_name;
	private String nick_name;
	private String icon_url;
	private String info_complexity;
	private String sex;
	private String profession;
	private String interest;
	private String hand_over_house_time;
	private String hand_over_house_status;

	public String getCommunity_name() {
		return community_name;
	}
	public String getBuilding_no() {
		return building_no;
	}
	public String getUnit_no() {
		return unit_no;
	}
	public String getRoom_no() {
		return room_no;
	}
	public String getHuman_name() {
		return human_name;
	}
	public String getNick_name() {
		return nick_name;
	}
	public String getIcon_url() {
		return icon_url;
	}
	public String getInfo_complexity() {
		return info_complexity;
	}
	public String getSex() {
		return sex;
	}
	public String getProfession() {
		return profession;
	}
	public String getInterest() {
		return interest;
	}
	public String getHand_over_house_time() {
		return hand_over_house_time;
	}
	public String getHand_over_house_status() {
		return hand_over_house_status;
	}
}
