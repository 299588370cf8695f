/*
 * Mutable static fields that pages read and write directly; lat and lng are 0.0 until they are
 * set.
 */
package com.elvivia.lido.data;

/**
 * 页面间共享的数据
 */
public class ViewData {

	/** 当前定位的纬度、经度 */
	public static double lat;
	public static double lng;

	/** 认证完成后要打开的页面action */
	public static String certification_action;
}
