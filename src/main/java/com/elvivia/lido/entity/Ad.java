/*
 * Read-only home-page ad with no setters, so its values come only from whatever fills the private
 * fields, and ad_type decides whether ad_content_id or link applies.
 */
package com.elvivia.lido.entity;

/**
 * 首页广告：ad_type 01 超市(ad_content_id)、02 商品、03 链接(link)
 */
public class Ad {
	private String ad_url;
	private String ad_type;
	private String ad_content_id;
	private String ad_name;
	private String link;

	public String getAd_url() {
		return ad_url;
	}
	public String getAd_type() {
		return ad_type;
	}
	public String getAd_content_id() {
		return ad_content_id;
	}
	public String getAd_name() {
		return ad_name;
	}
	public String getLink() {
		return link;
	}
}
