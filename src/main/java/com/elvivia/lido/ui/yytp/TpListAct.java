/*
 * Lists votes for users who pass MainFragment.isCertification and opens TpDetailAct for a tapped
 * row. When the check fails, initData stores an action string in ViewData and finishes. Otherwise
 * it binds an adapter to mList and requests the list, and the success handler refills mList from
 * the "vote_list" field. A tapped row passes only its vote_id, and TpDetailAct fetches everything
 * else with it.
 */
package com.elvivia.lido.ui.yytp;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.elvivia.lido.R;
import com.elvivia.lido.base.BaseAct;
import com.elvivia.lido.data.ViewData;
import com.elvivia.lido.entity.Vote;
import com.elvivia.lido.help.BusinessResponseHandler;
import com.elvivia.lido.help.RequestParamsBuilder;
import com.elvivia.lido.help.ViewHelper;
import com.elvivia.lido.help.ViewHolderHelper;
import com.elvivia.lido.ui.main.MainFragment;
import com.elvivia.lido.util.HttpUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TpListAct extends BaseAct implements View.OnClickListener {
	private ListView tp_list;
	private TpListAdapter mAdapter;
	/**
	 * Created only on the certified path, so it stays null when the activity finishes early.
	 */
	private List<Vote> mList;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_tp_list);
		((TextView) findViewById(R.id.top_title)).setText("投票");
		tp_list = ViewHelper.get(this, R.id.tp_list);
	}

	@Override
	protected void initData() {
		// On failure the action string goes into the static ViewData field before the activity
		// closes, and no list or request is set up.
		if (!MainFragment.isCertification(this, true)) {
			ViewData.certification_action = "com.lido.view.tp";
			finish();
		} else {
			mList = new ArrayList<Vote>();
			mAdapter = new TpListAdapter(this, 0, mList);
			tp_list.setAdapter(mAdapter);
			queryVoteList();
		}
	}

	@Override
	protected void initEvent() {
		findViewById(R.id.btn_back).setOnClickListener(this);
		// getItem(position) returns the mList entry behind the tapped row, and its vote_id is the
		// only value handed to TpDetailAct.
		tp_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(TpListAct.this, TpDetailAct.class);
				intent.putExtra("vote_id", mAdapter.getItem(position).getVote_id());
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		}
	}

	/**
	 * 投票列表
	 */
	private void queryVoteList() {
		RequestParams params = RequestParamsBuilder.begin().addToken().addUserInfo().end();
		HttpUtil.post("https://203.0.113.10/community/rest/estate/queryVoteList", params, new BusinessResponseHandler(this, true, false, true) {
			@Override
			protected void onBusinessSuccess(JSONObject response, Object tag) {
				super.onBusinessSuccess(response, tag);
				parseResult(response);
			}
		});
	}

	private void parseResult(JSONObject resp) {
		Type listType = new TypeToken<List<Vote>>() {
		}.getType();
		// Clearing first makes a reload replace rows instead of appending, and a null parse result
		// leaves the list empty.
		mList.clear();
		Gson gson = new Gson();
		List<Vote> list = gson.fromJson(resp.optString("vote_list"), listType);
		if (list != null) {
			mList.addAll(list);
		}
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Row adapter over mList; getView inflates tp_list_item itself, so the text view id 0 passed
	 * from initData is not used.
	 */
	public class TpListAdapter extends ArrayAdapter<Vote> {
		public TpListAdapter(Context context, int textViewResourceId, List<Vote> list) {
			super(context, textViewResourceId, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is reused when given, and both texts are overwritten on every call so a
			// recycled row never shows an earlier vote.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.tp_list_item, parent, false);
			}
			TextView tp_item_title = ViewHolderHelper.get(convertView, R.id.tp_item_title);
			TextView tp_item_content = ViewHolderHelper.get(convertView, R.id.tp_item_content);
			Vote v = mList.get(position);
			tp_item_title.setText(v.getVote_title());
			tp_item_content.setText(v.getVote_content());
			return convertView;
		}
	}
}
