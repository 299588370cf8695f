/*
 * Holds only a facility date and a facility time as two strings, each with a plain getter and
 * setter.
 */
package com.elvivia.lido.entity;

public class FacilityRecord {
	private String facility_date;
	private String  facility_time;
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
	

}
