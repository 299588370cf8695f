/*
 * Obtains a single device location fix and reports it to a registered handler. init picks one
 * enabled provider and subscribes the shared listener. The first non-null fix stores latitude and
 * longitude, unsubscribes, and then calls the LocationHandler if one was set. The coordinates stay
 * at zero until a fix arrives or the setters overwrite them.
 */
package com.elvivia.lido.help;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.elvivia.lido.util.LogUtil;
import com.elvivia.lido.widget.ConfirmDialog;

import java.util.List;

public class LocationHelper {

	private static final String TAG = "LocationHelper";
	private Context mContext;
	private LocationManager locationManager;
	/**
	 * Remains 0 until onLocationChanged or setLatitude assigns it; longitude follows the same
	 * rule.
	 */
	private double latitude = 0d;
	private double longitude = 0d;
	
	private LocationHandler locationHandler;

	private LocationListener locationListener = new LocationListener() {
		
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			LogUtil.i(TAG, "onStatusChanged");

		}
		
		@Override
		public void onProviderEnabled(String provider) {
			LogUtil.i(TAG, "onProviderEnabled");

		}
		
		@Override
		public void onProviderDisabled(String provider) {
			LogUtil.i(TAG, "onProviderDisabled");
			
		}
		
		@Override
		public void onLocationChanged(Location location) {
			if(location!=null){
				latitude = location.getLatitude();
				longitude = location.getLongitude();
				LogUtil.i(TAG, "纬度" + latitude + "经度" + longitude);
				// Unsubscribing before the handler call means only the first fix is delivered;
				// getting another reading requires calling init again.
				removeUpdates();
				if(locationHandler != null){
					locationHandler.onLocate(latitude,longitude);
				}
			}else{
				LogUtil.i(TAG, "location is null");
			}
		}
	};
	
	//接口
	public interface LocationHandler{
		void onLocate(double latitude,double longitude);
	}
	
	/**
	 * Set this before init so it receives the fix; with a null handler the fix is only stored.
	 */
	public void setLocationHandler(LocationHandler locationHandler) {
		this.locationHandler = locationHandler;
	}
	
	
	public LocationHelper(Context context){
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		mContext = context;
	}
	
	/**
	 * 定位初始化
	 */
	public void init(){
		// Provider priority is network, then GPS, then passive, and a provider is used only if
		// getAllProviders lists it and it is enabled. Updates are requested at most every 1000 ms
		// and after 1 m of movement, although the listener unsubscribes after the first fix. If no
		// provider qualifies, nothing is requested and the handler is never called.
		boolean gpsEnable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean netEnable = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		boolean passive = locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER);
		List<String> allProviders = locationManager.getAllProviders();
		LogUtil.i(TAG, "allProviders is:"+allProviders);
		if(allProviders.contains(LocationManager.NETWORK_PROVIDER)&&netEnable){
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 1F, locationListener);
		}else if(allProviders.contains(LocationManager.GPS_PROVIDER)&&gpsEnable){
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1F, locationListener);
		}else if(allProviders.contains(LocationManager.PASSIVE_PROVIDER)&&passive){
			locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 1000, 1F, locationListener);
		}else{
			LogUtil.i(TAG, "all provider not contains gps and network.");
		}

	}
	
	/**
	 * Also called by the listener after the first fix; an owner can call it to stop a request that
	 * has not delivered yet.
	 */
	public void removeUpdates(){
		locationManager.removeUpdates(locationListener);
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	/**
	 * Builds the prompt on the context given to the constructor, setting the title and text after
	 * show.
	 */
	public  void showPromptDialog(){
		ConfirmDialog dialog = new ConfirmDialog(mContext, new ConfirmDialog.OnConfirmListener() {
			@Override
			public void onConfirm() {
				
			}
			
			@Override
			public void onCancel() {
				
			}
		});
		dialog.show();
		dialog.setTitle("提示");
		dialog.setContentText("位置服务未开启，是否现在开启？");
	}
	
}
