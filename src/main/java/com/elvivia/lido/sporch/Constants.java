/*
 * String values written with PPManager.setDeviceValue and compared with DeviceInfo.deviceValue;
 * the dialogs and the device list import them statically.
 */
package com.elvivia.lido.sporch;

public class Constants {
	public final static String ON = "on";
	public final static String OFF = "off";

	public final static String POWER = "power";

	public final static String COLD = "cold";
	public final static String WARM = "warm";

	public final static String OPEN = "open";
	public final static String STOP = "stop";
	public final static String CLOSE = "close";
}
