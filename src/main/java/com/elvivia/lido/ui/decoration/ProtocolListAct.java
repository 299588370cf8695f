/*
 * Shows a decoration agreement screen: a web view holding an HTML description and a list of
 * agreement entries, both filled from one POST response. initData binds the list to an adapter
 * over mList and sends the token and user info. On success it renders the response's "desc" HTML
 * and replaces mList with the entries Gson parses from the nested "data" string. Tapping an entry
 * opens ProtocolDetailAct with that entry's id and name.
 */
package com.elvivia.lido.ui.decoration;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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
import com.elvivia.lido.help.ViewHolderHelper;
import com.elvivia.lido.util.HttpUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ProtocolListAct extends BaseAct {
	private ListView protocol_listview;
	private ProtocolAdapter mAdapter;
	/**
	 * Backing list shared with mAdapter; it is changed in place so the adapter sees updates
	 * without being rebuilt.
	 */
	private List<Protocol> mList;
	private WebView protocol_webview;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_protocol);
		initTextTitle("装修协议");
		initLeftIv();
	}

	@Override
	protected void initData() {
		protocol_webview = ViewHelper.get(this, R.id.protocol_webview);
		protocol_listview = ViewHelper.get(this, R.id.protocol_listview);
		mList = new ArrayList<Protocol>();
		// The resource argument 0 is never used for inflation, because getView inflates its own
		// row layout.
		mAdapter = new ProtocolAdapter(this, 0, mList);
		protocol_listview.setAdapter(mAdapter);

		RequestParams params = RequestParamsBuilder.begin().addToken()
				.addUserInfo().end();
		HttpUtil.post("https://203.0.113.10/community/rest/decoration/getprotocolList", params,
				new BusinessResponseHandler(this, true, false, true) {

					@Override
					protected void onBusinessSuccess(JSONObject response,
							Object extra) {
						super.onBusinessSuccess(response, extra);
						JSONObject obj = response.optJSONObject("data");
						protocol_webview.getSettings().setJavaScriptEnabled(
								true);// 设置使用够执行JS脚本
						protocol_webview.getSettings().setDefaultTextEncodingName("utf-8");
						protocol_webview.getSettings().setSupportZoom(false);
						protocol_webview.loadDataWithBaseURL(null, obj.optString("desc"),
								"text/html", "UTF-8", null);
						Gson gson = new Gson();
						Type listType = new TypeToken<List<Protocol>>() {
						}.getType();
						// The entries arrive as a JSON string inside the "data" object rather than
						// as an array, so they are parsed separately with a TypeToken for
						// List<Protocol>.
						List<Protocol> list = gson.fromJson(
								obj.optString("data"), listType);
						// Clearing before adding makes a repeated response replace the rows rather
						// than append to them.
						mList.clear();
						mList.addAll(list);
						mAdapter.notifyDataSetChanged();
					}
				});
	}

	@Override
	protected void initEvent() {
		protocol_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the tapped row position, which indexes mList directly because the
				// adapter renders mList in order.
				String id = mList.get(arg2).getId();
				String name = mList.get(arg2).getName();
				Intent intent = new Intent(ProtocolListAct.this,ProtocolDetailAct.class);
				intent.putExtra("name", name);
				intent.putExtra("id", id);
				startActivity(intent);
			}
		});
	}

	public class ProtocolAdapter extends ArrayAdapter<Protocol> {
		private Context mContext;

		public ProtocolAdapter(Context context, int resource,
				List<Protocol> objects) {
			super(context, resource, objects);
			this.mContext = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Only a fresh row is inflated; a recycled row is reused, and ViewHolderHelper looks
			// up the label inside whichever view is used.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.fault_type_item, parent, false);
			}
			Protocol protocol = getItem(position);
			TextView type_name = ViewHolderHelper.get(convertView,
					R.id.type_name);
			type_name.setText(protocol.getName());
			return convertView;
		}
	}

	/**
	 * Gson target for one entry; only id and name are read from each element.
	 */
	public class Protocol{
		private String id;
		private String name;
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		
	}

}
