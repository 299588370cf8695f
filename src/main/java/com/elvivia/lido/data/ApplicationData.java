/*
 * Plain mutable holder for process-wide data: screen metrics and the logged-in user's details,
 * with no persistence of its own. App fills the login fields from the default SharedPreferences at
 * start-up, and callers read and write them through the getters and setters.
 */
package com.elvivia.lido.data;

/**
 * 内存中的全局数据：屏幕尺寸与登录用户信息
 */
public class ApplicationData {

	/** 屏幕宽高(px)，0表示尚未测量 */
	private int width;
	private int height;
	/** 扫码框边长(px) */
	private int qrScanerWidth;

	/**
	 * A null token, like a null value in the other login strings, means no login was saved,
	 * because they are restored with a null default.
	 */
	private String token;
	private String resident_id;
	private String tel;
	/**
	 * Kept as text rather than a number, so callers must parse it before doing arithmetic.
	 */
	private String resident_count;
	private String community_name;
	/** 身份：1业主 2家属 3租客 */
	private String identity;
	/** 是否已认证 */
	private boolean certification;

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getQrScanerWidth() {
		return qrScanerWidth;
	}

	public void setQrScanerWidth(int qrScanerWidth) {
		this.qrScanerWidth = qrScanerWidth;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getResident_id() {
		return resident_id;
	}

	public void setResident_id(String resident_id) {
		this.resident_id = resident_id;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getResident_count() {
		return resident_count;
	}

	public void setResident_count(String resident_count) {
		this.resident_count = resident_count;
	}

	public String getCommunity_name() {
		return community_name;
	}

	public void setCommunity_name(String community_name) {
		this.community_name = community_name;
	}

	public String getIdentity() {
		return identity;
	}

	public void setIdentity(String identity) {
		this.identity = identity;
	}

	public boolean isCertification() {
		return certification;
	}

	public void setCertification(boolean certification) {
		this.certification = certification;
	}
}
