/*
 * Shows the user's agreement list fetched from the server and opens a detail screen for a tapped
 * entry. initView binds the list and empty-state views, initData attaches an adapter over mList
 * and posts the request, and initEvent wires back navigation and item taps. The response handler
 * refills mList in place, so the adapter and the click listener read the same list. initData needs
 * agreement_list already set by initView.
 */
package com.elvivia.lido.ui.join;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.elvivia.lido.R;
import com.elvivia.lido.base.BaseAct;
import com.elvivia.lido.help.BusinessResponseHandler;
import com.elvivia.lido.help.RequestParamsBuilder;
import com.elvivia.lido.help.ViewHelper;
import com.elvivia.lido.sporch.CommonAdapter;
import com.elvivia.lido.sporch.ViewHolder;
import com.elvivia.lido.util.HttpUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 入伙协议列表
 */
public class JoinAgreementListAct extends BaseAct {

	private ListView agreement_list;
	private TextView empty_list;
	/**
	 * Backing list shared by the adapter and the item click handler; it is created once in
	 * initData and afterwards only refilled in place, never replaced.
	 */
	private List<Agreement> mList;
	private JoinAgreementListAct.AgreementAdapter mAdapter;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_join_list);
		((TextView)findViewById(R.id.top_title)).setText("入伙协议");

		empty_list = (TextView) ViewHelper.get(this, R.id.empty_list);
		agreement_list = (ListView) ViewHelper.get(this, R.id.agreement_list);
	}

	@Override
	protected void initData() {
		mList = new ArrayList<Agreement>();
		mAdapter = new JoinAgreementListAct.AgreementAdapter(this, R.layout.item_bsbj, mList);
		agreement_list.setAdapter(mAdapter);
		RequestParams params = RequestParamsBuilder.begin().addToken(true).addUserInfo(true).end(true);
		HttpUtil.post("https://203.0.113.10/community/restV101/join/queryJoinAgreementList", params, new BusinessResponseHandler(this, true) {
			@Override
			protected void onBusinessSuccess(JSONObject response, Object tag) {
				super.onBusinessSuccess(response, tag);
				// An anonymous TypeToken subclass keeps the generic element type that erasure
				// would drop, so Gson builds Agreement objects rather than generic maps.
				Type listType = new TypeToken<List<JoinAgreementListAct.Agreement>>() {
				}.getType();
				Gson gson = new Gson();
				// Gson parses the data field as a JSON array of agreements; a null result is
				// handled by the check below.
				List<Agreement> list = gson.fromJson(response.optString("data"), listType);
				// Cleared before the size check, so old entries are dropped even when the new
				// result is empty; the adapter is only notified, and the empty view only attached,
				// when at least one item arrived.
				mList.clear();
				if(list!=null && list.size() != 0) {
					mList.addAll(list);
					mAdapter.notifyDataSetChanged();
					agreement_list.setEmptyView(empty_list);
				}
			}
		});

	}

	@Override
	protected void initEvent() {
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		agreement_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes mList directly, the same list handed to the adapter when it
				// was created.
				Agreement agreement = mList.get(position);
				Intent intent = new Intent(JoinAgreementListAct.this, JoinAgreementAct.class);
				// Only the title and id are passed on; the content field is not sent to the detail
				// screen.
				intent.putExtra("agreement_title",agreement.getAgreement_title());
				intent.putExtra("agreement_id",agreement.getAgreement_id());
				startActivity(intent);
			}
		});
	}


	/**
	 * Gson fills these fields by matching their names to the JSON keys, so renaming a field stops
	 * that key from being read.
	 */
	public class Agreement {

		private String agreement_id;
		private String agreement_title;

		private String agreement_content;

		public String getAgreement_id() {
			return agreement_id;
		}

		public void setAgreement_id(String agreement_id) {
			this.agreement_id = agreement_id;
		}

		public String getAgreement_title() {
			return agreement_title;
		}

		public void setAgreement_title(String agreement_title) {
			this.agreement_title = agreement_title;
		}

		public String getAgreement_content() {
			return agreement_content;
		}

		public void setAgreement_content(String agreement_content) {
			this.agreement_content = agreement_content;
		}
	}

	public class AgreementAdapter extends CommonAdapter<Agreement> {
		public AgreementAdapter(Context context, int layoutId, List<Agreement> datas) {
			super(context, layoutId, datas);
		}

		@Override
		public void convert(ViewHolder holder, Agreement t) {
			holder.setText(R.id.title, t.getAgreement_title());
		}
	}
}
