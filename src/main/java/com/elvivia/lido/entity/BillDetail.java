/*
 * Read-only bill line with the billing period, unit price, quantity and amount.
 */
package com.elvivia.lido.entity;

/**
 * 账单明细；起止读数不计量的项目没有，为 null
 */
public class BillDetail {
	private String house_name;
	private String charge_item_name;
	private String begin_time;
	private String end_time;
	private double price;
	/**
	 * A boxed Double keeps "no reading" (null) apart from a real reading of 0; unboxing a null
	 * into a double throws NullPointerException, so check it before any arithmetic.
	 */
	private Double begin_value;
	private Double end_value;
	/**
	 * The primitive price, count and amount read 0 when no value was filled in.
	 */
	private double count;
	private double amount;
	private String amount_remark;
	private String remark;

	public String getHouse_name() {
		return house_name;
	}
	public String getCharge_item_name() {
		return charge_item_name;
	}
	public String getBegin_time() {
		return begin_time;
	}
	public String getEnd_time() {
		return end_time;
	}
	public double getPrice() {
		return price;
	}
	public Double getBegin_value() {
		return begin_value;
	}
	public Double getEnd_value() {
		return end_value;
	}
	public double getCount() {
		return count;
	}
	public double getAmount() {
		return amount;
	}
	public String getAmount_remark() {
		return amount_remark;
	}
	public String getRemark() {
		return remark;
	}
}
