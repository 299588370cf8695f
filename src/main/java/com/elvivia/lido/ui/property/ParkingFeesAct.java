/*
 * Collects an owner name and a plate for a parking-fee query and opens ParkingFeesDetailAct with
 * them. The community name arrives as the "community_name" extra and is passed on unchanged as
 * "xiaoqu". Uncertified users are sent away in initData before they can query.
 */
package com.elvivia.lido.ui.property;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elvivia.lido.R;
import com.elvivia.lido.base.BaseAct;
import com.elvivia.lido.data.ViewData;
import com.elvivia.lido.help.ViewHelper;
import com.elvivia.lido.ui.main.MainFragment;
import com.elvivia.lido.util.StringUtil;
import com.elvivia.lido.util.ToastUtil;

/**
 * 停车费 查询界面
 */
public class ParkingFeesAct extends BaseAct implements View.OnClickListener {
	
	private EditText edit_chezhu,edit_chepai;
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_parking_fees);
		TextView top_title = (TextView)findViewById(R.id.top_title);
		top_title.setText(R.string.parking_fees);
		
		TextView edit_xiaoqu = (TextView)findViewById(R.id.edit_xiaoqu);
		// Shows nothing when the caller supplied no "community_name" extra.
		edit_xiaoqu.setText(getIntent().getStringExtra("community_name"));
		
		edit_chezhu = (EditText)findViewById(R.id.edit_chezhu);
		edit_chepai = (EditText)findViewById(R.id.edit_chepai);
	}

	@Override
	protected void initData() {
		if (!MainFragment.isCertification(this, true)) {
			// Stores an action tag in ViewData before closing the screen.
			ViewData.certification_action = "com.lido.view.tcf";
			finish();
		}
	}

	@Override
	protected void initEvent() {
		findViewById(R.id.btn_query).setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_query:
			// Inputs are trimmed before the checks and before being passed on, so surrounding
			// spaces never reach the detail screen; the plate must also pass ViewHelper.isCarCode.
			if (StringUtil.isEmpty(edit_chezhu.getText().toString().trim())) {
				ToastUtil.show(this, "车主姓名不能为空");
			}else if (StringUtil.isEmpty(edit_chepai.getText().toString().trim())) {
				ToastUtil.show(this, "车牌不能为空");
			}else if (!ViewHelper.isCarCode(edit_chepai.getText().toString().trim())) {
				ToastUtil.show(this, "车牌格式不正确");
			}else {
				Intent intent = new Intent(this,ParkingFeesDetailAct.class);
				intent.putExtra("xiaoqu",getIntent().getStringExtra("community_name"));
				intent.putExtra("chezhu", edit_chezhu.getText().toString().trim());
				intent.putExtra("chepai", edit_chepai.getText().toString().trim());
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}
}
