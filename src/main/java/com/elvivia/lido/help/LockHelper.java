/*
 * Opens doors in two ways. showLockListDialog fetches the doors the user may open and lists them
 * in a dialog whose choice calls openDoor; in shake mode, an accelerometer listener opens the same
 * dialog when the phone is shaken hard enough. setOpenDoorType reads the saved mode from default
 * preferences and registers or removes that listener. Lifecycle callbacks registered on the
 * Application tie the listener to the host activity: the mode is rechecked on resume, the listener
 * is removed on pause and destroy, and on destroy the callbacks unregister themselves.
 */
package com.elvivia.lido.help;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.elvivia.lido.util.HttpUtil;
import com.elvivia.lido.util.ToastUtil;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 门禁：按钮开门(可开的门列表)与开门方式(摇一摇开门时，摇动手机弹出门列表)
 */
public class LockHelper {

	/** 开门方式，由设置开门方式对话框保存后发送广播"open_door_type_chang" */
	public static final String PRE_OPEN_DOOR_TYPE = "open_door_type";
	/**
	 * Stored values of PRE_OPEN_DOOR_TYPE; anything other than TYPE_SHAKE, including no saved
	 * value, means button mode.
	 */
	public static final String TYPE_BUTTON = "0";
	public static final String TYPE_SHAKE = "1";

	/** 摇动加速度阈值(m/s²)与两次间隔 */
	private static final float SHAKE_THRESHOLD = 15f;
	/**
	 * Milliseconds that must pass after a triggered shake before the next one counts.
	 */
	private static final long SHAKE_INTERVAL = 2000L;

	private Activity mAct;
	private SensorManager sensorManager;
	/**
	 * True only while shakeListener is registered, which keeps setOpenDoorType from registering it
	 * twice and stopShake from removing it when absent.
	 */
	private boolean shakeRegistered;
	private long lastShakeTime;
	private AlertDialog lockListDialog;

	/** 随所在界面暂停/恢复开关摇一摇，界面销毁时注销 */
	private final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		}

		@Override
		public void onActivityStarted(Activity activity) {
		}

		@Override
		public void onActivityResumed(Activity activity) {
			// These callbacks fire for every activity of the app, so each one filters on mAct.
			// Resuming rereads the preference, so a mode changed on another screen applies on
			// return.
			if (activity == mAct) {
				setOpenDoorType();
			}
		}

		@Override
		public void onActivityPaused(Activity activity) {
			if (activity == mAct) {
				stopShake();
			}
		}

		@Override
		public void onActivityStopped(Activity activity) {
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
			if (activity == mAct) {
				stopShake();
				// Unregistering drops the Application's reference to this helper once its activity
				// is gone.
				activity.getApplication().unregisterActivityLifecycleCallbacks(this);
			}
		}
	};

	public LockHelper(Activity act) {
		mAct = act;
		sensorManager = (SensorManager) act.getSystemService(Context.SENSOR_SERVICE);
		act.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
		// Applies the saved mode at once; the resume callback calls it again, which
		// shakeRegistered makes harmless.
		setOpenDoorType();
	}

	private void stopShake() {
		if (shakeRegistered) {
			sensorManager.unregisterListener(shakeListener);
			shakeRegistered = false;
		}
	}

	/**
	 * 按保存的开门方式开关摇一摇
	 */
	public void setOpenDoorType() {
		String type = PreferenceManager.getDefaultSharedPreferences(mAct).getString(PRE_OPEN_DOOR_TYPE, TYPE_BUTTON);
		boolean shake = TYPE_SHAKE.equals(type);
		if (shake && !shakeRegistered) {
			Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			// With no accelerometer, or a refused registration, shakeRegistered stays false, so a
			// later call tries again.
			shakeRegistered = sensor != null
					&& sensorManager.registerListener(shakeListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
		} else if (!shake) {
			stopShake();
		}
	}

	private SensorEventListener shakeListener = new SensorEventListener() {
		@Override
		public void onSensorChanged(SensorEvent event) {
			// Once the activity is finishing, a reading stops the listener instead of opening a
			// dialog.
			if (mAct.isFinishing()) {
				stopShake();
				return;
			}
			float x = event.values[0], y = event.values[1], z = event.values[2];
			// Gravity is subtracted from the total acceleration. Readings (25, 0, 0) give 25 −
			// 9.81 ≈ 15.2, above the threshold; readings (20, 5, 5) give about 21.2 − 9.81 ≈ 11.4
			// and are ignored.
			double a = Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH;
			long now = System.currentTimeMillis();
			// lastShakeTime moves only when a shake triggers, so further shakes within 2000 ms of
			// it are dropped.
			if (a > SHAKE_THRESHOLD && now - lastShakeTime > SHAKE_INTERVAL) {
				lastShakeTime = now;
				showLockListDialog();
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	/**
	 * 查询可开的门，选择后开门
	 */
	public void showLockListDialog() {
		// A dialog already on screen is not stacked with a second one.
		if (lockListDialog != null && lockListDialog.isShowing()) {
			return;
		}
		RequestParams params = RequestParamsBuilder.begin().addToken(true).addUserInfo(true)
				.add("appType", "1", true).end(true);
		HttpUtil.post("https://203.0.113.10/community/rest/entrance/queryDoorList", params,
				new BusinessResponseHandler(mAct, true) {
					@Override
					protected void onBusinessSuccess(JSONObject response, Object extra) {
						super.onBusinessSuccess(response, extra);
						showDoors(response.optJSONArray("door_list"));
					}
				});
	}

	private void showDoors(final JSONArray doors) {
		// A missing or empty door_list gives a toast instead of an empty dialog.
		if (doors == null || doors.length() == 0) {
			ToastUtil.show(mAct, "没有可开的门");
			return;
		}
		String[] names = new String[doors.length()];
		for (int i = 0; i < names.length; i++) {
			names[i] = doors.optJSONObject(i).optString("door_name");
		}
		lockListDialog = new AlertDialog.Builder(mAct).setTitle("按钮开门")
				.setItems(names, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// names was filled from doors in the same order, so the tapped index finds
						// the matching door_id.
						openDoor(doors.optJSONObject(which).optString("door_id"));
					}
				}).setNegativeButton("取消", null).show();
	}

	private void openDoor(String door_id) {
		RequestParams params = RequestParamsBuilder.begin().addToken(true).addUserInfo(true)
				.add("appType", "1", true).add("door_id", door_id, true).end(true);
		HttpUtil.post("https://203.0.113.10/community/rest/entrance/opendoor", params,
				new BusinessResponseHandler(mAct, true) {
					@Override
					protected void onBusinessSuccess(JSONObject response, Object extra) {
						super.onBusinessSuccess(response, extra);
						ToastUtil.show(mAct, "开门成功");
					}
				});
	}
}
