/*
 * Post record that can be passed between pages and whose like and favourite state can be changed
 * locally. Helpers read the string flags and counts as booleans and ints, and the matching setters
 * write text back.
 */
package com.elvivia.lido.entity;

import java.io.Serializable;

/**
 * 讯息(帖子、分类信息)；计数是文本，is_agree、is_collection 为 "1" 表示已赞、已收藏
 */
public class Info implements Serializable {
	/**
	 * Fixed serialization id; serialized Info data stays readable only as long as this value is
	 * kept.
	 */
	private static final long serialVersionUID = -3176620412786305317L;
	private String info_id;
	private String info_type_id;
	private String info_type_name;
	private String title;
	private String content;
	private String imgs;
	private String create_time;
	private String human_name;
	private String icon_url;
	private String mobile_no;
	private String resident_id;
	private String response_count;
	private String agree_count;
	private String collection_count;
	private String is_agree;
	private String is_collection;

	public String getInfo_id() {
		return info_id;
	}
	public String getInfo_type_id() {
		return info_type_id;
	}
	public String getInfo_type_name() {
		return info_type_name;
	}
	public String getTitle() {
		return title;
	}
	public String getContent() {
		return content;
	}
	public String getImgs() {
		return imgs;
	}
	public String getCreate_time() {
		return create_time;
	}
	public String getHuman_name() {
		return human_name;
	}
	public String getIcon_url() {
		return icon_url;
	}
	public String getMobile_no() {
		return mobile_no;
	}
	public String getResident_id() {
		return resident_id;
	}
	public String getResponse_count() {
		return response_count;
	}
	public void setResponse_count(String response_count) {
		this.response_count = response_count;
	}
	public String getAgree_count() {
		return agree_count;
	}
	public void setAgree_count(String agree_count) {
		this.agree_count = agree_count;
	}
	public String getCollection_count() {
		return collection_count;
	}
	public void setCollection_count(String collection_count) {
		this.collection_count = collection_count;
	}
	public String getIs_agree() {
		return is_agree;
	}
	public void setIs_agree(String is_agree) {
		this.is_agree = is_agree;
	}
	public String getIs_collection() {
		return is_collection;
	}
	public void setIs_collection(String is_collection) {
		this.is_collection = is_collection;
	}
	public boolean isAgree() {
		// Comparing from the literal side makes null, or any value other than "1", read as false.
		return "1".equals(is_agree);
	}
	public boolean isCollection() {
		return "1".equals(is_collection);
	}
	public int getIntAgree_count() {
		return toInt(agree_count);
	}
	public int getIntCollection_count() {
		return toInt(collection_count);
	}
	/**
	 * Turns a count string into an int and returns 0 instead of throwing. For example, "12" gives
	 * 12, while null, "", "1.5" and "3000000000" (beyond the int range) all give 0, because
	 * Integer.parseInt throws NumberFormatException for each of them.
	 */
	private static int toInt(String count) {
		try {
			return Integer.parseInt(count);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
