/*
 * Read-only sub-account record. The identity code is a String, so compare it with equals against
 * "1", "2" or "3" rather than parsing it as a number.
 */
package com.elvivia.lido.entity;

/**
 * 子账户；identity 1 业主、2 亲属、3 租客
 */
public class SubCountEntity {
	private String child_id;
	private String nick_name;
	private String mobile_no;
	private String identity;

	public String getChild_id() {
		return child_id;
	}
	public String getNick_name() {
		return nick_name;
	}
	public String getMobile_no() {
		return mobile_no;
	}
	public String getIdentity() {
		return identity;
	}
}
