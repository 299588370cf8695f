/*
 * One layout block of home-page ads, whose layout code says how the entries of ad_list are
 * arranged.
 */
package com.elvivia.lido.entity;

import java.util.List;

/**
 * 首页广告组，ad_group_layout 为版式(1A、1B、2A…)
 */
public class AdGroup {
	private String ad_group_layout;
	private List<Ad> ad_list;

	public String getAd_group_layout() {
		return ad_group_layout;
	}
	public List<Ad> getAd_list() {
		return ad_list;
	}
}
