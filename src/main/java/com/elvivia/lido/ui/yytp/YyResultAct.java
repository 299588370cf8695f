/*
 * Confirms a booking using the date, times and facility name passed from YyDetailAct, and sends
 * the user back to the existing facility list rather than to the booking screen.
 */
package com.elvivia.lido.ui.yytp;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.elvivia.lido.R;
import com.elvivia.lido.base.BaseAct;
import com.elvivia.lido.help.ViewHelper;

public class YyResultAct extends BaseAct implements View.OnClickListener {
	private String facility_name;
	private String start_time;
	private String end_time;
	private String facility_date;
	private TextView result_text;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_yy_result);

		((TextView) findViewById(R.id.top_title)).setText("提示");
		result_text = (TextView) ViewHelper.get(this, R.id.result_text);
	}

	@Override
	protected void initData() {
		facility_name = getIntent().getStringExtra("facility_name");
		facility_date = getIntent().getStringExtra("facility_date");
		start_time = getIntent().getStringExtra("start_time");
		end_time = getIntent().getStringExtra("end_time");

		// The date part comes from ViewHelper.getReseriveTime with no time argument, followed by
		// start-end and the facility name.
		result_text.setText(ViewHelper.getReseriveTime(facility_date, null) + start_time + "-" + end_time + facility_name);
	}
	@Override
	protected void initEvent() {
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_look).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_back) {
			// The on-screen back button shares the system back route below.
			onBackPressed();
		} else if (id == R.id.btn_look) {
			startActivity(MyReserveAct.class);
		}
	}

	/**
	 * After finishing, CLEAR_TOP with SINGLE_TOP brings the existing YyListAct to the front and
	 * removes the booking screen above it, instead of stacking a new list.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Intent intent = new Intent(this, YyListAct.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}
}
