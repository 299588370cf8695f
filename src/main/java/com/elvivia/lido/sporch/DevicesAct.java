/*
 * Lists the devices of one type, passed in the "deviceType" intent extra, and lets the user act on
 * them. A light row switches on or off, a curtain row opens CurtainDialog, and an air-conditioner
 * row opens ACDialog. onCreate styles the header for the type, registers mObserver and calls
 * getDeviceByType. The observer's callbacks then replace or patch mList on the UI thread and
 * refresh DeviceAdapter. The observer is removed in onDestroy, so callbacks stop reaching the
 * activity once it is gone.
 */
package com.elvivia.lido.sporch;

import static com.elvivia.lido.sporch.Constants.OFF;
import static com.elvivia.lido.sporch.Constants.ON;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.sdk.network.PPManager;
import com.android.sdk.network.PPManagerZWaveObserver;
import com.android.sdk.network.PPResponse.AllAreaInfo;
import com.android.sdk.network.PPResponse.AllDeviceByTypeInfo;
import com.android.sdk.network.PPResponse.AllDeviceInfo;
import com.android.sdk.network.PPResponse.AreaInfo;
import com.android.sdk.network.PPResponse.DeviceInfo;
import com.elvivia.lido.R;

import java.util.ArrayList;
import java.util.List;

public class DevicesAct extends Activity implements OnClickListener {

	private static final String TAG = "DevicesAct";

	private PPManager mPPManager = PPManager.getInstance();
	private DeviceAdapter mAdapter;
	private List<DeviceInfo> mList;

