/*
 * Shows another resident's profile and their posts. initData reads the user_id and info_type_id
 * extras, binds empty lists to two adapters and calls getList; a successful reply goes to
 * parseResult, which fills the header fields and one of the two post lists. info_type_id decides
 * both the heading wording and which section is visible: "02" selects sqlt and "03" selects flxx.
 * Sqlt rows open SqltDetailAct with request code 2, and onActivityResult copies the returned
 * counts back into the same list item. The row adapter can also toggle agreement directly through
 * a network call.
 */
package com.elvivia.lido.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.elvivia.lido.R;
import com.elvivia.lido.adapter.FlxxAdapter;
import com.elvivia.lido.base.App;
import com.elvivia.lido.base.BaseAct;
import com.elvivia.lido.entity.Info;
import com.elvivia.lido.help.BusinessResponseHandler;
import com.elvivia.lido.help.RequestParamsBuilder;
import com.elvivia.lido.help.ViewHelper;
import com.elvivia.lido.help.ViewHolderHelper;
import com.elvivia.lido.ui.info.FlxxDetailAct;
import com.elvivia.lido.ui.info.SqltDetailAct;
import com.elvivia.lido.util.HttpUtil;
import com.elvivia.lido.util.StringUtil;
import com.elvivia.lido.widget.ListViewForScrollView;
import com.elvivia.lido.widget.OperateButton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 
 * 类描述：其他用户个人资料界面
 */
public class OtherUserProfileAct extends BaseAct implements View.OnClickListener {
	private ScrollView user_scroll;
	private TextView user_post;

	private ViewGroup sqlt_layout;
	private TextView sqlt_no_post;
	private ListViewForScrollView sqlt_post_list;
	private UserProfileAdapter sqltAdapter;
	private List<Info> sqlt_infoList;

