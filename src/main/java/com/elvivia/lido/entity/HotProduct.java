/*
 * Pairs a product id with an image string, and both pass unchanged through plain getters and
 * setters.
 */
package com.elvivia.lido.entity;

/**
 * 热销产品(图片)
 */
public class HotProduct {

	private String product_id;
	private String imgs;
	public String getImgs() {
		return imgs;
	}
	public void setImgs(String imgs) {
		this.imgs = imgs;
	}
	public String getProduct_id() {
		return product_id;
	}
	public void setProduct_id(String product_id) {
		this.product_id = product_id;
	}

	

	
	
}
