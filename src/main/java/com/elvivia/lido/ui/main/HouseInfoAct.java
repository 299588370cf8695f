/*
 * Shows one housing record read-only: six values passed as the Intent extras "xiaoqu", "louhao",
 * "danyuan", "fanghao", "time" and "status" are copied into text views, and the back button closes
 * the screen.
 */
package com.elvivia.lido.ui.main;

import android.view.View;
import android.widget.TextView;

import com.elvivia.lido.R;
import com.elvivia.lido.base.BaseAct;
import com.elvivia.lido.help.ViewHelper;

public class HouseInfoAct extends BaseAct implements View.OnClickListener{

	private TextView edit_xiaoqu,edit_louhao,edit_danyuan,edit_fanghao,edit_house_time,edit_house_status;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_house_info);
		((TextView)ViewHelper.get(this, R.id.top_title)).setText("小区信息");
		edit_xiaoqu = (TextView)findViewById(R.id.edit_xiaoqu);
		edit_louhao = (TextView)ViewHelper.get(this, R.id.edit_louhao);
		edit_danyuan = (TextView)ViewHelper.get(this, R.id.edit_danyuan);
		edit_fanghao = (TextView)ViewHelper.get(this, R.id.edit_fanghao);
		edit_house_time = (TextView)ViewHelper.get(this, R.id.edit_house_time);
		edit_house_status = (TextView)ViewHelper.get(this, R.id.edit_house_status);
		
	}

	@Override
	protected void initData() {
		// Nothing is fetched or saved here; the launching screen must put each extra, and the
		// views only show what it passed.
		edit_xiaoqu.setText(getIntent().getStringExtra("xiaoqu"));
		edit_louhao.setText(getIntent().getStringExtra("louhao"));
		edit_danyuan.setText(getIntent().getStringExtra("danyuan"));
		edit_fanghao.setText(getIntent().getStringExtra("fanghao"));
		edit_house_time.setText(getIntent().getStringExtra("time"));
		edit_house_status.setText(getIntent().getStringExtra("status"));
	}

	@Override
	protected void initEvent() {
		findViewById(R.id.btn_back).setOnClickListener(this);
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
