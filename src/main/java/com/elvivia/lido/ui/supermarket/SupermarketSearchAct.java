/*
 * Searches supermarkets by keyword. initData fills the edit box from the "content" extra and runs
 * doSearch at once, and the search button reruns it with whatever text was edited. doSearch posts
 * the trimmed keyword with the lat and lng extras, replaces mList with the reply's
 * supermarket_list, and switches between the list and the no_info view. Tapping a row opens
 * SupermarketDetailsAct with that supermarket's id and name.
 */
package com.elvivia.lido.ui.supermarket;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.elvivia.lido.R;
import com.elvivia.lido.base.BaseAct;
import com.elvivia.lido.entity.Supermarket;
import com.elvivia.lido.help.BusinessResponseHandler;
import com.elvivia.lido.help.RequestParamsBuilder;
import com.elvivia.lido.help.ViewHelper;
import com.elvivia.lido.ui.supermarket.FjwdFragment.FjwdAdapter;
import com.elvivia.lido.util.HttpUtil;
import com.elvivia.lido.util.StringUtil;
import com.elvivia.lido.util.ToastUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SupermarketSearchAct extends BaseAct implements OnClickListener {
	
	private EditText search_edit;
	private ListView search_supermarket_list;
	/**
	 * The adapter wraps mList itself, so results are applied by changing mList and notifying the
	 * adapter.
	 */
	private FjwdAdapter mAdapter;
	private List<Supermarket> mList;
	private TextView no_info;
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_supermarket_search);
		search_supermarket_list = (ListView) ViewHelper.get(this, R.id.search_supermarket_list);
		((TextView)findViewById(R.id.top_title)).setText(R.string.supermarket_search);
		search_edit = (EditText) ViewHelper.get(this, R.id.search_edit);
		no_info = (TextView) ViewHelper.get(this, R.id.no_info);
	}

	@Override
	protected void initData() {
		mList = new ArrayList<Supermarket>();
		// The list starts empty and bound before the first search, so the adapter always refers to
		// this single mList instance.
		mAdapter = new FjwdAdapter(this, 0, mList);
		search_supermarket_list.setAdapter(mAdapter);
		
		String content = getIntent().getStringExtra("content");
		search_edit.setText(content);
		
		doSearch();
	}
	
	private void doSearch() {
		String content = search_edit.getText().toString().trim();
		// A blank or whitespace-only keyword shows a hint toast and sends no request; this also
		// happens on open when the "content" extra is missing.
		if (StringUtil.isEmpty(content)) {
			ToastUtil.show(this, R.string.search_supermarket_hint);
			return;
		}
		
		// Missing coordinates default to 0.
		double lat = getIntent().getDoubleExtra("lat", 0);
		double lng = getIntent().getDoubleExtra("lng", 0);
		
		RequestParams params = RequestParamsBuilder.begin()
				.addToken().addUserInfo()
				.add("content",content)
				.add("lat",lat)
				.add("lng",lng)
				.end();
		HttpUtil.post("https://203.0.113.1/community/rest/supermarket/searchSupermarket", params, 
				new BusinessResponseHandler(this,true) {
					@Override
					protected void onBusinessSuccess(JSONObject response,
							Object extra) {
						super.onBusinessSuccess(response, extra);
						// TypeToken carries the generic List<Supermarket> type that Gson needs to
						// build typed elements.
						Type listType = new TypeToken<List<Supermarket>>() {
						}.getType();
						List<Supermarket> list = new Gson().fromJson(
								response.optString("supermarket_list"), listType);
						// Clearing and refilling keeps the same list instance the adapter holds,
						// instead of assigning a new list.
						mList.clear();
						mList.addAll(list);
						mAdapter.notifyDataSetChanged();
						// An empty result shows no_info in place of the list.
						if (mList.isEmpty()) {
							no_info.setVisibility(View.VISIBLE);
							search_supermarket_list.setVisibility(View.GONE);
						} else {
							no_info.setVisibility(View.GONE);
							search_supermarket_list.setVisibility(View.VISIBLE);
						}
					}
				});
	}

	@Override
	protected void initEvent() {
		findViewById(R.id.search_btn).setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
		search_supermarket_list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Positions match mList because the adapter is backed by that same list.
				Supermarket supermarket = mList.get(position);
				Intent data = new Intent(SupermarketSearchAct.this,SupermarketDetailsAct.class);
				data.putExtra("supermarket_id", supermarket.getSupermarket_id());
				data.putExtra("supermarket_name", supermarket.getSupermarket_name());
				startActivity(data);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.search_btn:
			doSearch();
			break;

		default:
			break;
		}
	}
}
