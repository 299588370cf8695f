/*
 * Data holder for one facility entry: id, date, time, name, remark, an end flag, a record id and a
 * list of FacilityRule items. Every getter and setter stores or returns its field unchanged.
 */
package com.elvivia.lido.entity;

import java.util.ArrayList;

public class Facility {
	private String facility_id;
	private String facility_date;
	private String facility_name;
	private String facility_time;
	private String remark;
	/**
	 * The end flag is text rather than a boolean, so callers compare it as a string, and null
	 * means it was never set.
	 */
	private String is_end;
	/**
	 * Typed as ArrayList rather than List, so the setter accepts only that class; the same
	 * reference is stored and returned.
	 */
	private ArrayList<FacilityRule>rule_list;
	private String record_id;
	
	
	public String getIs_end() {
		return is_end;
	}
	public void setIs_end(String is_end) {
		this.is_end = is_end;
	}
	public String getRecord_id() {
		return record_id;
	}
	public void setRecord_id(String record_id) {
		this.record_id = record_id;
	}
	public String getFacility_date() {
		return facility_date;
	}
	public void setFacility_date(String facility_date) {
		this.facility_date = facility_date;
	}
	public String getFacility_time() {
		return facility_time;
	}
	public void setFacility_time(String facility_time) {
		this.facility_time = facility_time;
	}
	public String getFacility_id() {
		return facility_id;
	}
	public void setFacility_id(String facility_id) {
		this.facility_id = facility_id;
	}
	public String getFacility_name() {
		return facility_name;
	}
	public void setFacility_name(String facility_name) {
		this.facility_name = facility_name;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public ArrayList<FacilityRule> getRule_list() {
		return rule_list;
	}
	public void setRule_list(ArrayList<FacilityRule> rule_list) {
		this.rule_list = rule_list;
	}
	
	
	

}
