/*
 * Read-only community record with an id, a display name and an address, and no setters.
 */
package com.elvivia.lido.entity;

/**
 * 小区
 */
public class Community {
	private String community_id;
	private String community_name;
	private String address;

	public String getCommunity_id() {
		return community_id;
	}
	public String getCommunity_name() {
		return community_name;
	}
	public String getAddress() {
		return address;
	}
}
