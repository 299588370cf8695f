/*
 * Data holder for one entry of a decoration history list: an id, status text, creation time, item
 * name and an integer check status, each behind a plain getter and setter.
 */
package com.elvivia.lido.entity;

public class DecorationHistoryEntity {
	private String decoration_id;
	private String apply_status ;
	private String create_time ;
	private String items_name;
	/**
	 * Because this is an int, an object whose value was never set reports 0, not null.
	 */
	private int check_status;
	public int getCheck_status() {
		return check_status;
	}
	public void setCheck_status(int check_status) {
		this.check_status = check_status;
	}
	public String getDecoration_id() {
		return decoration_id;
	}
	public void setDecoration_id(String decoration_id) {
		this.decoration_id = decoration_id;
	}
	
	public String getItems_name() {
		return items_name;
	}
	public void setItems_name(String items_name) {
		this.items_name = items_name;
	}
	public String getApply_status() {
		return apply_status;
	}
	public void setApply_status(String apply_status) {
		this.apply_status = apply_status;
	}
	public String getCreate_time() {
		return create_time;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
	
	

}
