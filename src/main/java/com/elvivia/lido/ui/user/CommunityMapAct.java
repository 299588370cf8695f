/*
 * Shows a single marker at a coordinate handed in by the caller. initView binds the map view and
 * title, initData centres on the "lat" and "lng" extras at zoom 14 and adds a draggable icon_addr
 * marker, and back just finishes. Missing extras default to 0.
 */
package com.elvivia.lido.ui.user;

import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.elvivia.lido.R;
import com.elvivia.lido.base.BaseAct;
import com.elvivia.lido.help.ViewHelper;

public class CommunityMapAct extends BaseAct {
	private MapView bmapView;
	private BaiduMap baiduMap;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_community_map);
		bmapView=(MapView) ViewHelper.get(this, R.id.bmapView);
		((TextView) findViewById(R.id.top_title)).setText(getIntent()
				.getStringExtra("name"));


	}

	@Override
	protected void initData() {
		// getMap is called in initData, after initView has bound bmapView.
		baiduMap = bmapView.getMap();
		/** 获取经纬度，在地图上显示 */
		double lat = getIntent().getDoubleExtra("lat",0);
		double lng = getIntent().getDoubleExtra("lng",0);
		LatLng ll = new LatLng(lat, lng);


		baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(ll));
		baiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(14));
		OverlayOptions oo = new MarkerOptions().position(ll).icon(BitmapDescriptorFactory
				.fromResource(R.drawable.icon_addr)).draggable(true);
		baiduMap.addOverlay(oo);


	}

	@Override
	protected void initEvent() {
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
