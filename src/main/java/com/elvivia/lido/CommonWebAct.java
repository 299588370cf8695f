/*
 * Passes the "url" extra through HttpUtil.getUrl, then opens the page the way MoreServiceAct does.
 */
package com.elvivia.lido;

import android.os.Bundle;

import com.elvivia.lido.ui.main.MoreServiceAct;
import com.elvivia.lido.util.HttpUtil;

/**
 * 网页：extras "url"、"title"，同MoreServiceAct；url按lido.server替换服务器
 */
public class CommonWebAct extends MoreServiceAct {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The extra is rewritten before super.onCreate, so the parent reads the new value.
		getIntent().putExtra("url", HttpUtil.getUrl(getIntent().getStringExtra("url")));
		super.onCreate(savedInstanceState);
	}
}
