/*
 * Shows the facility-booking instructions passed in as HTML and records, per resident, that they
 * were accepted. The back button only closes the screen; the agree button stores a preferences
 * flag, opens YyListAct and then closes.
 */
package com.elvivia.lido.ui.yytp;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.elvivia.lido.R;
import com.elvivia.lido.base.App;
import com.elvivia.lido.base.BaseAct;
import com.elvivia.lido.help.ViewHelper;

public class FacilityInstructionAct extends BaseAct implements View.OnClickListener {
	/**
	 * Prefix of the preferences key; the resident id is appended to it, so resident "42" is stored
	 * under "facility_instruction42" and other code can rebuild the same key.
	 */
	public static final String PRE_KEY = "facility_instruction";
	@Override
	protected void initView() {
		setContentView(R.layout.activity_facility_instruction);
		((TextView) findViewById(R.id.top_title)).setText("预约公设须知");
	}

	@Override
	protected void initData() {
		// The text comes from the launching intent's "instruction" extra and is rendered as HTML,
		// so any tags in it become formatting.
		String instruction = getIntent().getStringExtra("instruction");
		TextView  facility_instruction = (TextView) ViewHelper.get(this, R.id.facility_instruction);
		facility_instruction.setText(Html.fromHtml(instruction));
	}

	@Override
	protected void initEvent() {
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_agree).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_agree:
			// remember per resident that the instructions were accepted
			String UId = App.getInstance().appData.getResident_id();
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
			// commit writes synchronously, so the flag is already stored when the next screen
			// starts.
			preferences.edit().putBoolean(PRE_KEY + UId, true).commit();
			startActivity(YyListAct.class);
			finish();
			break;
		default:
			break;
		}
	}
}
