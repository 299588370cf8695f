/*
 * Gives the same three-step setup as the plain activity base to activities that host
 * support-library fragments. initView must set the content view, because initData and initEvent
 * run immediately after it in onCreate.
 */
package com.elvivia.lido.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * 含Fragment的页面基类：onCreate中依次调用initView、initData、initEvent
 */
public abstract class BaseFragmentAct extends FragmentActivity {

	protected String TAG = getClass().getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
		initEvent();
	}

	protected abstract void initView();

	protected abstract void initData();

	protected abstract void initEvent();

	public void startActivity(Class<?> cls) {
		startActivity(new Intent(this, cls));
	}
}
