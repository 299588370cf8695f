/*
 * Holds the device awake and on Wi-Fi for calls in the background. onCreate takes a partial wake
 * lock and a Wi-Fi lock, starts the SIP NAT and register keep-alive timers, requests the unit's
 * device list from PPManager and subscribes to call state events; onDestroy undoes each of these.
 * The device list arrives through monitorObserver into the static synchronizeUnitInfoList, which
 * the static lookups used by the call screens read. A call in state 2 rings and may open a call
 * screen, while states 0, 4 and 9 pause the ring.
 */
package com.elvivia.lido.sporch;

import android.app.AlarmManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import com.android.sdk.call.CallAgent;
import com.android.sdk.call.CallEvent;
import com.android.sdk.call.CallStateObserver;
import com.android.sdk.network.PPManager;
import com.android.sdk.network.PPManagerMonitorObserver;
import com.android.sdk.network.PPResponse;
import com.elvivia.lido.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class MonitorService extends Service {
	private static final String TAG = "MonitorService";
	
	/**
	 * Stays null until the first synchronize reply. Each reply or update replaces the whole list
	 * rather than merging into it.
	 */
	public static ArrayList<PPResponse.SynchronizeUnitInfo<PPResponse.SynchronizeInfo>> synchronizeUnitInfoList = null;
	public static AlarmManager mAlarmManager = null;
	
	private PPManager mPPManager = PPManager.getInstance();
	public Timer ppKeepAliveTimer = null;
	public Timer sipKeepAliveTimer = null;
	
	private WifiManager mWifiManager = null;
	private static PowerManager.WakeLock mPartialWakeLock = null;
	private static WifiManager.WifiLock mWifiLock = null;
	private static final int timeOf90 = 1000 * 90;
	private static final int timeOf25 = 1000 * 25;
	
	private SoundPool mSoundPool;
	/**
	 * Set by SoundPool.play once the bell has loaded, and 0 before that; stopAlarmSound skips the
	 * pause while it is 0.
	 */
	private int mStreamID;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

	@Override
	public void onCreate() {
		super.onCreate();
		mWifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
		mWifiLock = mWifiManager.createWifiLock("sdk");
		mPartialWakeLock = ((PowerManager)getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "sdk");
		
		if(mPartialWakeLock != null && mPartialWakeLock.isHeld() == false){
			mPartialWakeLock.acquire();
		}
		if(mWifiLock != null && mWifiLock.isHeld() == false){
			mWifiLock.acquire();
		}
		
		mAlarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		sipKeepAliveTimer = new Timer();
		// The SIP NAT keep-alive runs at once and then every 25 s. The register keep-alive waits
		// 90 s before its first run and then repeats every 90 s. Each Timer runs its task on its
		// own background thread.
		sipKeepAliveTimer.schedule(new SIPKeepAliveTask(), 0, timeOf25);
		ppKeepAliveTimer = new Timer();
		ppKeepAliveTimer.schedule(new PPKeepAliveTask(), timeOf90, timeOf90);
		// The observer is added before synchronizeUnit() so that the reply has a listener waiting
		// to store it in synchronizeUnitInfoList.
		mPPManager.addObserver(monitorObserver);
		mPPManager.synchronizeUnit();     // 获取户内设备信息
		CallAgent.getInstance().addObserver(callObserver);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(mPartialWakeLock != null && mPartialWakeLock.isHeld()){
			mPartialWakeLock.release();
		}
		if(mWifiLock != null && mWifiLock.isHeld()){
			mWifiLock.release();
		}
		mPPManager.delObserver(monitorObserver);
		CallAgent.getInstance().delObserver(callObserver);
		if(sipKeepAliveTimer != null){
			sipKeepAliveTimer.cancel();
			sipKeepAliveTimer = null;
		}
		if(ppKeepAliveTimer != null){
			ppKeepAliveTimer.cancel();
			ppKeepAliveTimer = null;
		}
	}
	
	public static class SIPKeepAliveTask extends TimerTask{
		@Override
		public void run() {
			CallAgent.getInstance().sipNatKeepAlive(); 
		}
	}
	
	public static class PPKeepAliveTask extends TimerTask{
		@Override
		public void run() {
			CallAgent.getInstance().sipKeepAliveRegister();
		}
	}
	
	/**
	 * Finds the first unit whose deviceType is 2, then the entry in that unit whose deviceNumber
	 * equals phoneNumber, and reads ODPType through an OdpInfo cast. Returns 0 when the list is
	 * null, when no type 2 unit exists, or when nothing matches; for example, a number listed only
	 * under a type 1 unit gives 0.
	 */
	public static int getODPType(String phoneNumber) {
		byte ODPType = 0;
		if(synchronizeUnitInfoList != null){
			PPResponse.SynchronizeUnitInfo<?> unitInfo = null;
			boolean hasFind = false;
			for(int i = 0; i < synchronizeUnitInfoList.size(); i++){
				unitInfo = (PPResponse.SynchronizeUnitInfo<?>) synchronizeUnitInfoList.get(i);
				if(unitInfo.deviceType == 2){
					hasFind = true;
					break;
				}
			}
			PPResponse.SynchronizeInfo info = null;
			if(hasFind){
				hasFind = false;
				for(int j = 0; j < unitInfo.synchronizeInfos.size(); j++){
					info = (PPResponse.SynchronizeInfo)unitInfo.synchronizeInfos.get(j);
					if(info.deviceNumber.equals(phoneNumber)){
						hasFind = true;
						break;
					}
				}
			}
			
			if(hasFind && info != null){
				ODPType = ((PPResponse.OdpInfo)info).ODPType;
			}
		}else{
			Log.i(TAG, "未获取到户内设备");
		}
		
		return ODPType;
	}
	
	/**
	 * Uses the same two-step search for any deviceType. Only the first unit of that type is
	 * searched, and the result is true only if one of its entries carries phoneNumber; a null list
	 * logs and returns false.
	 */
	public static boolean isDeviceByType(int type, String phoneNumber){
		if(synchronizeUnitInfoList != null){
			PPResponse.SynchronizeUnitInfo<?> unitInfo = null;
			boolean hasFind = false;
			for(int i = 0; i < synchronizeUnitInfoList.size(); i++){
				unitInfo = (PPResponse.SynchronizeUnitInfo<?>) synchronizeUnitInfoList.get(i);
				if(unitInfo.deviceType == type){
					hasFind = true;
					break;
				}
			}
			if(hasFind){
				hasFind = false;
				PPResponse.SynchronizeInfo info = null;
				for(int j = 0; j < unitInfo.synchronizeInfos.size(); j++){
					info = (PPResponse.SynchronizeInfo)unitInfo.synchronizeInfos.get(j);
					if(info.deviceNumber.equals(phoneNumber)){
						return true;
					}
				}
			}
		}else{
			Log.i(TAG, "未获取到户内设备");
		}
		return false;
	}
	
	private PPManagerMonitorObserver monitorObserver = new PPManagerMonitorObserver() {
		@Override
		public void onSynchronizeUnitResponse(
				ArrayList<PPResponse.SynchronizeUnitInfo<PPResponse.SynchronizeInfo>> synchronizeUnitInfos) {
			MonitorService.synchronizeUnitInfoList = synchronizeUnitInfos;
		}

		@Override
		public void onSynchronizeUnitUpdateResponse(
				ArrayList<PPResponse.SynchronizeUnitInfo<PPResponse.SynchronizeInfo>> synchronizeUnitInfos) {
			MonitorService.synchronizeUnitInfoList = synchronizeUnitInfos;
		}
	};
	
	private CallStateObserver callObserver = new CallStateObserver() {
		@Override
		public void onReportIPCameraInfo(CallEvent.CallEventReportIPCamera cameraEvent) {
		}
		@Override
		public void onPlayTone(int tone) {
		}
		@Override
		public void onInnerBroadcastIncomingAndConnected() {
		}
		// State 2 rings before any screen opens, so an unmatched number rings with no screen.
		// Device types 1, 3 and 4, or an H or S prefix, open NormalCallActivity; type 2 or a b/B
		// prefix opens ODPCallActivity. The first matching branch wins.
		@Override
		public void onCallStateChanged(CallEvent.CallStateChangedEvent evt) {
			if(evt.state == 2){
				//播放来电响铃
				playAlarmSound();
				if (isDeviceByType(1, evt.number) 
						|| isDeviceByType(3, evt.number)  
						|| isDeviceByType(4, evt.number)
						|| evt.number.startsWith("H") || evt.number.startsWith("S") ){
					Intent intent = new Intent(MonitorService.this, NormalCallActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("inCallPhoneNumber", evt.number);
					startActivity(intent);
				}
				else if (isDeviceByType(2, evt.number) 
						|| evt.number.startsWith("b") || evt.number.startsWith("B") ){
					Intent intent = new Intent(MonitorService.this, ODPCallActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("inCallPhoneNumber", evt.number);
					startActivity(intent);
				}
			}
			else if (evt.state == 4 || 
					evt.state == 9 || 
					evt.state == 0) {
				//停止铃声
				stopAlarmSound();
			}
		}
	};
	
	/**
	 * The first call creates a one-stream SoundPool and loads the bell. Playback starts only in
	 * the load-complete callback, looping forever (loop -1) at full volume. Later calls resume the
	 * paused stream instead of reloading it.
	 */
	private void playAlarmSound(){
		if(mSoundPool == null){
			mSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
			mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
				@Override
				public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
					mStreamID = soundPool.play(sampleId, 1, 1, 1, -1, 1);
				}
			});
			mSoundPool.load(this, R.raw.bell, 1);
		}else{
			mSoundPool.resume(mStreamID);
		}
	}
	
	private void stopAlarmSound(){
		// Pausing rather than stopping keeps the stream, so the next playAlarmSound can resume it.
		if(mSoundPool != null && mStreamID != 0){
			mSoundPool.pause(mStreamID);
		}
	}
}
