/*
 * Hosts three tabbed fragments (home, model and setting) under a tab menu, and keeps AlarmService
 * and MonitorService running while it lives. initView sets the layout and finds the tab menu.
 * initData gets the fragment manager, starts both services, registers a PPManager observer that
 * logs scene-change results, and opens tab 0. initEvent wires the three tab buttons to setTab,
 * which creates each fragment the first time it is needed and afterwards only hides and shows the
 * same instances. The action methods open other screens, three of them DevicesAct with a
 * deviceType extra, and onDestroy removes the observer and stops the services.
 */
package com.elvivia.lido.sporch;

import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.android.sdk.network.PPManager;
import com.android.sdk.network.PPManagerZWaveObserver;
import com.android.sdk.network.PPResponse;
import com.elvivia.lido.R;
import com.elvivia.lido.base.BaseFragmentAct;
import com.elvivia.lido.help.ViewHelper;
import com.elvivia.lido.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class SporchMainAct extends BaseFragmentAct implements View.OnClickListener {

    private ViewGroup main_tab_menu;
    private FragmentManager fragmentManager;
    /**
     * The value -1 matches no tab, so the first setTab call, setTab(0) from initData, always runs.
     */
    private int tab_index = -1;
    private SporchHomeFragment sporchHomeFragment;
    private SporchModelFragment sporchModelFragment;
    private SporchSettingFragment sporchSettingFragment;
    private List<PPResponse.DeviceInfo> mList;
    private PPManager mPPManager = PPManager.getInstance();

    private PPManagerZWaveObserver mObserver = new PPManagerZWaveObserver() {

        @Override
        public void onChangeSceneResponse(final byte paramByte) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    if (1 == paramByte) {
                        Log.i(TAG, "切换成功");
                    } else {
                        Log.i(TAG, "切换失败");
                    }
                }
            });
        }
    };

    /**
     * 初始化View
     */
    @Override
    protected void initView() {
        setContentView(R.layout.activity_sporch_main);
        main_tab_menu = ViewHelper.get(this, R.id.main_tab_menu);
    }

    /**
     * 初始化Data
     */
    @Override
    protected void initData() {
        fragmentManager = this.getSupportFragmentManager();
        mList = new ArrayList<PPResponse.DeviceInfo>();

        Intent alarmIntent = new Intent(this, AlarmService.class);
        startService(alarmIntent);
        Intent monitorService = new Intent(this, MonitorService.class);
        startService(monitorService);

        mPPManager.addObserver(mObserver);
        // setTab uses main_tab_menu from initView and fragmentManager from the start of this
        // method, so both must be set before this call.
        setTab(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPPManager.delObserver(mObserver);
        Intent alarmIntent = new Intent(this, AlarmService.class);
        stopService(alarmIntent);
        Intent monitorService = new Intent(this, MonitorService.class);
        stopService(monitorService);
    }

    /**
     * 初始化事件
     */
    @Override
    protected void initEvent() {
        findViewById(R.id.main_home).setOnClickListener(this);
        findViewById(R.id.main_model).setOnClickListener(this);
        findViewById(R.id.main_setting).setOnClickListener(this);
    }

    /**
     * 修改显示的Tab
     *
     * @param index
     */
    public void setTab(int index) {
        // Tapping the tab already shown only logs and leaves the fragments untouched.
        if (index != tab_index) {
            tab_index = index;
            for (int i = 0; i < main_tab_menu.getChildCount(); i++) {
                // Selection follows child position, so the children of main_tab_menu must be
                // ordered home, model, setting to match indices 0, 1 and 2 used by onClick.
                main_tab_menu.getChildAt(i).setSelected(i == index);
            }
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // Each existing fragment is hidden first, so only the one shown below stays visible.
            // For example, switching from 0 to 2 hides the home fragment, then adds and shows the
            // setting fragment the first time it is used.
            if (sporchHomeFragment != null) {
                fragmentTransaction.hide(sporchHomeFragment);
            }
            if (sporchModelFragment != null) {
                fragmentTransaction.hide(sporchModelFragment);
            }
            if (sporchSettingFragment != null) {
                fragmentTransaction.hide(sporchSettingFragment);
            }

            // An index outside 0 to 2 leaves all fragments hidden, while tab_index still records
            // that index.
            if (index == 0) {
                if (sporchHomeFragment == null) {
                    sporchHomeFragment = new SporchHomeFragment();
                    fragmentTransaction.add(R.id.main_content, sporchHomeFragment);
                }
                fragmentTransaction.show(sporchHomeFragment);

            } else if (1 == index) {
                if (sporchModelFragment == null) {
                    sporchModelFragment = new SporchModelFragment();
                    fragmentTransaction.add(R.id.main_content, sporchModelFragment);
                }
                fragmentTransaction.show(sporchModelFragment);
            } else if (2 == index) {
                if (sporchSettingFragment == null) {
                    sporchSettingFragment = new SporchSettingFragment();
                    fragmentTransaction.add(R.id.main_content, sporchSettingFragment);
                }
                fragmentTransaction.show(sporchSettingFragment);
            }
            // commitAllowingStateLoss does not throw if the activity state has already been saved,
            // but the change can then be lost when the activity is restored.
            fragmentTransaction.commitAllowingStateLoss();
        } else {
            LogUtil.i(TAG, "点击当前");
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.main_home) {
            setTab(0);
        } else if (id == R.id.main_model) {
            setTab(1);
        } else if (id == R.id.main_setting) {
            setTab(2);
        }
    }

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

    /**
     * The deviceType extra (0 here, 7 in actionAC, 3 in actionCurtain) is put in the intent for
     * DevicesAct to read; actionDevices sends none.
     */
    public void actionLight(View v) {
        Intent intent = new Intent(this, DevicesAct.class);
        intent.putExtra("deviceType", 0);
        startActivity(intent);
    }

    public void actionAC(View v) {
        Intent intent = new Intent(this, DevicesAct.class);
        intent.putExtra("deviceType", 7);
        startActivity(intent);
    }

    public void actionCurtain(View v) {
        Intent intent = new Intent(this, DevicesAct.class);
        intent.putExtra("deviceType", 3);
        startActivity(intent);
    }

}
