/*
 * Serializable data holder that mixes product fields with supermarket and merchant fields and with
 * four plain state fields: isSelect, amount, topMarginFlag and isFirst. The product fields are id,
 * name, price text, images, model, description, range, stock and a ProductModel list. The
 * supermarket and merchant fields are their ids, the supermarket's name, description and icon, and
 * two collection flags. Every accessor only stores or returns its own field, so no value is
 * derived from another.
 */
package com.elvivia.lido.entity;

import java.io.Serializable;
import java.util.List;

public class Product implements Serializable{
	/**
	 * A fixed version id. Keeping it unchanged lets instances serialized before a compatible field
	 * change still deserialize, while changing it makes older bytes fail with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = -654748106304072322L;
	private String product_id;
	private String product_name;
	/**
	 * The price is kept as text, so any sum or comparison needs parsing first.
	 */
	private String price;
	private String imgs;
	private String supermarket_id;
	private String model_name;
	private String model_index;
	private String supermarket_is_collection;
	private String icon_url;
	private String supermarket_desc;
	private String supermarket_name;
	private String is_collection;
	private String product_desc;
	private String product_range;
	public String getProduct_range() {
		return product_range;
	}
	public void setProduct_range(String product_range) {
		this.product_range = product_range;
	}
	public String getMerchant_id() {
		return merchant_id;
	}
	public void setMerchant_id(String merchant_id) {
		this.merchant_id = merchant_id;
	}
	/**
	 * Declared below its accessors, which works because a field is visible throughout the class
	 * body.
	 */
	private String merchant_id;
	public String getProduct_desc() {
		return product_desc;
	}
	public void setProduct_desc(String product_desc) {
		this.product_desc = product_desc;
	}
	public int getStock() {
		return stock;
	}
	public void setStock(int stock) {
		this.stock = stock;
	}
	public int getProduct_amount() {
		return product_amount;
	}
	public void setProduct_amount(int product_amount) {
		this.product_amount = product_amount;
	}
	/**
	 * stock and product_amount are ints, so both read 0 until set. They are separate from amount
	 * below, and each accessor touches only its own field.
	 */
	private int stock;
	private int product_amount;
	/**
	 * Serializing a Product also serializes this list, so the list class and every ProductModel in
	 * it must be serializable, or writeObject throws NotSerializableException.
	 */
	private List<ProductModel> product_model_list;
	/**
	 * Under JavaBeans naming, the isSelect()/setSelect() pair forms a property called "select",
	 * not "isSelect"; the isFirst()/setFirst() pair likewise forms "first".
	 */
	private boolean isSelect;
	private int amount;
	private boolean topMarginFlag;
	public boolean isTopMarginFlag() {
		return topMarginFlag;
	}
	public void setTopMarginFlag(boolean topMarginFlag) {
		this.topMarginFlag = topMarginFlag;
	}

	private boolean isFirst;
	public boolean isFirst() {
		return isFirst;
	}
	public void setFirst(boolean isFirst) {
		this.isFirst = isFirst;
	}
	public String getModel_index() {
		return model_index;
	}
	public void setModel_index(String model_index) {
		this.model_index = model_index;
	}
	public String getModel_name() {
		return model_name;
	}
	public void setModel_name(String model_name) {
		this.model_name = model_name;
	}
	public String getIs_collection() {
		return is_collection;
	}
	public void setIs_collection(String is_collection) {
		this.is_collection = is_collection;
	}

	public String getIcon_url() {
		return icon_url;
	}
	public void setIcon_url(String icon_url) {
		this.icon_url = icon_url;
	}
	public String getSupermarket_is_collection() {
		return supermarket_is_collection;
	}
	public void setSupermarket_is_collection(String supermarket_is_collection) {
		this.supermarket_is_collection = supermarket_is_collection;
	}
	public String getSupermarket_desc() {
		return supermarket_desc;
	}
	public void setSupermarket_desc(String supermarket_desc) {
		this.supermarket_desc = supermarket_desc;
	}
	public String getSupermarket_name() {
		return supermarket_name;
	}
	public void setSupermarket_name(String supermarket_name) {
		this.supermarket_name = supermarket_name;
	}
	public List<ProductModel> getProduct_model_list() {
		return product_model_list;
	}
	public void setProduct_model_list(List<ProductModel> product_model_list) {
		this.product_model_list = product_model_list;
	}
	public boolean isSelect() {
		return isSelect;
	}
	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}
	public int getAmount() {
		return amount;
	}
	public void setAmount(int amount) {
		this.amount = amount;
	}
	public String getProduct_id() {
		return product_id;
	}
	public void setProduct_id(String product_id) {
		this.product_id = product_id;
	}
	public String getProduct_name() {
		return product_name;
	}
	public void setProduct_name(String product_name) {
		this.product_name = product_name;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getImgs() {
		return imgs;
	}
	public void setImgs(String imgs) {
		this.imgs = imgs;
	}
	public String getSupermarket_id() {
		return supermarket_id;
	}
	public void setSupermarket_id(String supermarket_id) {
		this.supermarket_id = supermarket_id;
	}


}
