/*
 * Shows a voice call screen: an outgoing call when the phoneNumber extra is non-empty, and
 * otherwise an incoming call named by inCallPhoneNumber. DemoCallStateObserver forwards each call
 * state event to MyHandler. MyHandler finishes on states 0 and 9, toasts on state 1, and on state
 * 4 hides the accept button and runs a once-a-second timer. onDestroy unregisters the observer and
 * drops pending messages, which ends the timer.
 */
package com.elvivia.lido.sporch;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.sdk.call.CallAgent;
import com.android.sdk.call.CallEvent;
import com.android.sdk.call.CallStateObserver;
import com.elvivia.lido.R;

public class NormalCallActivity extends Activity implements View.OnClickListener{
	private static final int CALL_STATE_CHANGED = 0;
	private static final int CALL_TIME_CHANGED = 1;
	private static final int TIME_INTERVAL = 1000;
	
	private TextView tv_call_name;
	private TextView tv_call_time;
	/**
	 * Holds the seconds since the last state 4 event; only MyHandler reads or changes it.
	 */
	private int timeCount;
	
	private DemoCallStateObserver callObserver = new DemoCallStateObserver();
	/**
	 * Created along with the activity on the main thread, so handleMessage runs there and can
	 * touch views.
	 */
	private MyHandler handler = new MyHandler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_normal_call);
		
		((TextView)findViewById(R.id.top_title)).setText("智能通话");
		
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.ll_call_accept).setOnClickListener(this);
		findViewById(R.id.ll_call_hangup).setOnClickListener(this);
		
		tv_call_name = (TextView) findViewById(R.id.tv_call_name);
		tv_call_time = (TextView) findViewById(R.id.tv_call_time);
		
		String phoneNumber = getIntent().getStringExtra("phoneNumber");
		String inCallPhoneNumber = getIntent().getStringExtra("inCallPhoneNumber");
		CallAgent.getInstance().addObserver(callObserver);
		
		if(phoneNumber != null && !"".equals(phoneNumber)){    // 主动呼叫
			CallAgent.getInstance().makeCall(phoneNumber);
			tv_call_name.setText(phoneNumber);
		}else{           // 来电
			tv_call_name.setText(inCallPhoneNumber);
			// If the agent is not yet in state 4 the accept button is shown; if it already is,
			// muteOn is called instead.
			if (CallAgent.getInstance().getCallState() != 4) {
				findViewById(R.id.ll_call_accept).setVisibility(View.VISIBLE);
			}else{
				CallAgent.getInstance().muteOn();
			}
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
		case R.id.ll_call_hangup: // 挂断
			CallAgent.getInstance().endCall();
			break;
		case R.id.ll_call_accept: // 接听
			CallAgent.getInstance().acceptCall();
			break;
		// Back ends the call and closes at once, without waiting for a state 0 or 9 event.
		case R.id.btn_back:	
			CallAgent.getInstance().endCall();
			finish();
			break;
		}
	}
	
	public class DemoCallStateObserver extends CallStateObserver {
		@Override
		public void onInnerBroadcastIncomingAndConnected() {
		}
		@Override
		public void onPlayTone(int tone) {
		}
		@Override
		public void onReportIPCameraInfo(CallEvent.CallEventReportIPCamera cameraEvent) {
		}
		@Override
		public void onCallStateChanged(CallEvent.CallStateChangedEvent evt) {
			// Events are queued to MyHandler rather than handled here, so the view updates run on
			// the handler's thread.
			Message msg = new Message();
			msg.what = CALL_STATE_CHANGED;
			msg.obj = evt; 
			handler.sendMessage(msg);
		}
	}
	
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CALL_STATE_CHANGED:
				CallEvent.CallStateChangedEvent  evt = (CallEvent.CallStateChangedEvent)msg.obj;
				
				if (evt.state == 0) {
					finish();
				}else if (evt.state == 4){
					findViewById(R.id.ll_call_accept).setVisibility(View.INVISIBLE);
					// Every state 4 event resets the count and restarts the one tick chain.
					timeCount = 0;
					removeMessages(CALL_TIME_CHANGED);
					Message timeMsg = this.obtainMessage(CALL_TIME_CHANGED);
					sendMessageDelayed(timeMsg, TIME_INTERVAL);
				}else if (evt.state == 1) {
					Toast.makeText(NormalCallActivity.this, "呼叫中...", Toast.LENGTH_SHORT).show();
				}else if (evt.state == 9) {
					finish();
				}
				break;
			case CALL_TIME_CHANGED:
				// Each tick adds one second and shows minutes:seconds without zero padding, so
				// timeCount 65 gives 1:5 and 125 gives 2:5. It then posts the next tick, and the
				// chain runs until onDestroy or the next state 4 removes it.
				timeCount++;
				
				int minute = timeCount / 60;
				int second = timeCount % 60;
				tv_call_time.setText(minute + ":" + second);
				
				Message timeMsg = this.obtainMessage(CALL_TIME_CHANGED);
				sendMessageDelayed(timeMsg, TIME_INTERVAL);
				break;
			}
			super.handleMessage(msg);
		}
	}
}
