/*
 * Menu screen whose back button closes it and whose four layout rows each open another screen of
 * this package.
 */
package com.elvivia.lido.ui.zhyl;

import android.view.View;
import android.widget.TextView;

import com.elvivia.lido.R;
import com.elvivia.lido.base.BaseAct;

public class ZhylAct extends BaseAct implements View.OnClickListener{

	@Override
	protected void initView() {
		setContentView(R.layout.activity_zhyl);
		((TextView)findViewById(R.id.top_title)).setText(R.string.zhyl);
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void initEvent() {
		findViewById(R.id.btn_back).setOnClickListener(this);
		// The rows are whole layouts used as click targets, all routed to onClick.
		findViewById(R.id.tjjl_layout).setOnClickListener(this);
		findViewById(R.id.jkjy_layout).setOnClickListener(this);
		findViewById(R.id.jkzx_layout).setOnClickListener(this);
		findViewById(R.id.yygh_layout).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_back:
			finish();
			break;
		case R.id.tjjl_layout:
			// Launches through the inherited startActivity(Class) helper with no extras passed.
			startActivity(TjjlAct.class);
			break;
		case R.id.jkjy_layout://健康教育
			startActivity(JkjyAct.class);
			break;
		case R.id.jkzx_layout://健康咨询
			startActivity(JkzxAct.class);
			break;
		case R.id.yygh_layout://预约挂号
			startActivity(YyghAct.class);
			break;
		}
	}
}
