/*
 * Background service that watches security events. On an alarm notice, it opens AlarmResultAct
 * with the detection point ID and plays a looping alarm sound. When the security profile switches
 * to ID 0, it clears the alarm flag and pauses the sound. The observer is registered in onCreate
 * and removed in onDestroy. alarmStatus stops repeated notices from reopening the screen while an
 * alarm is active.
 */
package com.elvivia.lido.sporch;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.IBinder;
import android.util.Log;

import com.android.sdk.network.PPManager;
import com.android.sdk.network.PPManagerSecurityObserver;
import com.android.sdk.network.PPResponse;
import com.elvivia.lido.R;

public class AlarmService extends Service {
	private static final String TAG = "AlarmService";
	private SoundPool mSoundPool;
	/**
	 * This stays 0 until the first load completes and play returns a stream ID.
	 */
	private int mStreamID;
	private PPManager mPPManager = PPManager.getInstance();
	private boolean alarmStatus;
	private PPManagerSecurityObserver mObserver = new PPManagerSecurityObserver() {
	
		@Override
		public void onUpdateSecurityProfileNofity(PPResponse.SecurityProfileUpdateInfo profileUpdateInfo) {
			Log.i(TAG, "切换到安全模式:" + profileUpdateInfo.sucurityProfileID);
			// Only profile ID 0 ends the alarm state; other switches leave the flag and the sound
			// as they are.
			if (profileUpdateInfo.sucurityProfileID == 0) {
				alarmStatus = false;
				stopAlarmSound();
			}
		}
		
		@Override
		public void onAlarmNotice(PPResponse.AlarmInfo alarmInfo) {
			Log.i(TAG, "侦测点:" + alarmInfo.detectPointID + "发生告警");
			if (alarmStatus) {
				Log.i(TAG, "已经有告警提示");
			} else {
				alarmStatus = true;
				// 已存在的告警页面会被复用，通过onNewIntent接收
				Intent intent = new Intent(AlarmService.this, AlarmResultAct.class);
				intent.putExtra("alarmDetectId", alarmInfo.detectPointID);
				// NEW_TASK is required when starting an activity from a non-activity context such
				// as this service.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				
				startActivity(intent);
				playAlarmSound();
			}
		}
	};
	
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null refuses bind requests.
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		mPPManager.addObserver(mObserver);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		mPPManager.delObserver(mObserver);
	}
	
	private void playAlarmSound() {
		if (mSoundPool == null) {
			// The pool is built once, on the first alarm. Loading is asynchronous, so playback
			// starts in the load listener, with loop count -1 repeating until paused.
			mSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
			mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
				@Override
				public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
					// 循环播放
					mStreamID = soundPool.play(sampleId, 1, 1, 1, -1, 1);
				}
			});
			mSoundPool.load(this, R.raw.alarm, 1);
		} else {
			// Later alarms resume the paused stream instead of loading the sound again.
			mSoundPool.resume(mStreamID);
		}
	}
	
	private void stopAlarmSound() {
		// Pausing is skipped when no stream has started yet.
		if (mSoundPool != null && mStreamID != 0) {
			mSoundPool.pause(mStreamID);
		}
	}
	
}
