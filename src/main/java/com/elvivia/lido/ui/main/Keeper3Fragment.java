/*
 * Loads the party member list from the server and shows each member as a row with name, phone,
 * position, info, a rounded photo and a call button. initView creates mList and hands it to the
 * PartyAdapter bound to the ListView. initData's callback then refills that same list and notifies
 * the adapter, so the adapter is never replaced. The back button sets the parent
 * KeeperHomeFragment to tab 1. Party is the Gson element type, and PartyAdapter maps one Party
 * onto one item_party row.
 */
package com.elvivia.lido.ui.main;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.elvivia.lido.sporch.CommonAdapter;
import com.elvivia.lido.sporch.ViewHolder;
import com.elvivia.lido.util.HttpUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Keeper3Fragment extends BaseFragment {
	private ImageView btn_back;
	private TextView empty_list;
	private PartyAdapter mAdapter;
	/**
	 * Passed to the adapter in initView and afterwards only cleared and refilled in place, never
	 * reassigned.
	 */
	private List<Party> mList;
	private ListView keeper_list;

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_keeper3, container, false);
		TextView top_title = (TextView) view.findViewById(R.id.top_title);
		top_title.setText("党员管理员");
		btn_back = ViewHelper.get(view, R.id.btn_back);
		empty_list = ViewHelper.get(view, R.id.empty_list);
		keeper_list = ViewHelper.get(view, R.id.keeper_list);
		// Created before the adapter so the adapter is handed this exact list instance.
		mList = new ArrayList<Keeper3Fragment.Party>();
		mAdapter = new PartyAdapter(getActivity(), R.layout.item_party, mList);
		keeper_list.setAdapter(mAdapter);
		return view;
	}

	@Override
	protected void initData() {
		// Each builder step gets true here, while the two keeper screens call the same steps
		// without arguments.
		RequestParams params = RequestParamsBuilder.begin().addToken(true).addUserInfo(true).end(true);
		HttpUtil.post("https://203.0.113.10/community/restV101/partymember/queryPartyMemberList", params, new BusinessResponseHandler(getActivity(), true) {
			@Override
			protected void onBusinessSuccess(JSONObject response, Object extra) {
				super.onBusinessSuccess(response, extra);
				// The anonymous TypeToken subclass keeps the List<Party> element type so Gson
				// builds Party objects.
				Type type = new TypeToken<List<Party>>() {
				}.getType();
				Gson gson = new Gson();
				// Members come from the "data" key; a missing key gives an empty string, which
				// Gson turns into null.
				List<Party> list = (List<Party>) gson.fromJson(response.optString("data"), type);
				// Old rows are dropped before the size check, so an empty or null response leaves
				// mList empty.
				mList.clear();
				if (list == null || list.size() == 0) {
					return;
				}
				// A response of four members, for example, yields four rows once the adapter is
				// notified on the next line.
				mList.addAll(list);
				mAdapter.notifyDataSetChanged();
				keeper_list.setEmptyView(empty_list);
			}
		});
	}

	@Override
	protected void initEvent() {
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cast requires a KeeperHomeFragment parent; any other parent type throws
				// ClassCastException.
				KeeperHomeFragment khf = (KeeperHomeFragment) getParentFragment();
				khf.setTab(1);
			}
		});
	}

	/**
	 * Fills one item_party row per Party in convert; the image loader and display options are
	 * built once per adapter and reused for every row.
	 */
	public class PartyAdapter extends CommonAdapter<Party> {

		private ImageLoader imageLoader = ImageLoader.getInstance();
		/**
		 * The padding dimension is halved by integer division for the corner radius, so 20 px
		 * gives 10 and 21 px also gives 10.
		 */
		int r = getResources().getDimensionPixelSize(R.dimen.product_item_padding);
		/**
		 * Images are cached in memory and on disc, and a transparent drawable is shown while
		 * loading, on failure and for an empty address.
		 */
		private DisplayImageOptions dio = new DisplayImageOptions.Builder()
				.displayer(new RoundedBitmapDisplayer(r / 2))
				.cacheInMemory(true).cacheOnDisc(true).showImageOnFail(R.drawable.transparent)
				.showImageForEmptyUri(R.drawable.transparent).showStubImage(R.drawable.transparent).build();
		private Context mContext;

		public PartyAdapter(Context context, int layoutId, List<Party> datas) {
			super(context, layoutId, datas);
			mContext = context;
		}

		@Override
		public void convert(ViewHolder holder, final Party t) {
			holder.setText(R.id.item_name, t.getUsername());
			holder.setText(R.id.item_tel, t.getMobile());
			holder.setText(R.id.item_position, t.getPosition());
			holder.setText(R.id.item_info, t.getInfo());
			ImageView item_img = holder.getView(R.id.item_img);
			// head_img is treated as a path and appended to a fixed server base to form the image
			// address.
			imageLoader.displayImage("http://203.0.113.10/community/" + t.getHead_img(), item_img, dio);
			ImageView btn_call = holder.getView(R.id.btn_call);
			// A fresh listener is set on every bind, so a recycled row view dials the member it
			// currently shows rather than an earlier one.
			btn_call.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ViewHelper.toDialView(mContext, t.getMobile());
				}
			});
		}
	}

	/**
	 * Field names follow the JSON keys of each "data" element, since Gson matches by field name;
	 * communtiy_id keeps that exact spelling to match its key.
	 */
	public class Party {
		private String id;
		private String communtiy_id;
		private String username;
		private String mobile;
		private String info;
		private String head_img;
		private String position;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getCommuntiy_id() {
			return communtiy_id;
		}

		public void setCommuntiy_id(String communtiy_id) {
			this.communtiy_id = communtiy_id;
		}

		public String getUsername() {
			return username;
		}

		public void setUsername(String username) {
			this.username = username;
		}

		public String getMobile() {
			return mobile;
		}

		public void setMobile(String mobile) {
			this.mobile = mobile;
		}

		public String getInfo() {
			return info;
		}

		public void setInfo(String info) {
			this.info = info;
		}

		public String getHead_img() {
			return head_img;
		}

		public void setHead_img(String head_img) {
			this.head_img = head_img;
		}

		public String getPosition() {
			return position;
		}

		public void setPosition(String position) {
			this.position = position;
		}
	}
}
