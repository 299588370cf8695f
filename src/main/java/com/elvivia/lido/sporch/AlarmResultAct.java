/*
 * Security alarm screen. It loads the security profiles and detection points through PPManager,
 * draws the profiles as equal-width tappable items and the points in a grid, and highlights the
 * point passed as "alarmDetectId". When opened or reused for an alarm, it asks whether to disarm;
 * confirming switches to the profile named "clear" using the password saved in default shared
 * preferences. Tapping a profile switches to it with the same password. Each profile-change
 * notification triggers a fresh profile request, so the highlighted profile follows the current
 * one.
 */
package com.elvivia.lido.sporch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.sdk.network.PPManager;
import com.android.sdk.network.PPManagerSecurityObserver;
import com.android.sdk.network.PPResponse;
import com.elvivia.lido.R;
import com.elvivia.lido.widget.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

public class AlarmResultAct extends Activity implements View.OnClickListener {
	private static final String TAG = "AlarmResultAct";
	public static final String PRE_SECURITY_PWD = "pre_security_pwd";
	private GridView detect_grid_view;
	private List<PPResponse.DetectPointInfo> detectList;
	private RadioGroup profile_category;
	private AdapterHolder.DetectPointAdapter detectAdapter;
	/**
	 * A value of -1 means the screen was opened without an alarm.
	 */
	private byte alarmDetectId;
	/**
	 * This starts at 0 and is set only when showProfileView draws a profile named "clear".
	 */
	private byte closeSecurityProfileID;
	private PPManager mPPManager = PPManager.getInstance();
	private String mPassword;
	
