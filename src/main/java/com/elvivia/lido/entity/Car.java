/*
 * Mutable vehicle record for move-in registration: every field has a setter so a form can fill it,
 * and because the class is Serializable it can travel between pages in an Intent or Bundle.
 */
package com.elvivia.lido.entity;

import java.io.Serializable;

/**
 * 入伙登记的车辆
 */
public class Car implements Serializable {
	/**
	 * Fixed serialization id; changing it makes Car data serialized earlier fail to deserialize
	 * with InvalidClassException.
	 */
	private static final long serialVersionUID = -2815387360482563911L;
	private String car_name;
	private String car_number;
	private String car_type;
	private String car_version;
	private String car_brand;
	private String car_color;

	public String getCar_name() {
		return car_name;
	}
	public void setCar_name(String car_name) {
		this.car_name = car_name;
	}
	public String getCar_number() {
		return car_number;
	}
	public void setCar_number(String car_number) {
		this.car_number = car_number;
	}
	public String getCar_type() {
		return car_type;
	}
	public void setCar_type(String car_type) {
		this.car_type = car_type;
	}
	public String getCar_version() {
		return car_version;
	}
	public void setCar_version(String car_version) {
		this.car_version = car_version;
	}
	public String getCar_brand() {
		return car_brand;
	}
	public void setCar_brand(String car_brand) {
		this.car_brand = car_brand;
	}
	public String getCar_color() {
		return car_color;
	}
	public void setCar_color(String car_color) {
		this.car_color = car_color;
	}
}
