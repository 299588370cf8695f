// Stand-in for the Baidu map SDK (MapView): a plain view, no map tiles.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {

	private BaiduMap map = new BaiduMap();

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The map returned here does nothing on any call.
	 */
	public BaiduMap getMap() {
		return map;
	}
}
