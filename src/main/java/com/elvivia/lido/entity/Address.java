/*
 * Serializable delivery address that can be passed between pages; only the default flag is
 * writable, so changing the default is the only local edit.
 */
package com.elvivia.lido.entity;

import java.io.Serializable;

/**
 * 收货地址，is_default 为 "1" 时是默认地址
 */
public class Address implements Serializable {
	private static final long serialVersionUID = 4290571390262781425L;
	private String address_id;
	private String shipper;
	private String mobile_no;
	private String zone_code;
	private String address_detail;
	private String is_default;

	public String getAddress_id() {
		return address_id;
	}
	public String getShipper() {
		return shipper;
	}
	public String getMobile_no() {
		return mobile_no;
	}
	public String getZone_code() {
		return zone_code;
	}
	public String getAddress_detail() {
		return address_detail;
	}
	public String getIs_default() {
		return is_default;
	}
	public void setIs_default(String is_default) {
		this.is_default = is_default;
	}
	public boolean is_default() {
		// Comparing from the literal side makes a null flag read as not default, and values such
		// as "0" or "true" also give false.
		return "1".equals(is_default);
	}
}
