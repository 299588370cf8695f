/*
 * Renovation project type with a read-only id and name. The selection flag is the only field with
 * a setter, so it is changed by local code only.
 */
package com.elvivia.lido.entity;

/**
 * 装修项目类型；select 是本地的选中状态
 */
public class ProjectEntity {
	private String type_id;
	private String type_name;
	private boolean select;

	public String getType_id() {
		return type_id;
	}
	public String getType_name() {
		return type_name;
	}
	public boolean isSelect() {
		return select;
	}
	public void setSelect(boolean select) {
		this.select = select;
	}
}
