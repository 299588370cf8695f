/*
 * Read-only payment item with a numeric id and a display name.
 */
package com.elvivia.lido.entity;

/**
 * 缴费项目
 */
public class PaymentType {
	private int item_id;
	private String item_name;

	public int getItem_id() {
		return item_id;
	}
	public String getItem_name() {
		return item_name;
	}
}
