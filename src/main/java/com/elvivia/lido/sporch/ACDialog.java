/*
 * Air-conditioner control dialog. The constructor seeds an AC model from the device's
 * comma-separated value. Each button press edits that model, sends it to the device through
 * PPManager, and then refreshes the temperature label. Commands go out as "mode,temp" from
 * AC.getDeviceValue, except the off button, which sends the fixed command "power".
 */
package com.elvivia.lido.sporch;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.android.sdk.network.PPManager;
import com.android.sdk.network.PPResponse;
import com.elvivia.lido.R;

public class ACDialog extends Dialog implements android.view.View.OnClickListener {
	private PPManager mPPManager = PPManager.getInstance();
	private PPResponse.DeviceInfo mDeviceInfo;
	private AC mAC;
	private String deviceID;
	private TextView ac_temp;

	public ACDialog(Context context, PPResponse.DeviceInfo deviceInfo) {
		super(context);
		mDeviceInfo = deviceInfo;
		this.deviceID = mDeviceInfo.deviceID;
		// The second field is read as the temperature and the third as the mode, so a value whose
		// second and third fields are 24 and cold gives temp 24 and mode "cold". The first field
		// is not used here.
		String[] items = mDeviceInfo.deviceValue.split(",");
		this.mAC = new AC();
		this.mAC.mode = items[2];
		this.mAC.temp = Integer.parseInt(items[1]);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_ac);
		setCanceledOnTouchOutside(true);
		getWindow().setBackgroundDrawableResource(R.color.transparent);

		findViewById(R.id.ac_cold).setOnClickListener(this);
		findViewById(R.id.ac_warm).setOnClickListener(this);
		findViewById(R.id.ac_off).setOnClickListener(this);
		findViewById(R.id.ac_down).setOnClickListener(this);
		findViewById(R.id.ac_up).setOnClickListener(this);

		ac_temp = (TextView) findViewById(R.id.ac_temp);
		ac_temp.setText(mAC.temp + "℃");
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.ac_cold) {// 制冷
			mAC.mode = "cold";
			mPPManager.setDeviceValue(deviceID, mAC.getDeviceValue());
		} else if (id == R.id.ac_warm) {// 制热
			mAC.mode = "warm";
			mPPManager.setDeviceValue(deviceID, mAC.getDeviceValue());
		} else if (id == R.id.ac_off) {// 关闭
			// The model is left unchanged, so the next mode or temperature press sends the last
			// mode and temperature again.
			mPPManager.setDeviceValue(deviceID, "power");
		} else if (id == R.id.ac_down) {// 温度减
			// The temperature is kept within 20..27. At a limit, the press still resends the
			// unchanged value.
			if (mAC.temp > 20) {
				mAC.temp--;
			}
			mPPManager.setDeviceValue(deviceID, mAC.getDeviceValue());
		} else if (id == R.id.ac_up) {// 温度加
			if (mAC.temp < 27) {
				mAC.temp++;
			}
			mPPManager.setDeviceValue(deviceID, mAC.getDeviceValue());
		}

		ac_temp.setText(mAC.temp + "℃");
	}
	
	public static class AC{
		public String mode;
		public int temp;
		
		// 格式: 模式,温度
		public String getDeviceValue() {
			StringBuilder sb = new StringBuilder();
			sb.append(mode).append(",").append(temp);
			return sb.toString();
		}
	}

}
