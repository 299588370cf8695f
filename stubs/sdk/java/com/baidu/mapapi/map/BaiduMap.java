// Stand-in for the Baidu map SDK (BaiduMap): accepts map status and overlays, draws nothing.
package com.baidu.mapapi.map;

public class BaiduMap {

	public void animateMapStatus(MapStatusUpdate update) {
	}

	public void setMapStatus(MapStatusUpdate update) {
	}

	public void addOverlay(OverlayOptions options) {
	}
}
