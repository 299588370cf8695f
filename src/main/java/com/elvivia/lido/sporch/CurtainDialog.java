/*
 * Pop-up dialog with open, stop and close buttons, each sending one command string to the device
 * whose id was given to the constructor. The dialog has no title and a transparent window
 * background, and it closes when touched outside.
 */
package com.elvivia.lido.sporch;

import static com.elvivia.lido.sporch.Constants.CLOSE;
import static com.elvivia.lido.sporch.Constants.OPEN;
import static com.elvivia.lido.sporch.Constants.STOP;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

import com.android.sdk.network.PPManager;
import com.elvivia.lido.R;

public class CurtainDialog extends Dialog implements OnClickListener {

	public CurtainDialog(Context context, String deviceId) {
		super(context);
		mDeviceId = deviceId;
	}

	private String mDeviceId;

	private PPManager mPPManager = PPManager.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, otherwise Android throws an
		// exception.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_curtain);
		getWindow().setBackgroundDrawableResource(R.color.transparent);
		setCanceledOnTouchOutside(true);

		findViewById(R.id.curtain_open).setOnClickListener(this);
		findViewById(R.id.curtain_stop).setOnClickListener(this);
		findViewById(R.id.curtain_close).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each press only sends the command; the dialog stays open, so several commands can be
		// sent in a row.
		if (v.getId() == R.id.curtain_open) {
			mPPManager.setDeviceValue(mDeviceId, OPEN);
		} else if (v.getId() == R.id.curtain_stop) {
			mPPManager.setDeviceValue(mDeviceId, STOP);
		} else if (v.getId() == R.id.curtain_close) {
			mPPManager.setDeviceValue(mDeviceId, CLOSE);
		}
	}
}
