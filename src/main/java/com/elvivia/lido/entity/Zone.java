package com.elvivia.lido.entity;

import com.elvivia.lido.util.ChineseCharToEn;
import com.elvivia.lido.util.StringUtil;

import java.util.List;
import java.util.Locale;

/**
 * 用于存储各级区域信息
 */

public class Zone {

	private String zone_code;
	private String zone_name;
	private String zone_level;
	private String parent_code;
	private boolean isFirst;
	private String letter;
	/**
	 * Tree links through child_list and parent_code; nothing here keeps the two consistent.
	 */
	private List<Zone> child_list;
	
	
	/**
	 * @return the zone_level
	 */
	public String getZone_level() {
		return zone_level;
	}
	/**
	 * @param zone_level the zone_level to set
	 */
	public void setZone_level(String zone_level) {
		this.zone_level = zone_level;
	}
	/**
	 * @return the parent_code
	 */
	public String getParent_code() {
		return parent_code;
	}
	/**
	 * @param parent_code the parent_code to set
	 */
	public void setParent_code(String parent_code) {
		this.parent_code = parent_code;
	}
	/**
	 * @return the child_list
	 */
	public List<Zone> getChild_list() {
		return child_list;
	}
	/**
	 * @param child_list the child_list to set
	 */
	public void setChild_list(List<Zone> child_list) {
		this.child_list = child_list;
	}
	/**
	 * @return the zone_code
	 */
	public String getZone_code() {
		return zone_code;
	}
	/**
	 * @param zone_code the zone_code to set
	 */
	public void setZone_code(String zone_code) {
		this.zone_code = zone_code;
	}
	/**
	 * @return the zone_name
	 */
	public String getZone_name() {
		return zone_name;
	}
	/**
	 * @param zone_name the zone_name to set
	 */
	public void setZone_name(String zone_name) {
		this.zone_name = zone_name;
	}
	/**
	 * @return the isFirst
	 */
	public boolean isFirst() {
		return isFirst;
	}
	/**
	 * @param isFirst the isFirst to set
	 */
	public void setFirst(boolean isFirst) {
		this.isFirst = isFirst;
	}
	/**
	 * 获取拼音首字母
	 */
	public String getLetter() {

		// The first non-empty result is cached. Setting zone_name later does not refresh it, so
		// call setLetter(null) to force a recompute.
		if (StringUtil.isNotEmpty(letter)) {
			return letter;
		}
		// With no name it returns null and caches nothing, so a later name still yields a letter.
		if (StringUtil.isEmpty(zone_name)) {
			return null;
		}
		// Upper-cases with the device locale, so results can differ between locales, for example
		// Turkish dotted I.
		letter = ChineseCharToEn.getFirstLetter(zone_name).toUpperCase(Locale.getDefault());
		return letter;
	}

	public void setLetter(String letter) {
		this.letter = letter;
	}

	@Override
	public String toString() {
		// Returns the raw name, which is null when unset, so concatenation would print "null".
		return zone_name;
	}
}
