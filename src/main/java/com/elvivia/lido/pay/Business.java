/*
 * Immutable description of one payment or top-up: the type code, the business codes string and the
 * amount in fen. All three are fixed at construction and only read afterwards.
 */
package com.elvivia.lido.pay;

/**
 * 一笔缴费/充值业务：业务类型码(如SF0001水费、SJ0001手机充值)、业务号码(JSON，如户号)、金额(分)
 */
public class Business {

	private String business_type_code;
	private String business_codes;
	private long payment_price;

	public Business(String business_type_code, String business_codes, long payment_price) {
		this.business_type_code = business_type_code;
		this.business_codes = business_codes;
		this.payment_price = payment_price;
	}

	public String getBusiness_type_code() {
		return business_type_code;
	}

	public String getBusiness_codes() {
		return business_codes;
	}

	public long getPayment_price() {
		return payment_price;
	}
}
