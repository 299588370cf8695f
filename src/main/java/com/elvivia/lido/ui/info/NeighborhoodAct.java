/*
 * A menu page with four entries that each open another screen. Two of them open XqggAct with the
 * same info_type_id and differ only in the show_bsbj flag. No data is loaded, so initData is
 * empty.
 */
package com.elvivia.lido.ui.info;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvivia.lido.R;
import com.elvivia.lido.base.BaseAct;
import com.elvivia.lido.help.ViewHelper;
import com.elvivia.lido.ui.yytp.TpListAct;

/**
 * 社区信息 页面
 */
public class NeighborhoodAct extends BaseAct implements View.OnClickListener {

	private ViewGroup btn_tp;
	private ViewGroup btn_tzgg;
	private ViewGroup btn_bsbj;
	private ViewGroup btn_bslc;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_neighborhood);
		TextView title = (TextView) findViewById(R.id.top_title);
		// The title is fixed in code rather than taken from the intent.
		title.setText("在线社区");
		btn_tp = ViewHelper.get(this, R.id.btn_tp);
		btn_tzgg = ViewHelper.get(this, R.id.btn_tzgg);
		btn_bsbj = ViewHelper.get(this, R.id.btn_bsbj);
		btn_bslc = ViewHelper.get(this, R.id.btn_bslc);
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void initEvent() {
		findViewById(R.id.btn_back).setOnClickListener(this);
		btn_tp.setOnClickListener(this);
		btn_tzgg.setOnClickListener(this);
		btn_bsbj.setOnClickListener(this);
		btn_bslc.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_tp:
			startActivity(TpListAct.class);
			break;
		case R.id.btn_tzgg:
			// Opens XqggAct with show_bsbj "0"; the btn_bsbj branch below differs only by sending
			// "1".
			Intent intent = new Intent(this, XqggAct.class);
			intent.putExtra("info_type_id",
					"04");
			intent.putExtra("show_bsbj", "0");
			startActivity(intent);
			break;
		case R.id.btn_bsbj:
			Intent intent1 = new Intent(this, XqggAct.class);
			intent1.putExtra("info_type_id",
					"04");
			intent1.putExtra("show_bsbj", "1");
			startActivity(intent1);
			break;
		case R.id.btn_bslc:
			// Goes straight to BslcListAct without any extras.
			startActivity(BslcListAct.class);
			break;

		default:
			break;
		}
	}
}
