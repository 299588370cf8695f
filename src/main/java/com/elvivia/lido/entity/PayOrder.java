/*
 * Data holder for a payment order: business codes, business type code, payment price and payment
 * time.
 */
package com.elvivia.lido.entity;

public class PayOrder {

	private String business_codes;
	private String business_type_code;
	/**
	 * The price is a long, so it reads 0 until it is set and can hold only whole numbers; a
	 * fractional amount has to be scaled before it is stored.
	 */
	private long payment_price;
	private String payment_time;
	public String getBusiness_type_code() {
		return business_type_code;
	}
	public void setBusiness_type_code(String business_type_code) {
		this.business_type_code = business_type_code;
	}
	public String getBusiness_codes() {
		return business_codes;
	}
	public void setBusiness_codes(String business_codes) {
		this.business_codes = business_codes;
	}
	public long getPayment_price() {
		return payment_price;
	}
	public void setPayment_price(long payment_price) {
		this.payment_price = payment_price;
	}
	public String getPayment_time() {
		return payment_time;
	}
	public void setPayment_time(String payment_time) {
		this.payment_time = payment_time;
	}
	
	
	
}
