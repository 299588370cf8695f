/*
 * Payment or top-up history row in which amount and state stay as text, and only item_name can be
 * changed after parsing.
 */
package com.elvivia.lido.entity;

/**
 * 缴费、充值记录
 */
public class HistoryOrder {
	private String item_name;
	private String create_date;
	private String amount;
	private String state;

	public String getItem_name() {
		return item_name;
	}
	public void setItem_name(String item_name) {
		this.item_name = item_name;
	}
	public String getCreate_date() {
		return create_date;
	}
	public String getAmount() {
		return amount;
	}
	public String getState() {
		return state;
	}
}
