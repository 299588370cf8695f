/*
 * Base class for fragments: the view returned by initView becomes the fragment's view, and
 * initData, then initEvent, run once the host activity is created, so both can use the inflated
 * views and getActivity(). The startActivity helpers build their intents from getActivity(), so
 * they need the fragment to be attached.
 */
package com.elvivia.lido.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment基类：onCreateView返回initView，页面附着到Activity后调用initData、initEvent
 */
public abstract class BaseFragment extends Fragment {

	protected String TAG = getClass().getSimpleName();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return initView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initData();
		initEvent();
	}

	protected abstract View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

	protected abstract void initData();

	protected abstract void initEvent();

	public void startActivity(Class<?> cls) {
		startActivity(new Intent(getActivity(), cls));
	}

	public void startActivity(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(getActivity(), cls);
		// With a null bundle the page starts without extras.
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}
}
