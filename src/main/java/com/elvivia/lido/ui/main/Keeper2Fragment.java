/*
 * Fetches the grid keeper for the current user from the server and shows the first record's name,
 * phone, intro and round photo, or a no-keeper text when none comes back. initView binds the views
 * that initData's response callback and initEvent's listeners later use, so it must have run
 * before either of them. The callback stores the shown keeper's number in tel for the call button.
 * The back and right buttons ask the parent KeeperHomeFragment to switch to tabs 0 and 2.
 * GridKeeper is the Gson target type for each element of the response's "list" array.
 */
package com.elvivia.lido.ui.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.elvivia.lido.R;
import com.elvivia.lido.base.BaseFragment;
import com.elvivia.lido.help.BusinessResponseHandler;
import com.elvivia.lido.help.RequestParamsBuilder;
import com.elvivia.lido.help.ViewHelper;
import com.elvivia.lido.util.HttpUtil;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONObject;

public class Keeper2Fragment extends BaseFragment implements View.OnClickListener{

	private ImageView keeper_icon;
	private TextView keeper_name;
	private TextView keeper_tel;
	private ViewGroup btn_call;
	private TextView keeper_des;
	private TextView no_keeper;
	private ImageView btn_back;
	private ImageView btn_right;
	/**
	 * Phone number of the first keeper from the last response that held at least one record; null
	 * until such a response arrives, and read by the call button.
	 */
	private String tel;

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_keeper2, container, false);
		keeper_icon = ViewHelper.get(view, R.id.keeper_icon);
		keeper_name = ViewHelper.get(view, R.id.keeper_name);
		keeper_tel = ViewHelper.get(view, R.id.keeper_tel);
		btn_call = ViewHelper.get(view, R.id.btn_call);
		keeper_des = ViewHelper.get(view, R.id.keeper_des);
		no_keeper = ViewHelper.get(view, R.id.no_keeper);
		btn_back = ViewHelper.get(view, R.id.btn_back);
		btn_right = ViewHelper.get(view, R.id.btn_right);
		return view;
	}

	@Override
	protected void initData() {
		// Only the token and user info added by the builder are sent, with no arguments to its
		// steps and no other parameters.
		RequestParams params = RequestParamsBuilder.begin().addToken().addUserInfo().end();
		HttpUtil.post("https://203.0.113.10/community/rest/gridkeeper/getGridkeeper", params,
				new BusinessResponseHandler(getActivity(), true){
			@Override
			protected void onBusinessSuccess(JSONObject response, Object extra) {
				super.onBusinessSuccess(response, extra);
				// getResources() further down throws IllegalStateException on a fragment no longer
				// attached to an activity, which is why this check must come before any view or
				// resource work.
				if (!isAdded()) { // 在异步请求过程中fragment已从activity中分离
					return;
				}
				// The anonymous TypeToken subclass keeps the generic element type at runtime, so
				// Gson builds GridKeeper objects instead of generic maps.
				Type type = new TypeToken<List<GridKeeper>>(){
				}.getType();
				Gson gson = new Gson();
				// optString returns an empty string when "list" is missing, and Gson turns empty
				// input into null, which the check below handles.
				List<GridKeeper> list = (List<GridKeeper>) gson.fromJson(response.optString("list"), type);
				// Null or empty list: the detail views are hidden and the no-keeper text shown,
				// while tel keeps whatever value it held before.
				if(list==null || list.isEmpty()){
					no_keeper.setVisibility(View.VISIBLE);
					keeper_name.setVisibility(View.GONE);
					keeper_tel.setVisibility(View.GONE);
					btn_call.setVisibility(View.GONE);
					keeper_des.setVisibility(View.GONE);
					return;
				}
				no_keeper.setVisibility(View.GONE);
				// Only the first record is shown; with three keepers returned, the second and
				// third are ignored.
				GridKeeper keeper = list.get(0);
				tel = keeper.getGridkeeper_tel();
				keeper_name.setVisibility(View.VISIBLE);
				keeper_tel.setVisibility(View.VISIBLE);
				btn_call.setVisibility(View.VISIBLE);
				keeper_des.setVisibility(View.VISIBLE);
				ImageLoader imageLoader = ImageLoader.getInstance();
				// The corner radius is half the icon dimension, so a square 96 px icon gets radius
				// 48 and is drawn as a circle.
				DisplayImageOptions options = new DisplayImageOptions.Builder()
						.displayer(new RoundedBitmapDisplayer(getResources().getDimensionPixelSize(R.dimen.keeper_icon_w)/2)).build();
				keeper_name.setText(keeper.getGridkeeper_name());
				keeper_tel.setText(keeper.getGridkeeper_tel());
				keeper_des.setText(keeper.getGridkeeper_intro());
				imageLoader.displayImage(keeper.getGridkeeper_pic(), keeper_icon,options);
			}
		});
	}

	@Override
	protected void initEvent() {
		btn_call.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		btn_right.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// One listener serves three buttons, so the view id picks the action.
		switch (v.getId()) {
		case R.id.btn_back:
			// The cast requires this fragment to be nested in a KeeperHomeFragment; any other
			// parent type throws ClassCastException.
			KeeperHomeFragment khf = (KeeperHomeFragment) getParentFragment();
			khf.setTab(0);
			break;
		case R.id.btn_right:
			khf = (KeeperHomeFragment) getParentFragment();
			khf.setTab(2);
			break;
		case R.id.btn_call:
			// Dials the number stored by the last response that held a record.
			ViewHelper.toDialView(getActivity(), tel);
			break;
		default:
			break;
		}
	}
	/**
	 * Field names match the JSON keys of each "list" element, because Gson maps values by field
	 * name; renaming a field silently leaves it null.
	 */
	public class GridKeeper {
		private String gridkeeper_id;
		private String gridkeeper_name;
		private String gridkeeper_pic;
		private String gridkeeper_intro;
		private String gridkeeper_tel;

		public String getGridkeeper_id() {
			return gridkeeper_id;
		}

		public void setGridkeeper_id(String gridkeeper_id) {
			this.gridkeeper_id = gridkeeper_id;
		}

		public String getGridkeeper_name() {
			return gridkeeper_name;
		}

		public void setGridkeeper_name(String gridkeeper_name) {
			this.gridkeeper_name = gridkeeper_name;
		}

		public String getGridkeeper_pic() {
			return gridkeeper_pic;
		}

		public void setGridkeeper_pic(String gridkeeper_pic) {
			this.gridkeeper_pic = gridkeeper_pic;
		}

		public String getGridkeeper_intro() {
			return gridkeeper_intro;
		}

		public void setGridkeeper_intro(String gridkeeper_intro) {
			this.gridkeeper_intro = gridkeeper_intro;
		}

		public String getGridkeeper_tel() {
			return gridkeeper_tel;
		}

		public void setGridkeeper_tel(String gridkeeper_tel) {
			this.gridkeeper_tel = gridkeeper_tel;
		}
	}
}
