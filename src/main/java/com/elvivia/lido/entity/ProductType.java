/*
 * Groups products under one category id and type name, and stores and returns the Product list by
 * reference.
 */
package com.elvivia.lido.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 产品分类信息
 */
public class ProductType implements Serializable{
	private static final long serialVersionUID = 8191871073872494630L;
	private String product_type_id;
	private String type_name;
	/**
	 * Because the class is Serializable, writing it also writes this list, which therefore needs a
	 * serializable list implementation; Product itself implements Serializable.
	 */
	private List<Product> product_list;

	public List<Product> getProduct_list() {
		return product_list;
	}

	public void setProduct_list(List<Product> product_list) {
		this.product_list = product_list;
	}

	public String getProduct_type_id() {
		return product_type_id;
	}

	public void setProduct_type_id(String product_type_id) {
		this.product_type_id = product_type_id;
	}

	public String getType_name() {
		return type_name;
	}

	public void setType_name(String type_name) {
		this.type_name = type_name;
	}

}