	private ViewGroup flxx_layout;
	private TextView flxx_no_post;
	private ListViewForScrollView flxx_post_list;
	private FlxxAdapter flxxAdapter;
	private List<Info> flxx_infoList;
	/**
	 * Selects which post section is requested and shown; values other than "02" and "03" change
	 * neither section's visibility nor the heading.
	 */
	private String info_type_id;
	private String user_id;/*要查询的用户id*/
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_other_user_profile);
		
		((TextView) findViewById(R.id.top_title)).setText("个人资料");
		
		sqlt_layout = (ViewGroup) ViewHelper.get(this, R.id.sqlt_layout);
		sqlt_no_post = (TextView) ViewHelper.get(this, R.id.sqlt_no_post);
		sqlt_post_list = (ListViewForScrollView) ViewHelper.get(this, R.id.sqlt_post_list);
		
		flxx_layout = (ViewGroup) ViewHelper.get(this, R.id.flxx_layout);
		flxx_no_post = (TextView) ViewHelper.get(this, R.id.flxx_no_post);
		flxx_post_list = (ListViewForScrollView) ViewHelper.get(this, R.id.flxx_post_list);
		user_post = (TextView) ViewHelper.get(this, R.id.user_post);
		user_scroll = (ScrollView) ViewHelper.get(this, R.id.user_scroll);
	}
	
	@Override
	protected void initData() {
		// Both values come only from the launching Intent and are reused by getList, parseResult
		// and the heading choice below.
		user_id = getIntent().getStringExtra("user_id");
		info_type_id = getIntent().getStringExtra("info_type_id");
		
		// The adapters wrap these list objects directly, so later updates clear and refill the
		// same lists and call notifyDataSetChanged instead of replacing them.
		sqlt_infoList = new ArrayList<Info>();
		sqltAdapter = new UserProfileAdapter(this, 0, sqlt_infoList);
		sqlt_post_list.setAdapter(sqltAdapter);
		
		flxx_infoList = new ArrayList<Info>();
		flxxAdapter = new FlxxAdapter(this, 0, flxx_infoList);
		flxx_post_list.setAdapter(flxxAdapter);
		
		// Comparing with the signed-in resident id picks first-person wording when the profile is
		// the viewer's own; TextUtils.equals tolerates null values instead of throwing.
		if (TextUtils.equals(user_id, App.getInstance().appData.getResident_id())) {
			if (TextUtils.equals(info_type_id, "02")) {
				user_post.setText("我的帖子");
			} else if (TextUtils.equals(info_type_id, "03")) {
				user_post.setText("我的发布信息");
			}
		} else {
			if (TextUtils.equals(info_type_id, "02")) {
				user_post.setText("他的帖子");
			} else if (TextUtils.equals(info_type_id, "03")) {
				user_post.setText("他的发布信息");
			}
		}
		getList();
	}
	
	private void getList() {
		// The request carries the token and user info added by the builder plus the viewed user's
		// id and the type filter; only a business-success reply reaches parseResult.
		RequestParams params = RequestParamsBuilder.begin().addToken().addUserInfo().add("user_id", user_id).add("info_type_id", info_type_id).end();
		HttpUtil.post("https://203.0.113.10/community/rest/resident/queryUserInfo", params, new BusinessResponseHandler(this, true) {
			@Override
			protected void onBusinessSuccess(JSONObject response, Object extra) {
				super.onBusinessSuccess(response, extra);
				parseResult(response);
			}
		});
	}
	
	
	private void parseResult(JSONObject resp) {
		// optString returns an empty string for absent keys, so the equality and emptiness checks
		// below never see null.
		String icon_url = resp.optString("icon_url"); 
		String nick_name = resp.optString("nick_name"); 
		String sex = resp.optString("sex"); 
		String profession = resp.optString("profession"); 
		String interest = resp.optString("interest"); 
		if (StringUtil.isNotEmpty(icon_url)) {
			// The rounding radius is half the icon width dimension, so an image drawn at that
			// width appears circular.
			DisplayImageOptions options = new DisplayImageOptions.Builder().displayer(new RoundedBitmapDisplayer(getResources().getDimensionPixelSize(R.dimen.user_person_icon_w)/2)).build();
			ViewHelper.imageLoader.displayImage(icon_url, (ImageView)findViewById(R.id.user_icon), options);
		}
		// Any sex value other than "1" or "2", including an absent one, shows 保密.
		if (sex.equals("1")) {// 男
			((TextView) findViewById(R.id.other_user_sex)).setText("男");
		} else if (sex.equals("2")) {// 女
			((TextView) findViewById(R.id.other_user_sex)).setText("女");
		} else {//保密
			((TextView) findViewById(R.id.other_user_sex)).setText("保密");
		}
		((TextView) findViewById(R.id.other_user_name)).setText(nick_name);
		if (!StringUtil.isEmpty(profession)) {
			((TextView) findViewById(R.id.other_user_profession)).setText(profession);
		} else {
			((TextView) findViewById(R.id.other_user_profession)).setText("未填写");
		}
		if (!StringUtil.isEmpty(interest)) {
			((TextView) findViewById(R.id.other_user_interest)).setText(interest);
		} else {
			((TextView) findViewById(R.id.other_user_interest)).setText("未填写");
		}
		Gson gson = new Gson();
		// info_list is read as a JSON string and parsed with the Info list type from ViewHelper;
		// the same parsed list feeds whichever section info_type_id selects.
		List<Info> list = gson.fromJson(resp.optString("info_list"), ViewHelper.getInfoListType());
		if (TextUtils.equals(info_type_id, "02")) {
			sqlt_layout.setVisibility(View.VISIBLE);
			flxx_layout.setVisibility(View.GONE);
			// Clearing before addAll keeps a repeated response from duplicating rows; the
			// empty-state label is shown only when the list ends up with zero items.
			sqlt_infoList.clear();
			sqlt_infoList.addAll(list);
			sqltAdapter.notifyDataSetChanged();
			if (sqlt_infoList.size() > 0) {
				sqlt_no_post.setVisibility(View.GONE);
			} else {
				sqlt_no_post.setVisibility(View.VISIBLE);
			}
		} else if (TextUtils.equals(info_type_id, "03")) {
			sqlt_layout.setVisibility(View.GONE);
			flxx_layout.setVisibility(View.VISIBLE);
			flxx_infoList.clear();
			flxx_infoList.addAll(list);
			flxxAdapter.notifyDataSetChanged();
			if (flxx_infoList.size() > 0) {
				flxx_no_post.setVisibility(View.GONE);
			} else {
				flxx_no_post.setVisibility(View.VISIBLE);
			}
		}
		// Returns the outer scroll view to its top after the lists have been refilled.
		user_scroll.smoothScrollTo(0, 0);
	}
	
	@Override
	protected void initEvent() {
		findViewById(R.id.btn_back).setOnClickListener(this);

		sqlt_post_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = new Bundle();
				// The row position travels as "index" so onActivityResult can find the same item
				// when SqltDetailAct returns its updated Info.
				bundle.putString("info_id", sqltAdapter.getItem(position).getInfo_id());
				bundle.putInt("index", position);
				Intent intent = new Intent(OtherUserProfileAct.this, SqltDetailAct.class);
				intent.putExtras(bundle);
				startActivityForResult(intent, 2);
			}
		});
		flxx_post_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = new Bundle();
				bundle.putString("info_id", flxxAdapter.getItem(position).getInfo_id());
				bundle.putString("p_name", flxxAdapter.getItem(position).getInfo_type_name());
				bundle.putInt("index", position);
				Intent intent = new Intent(OtherUserProfileAct.this, FlxxDetailAct.class);
				intent.putExtras(bundle);
				// FlxxDetailAct is started without a request code, so no result flows back and
				// flxx rows are not refreshed on return.
				startActivity(intent);
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			finish();
		} 
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful returns for request code 2 update a row; a missing index (-1) or a
		// missing "info" extra leaves the list unchanged.
		if (resultCode == RESULT_OK) {
			Info info = null;
			int index = -1;
			switch (requestCode) {
			case 2:
				index = data.getIntExtra("index", -1);
				if (index < 0 || data.getSerializableExtra("info") == null) {
					return;
				}
				Info tempInfo = (Info) data.getSerializableExtra("info");
				// Only the agree count, response count and agree flag are copied into the existing
				// item, so its other fields and its position stay as loaded; for example, a
				// returned response count of 7 replaces the row's old count before the adapter
				// redraws.
				info = sqlt_infoList.get(index);
				info.setAgree_count(tempInfo.getAgree_count());
				info.setResponse_count(tempInfo.getResponse_count());
				info.setIs_agree(tempInfo.getIs_agree());
				sqltAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Binds sqlt items to the mypost_item layout, reusing convertView when one is given, and wires
	 * per-row agree and reply buttons.
	 */
	public class UserProfileAdapter extends ArrayAdapter<Info> {
		public UserProfileAdapter(Context context, int textViewResourceId, List<Info> objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.mypost_item, parent, false);
			}
			TextView post_item_name = ViewHolderHelper.get(convertView, R.id.post_item_name);
			TextView post_item_time = ViewHolderHelper.get(convertView, R.id.post_item_time);
			OperateButton post_item_response = ViewHolderHelper.get(convertView, R.id.post_item_response);
			OperateButton post_item_agree = ViewHolderHelper.get(convertView, R.id.post_item_agree);
			// Fresh listeners are attached on every getView call, so a recycled row's buttons
			// always act on the item now bound to it.
			final Info info = (Info) getItem(position);
			post_item_name.setText(info.getTitle());
			post_item_time.setText(ViewHelper.getDisplayTime(info.getCreate_time()));
			post_item_response.setText(String.valueOf(info.getResponse_count()));// 回复数
			post_item_agree.setText(String.valueOf(info.getAgree_count()));
			post_item_agree.setSelected(info.isAgree());
			post_item_agree.setTag(position);
			post_item_agree.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// operate_type is "10" when the item is currently agreed and "11" otherwise;
					// the local state changes only after the server reports success.
					RequestParams params = RequestParamsBuilder.begin().addToken().addUserInfo().add("info_id", info.getInfo_id()).add("operate_type", info.isAgree() ? "10" : "11").end();
					HttpUtil.post("https://203.0.113.10/community/rest/info/operateInfo", params, new BusinessResponseHandler(OtherUserProfileAct.this, false, false, true) {
						@Override
						protected void onBusinessSuccess(JSONObject response, Object extra) {
							super.onBusinessSuccess(response, extra);
							// The count moves opposite to the current flag before the flag flips:
							// a row with 5 agrees and is_agree true sends "10" and, on success,
							// shows 4 with the flag now "0".
							info.setAgree_count(String.valueOf(info.getIntAgree_count() + (info.isAgree() ? -1 : 1)));
							info.setIs_agree(info.isAgree() ? "0" : "1");
							notifyDataSetChanged();
						}
					});
				}
			});
			post_item_response.setTag(position);
			final int index = position;
			post_item_response.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("info_id", info.getInfo_id()); //信息id
					
					bundle.putInt("index", index);
					// This path matches a row click but also sets focus to true, and it uses the
					// same request code 2, so the result updates the row the same way.
					bundle.putBoolean("focus", true);
					Intent intent = new Intent(OtherUserProfileAct.this, SqltDetailAct.class);
					intent.putExtras(bundle);
					startActivityForResult(intent, 2);
				}
			});
			return convertView;
		}
	}
}
