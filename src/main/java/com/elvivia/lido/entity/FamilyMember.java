/*
 * Data holder for one family member's details: id, name, sex, ID card number, relation, work unit,
 * mobile number and image. All are kept as strings behind getters and setters that store or return
 * them unchanged.
 */
package com.elvivia.lido.entity;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class's shape. Adding, removing or
 * retyping a field changes that value, and bytes written before the change then fail to
 * deserialize with InvalidClassException.
 */
public class FamilyMember implements Serializable {
   
	/**
	 * Every field is a String, which is serializable, so writing an instance needs no extra
	 * handling for its members.
	 */
	private String familymember_id;
	private String familymember_name;
	private String familymember_sex;
	private String familymember_id_card;
	private String familymember_relation;
	private String familymember_work_unit;
	private String familymember_mobile;
	private String familymember_img;
	public String getFamilymember_name() {
		return familymember_name;
	}
	public void setFamilymember_name(String familymember_name) {
		this.familymember_name = familymember_name;
	}
	public String getFamilymember_sex() {
		return familymember_sex;
	}
	public void setFamilymember_sex(String familymember_sex) {
		this.familymember_sex = familymember_sex;
	}
	public String getFamilymember_id_card() {
		return familymember_id_card;
	}
	public void setFamilymember_id_card(String familymember_id_card) {
		this.familymember_id_card = familymember_id_card;
	}
	public String getFamilymember_relation() {
		return familymember_relation;
	}
	public void setFamilymember_relation(String familymember_relation) {
		this.familymember_relation = familymember_relation;
	}
	public String getFamilymember_work_unit() {
		return familymember_work_unit;
	}
	public void setFamilymember_work_unit(String familymember_work_unit) {
		this.familymember_work_unit = familymember_work_unit;
	}
	public String getFamilymember_mobile() {
		return familymember_mobile;
	}
	public void setFamilymember_mobile(String familymember_mobile) {
		this.familymember_mobile = familymember_mobile;
	}
	public String getFamilymember_img() {
		return familymember_img;
	}
	public void setFamilymember_img(String familymember_img) {
		this.familymember_img = familymember_img;
	}
	public String getFamilymember_id() {
		return familymember_id;
	}
	public void setFamilymember_id(String familymember_id) {
		this.familymember_id = familymember_id;
	}
	
	

}