	private ListView device_List_view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sporch_devices);

		ViewGroup sporch_top_title = (ViewGroup) findViewById(R.id.sporch_top_title);
		TextView top_title = (TextView) findViewById(R.id.top_title);
		ViewGroup device_icon_layout = (ViewGroup) findViewById(R.id.device_icon_layout);
		ImageView device_icon = (ImageView) findViewById(R.id.device_icon);

		// Defaults to -1 when the extra is missing. Types 0 (lights), 3 (curtains) and 7 (air
		// conditioners) pick the header colour, icon and title; any other value keeps the layout
		// defaults.
		deviceType = getIntent().getIntExtra("deviceType", -1);

		switch (deviceType) {
		case 0:
			sporch_top_title.setBackgroundColor(getResources().getColor(
					R.color.light_bg));
			device_icon_layout.setBackgroundColor(getResources().getColor(
					R.color.light_bg));
			device_icon.setImageDrawable(getResources().getDrawable(
					R.drawable.device_icon_light));
			top_title.setText("灯光");
			break;
		case 3:
			sporch_top_title.setBackgroundColor(getResources().getColor(
					R.color.curtain_bg));
			device_icon_layout.setBackgroundColor(getResources().getColor(
					R.color.curtain_bg));
			device_icon.setImageDrawable(getResources().getDrawable(
					R.drawable.device_icon_curtain));
			top_title.setText("窗帘");
			break;
		case 7:
			sporch_top_title.setBackgroundColor(getResources().getColor(
					R.color.ac_bg));
			device_icon_layout.setBackgroundColor(getResources().getColor(
					R.color.ac_bg));
			device_icon.setImageDrawable(getResources().getDrawable(
					R.drawable.device_icon_ac));
			top_title.setText("空调");
			break;
		}

		findViewById(R.id.btn_back).setOnClickListener(this);

		device_List_view = (ListView) findViewById(R.id.device_List_view);
		mList = new ArrayList<DeviceInfo>();
		mAdapter = new DeviceAdapter(this, R.layout.device_item, mList);
		device_List_view.setAdapter(mAdapter);

		// Registered before the request below so that its response reaches mObserver. mObserver is
		// already set here because field initializers run when the activity is constructed.
		mPPManager.addObserver(mObserver);

		deviceType = getIntent().getIntExtra("deviceType", -1);
		// The int is narrowed to a byte; the handled types 0, 3 and 7 fit unchanged, and the
		// default -1 stays -1.
		mPPManager.getDeviceByType((byte) deviceType);

		device_List_view.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				DeviceInfo di = mList.get(position);

				// A light tap sends the opposite of the cached value and updates the cached value
				// at once, so the row redraws without waiting for a status notification. Any value
				// other than ON, including null, counts as off and sends ON.
				if (di.deviceType == 0) {
					// 灯光：切换开关状态
					if (TextUtils.equals(ON, di.deviceValue)) {
						mPPManager.setDeviceValue(di.deviceID, OFF);
						di.deviceValue = OFF;
					} else {
						mPPManager.setDeviceValue(di.deviceID, ON);
						di.deviceValue = ON;
					}
					mAdapter.notifyDataSetChanged();
				} else if (3 == di.deviceType) {
					new CurtainDialog(DevicesAct.this, di.deviceID).show();
				} else if (7 == di.deviceType) {
					new ACDialog(DevicesAct.this, di).show();
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mPPManager.delObserver(mObserver);
	}

	/**
	 * Created when the activity is constructed and passed to both addObserver and delObserver,
	 * which must receive the same instance.
	 */
	private PPManagerZWaveObserver mObserver = new PPManagerZWaveObserver() {

		/*
		 * 监听当前我所属的区域id
		 */
		@Override
		public void onAreaInfoResponse(AllAreaInfo allAreaInfo) {
			Log.i(TAG, "区域id:" + (int) allAreaInfo.currentAreaID);
			Log.i(TAG, "总的区域个数:" + (int) allAreaInfo.totalAreaNumber);
			System.out.println(allAreaInfo.areaList);
			ArrayList<AreaInfo> areaList = allAreaInfo.areaList;
			if (areaList.isEmpty()) {
				Log.w(TAG, "区域个数为0");
			} else {
				// 请求第一个区域的设备
				AreaInfo areaInfo = areaList.get(0);
				// The reply arrives in onAreaDevicesResponse, which replaces the whole list with
				// that area's devices.
				mPPManager.getAreaDevices(areaInfo.areaID);
			}
		}

		@Override
		public void onAreaDevicesResponse(final AllDeviceInfo allDeviceInfo) {
			Log.i(TAG, "请求区域id:" + (int) allDeviceInfo.areaID);
			Log.i(TAG, "设备个数:" + (int) allDeviceInfo.totalDeviceNumber);

			if (allDeviceInfo.deviceList != null) {
				// mList backs the adapter, so it is changed only on the UI thread through
				// runOnUiThread; a null deviceList leaves the current rows as they are.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						mList.clear();
						mList.addAll(allDeviceInfo.deviceList);
						mAdapter.notifyDataSetChanged();
					}
				});
			}
		}

		@Override
		public void onDeviceStatusNofity(final DeviceInfo deviceInfo) {
			Log.i(TAG, deviceInfo.deviceName + "状态发生变化:"
					+ deviceInfo.deviceValue);

			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Every row with a matching deviceID takes the new value; an id not in the
					// list changes nothing but still triggers a redraw.
					for (DeviceInfo di : mList) {
						if (TextUtils.equals(di.deviceID, deviceInfo.deviceID)) {
							di.deviceValue = deviceInfo.deviceValue;
						}
					}
					mAdapter.notifyDataSetChanged();
				}
			});
		}

		@Override
		public void onDeviceByTypeResponse(
				final AllDeviceByTypeInfo allDeviceByTypeInfo) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Replaces all rows just as an area response does, so whichever response
					// arrives last decides what is shown.
					mList.clear();
					mList.addAll(allDeviceByTypeInfo.deviceList);
					mAdapter.notifyDataSetChanged();
				}
			});
		}
	};

	private int deviceType;

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			finish();
		}
	}

	public static class DeviceAdapter extends CommonAdapter<DeviceInfo> {

		public DeviceAdapter(Context context, int layoutId,
				List<DeviceInfo> datas) {
			super(context, layoutId, datas);
		}

		@Override
		public void convert(ViewHolder holder, DeviceInfo t) {
			ImageView device_item_icon = (ImageView) holder
					.getView(R.id.device_item_icon);
			holder.setText(R.id.device_item_name, t.deviceName);
			// Curtain and air-conditioner rows show an arrow icon because a tap opens a dialog.
			// Other rows use the icon's selected state to show whether deviceValue equals ON.
			if (t.deviceType == 3) {
				device_item_icon
						.setImageResource(R.drawable.select_community_item_arrow);
			} else if(t.deviceType == 7){
				device_item_icon
				.setImageResource(R.drawable.select_community_item_arrow);
			} else {
				device_item_icon.setSelected(TextUtils.equals(ON, t.deviceValue));
			}
		}

	}
}
