/*
 * Shows the usage agreement layout with a back control and a fixed title, and adds no event
 * handling of its own.
 */
package com.elvivia.lido.ui.user;

import com.elvivia.lido.R;
import com.elvivia.lido.base.BaseAct;

/**
 * 用户协议
 *
 */

public class AgreementAct extends BaseAct
{
	@Override
	protected void initView() {
		setContentView(R.layout.activity_agreement);
	}

	@Override
	protected void initData() {
        initLeftIv();
        initTextTitle("使用协议");

	}
	
	@Override
	protected void initEvent() {
	}

}
