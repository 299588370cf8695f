/*
 * Search entry screen: a radio group picks supermarket or product search. Supermarket search opens
 * SupermarketSearchAct with the keyword and the coordinates from ViewData; product search opens
 * ProductSearchAct in keyword mode "0". The chosen mode follows the boolean preference
 * PRE_SEARCH_PRODUCT. initData applies it once, and the fragment also listens to shared
 * preferences, so later changes to that key switch the radio button.
 */
package com.elvivia.lido.ui.supermarket;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elvivia.lido.R;
import com.elvivia.lido.base.BaseFragment;
import com.elvivia.lido.data.ViewData;
import com.elvivia.lido.help.ViewHelper;
import com.elvivia.lido.util.LogUtil;
import com.elvivia.lido.util.StringUtil;
import com.elvivia.lido.util.ToastUtil;

public class SearchFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener, View.OnClickListener, SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Key of a boolean in the default shared preferences; true selects product search.
	 */
	public static final String PRE_SEARCH_PRODUCT = "search_product";

	private EditText search_edit;
	private RadioGroup radio_search_group;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_search, container, false);
		
		((TextView) ViewHelper.get(view, R.id.top_title)).setText("搜索");
		search_edit = ViewHelper.get(view, R.id.search_edit);
		radio_search_group = ViewHelper.get(view, R.id.radio_search_group);

		ViewHelper.get(view, R.id.search_btn).setOnClickListener(this);
		ViewHelper.get(view, R.id.btn_back).setOnClickListener(this);
		radio_search_group.setOnCheckedChangeListener(this);
		
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	protected void initData() {
		// Only a true value acts here; false leaves the radio group's check as the layout sets it.
		if (PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean(PRE_SEARCH_PRODUCT, false)) {
			radio_search_group.check(R.id.radio_search_product);
		}
	}

	@Override
	protected void initEvent() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		preferences.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		LogUtil.i(TAG, "onCheckedChanged");
		if (checkedId == R.id.radio_search_supermarket) {
			search_edit.setHint(R.string.search_supermarket_hint);
		} else if (checkedId == R.id.radio_search_product) {
			search_edit.setHint(R.string.search_product_hint);
		}
		// Changing modes swaps the hint and clears the typed text.
		search_edit.setText("");
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.search_btn) {
			String content = search_edit.getText().toString().trim();
			if (StringUtil.isEmpty(content)) {
				// The empty-input toast uses the product hint string in both modes.
				ToastUtil.show(getActivity(), R.string.search_product_hint);
			} else {
				Intent intent = null;
				int id = radio_search_group.getCheckedRadioButtonId();
				// Any other checked id, including none (-1), falls through to product search.
				if (id == R.id.radio_search_supermarket) {
					intent = new Intent(getActivity(), SupermarketSearchAct.class);
					intent.putExtra("content", content);
					intent.putExtra("lat", ViewData.lat);
					intent.putExtra("lng", ViewData.lng);
				} else {
					intent = new Intent(getActivity(), ProductSearchAct.class);
					// "0" makes ProductSearchAct show its top search box filled with the keyword;
					// the title is the supermarket_search string.
					intent.putExtra("fromType", "0");
					intent.putExtra("supermarket_name", getString(R.string.supermarket_search));
					intent.putExtra("content", content);
				}
				startActivity(intent);
			}
		} else if (v.getId() == R.id.btn_back) {
			getActivity().finish();
		}
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Other keys are ignored. A check that changes the selection also fires onCheckedChanged,
		// which swaps the hint and clears the text.
		if (PRE_SEARCH_PRODUCT.equals(key)) {
			boolean flag = sharedPreferences.getBoolean(key, false);
			if (flag) {
				radio_search_group.check(R.id.radio_search_product);
			} else {
				radio_search_group.check(R.id.radio_search_supermarket);
			}
		}
	}
}
