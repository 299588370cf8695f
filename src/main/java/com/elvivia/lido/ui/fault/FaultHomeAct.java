/*
 * Entry screen for reporting issues: three buttons each open FaultRepairAct, differing only in the
 * "type" extra they pass, and the back button closes the screen.
 */
package com.elvivia.lido.ui.fault;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvivia.lido.R;
import com.elvivia.lido.base.BaseAct;
import com.elvivia.lido.help.ViewHelper;

/**
 * 首页
 * 
 */
public class FaultHomeAct extends BaseAct implements View.OnClickListener {
	private ViewGroup btn_indoor, btn_public, btn_opinion;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_fault_home);
		TextView top_title = (TextView) findViewById(R.id.top_title);
		top_title.setText("报事报修");
		btn_indoor = ViewHelper.get(this, R.id.btn_indoor);
		btn_public = ViewHelper.get(this, R.id.btn_public);
		btn_opinion = ViewHelper.get(this, R.id.btn_opinion);
	}
	/**
	 * Left empty because nothing is fetched here; all the wiring happens in initView and
	 * initEvent.
	 */
	@Override
	protected void initData() {
		
	}
	@Override
	protected void initEvent() {
		// All four views are routed to this activity's onClick, which switches on the tapped
		// view's id.
		findViewById(R.id.btn_back).setOnClickListener(this);
		btn_indoor.setOnClickListener(this);
		btn_public.setOnClickListener(this);
		btn_opinion.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The indoor button sends type "0", public sends "1" and opinion sends "2"; that string is
		// the only thing that differs between the three launches.
		switch (v.getId()) {
		case R.id.btn_indoor:
			Intent intent = new Intent(FaultHomeAct.this, FaultRepairAct.class);
			intent.putExtra("type", "0");
			startActivity(intent);			
			break;
		case R.id.btn_public:
			Intent intent2 = new Intent(FaultHomeAct.this, FaultRepairAct.class);
			intent2.putExtra("type", "1");
			startActivity(intent2);
			break;
		case R.id.btn_opinion:
			Intent intent3 = new Intent(FaultHomeAct.this, FaultRepairAct.class);
			intent3.putExtra("type", "2");
			startActivity(intent3);	
			break;	
		case R.id.btn_back:
			finish();
			break;		
		default:
			break;
		}
	}

}
