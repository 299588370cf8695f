/*
 * Read-only mall order as parsed from JSON, except for its status, which can be set locally.
 */
package com.elvivia.lido.entity;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * 商城订单；价格单位为分，order_status 0 已取消、1 待付款、2 待收货、3 待评价、9 已评价
 */
public class Order {
	/**
	 * Gson fills this field from the JSON key order_id, so the field can be renamed freely, but
	 * the annotation value must match the server key.
	 */
	@SerializedName("order_id")
	private String id;
	private int order_status;
	/**
	 * Amounts are in fen; for example, a total_price of 1250 is 12.50 yuan.
	 */
	private long total_price;
	private long transit_price;
	private String create_time_string;
	private String shipper;
	private String mobile_no;
	private String zone_code;
	private String address_detail;
	private String order_remark;
	private List<Product> product_list;

	public String getId() {
		return id;
	}
	public int getOrder_status() {
		return order_status;
	}
	public void setOrder_status(int order_status) {
		this.order_status = order_status;
	}
	public long getTotal_price() {
		return total_price;
	}
	public long getTransit_price() {
		return transit_price;
	}
	public String getCreate_time_string() {
		return create_time_string;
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
	public String getOrder_remark() {
		return order_remark;
	}
	public List<Product> getProduct_list() {
		return product_list;
	}
	public String getShowStatus() {
		// Unknown codes such as 4 fall through to the default and show an empty label, while 3
		// gives the awaiting-review text.
		switch (order_status) {
		case 0:
			return "已取消";
		case 1:
			return "待付款";
		case 2:
			return "待收货";
		case 3:
			return "待评价";
		case 9:
			return "已评价";
		default:
			return "";
		}
	}
}
