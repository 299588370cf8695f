/*
 * Shows the scanned QR code text stored in the static Comm.result under a fixed title, and closes
 * when the back button is pressed.
 */
package com.elvivia.lido.ui.main;

import android.view.View;
import android.widget.TextView;

import com.elvivia.lido.R;
import com.elvivia.lido.base.BaseAct;
import com.elvivia.lido.entity.Comm;
import com.elvivia.lido.help.ViewHelper;

public class ScanResultAct extends BaseAct implements View.OnClickListener {

	private TextView tv_qr_result;
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_scan_result);
	}

	@Override
	protected void initData() {
		((TextView) ViewHelper.get(this, R.id.top_title)).setText("二维码");
		
		tv_qr_result = ViewHelper.get(this, R.id.tv_qr_result);
		
		// Read at display time, so it shows whatever the last scan stored there.
		tv_qr_result.setText(Comm.result);
	}

	@Override
	protected void initEvent() {
		ViewHelper.get(this, R.id.btn_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;

		default:
			break;
		}
	}

}
