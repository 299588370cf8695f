/*
 * Read-only name and image address for one uploaded document.
 */
package com.elvivia.lido.entity;

/**
 * 装修申请已上传的证件：名称和图片地址
 */
public class CertificationList {
	private String name;
	private String img;

	public String getName() {
		return name;
	}
	public String getImg() {
		return img;
	}
}
