/*
 * Registers the device with a server in two stages and opens SporchMainAct once both stages
 * succeed. actionRegister reads the server IP, username and password, shows a progress dialog and,
 * on a worker thread, initialises PPManager and sends the registration; if PPManager does not
 * initialise, the handler reports a network error. A registration callback with state 1 makes the
 * handler query the SIP register port. The port response then starts SIP registration through
 * CallAgent, using the gateway address saved from the registration callback. The three observers
 * are added in onCreate and removed in onDestroy, and each callback becomes a message for
 * mHandler, which does all dialog, toast and navigation work.
 */
package com.elvivia.lido.sporch;

import android.app.Activity;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.sdk.call.CallAgent;
import com.android.sdk.call.CallRegisterObserver;
import com.android.sdk.call.CallUtils;
import com.android.sdk.network.PPManager;
import com.android.sdk.network.PPManagerMonitorObserver;
import com.android.sdk.network.PPManagerRegisterObserver;
import com.elvivia.lido.R;
import com.elvivia.lido.widget.CommonProgressDialog;

public class RegisterAct extends Activity implements View.OnClickListener {

    private static final String TAG = "RegisterAct";
    private static final int REGISTER_STATUS = 1;
    private static final int SIP_REGISTER_STATUS = 2;
    public static final int KEEPALIVE_TIME = 90;
    private static final int NETWORK_ERROR = -1;

    private PPManager mPPManager = PPManager.getInstance();
    private EditText et_username;
    private EditText et_password;
    private EditText et_serverip;
    private String mWifiMac;
    public static String egwIp;
    private CommonProgressDialog mDialog;

