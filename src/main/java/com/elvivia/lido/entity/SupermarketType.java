/*
 * Holds one supermarket category's id and name as strings, each behind a plain getter and setter
 * that store or return the value unchanged.
 */
package com.elvivia.lido.entity;

/**
 *
 *超市分类 
 */
public class SupermarketType {
	private String supermarket_type_id;
	private String type_name;
	public String getSupermarket_type_id() {
		return supermarket_type_id;
	}
	public void setSupermarket_type_id(String supermarket_type_id) {
		this.supermarket_type_id = supermarket_type_id;
	}
	public String getType_name() {
		return type_name;
	}
	public void setType_name(String type_name) {
		this.type_name = type_name;
	}
	
	
	
}
