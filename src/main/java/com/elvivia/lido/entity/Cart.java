/*
 * One merchant's group in the shopping cart: the merchant id, the shop name and the products
 * chosen there.
 */
package com.elvivia.lido.entity;

import java.util.List;

/**
 * 购物车中一个商户的商品
 */
public class Cart {
	private String merchant_id;
	private String supermarket_name;
	private List<Product> product_list;

	public String getMerchant_id() {
		return merchant_id;
	}
	public String getSupermarket_name() {
		return supermarket_name;
	}
	public List<Product> getProduct_list() {
		return product_list;
	}
}
