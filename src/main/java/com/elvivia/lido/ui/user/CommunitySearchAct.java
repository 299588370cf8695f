/*
 * Searches communities within the zone passed in as "zone_code" and lets the user pick one to
 * continue into CommunityInfoAct. initData runs a search with no name, and each edit that leaves
 * text in the box posts another query by name; every response replaces communityList and builds a
 * fresh adapter around it. Choosing a row sets CommunityInfoAct.fromType to 0 when no token is
 * stored and 1 otherwise, then passes the community's id, name and address as extras. Clearing the
 * box hides the delete icon and the empty notice and empties the current list in place.
 */
package com.elvivia.lido.ui.user;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.elvivia.lido.R;
import com.elvivia.lido.base.App;
import com.elvivia.lido.base.BaseAct;
import com.elvivia.lido.entity.Community;
import com.elvivia.lido.help.BusinessResponseHandler;
import com.elvivia.lido.help.RequestParamsBuilder;
import com.elvivia.lido.help.ViewHolderHelper;
import com.elvivia.lido.util.HttpUtil;
import com.elvivia.lido.util.LogUtil;
import com.elvivia.lido.util.StringUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CommunitySearchAct extends BaseAct implements View.OnClickListener {
	private ListView communityListView;
	private String zone_code;
	/**
	 * Replaced by each parsed response; the current adapter wraps this same list, so clearing it
	 * and notifying empties the view.
	 */
	private List<Community> communityList;// 小区
	private EditText edit;
	private ImageView delete;
	private CommunityListAdapter adapter;
	private TextView noCommunity;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_community);
		((TextView) findViewById(R.id.top_title))
				.setText(R.string.search_community_title);
		((TextView) findViewById(R.id.city)).setText(getIntent()
				.getStringExtra("zone_name"));
		edit = (EditText) findViewById(R.id.edit_name);
		zone_code = getIntent().getStringExtra("zone_code");

		delete = (ImageView) findViewById(R.id.btn_delete);
		noCommunity = (TextView) findViewById(R.id.no_community);

		communityListView = (ListView) findViewById(R.id.community_list);
		communityListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
						Community community = (Community) parent
								.getItemAtPosition(position);
						// fromType is a static on the target screen and is read in its initView,
						// so it must be set before startActivity below.
						if (StringUtil.isEmpty(App.getInstance().appData
								.getToken())) {
							CommunityInfoAct.fromType = 0;
							LogUtil.i(TAG, "未登录，注册流程");
						} else {
							CommunityInfoAct.fromType = 1;
							LogUtil.i(TAG, "已登录，实名认证流程");
						}
						Intent intent = new Intent(CommunitySearchAct.this,
								CommunityInfoAct.class);
						intent.putExtra("community_id",
								community.getCommunity_id());
						intent.putExtra("community_name",
								community.getCommunity_name());
						intent.putExtra("address", community.getAddress());
						startActivity(intent);

					}
				});

		edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				// Each change that leaves text sends a new query with the full current text.
				if (!TextUtils.isEmpty(s)) {
					searchCommunity(s.toString());
					delete.setVisibility(View.VISIBLE);
				} else {
					delete.setVisibility(View.GONE);
					noCommunity.setVisibility(View.GONE);
					// Both stay null until the first response is parsed, so clearing is skipped
					// before any list exists.
					if (communityList != null && adapter != null) {
						communityList.clear();
						adapter.notifyDataSetChanged();
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	protected void initData() {
		// Starts with a query whose name value is null, before the user has typed anything.
		searchCommunity(null);

	}

	private void parseResult(JSONObject resp) {
		Type listType = new TypeToken<List<Community>>() {
		}.getType();
		Gson gson = new Gson();
		// optString gives an empty string for a missing key, which Gson turns into null, so the
		// fallback below keeps communityList non-null.
		communityList = gson.fromJson(resp.optString("community_list"),
				listType);
		if (communityList == null) {
			communityList = new ArrayList<Community>();
		}
		if (communityList.size() == 0) {
			noCommunity.setVisibility(View.VISIBLE);
		} else {
			noCommunity.setVisibility(View.GONE);
		}
		// A new adapter per response; the resource id 0 goes unused because getView inflates
		// community_item itself.
		adapter = new CommunityListAdapter(this, 0, communityList);
		communityListView.setAdapter(adapter);

	}

	@Override
	protected void initEvent() {
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_feedback).setOnClickListener(this);
		findViewById(R.id.btn_delete).setOnClickListener(this);
		findViewById(R.id.city).setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
		// Tapping the city also just closes this screen.
		case R.id.city: {
			finish();
			break;
		}
		case R.id.btn_feedback: {
			startActivity(FeedbackAct.class);
			break;
		}
		case R.id.btn_delete: {
			// Emptying the text fires onTextChanged with empty text, which hides the icons and
			// clears the list.
			edit.setText("");
		}

		}
	}

	private void searchCommunity(String str) {
		RequestParams params = RequestParamsBuilder.begin()
				.add("zone_code", zone_code).add("community_name", str).end();
		HttpUtil.post("https://203.0.113.10/community/rest/community/queryCommunity", params,
				new BusinessResponseHandler(this, false, false, true) {
					@Override
					protected void onBusinessSuccess(JSONObject response,
													 Object extra) {
						super.onBusinessSuccess(response, extra);
						parseResult(response);
					}
				});

	}

	public class CommunityListAdapter extends ArrayAdapter<Community> {
		public CommunityListAdapter(Context context, int textViewResourceId,
									List<Community> communityList) {
			super(context, textViewResourceId, communityList);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.community_item, parent, false);
			}
			// Reads the outer communityList field, the same list this adapter was built with when
			// the latest response arrived.
			Community community = communityList.get(position);
			TextView name = (TextView) ViewHolderHelper.get(convertView,
					R.id.itemNames);
			TextView address = (TextView) ViewHolderHelper.get(convertView,
					R.id.itemAddress);
			name.setText(community.getCommunity_name());
			address.setText(community.getAddress());

			return convertView;
		}
	}

}
