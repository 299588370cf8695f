/*
 * Shows a video call screen for a device the user can unlock. Before the call it points the
 * SdkSurface at a port chosen from the number's prefix or from MonitorService.getODPType, and at
 * the server IP and registered account from PPManager. It then registers for call state events and
 * either dials phoneNumber or shows the accept button for inCallPhoneNumber. MyHandler receives
 * each event, finishing on state 0, toasting on state 1, and starting a once-a-second timer on the
 * first state 4. Buttons hang up, accept, unlock, capture the picture, toggle mute or go back.
 */
package com.elvivia.lido.sporch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.sdk.call.CallAgent;
import com.android.sdk.call.CallEvent;
import com.android.sdk.call.CallStateObserver;
import com.android.sdk.network.PPManager;
import com.android.sdk.widget.SdkSurface;
import com.elvivia.lido.R;

public class ODPCallActivity extends Activity implements View.OnClickListener{
	public static final String TAG = "ODPCallActivity";
	private static final int CALL_STATE_CHANGED = 0;
	private static final int CALL_TIME_CHANGED = 1;
	private static final int TIME_INTERVAL = 1000;
	
	/**
	 * Set on the first state 4 event and never cleared, so later state 4 events neither restart
	 * the timer nor reset timeCount.
	 */
	private boolean mConnectFlag;
	private PPManager mPPManager = PPManager.getInstance();
	private TextView tv_call_time;
	private int timeCount;
	private ViewGroup ll_call_accept;
	private ImageView ic_speak;
	private SdkSurface surface_view;
	private DemoCallStateObserver callObserver = new DemoCallStateObserver();
	private MyHandler handler = new MyHandler();
	private String phoneNumber;
	private String inCallPhoneNumber;
	/**
	 * Means the next btn_speak press will mute. It starts true, so the first press calls muteOn
	 * and shows ic_speak_off, then flips to false so the next press calls muteOff.
	 */
	private boolean mMuteOn = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_odp_call);
		((TextView)findViewById(R.id.top_title)).setText("智能通话");
		
		findViewById(R.id.btn_back).setOnClickListener(this);
		
		ll_call_accept = (ViewGroup) findViewById(R.id.ll_call_accept);
		surface_view = ((SdkSurface) findViewById(R.id.imageview_call_info));
		
		findViewById(R.id.btn_open_door).setOnClickListener(this);
		findViewById(R.id.btn_capture_screen).setOnClickListener(this);
		findViewById(R.id.btn_voice).setOnClickListener(this);
		findViewById(R.id.btn_speak).setOnClickListener(this);
		findViewById(R.id.ll_call_accept).setOnClickListener(this);
		findViewById(R.id.ll_call_hangup).setOnClickListener(this);
		
		ic_speak = (ImageView) findViewById(R.id.ic_speak);
		tv_call_time = (TextView) findViewById(R.id.tv_call_time);
		showSurfaceView();
	}
	
	private void showSurfaceView() {
		phoneNumber = getIntent().getStringExtra("phoneNumber");
		inCallPhoneNumber = getIntent().getStringExtra("inCallPhoneNumber");
		
		// The incoming number wins when both extras exist, whereas openDoor prefers phoneNumber.
		// The port then comes from a b/B prefix (49008) or from ODPType 1 to 4 (49004, 49006,
		// 49010, 49012). Any other type, including 0 for a number not in the list, calls no
		// setWan_port, and each branch rescans the device list.
		String tempNum = inCallPhoneNumber != null ? inCallPhoneNumber : phoneNumber;
		// 视频端口按设备类型选择
		if(tempNum.startsWith("b") || tempNum.startsWith("B")){
			surface_view.setWan_port(49008);
		}else if(MonitorService.getODPType(tempNum) == 1){
			surface_view.setWan_port(49004);
		}else if(MonitorService.getODPType(tempNum) == 2){
			surface_view.setWan_port(49006);
		}else if(MonitorService.getODPType(tempNum) == 3){
			surface_view.setWan_port(49010);
		}else if(MonitorService.getODPType(tempNum) == 4){
			surface_view.setWan_port(49012);
		}
		
		// The surface takes its server IP and the registered number and password from PPManager as
		// they are when the screen opens.
		surface_view.setServerIP(mPPManager.getIP());
		surface_view.setUserInfo(mPPManager.getRegisterPhoneNumber(), mPPManager.getRegisterPassword());
		
		CallAgent.getInstance().addObserver(callObserver);
		// The observer is added before makeCall so that the first state events of an outgoing call
		// reach MyHandler.
		if(inCallPhoneNumber != null){         // 来电
			ll_call_accept.setVisibility(View.VISIBLE);
		}else{
			CallAgent.getInstance().makeCall(phoneNumber);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		CallAgent.getInstance().delObserver(callObserver);
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_call_hangup:    // 挂断
			CallAgent.getInstance().endCall();
			break;
		case R.id.btn_capture_screen:    // 截图
			// capture reports whether the image was written; a failure shows no message.
			boolean isSuccess = surface_view.capture("/sdcard");
			if(isSuccess){
				Toast.makeText(ODPCallActivity.this, "截图成功，保存到/sdcard目录下", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.ll_call_accept:   // 接听
			CallAgent.getInstance().acceptCall();
			break;
		case R.id.btn_open_door:    // 开锁
			openDoor();
			break;
		case R.id.btn_speak:    // 静音切换
			if(mMuteOn){
				CallAgent.getInstance().muteOn();
				ic_speak.setImageResource(R.drawable.ic_speak_off);
			}else{
				CallAgent.getInstance().muteOff();
				ic_speak.setImageResource(R.drawable.ic_speak_on);
			}
			mMuteOn = !mMuteOn;
			break;
		case R.id.btn_back:    // 返回
			onBackPressed();
			break;
		}
	}
	
	/**
	 * The system back key and btn_back both come here, so each ends the call before the default
	 * back handling finishes the activity.
	 */
	@Override
	public void onBackPressed() {
		CallAgent.getInstance().endCall();
		super.onBackPressed();
	}
	
	/**
	 * 开锁
	 */
	private void openDoor() {
		final String tempNum = phoneNumber != null ? phoneNumber : inCallPhoneNumber;
		// "b"/"B" numbers unlock through openBod with no prompt. Others ask for a password and send
		// the device's ODPType as the lock type on analog port 1.
		if(tempNum.startsWith("b") || tempNum.startsWith("B")){
			mPPManager.openBod(tempNum);
		}else{
			final EditText edtPassword = new EditText(this);
			// The hint is only displayed and is not submitted; an empty field sends an empty
			// password.
			edtPassword.setHint("000000");
			AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("确认").setMessage("确定吗？").setView(edtPassword);
			builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
				/**
				 * 确认开锁
				 */
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					byte analogPort = 1;
					// The lock type is the device's ODPType narrowed to a byte, and a number
					// missing from the device list sends 0.
					byte openLockType = (byte) MonitorService.getODPType(tempNum);
					String password = edtPassword.getText().toString();
					mPPManager.openDoor(openLockType, analogPort, password);
				}
			}).setNegativeButton("否", null).show();
		}
	}
	
	public class DemoCallStateObserver extends CallStateObserver{
		@Override
		public void onReportIPCameraInfo(CallEvent.CallEventReportIPCamera cameraEvent) {
		}
		@Override
		public void onPlayTone(int tone) {
		}
		@Override
		public void onInnerBroadcastIncomingAndConnected() {
		}
		@Override
		public void onCallStateChanged(CallEvent.CallStateChangedEvent evt) {
			Message msg = new Message();
			msg.what = CALL_STATE_CHANGED;
			msg.obj = evt; 
			handler.sendMessage(msg);
		}
	}
	
	private class MyHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CALL_STATE_CHANGED:
				CallEvent.CallStateChangedEvent  evt = (CallEvent.CallStateChangedEvent)msg.obj;
				if(evt.state == 0) {
					finish();
				}else if(evt.state == 1) {
					Toast.makeText(ODPCallActivity.this, "呼叫中...", Toast.LENGTH_SHORT).show();
				}else if(evt.state == 4){
					ll_call_accept.setVisibility(View.INVISIBLE);
					if(!mConnectFlag){
						mConnectFlag = true;
						timeCount = 0;
						Message timeMsg = this.obtainMessage(CALL_TIME_CHANGED);
						sendMessageDelayed(timeMsg, TIME_INTERVAL);
						Log.i(TAG, "建立连接");
					}
				}
				break;
			case CALL_TIME_CHANGED:     // 计时
				// Each tick adds one second and shows minutes:seconds, so timeCount 75 shows 1:15,
				// then posts the next tick. Only onDestroy's removeCallbacksAndMessages stops the
				// chain.
				timeCount++;
				int minute = timeCount / 60;
				int second = timeCount % 60;
				tv_call_time.setText(minute + ":" + second);
				Message timeMsg = this.obtainMessage(CALL_TIME_CHANGED);
				sendMessageDelayed(timeMsg, TIME_INTERVAL);
				Log.i(TAG, "走一秒");
				break;
			}
			super.handleMessage(msg);
		}
	}
}
