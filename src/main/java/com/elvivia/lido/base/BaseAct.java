/*
 * Base class for plain activities: subclasses supply the three setup steps, and the helpers wire
 * the shared top bar (back button, title and right-hand text button) by fixed view ids. initView
 * has to set the content view, because initData and initEvent run right after it and the top-bar
 * helpers look up their views in that layout.
 */
package com.elvivia.lido.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elvivia.lido.R;

/**
 * 页面基类：onCreate中依次调用initView、initData、initEvent
 */
public abstract class BaseAct extends Activity {

	protected String TAG = getClass().getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
		initEvent();
	}

	/** 设置布局，获取控件 */
	protected abstract void initView();

	/** 初始化数据 */
	protected abstract void initData();

	/** 设置监听 */
	protected abstract void initEvent();

	public void startActivity(Class<?> cls) {
		startActivity(new Intent(this, cls));
	}

	public void startActivity(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(this, cls);
		// With a null bundle the activity starts with no extras instead of failing.
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}

	/** 左上角返回 */
	protected void initLeftIv() {
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/** 标题 */
	protected void initTextTitle(String title) {
		((TextView) findViewById(R.id.top_title)).setText(title);
	}

	/** 右上角文字按钮 */
	protected void initRightOne(String text, View.OnClickListener listener) {
		// The text is made visible only here, so a page that never calls this keeps the visibility
		// set by its layout.
		TextView top_text = (TextView) findViewById(R.id.top_text);
		top_text.setText(text);
		top_text.setVisibility(View.VISIBLE);
		top_text.setOnClickListener(listener);
	}
}
