/*
 * Fetches the house keeper for the current user and shows the first record's name, phone, intro
 * and round photo, or a no-keeper text when the list is empty. initView binds the views that the
 * response callback and the button listeners use, so it must run first. The callback stores the
 * shown keeper's number in tel, and the call button reads it. refreshView repeats the same request
 * so a caller can reload the screen. The right button asks the parent KeeperHomeFragment to move
 * to tab 1, and Keeper is the Gson element type for the response's "list" array.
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

public class KeeperFragment extends BaseFragment implements View.OnClickListener{
	private ImageView keeper_icon;
	private TextView keeper_name;
	private TextView keeper_tel;
	private ViewGroup btn_call;
	private TextView keeper_des;
	private TextView no_keeper;
	private ImageView btn_right;
	/**
	 * Phone number of the first keeper from the last response that held a record; null before any
	 * such response.
	 */
	private String tel;

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_keeper, container, false);
		keeper_icon = ViewHelper.get(view, R.id.keeper_icon);
		keeper_name = ViewHelper.get(view, R.id.keeper_name);
		keeper_tel = ViewHelper.get(view, R.id.keeper_tel);
		btn_call = ViewHelper.get(view, R.id.btn_call);
		keeper_des = ViewHelper.get(view, R.id.keeper_des);
		no_keeper = ViewHelper.get(view, R.id.no_keeper);
		btn_right = ViewHelper.get(view, R.id.btn_right);
		return view;
	}

	@Override
	protected void initData() {
		// Only the token and user info added by the builder are sent, with no arguments to its
		// steps.
		RequestParams params = RequestParamsBuilder.begin().addToken().addUserInfo().end();
		HttpUtil.post("https://203.0.113.10/community/rest/housekeeper/getHouseKeeper", params,
				new BusinessResponseHandler(getActivity(), true){
			@Override
			protected void onBusinessSuccess(JSONObject response, Object extra) {
				super.onBusinessSuccess(response, extra);
				// getResources() below throws IllegalStateException once the fragment is detached,
				// so this check must stay ahead of all view and resource work.
				if (!isAdded()) { // 在异步请求过程中fragment已从activity中分离
					return;
				}
				// The anonymous TypeToken subclass keeps the List<Keeper> element type so Gson
				// builds Keeper objects rather than maps.
				Type type = new TypeToken<List<Keeper>>(){
				}.getType();
				Gson gson = new Gson();
				// A missing "list" key gives an empty string from optString, which Gson turns into
				// null.
				List<Keeper> list = (List<Keeper>) gson.fromJson(response.optString("list"), type);
				// Null or empty: the details are hidden and the no-keeper text shown, while tel
				// keeps its previous value.
				if(list==null || list.isEmpty()){
					no_keeper.setVisibility(View.VISIBLE);
					keeper_name.setVisibility(View.GONE);
					keeper_tel.setVisibility(View.GONE);
					btn_call.setVisibility(View.GONE);
					keeper_des.setVisibility(View.GONE);
					return;
				}
				no_keeper.setVisibility(View.GONE);
				// Only the first record is used; any further keepers in the list are ignored.
				Keeper keeper = list.get(0);
				tel = keeper.getHousekeeper_tel();
				keeper_name.setVisibility(View.VISIBLE);
				keeper_tel.setVisibility(View.VISIBLE);
				btn_call.setVisibility(View.VISIBLE);
				keeper_des.setVisibility(View.VISIBLE);
				ImageLoader imageLoader = ImageLoader.getInstance();
				// A radius of half the icon dimension makes a square icon round; a 96 px icon gets
				// radius 48.
				DisplayImageOptions options = new DisplayImageOptions.Builder()
						.displayer(new RoundedBitmapDisplayer(getResources().getDimensionPixelSize(R.dimen.keeper_icon_w)/2)).build();
				keeper_name.setText(keeper.getHousekeeper_name());
				keeper_tel.setText(keeper.getHousekeeper_tel());
				keeper_des.setText(keeper.getHousekeeper_intro());
				imageLoader.displayImage(keeper.getHousekeeper_pic(), keeper_icon,options);
			}
		});
	}

	@Override
	protected void initEvent() {
		btn_call.setOnClickListener(this);
		btn_right.setOnClickListener(this);
	}

	/**
	 * Reruns initData, which posts a new request with its own handler; when calls overlap,
	 * whichever response arrives last decides what is shown.
	 */
	public void refreshView(){
		initData();
	}

	@Override
	public void onClick(View v) {
		// The view id selects the action, since one listener serves both buttons.
		switch (v.getId()) {
		case R.id.btn_right:
			// The cast requires a KeeperHomeFragment parent; any other parent type throws
			// ClassCastException.
			KeeperHomeFragment khf = (KeeperHomeFragment) getParentFragment();
			khf.setTab(1);
			break;
		case R.id.btn_call:
			ViewHelper.toDialView(getActivity(), tel);
			break;
		default:
			break;
		}
	}
	/**
	 * Field names match the JSON keys of each "list" element, because Gson maps by field name; a
	 * renamed field stays null.
	 */
	public class Keeper {
		private String housekeeper_id;
		private String housekeeper_name;
		private String housekeeper_pic;
		private String housekeeper_intro;
		private String housekeeper_tel;

		public String getHousekeeper_id() {
			return housekeeper_id;
		}

		public void setHousekeeper_id(String housekeeper_id) {
			this.housekeeper_id = housekeeper_id;
		}

		public String getHousekeeper_name() {
			return housekeeper_name;
		}

		public void setHousekeeper_name(String housekeeper_name) {
			this.housekeeper_name = housekeeper_name;
		}

		public String getHousekeeper_pic() {
			return housekeeper_pic;
		}

		public void setHousekeeper_pic(String housekeeper_pic) {
			this.housekeeper_pic = housekeeper_pic;
		}

		public String getHousekeeper_intro() {
			return housekeeper_intro;
		}

		public void setHousekeeper_intro(String housekeeper_intro) {
			this.housekeeper_intro = housekeeper_intro;
		}

		public String getHousekeeper_tel() {
			return housekeeper_tel;
		}

		public void setHousekeeper_tel(String housekeeper_tel) {
			this.housekeeper_tel = housekeeper_tel;
		}
	}
}
