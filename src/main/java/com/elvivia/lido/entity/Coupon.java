/*
 * Read-only coupon whose prices and points are whole ints. For example, start_price 100 with
 * discount_price 10 means that spending 100 yuan costs 10 less, and redeeming the coupon costs
 * exchange_point points; the validity bounds stay as text.
 */
package com.elvivia.lido.entity;

/**
 * 优惠券：满 start_price 元减 discount_price 元，兑换需 exchange_point 积分
 */
public class Coupon {
	private String coupon_id;
	private String merchant_name;
	private int discount_price;
	private int start_price;
	private int exchange_point;
	private String use_start_time;
	private String use_end_time;

	public String getCoupon_id() {
		return coupon_id;
	}
	public String getMerchant_name() {
		return merchant_name;
	}
	public int getDiscount_price() {
		return discount_price;
	}
	public int getStart_price() {
		return start_price;
	}
	public int getExchange_point() {
		return exchange_point;
	}
	public String getUse_start_time() {
		return use_start_time;
	}
	public String getUse_end_time() {
		return use_end_time;
	}
}