	private PPManagerSecurityObserver mObserver = new PPManagerSecurityObserver() {

		@Override
		public void onGetSecurityProfileInfoResponse(final PPResponse.AllSecurityProfileInfo allProfileInfo) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showProfileView(allProfileInfo);
				}
			});
		}
		
		@Override
		public void onUpdateSecurityProfileNofity(PPResponse.SecurityProfileUpdateInfo profileUpdateInfo) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mPPManager.getSecurityProfileInfo();
				}
			});
			Log.i(TAG, "切换到安全模式:" + profileUpdateInfo.sucurityProfileID);
		}
		
		@Override
		public void onGetDetectPointInfoResponse(final PPResponse.AllDetectPointInfo allDetectPointInfo) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The list is replaced in place because the adapter holds this same list
					// object. The alarm ID is reapplied before redrawing.
					detectList.clear();
					detectList.addAll(allDetectPointInfo.detectPointList);
					detectAdapter.setAlarmId(alarmDetectId);
					detectAdapter.notifyDataSetChanged();
				}
			});
		}
	};
	
	private View.OnClickListener profileListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag is the boxed profile ID set in showProfileView.
			byte securityProfileID = (Byte) v.getTag();
			mPPManager.setSecurityProfile(securityProfileID, mPassword);
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate");
		setContentView(R.layout.activity_alarm_result);
		
		TextView top_title = (TextView) findViewById(R.id.top_title);
		top_title.setText("安防告警");
		findViewById(R.id.btn_back).setOnClickListener(this);
		
		alarmDetectId = getIntent().getByteExtra("alarmDetectId", (byte) -1);
		detect_grid_view = (GridView) findViewById(R.id.detect_grid_view);
		detectList = new ArrayList<PPResponse.DetectPointInfo>();
		detectAdapter = new AdapterHolder.DetectPointAdapter(this, R.layout.detect_item, detectList);
		detect_grid_view.setAdapter(detectAdapter);
		
		profile_category = (RadioGroup) findViewById(R.id.profile_category);
		ImageView alarm_history = (ImageView) findViewById(R.id.alarm_history);
		alarm_history.setOnClickListener(this);
		alarm_history.setVisibility(View.VISIBLE);
		
		// This is an empty string when no password has been saved under PRE_SECURITY_PWD.
		mPassword = PreferenceManager.getDefaultSharedPreferences(this).getString(PRE_SECURITY_PWD, "");
		mPPManager.addObserver(mObserver);
		mPPManager.getSecurityProfileInfo();
		mPPManager.getDetectPointInfo();
		
		// The disarm prompt appears at creation only when an alarm ID was passed in.
		if (alarmDetectId != -1) {
			showDialog();
		}
	}
	
	private void showProfileView(final PPResponse.AllSecurityProfileInfo allProfileInfo) {
		// All items are rebuilt on each response, so repeated responses do not duplicate them.
		profile_category.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(this);
		
		List<PPResponse.SecurityProfileInfo> list = allProfileInfo.securityProfileList;
		for (int i = 0; i < list.size(); i++) {
			PPResponse.SecurityProfileInfo spi = list.get(i);
			View view = inflater.inflate(R.layout.profile_item, profile_category, false);
			// Width 0 with weight 1 gives each profile an equal share of the row, so five profiles
			// take a fifth each.
			RadioGroup.LayoutParams rgParams = new RadioGroup.LayoutParams(0, RadioGroup.LayoutParams.WRAP_CONTENT);
			rgParams.weight = 1;
			profile_category.addView(view, rgParams);
			
			TextView profile_item_name = (TextView) view.findViewById(R.id.profile_item_name);
			profile_item_name.setText(getProfileShowName(spi.securityProfileName));
			
			if ("clear".equalsIgnoreCase(spi.securityProfileName)) {
				closeSecurityProfileID = spi.securityProfileID;
			}
			
			// Only the profile matching currentSecurityProfileID gets the radio background.
			if (spi.securityProfileID == allProfileInfo.currentSecurityProfileID) {
				view.setBackgroundResource(R.drawable.radio_bg);
			} else {
				view.setBackgroundResource(R.drawable.transparent);
			}
			
			view.setTag(spi.securityProfileID);
			view.setOnClickListener(profileListener);
		}
	}
	
	/**
	 * Maps known profile names, ignoring case, to display labels. Any other name yields null.
	 */
	private String getProfileShowName(String securityName) {
		String result = null;
		if ("away".equalsIgnoreCase(securityName)) {
			result = "外出";
		} else if ("home".equalsIgnoreCase(securityName)) {
			result = "在家";
		} else if ("profile 3".equalsIgnoreCase(securityName)) {
			result = "模式3";
		} else if ("profile 4".equalsIgnoreCase(securityName)) {
			result = "模式4";
		} else if ("clear".equalsIgnoreCase(securityName)) {
			result = "解除保全";
		}
		return result;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "onDestroy");
		mPPManager.delObserver(mObserver);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.i(TAG, "onNewIntent");
		
		// Unlike onCreate, this shows the prompt for every new intent, before the new alarm ID is
		// read. A missing extra gives -1.
		showDialog();
		alarmDetectId = intent.getByteExtra("alarmDetectId", (byte) -1);
		if (detectAdapter != null) {
			detectAdapter.setAlarmId(alarmDetectId);
			detectAdapter.notifyDataSetChanged();
		}
	}

	private void showDialog() {
		ConfirmDialog dialog = new ConfirmDialog(this, new ConfirmDialog.OnConfirmListener() {
			
			@Override
			public void onConfirm() {
				// Switches to the "clear" profile, then sets the highlighted ID to 0 and redraws
				// the grid.
				mPPManager.setSecurityProfile(closeSecurityProfileID, mPassword);
				detectAdapter.setAlarmId((byte) 0);
				detectAdapter.notifyDataSetChanged();
			}
			
			@Override
			public void onCancel() {
				
			}
		});
		dialog.show();
		dialog.setTitle("提示");
		dialog.setContentText("是否解除保全？");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, "onResume");
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_back) {
			finish();
		} else if (id == R.id.alarm_history) {
			Intent intent = new Intent(this, AlarmHistoryAct.class);
			startActivity(intent);
		}
	}
}
