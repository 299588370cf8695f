/*
 * Shows the home's scene buttons and switches scenes when one is tapped, beside entry points to
 * the devices, alarm, call and monitor screens. onCreate starts AlarmService and MonitorService,
 * registers a PPManager observer and asks for the scene list. The response is passed to
 * SporchHomeFragment.showSceneView with sceneListener, whose clicks send changeScene, and the
 * change result is only logged. onDestroy stops both services and removes the observer.
 */
package com.elvivia.lido.sporch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.sdk.network.PPManager;
import com.android.sdk.network.PPManagerZWaveObserver;
import com.android.sdk.network.PPResponse;
import com.elvivia.lido.R;

public class SporchHomeAct extends Activity implements View.OnClickListener {

    public static final String TAG = "SporchHomeAct";
    private PPManager mPPManager = PPManager.getInstance();
    private RadioGroup scene_category;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sporch_home);

        TextView top_title = (TextView) findViewById(R.id.top_title);

        top_title.setText("智能家居");
        findViewById(R.id.btn_back).setOnClickListener(this);

        scene_category = (RadioGroup) findViewById(R.id.scene_category);

        Intent alarmIntent = new Intent(this, AlarmService.class);
        startService(alarmIntent);
        Intent monitorService = new Intent(this, MonitorService.class);
        startService(monitorService);

        // The observer is registered first, so it is in place before the scene request goes out.
        mPPManager.addObserver(mObserver);
        mPPManager.getSceneInfo();
    }

    private PPManagerZWaveObserver mObserver = new PPManagerZWaveObserver() {
        @Override
        public void onSceneInfoResponse(final PPResponse.AllSceneInfo paramAllSceneInfo) {
            // The views are built inside runOnUiThread, so they are created on the UI thread
            // whatever thread delivers the callback.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    SporchHomeFragment.showSceneView(scene_category, paramAllSceneInfo, sceneListener);
                }
            });
        }

        @Override
        public void onChangeSceneResponse(final byte paramByte) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    // A response byte of 1 is logged as a successful switch; any other value is
                    // logged as a failure.
                    if (1 == paramByte) {
                        Log.i(TAG, "切换成功");
                    } else {
                        Log.i(TAG, "切换失败");
                    }
                }
            });
        }
    };

    private View.OnClickListener sceneListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The clicked view's tag must hold a Byte scene ID; the cast and unboxing throw if the
            // tag is null or of another type.
            byte sceneID = (Byte) v.getTag();
            mPPManager.changeScene(sceneID);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Intent alarmIntent = new Intent(this, AlarmService.class);
        stopService(alarmIntent);
        Intent monitorService = new Intent(this, MonitorService.class);
        stopService(monitorService);
        mPPManager.delObserver(mObserver);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            finish();
        }
    }

    /**
     * Each action method opens its screen with a plain intent and adds no extras.
     */
    public void actionDevices(View v) {
        Intent intent = new Intent(this, DevicesAct.class);
        startActivity(intent);
    }

    public void actionAlarm(View v) {
        Intent intent = new Intent(this, AlarmResultAct.class);
        startActivity(intent);
    }

    public void actionCall(View v) {
        Intent intent = new Intent(this, CallListAct.class);
        startActivity(intent);
    }

    public void actionMonitor(View v) {
        Intent intent = new Intent(this, MonitorListAct.class);
        startActivity(intent);
    }

}
