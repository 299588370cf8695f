/*
 * Category tree node holding the parsed id, parent id, name and icon, plus a child list and a flag
 * that are set afterwards to build the hierarchy.
 */
package com.elvivia.lido.entity;

import java.util.List;

/**
 * 讯息分类；childList、hasChild 由 InfoTypeHelper 按 parent_id 建立
 */
public class InfoType {
	private String info_type_id;
	private String parent_id;
	private String type_name;
	private String icon_url;
	private List<InfoType> childList;
	private boolean hasChild;

	public String getInfo_type_id() {
		return info_type_id;
	}
	public String getParent_id() {
		return parent_id;
	}
	public String getType_name() {
		return type_name;
	}
	public String getIcon_url() {
		return icon_url;
	}
	public List<InfoType> getChildList() {
		return childList;
	}
	public void setChildList(List<InfoType> childList) {
		this.childList = childList;
	}
	public void setHasChild(boolean hasChild) {
		this.hasChild = hasChild;
	}
	@Override
	public String toString() {
		// Returns the name, so an ArrayAdapter or spinner built over InfoType objects shows the
		// category name.
		return type_name;
	}
}
