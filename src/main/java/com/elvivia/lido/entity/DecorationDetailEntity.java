/*
 * Plain data holder for the details of one decoration application: worker contact, item names,
 * creation time, status values, passes count, suggestion, company and a list of CertificationList
 * entries. Each getter returns its field as stored, and each setter stores the value it is given
 * without checking it.
 */
package com.elvivia.lido.entity;

import java.util.List;

public class DecorationDetailEntity {
	private String id;
	private String worker_tel;
	private String worker_name;
	private String items_name;
	private String decoration_items;
	private String create_time;
	/**
	 * Both status fields here are strings, unlike the int check_status in DecorationHistoryEntity,
	 * so any comparison must match the exact text that was stored.
	 */
	private String apply_status;
	/**
	 * The count is kept as text, so arithmetic on it needs parsing first, and that parsing fails
	 * on a null or non-numeric value.
	 */
	private String passes_count;
	private String suggest;
	private String decoration_company;
	private String check_status;
	
	
	public String getDecoration_company() {
		return decoration_company;
	}
	public void setDecoration_company(String decoration_company) {
		this.decoration_company = decoration_company;
	}
	public String getCheck_status() {
		return check_status;
	}
	public void setCheck_status(String check_status) {
		this.check_status = check_status;
	}
	public String getItems_name() {
		return items_name;
	}
	public void setItems_name(String items_name) {
		this.items_name = items_name;
	}
	/**
	 * Declared after several accessors, which Java allows. The getter and setter pass the list
	 * reference straight through, so a change made through either side is seen by both.
	 */
	private List<CertificationList>certificate_list;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getWorker_tel() {
		return worker_tel;
	}
	public void setWorker_tel(String worker_tel) {
		this.worker_tel = worker_tel;
	}
	public String getWorker_name() {
		return worker_name;
	}
	public void setWorker_name(String worker_name) {
		this.worker_name = worker_name;
	}

	public String getDecoration_items() {
		return decoration_items;
	}
	public void setDecoration_items(String decoration_items) {
		this.decoration_items = decoration_items;
	}
	public String getCreate_time() {
		return create_time;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
	public String getApply_status() {
		return apply_status;
	}
	public void setApply_status(String apply_status) {
		this.apply_status = apply_status;
	}
	public String getPasses_count() {
		return passes_count;
	}
	public void setPasses_count(String passes_count) {
		this.passes_count = passes_count;
	}
	public String getSuggest() {
		return suggest;
	}
	public void setSuggest(String suggest) {
		this.suggest = suggest;
	}
	public List<CertificationList> getCertificate_list() {
		return certificate_list;
	}
	public void setCertificate_list(List<CertificationList> certificate_list) {
		this.certificate_list = certificate_list;
	}

}