    /**
     * Created during field initialisation, this Handler is bound to the activity's creating
     * thread, so the observers and the worker thread post messages here instead of touching views.
     * REGISTER_STATUS carries the state in arg1, SIP_REGISTER_STATUS means SIP registration
     * succeeded, and NETWORK_ERROR means PPManager did not initialise.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REGISTER_STATUS:
                    int registrationState = msg.arg1;
                    // State 1 continues to the SIP port query and the dialog stays up. State 0 and
                    // every other value dismiss the dialog and show a toast.
                    if (1 == registrationState) {
                        mPPManager.querySipRegisterPort();
                    } else if (0 == registrationState) {
                        dismissDialog();
                        Toast.makeText(RegisterAct.this, "注册失败", Toast.LENGTH_SHORT).show();
                    } else {
                        dismissDialog();
                        Toast.makeText(RegisterAct.this, "网络异常", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case SIP_REGISTER_STATUS:
                    dismissDialog();
                    // On success the dialog is closed, SporchMainAct is started and this activity
                    // finishes, so it leaves the back stack.
                    Toast.makeText(RegisterAct.this, "注册成功", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(RegisterAct.this, SporchMainAct.class);
                    startActivity(intent);
                    finish();
                    break;
                case NETWORK_ERROR:
                    dismissDialog();
                    Toast.makeText(RegisterAct.this, "请检查网络连接", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    private PPManagerRegisterObserver registerObserver = new PPManagerRegisterObserver() {
        @Override
        public void onRegistrationStateChanged(int registrationState, int failedReason, String phoneNumber, String egw) {
            super.onRegistrationStateChanged(registrationState, failedReason, phoneNumber, egw);
            // Stored before the message is sent, because onQuerySipRegisterPortResponse later
            // passes egwIp to sipRegister.
            RegisterAct.egwIp = egw;
            Message msg = mHandler.obtainMessage(REGISTER_STATUS);
            msg.arg1 = registrationState;
            msg.sendToTarget();
        }
    };

    private CallRegisterObserver sipRegisterObserver = new CallRegisterObserver() {
        @Override
        public void onRegisterStateChanged(boolean isSuccess) {
            if (isSuccess) {
                Log.i(TAG, "sip注册成功");
                mHandler.obtainMessage(SIP_REGISTER_STATUS).sendToTarget();
            } else {
                Log.i(TAG, "sip注册失败");
                // A failed SIP registration reuses REGISTER_STATUS with arg1 0, so the handler
                // closes the dialog and shows the same registration-failed toast.
                mHandler.obtainMessage(REGISTER_STATUS, 0, 0).sendToTarget();
            }
        }
    };

    private PPManagerMonitorObserver sipMonitorObserver = new PPManagerMonitorObserver() {
        @Override
        public void onQuerySipRegisterPortResponse(int port) {
            // Second stage: registers over SIP with the phone number, password and server IP held
            // by PPManager, the saved gateway address, the local IP, the WiFi MAC without
            // separators, the queried port as a string, and KEEPALIVE_TIME (90).
            CallAgent.getInstance().sipRegister(RegisterAct.this, mPPManager.getRegisterPhoneNumber(), mPPManager.getRegisterPassword(),
                    mPPManager.getIP(), RegisterAct.egwIp, CallUtils.getLocalIpAddress(getApplicationContext()), getMacAddress(mWifiMac), String.valueOf(port),
                    "1.0", KEEPALIVE_TIME);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sporch_register);

        et_username = (EditText) findViewById(R.id.et_username);
        et_password = (EditText) findViewById(R.id.et_password);
        et_serverip = (EditText) findViewById(R.id.et_serverip);
        TextView top_title = (TextView) findViewById(R.id.top_title);

        top_title.setText("设备注册");
        findViewById(R.id.btn_back).setOnClickListener(this);

        mPPManager.addObserver(registerObserver);
        mPPManager.addObserver(sipMonitorObserver);
        CallAgent.getInstance().addObserver(sipRegisterObserver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPPManager.delObserver(registerObserver);
        mPPManager.delObserver(sipMonitorObserver);
        CallAgent.getInstance().delObserver(sipRegisterObserver);
    }

    /**
     * mWifiMac is read here on the UI thread, and both the worker thread and the later SIP stage
     * use it, so it must be set before either runs.
     */
    public void actionRegister(View v) {

        final String ip = et_serverip.getText().toString().trim();
        final String username = et_username.getText().toString().trim();
        final String password = et_password.getText().toString().trim();

        WifiManager w = (WifiManager) getSystemService(WIFI_SERVICE);
        WifiInfo mWifiInfo = w.getConnectionInfo();
        mWifiMac = mWifiInfo.getMacAddress();

        showDialog();
        new Thread(new Runnable() {

            @Override
            public void run() {

                // setIPParameter runs before init, so the entered IP and port 49000 are in place
                // when init runs; isInited then decides between sending the registration and
                // posting NETWORK_ERROR.
                mPPManager.setIPParameter(ip, 49000);
                mPPManager.init();
                // This message is sent only on the failure branch; the outcome of a sent
                // registration arrives later through registerObserver.
                Message msg = mHandler.obtainMessage();
                if (mPPManager.isInited()) {
                    boolean flag = mPPManager.register(username, password, "1.0", mWifiMac);
                    if (flag)
                        Log.i(TAG, "注册协议已经发送出去");
                    else
                        Log.w(TAG, "当前状态不对");
                } else {
                    msg.what = NETWORK_ERROR;
                    msg.sendToTarget();
                }

            }
        }).start();
    }

    /**
     * A new dialog is created on each call, and dismissDialog closes only the one last stored in
     * mDialog.
     */
    private void showDialog() {
        mDialog = new CommonProgressDialog(this);
        mDialog.show();
    }

    /**
     * Does nothing when no dialog was shown or it is already closed.
     */
    private void dismissDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * Strips the ':' or '.' separators from a MAC address.
     *
     * @param mac MAC address with separators
     * @return MAC address without separators
     */
    private String getMacAddress(String mac) {
        // For "aa:bb:cc:dd:ee:ff" the split gives six parts and the result is "aabbccddeeff"; a
        // dotted form works the same way. If mac holds neither separator, the array stays as six
        // nulls and the result is an empty string.
        String tempMac = "";
        String[] tempSipMacString = new String[6];

        if (mac.contains(":")) {
            tempSipMacString = mac.split("\\:");

        } else if (mac.contains(".")) {
            tempSipMacString = mac.split("\\.");
        }

        for (int i = 0; i < tempSipMacString.length; i++) {
            if (tempSipMacString[i] != null) {
                tempMac += tempSipMacString[i];
            }
        }
        CallUtils.logPrint(RegisterAct.class, "checkUserEnterMac SIP Mac Bind " + tempMac);
        return tempMac;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            finish();
        }
    }
}
