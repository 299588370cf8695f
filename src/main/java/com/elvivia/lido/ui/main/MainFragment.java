/*
 * Builds the app's home screen. It shows a paged grid of menu shortcuts read from a bundled asset,
 * advertisement groups, a latest-announcement strip and typed information sections, all filled
 * from one home-list POST request. initView binds views and the community title, initData builds
 * the menu and sends the first request, and initEvent wires the page dots and registers a
 * broadcast receiver that re-requests a single info type. Menu shortcuts, section headers, the
 * announcement strip and type "01" items pass an "open_action" bundle through
 * InfoTypeHelper.checkAndGet and then toView. toView maps the action to an activity, another tab,
 * or an external app launched after a version check.
 */
package com.elvivia.lido.ui.main;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.elvivia.lido.R;
import com.elvivia.lido.adapter.ViewPagerAdapter;
import com.elvivia.lido.base.App;
import com.elvivia.lido.base.BaseFragment;
import com.elvivia.lido.entity.AdGroup;
import com.elvivia.lido.help.AdViewRender;
import com.elvivia.lido.help.BusinessResponseHandler;
import com.elvivia.lido.help.InfoTypeHelper;
import com.elvivia.lido.help.InfoTypeHelper.InfoTypeListener;
import com.elvivia.lido.help.RequestParamsBuilder;
import com.elvivia.lido.help.UpdateManager;
import com.elvivia.lido.help.UpdateManager.CheckVersionListener;
import com.elvivia.lido.help.ViewHelper;
import com.elvivia.lido.ui.MainAct;
import com.elvivia.lido.ui.info.FlxxDetailAct;
import com.elvivia.lido.ui.info.SqltDetailAct;
import com.elvivia.lido.ui.info.XqggAct;
import com.elvivia.lido.ui.info.ZyzAct;
import com.elvivia.lido.ui.user.CommunityDetailAct;
import com.elvivia.lido.ui.user.CommunityInfoAct;
import com.elvivia.lido.ui.yytp.FacilityInstructionAct;
import com.elvivia.lido.ui.yytp.YyListAct;
import com.elvivia.lido.util.HttpUtil;
import com.elvivia.lido.util.JSONUtil;
import com.elvivia.lido.util.LogUtil;
import com.elvivia.lido.util.StringUtil;
import com.elvivia.lido.util.ToastUtil;
import com.elvivia.lido.widget.MainMenuView;
import com.elvivia.lido.widget.MainPopDialog;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainFragment extends BaseFragment implements OnClickListener, InfoTypeListener {
	/**
	 * Static, so it is shared by every instance of this fragment; set in initData and by
	 * refreshView, and compared there to allow at most one reload per minute.
	 */
	private static long lastFreshTime;
	
	private ViewPager main_menu_view;
	private ViewGroup main_dot,main_info_layout;
	private ViewGroup top_ad_layout, main_ad_layout, main_ad_title;
	
	private LayoutInflater inflater;
	private Activity mActivity;
	private AdViewRender adViewRender;
	/**
	 * Maps an info type key such as "03" to the child index its section occupies in
	 * main_info_layout, so a later refresh of the same type replaces that section in place instead
	 * of appending a new one.
	 */
	private Map<String, Integer> info_index_map;
	
	/**
	 * Taken from app data, or from default preferences when app data has none; toView later passes
	 * it to the "tcf" screen.
	 */
	private String community_name;
	
	/**
	 * Registered on the activity in initEvent for the "com.elvivia.lido.home.info" action and
	 * unregistered in onDestroyView; a broadcast without an "info_type" extra is ignored.
	 */
	private BroadcastReceiver infoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String type = intent.getStringExtra("info_type");
			if(StringUtil.isNotEmpty(type)){
				refreshInfo(type);
			}
		}
	};
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
   		LogUtil.i(TAG, "onAttach");
   		mActivity = activity;
   		// Created per attach and released in onDetach, so ads can only be rendered while the
   		// fragment is attached.
   		adViewRender = new AdViewRender(activity);
	}
   
	@Override
	public void onDetach() {
		super.onDetach();
		adViewRender.destroy();
	}
   
	@Override
	public void onResume() {
		super.onResume();
		LogUtil.i(TAG, "onResume");
	}
   
	@Override
	public void onPause() {
		super.onPause();
		LogUtil.i(TAG, "onPause");
	}
   
	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil.i(TAG, "onDestroy");
	}

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_main, container, false);
		
		// When app data is empty the preference value is written back into app data, so later
		// readers of appData see the same name; it can still be null if neither source has one.
		community_name =  App.getInstance().appData.getCommunity_name();
		if(StringUtil.isEmpty(community_name)){
			community_name = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("community_name", null);
			App.getInstance().appData.setCommunity_name(community_name);
		}
		final TextView top_title = (TextView) ViewHelper.get(view, R.id.top_title);
		top_title.setText(community_name);
		top_title.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// Sends the title's current text, which is the name set just above.
				bundle.putString("community_name", top_title.getText().toString());
				startActivity(CommunityDetailAct.class, bundle);
			}
		});
		
		main_menu_view = (ViewPager) ViewHelper.get(view, R.id.main_menu_view);
		main_dot = (ViewGroup) ViewHelper.get(view, R.id.main_dot);
		main_info_layout = (ViewGroup) ViewHelper.get(view, R.id.main_info_layout);
		top_ad_layout = (ViewGroup) ViewHelper.get(view, R.id.top_ad_layout);
		main_ad_layout = (ViewGroup) ViewHelper.get(view, R.id.main_ad_layout);
		main_ad_title = (ViewGroup) ViewHelper.get(view, R.id.main_ad_title);
		
		final View top_title_view = ViewHelper.get(view,R.id.top_title_view);
		ViewHelper.get(view, R.id.main_add).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MainPopDialog dialog = new MainPopDialog(getActivity());
				WindowManager.LayoutParams params =	dialog.getWindow().getAttributes();
				// Anchors the popup to the top-right corner and sets its vertical offset to the
				// title bar's height, so it opens just below that bar.
				params.gravity = Gravity.TOP | Gravity.RIGHT;
				params.y = top_title_view.getHeight();
				dialog.show();
			}
		});
		
		ViewHelper.get(view, R.id.main_zxgg_layout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("open_action", "com.lido.view.xqgg");
				// toView runs only when checkAndGet returns true; the fragment is also handed over
				// as InfoTypeListener, whose openView forwards to toView.
				if(InfoTypeHelper.checkAndGet(mActivity, MainFragment.this, bundle)){
					toView(bundle);
				}
			}
		});
		return view;
	}

	@Override
	protected void initData() {
		// Must be set before initGridMenuView and before any response reaches showInfos or
		// showAdViews, since both inflate through this field.
		inflater = LayoutInflater.from(getActivity());
		
		initGridMenuView();
		
		// Created before getInfo so that the response handler can record section indices.
		info_index_map = new HashMap<String, Integer>();
		
		// Marks the initial load, so a refreshView call within the next minute does nothing.
		lastFreshTime = System.currentTimeMillis();
		
		getInfo();
	}
	
	/**
	 * 初始化Grid菜单
	 */
	private void initGridMenuView() {
		// Each asset entry carries "res" (a drawable name), "name" and "action"; entries are laid
		// out four per page.
		String menuContent = ViewHelper.getFromAssets(getActivity(), "main_menu.txt");
		JSONArray jsonArray = JSONUtil.toJSONArray(menuContent);
		
		List<View> views = new ArrayList<View>();
		View view = null;
		MainMenuView itemView;
		ViewGroup rootView = null;
		for(int i=0; i<jsonArray.length(); i++){
			JSONObject jsonObject = jsonArray.optJSONObject(i);
			// Every fourth entry starts a new page; with 10 entries, i = 0, 4 and 8 open pages
			// holding 4, 4 and 2 items, which later yields 3 dots.
			if(i%4 == 0){
				rootView = (ViewGroup) inflater.inflate(R.layout.main_root_view, main_menu_view, false);
				views.add(rootView);
			}
			// Each page gets one row view at its first entry, and the following items of that page
			// are added into this row.
			if(i%4 == 0){
				view = inflater.inflate(R.layout.main_row_view, rootView, false);
				rootView.addView(view);
			}
			itemView = (MainMenuView) inflater.inflate(R.layout.main_item_view, (ViewGroup)view, false);
			
			// Resolves the drawable by its name in this app's package; an unknown name yields 0.
			int res = getResources().getIdentifier(jsonObject.optString("res"), "drawable", mActivity.getPackageName());
			String name = jsonObject.optString("name");
			String action = jsonObject.optString("action");
			
			itemView.refreshView(res, name);
			// The action string stored in the tag is read back by onClick to decide where to go.
			itemView.setTag(action);
			itemView.setOnClickListener(this);
			
			((ViewGroup)view).addView(itemView);
		}
		
		ViewPagerAdapter adapter = new ViewPagerAdapter(views); 
		// Each page view is passed to the adapter in the order built, so page i matches dot i.
		main_menu_view.setAdapter(adapter);
		
		// 为ViewPager添加小点
		addDotView(main_dot, views.size(), R.drawable.selector_dot);
	}
	
	// 为ViewPager添加小点
	private void addDotView(ViewGroup root, int count, int res){
		// One dot per page; only the first starts selected, and the page listener in initEvent
		// moves the selection on each page change.
		ImageView dotView = null;
		for(int i=0; i<count; i++){
			dotView = (ImageView) inflater.inflate(R.layout.dot_view, root, false);
			dotView.setImageResource(res);
			dotView.setSelected(i==0);
			root.addView(dotView);
		}
	}
	
	/**
	 * 获取数据
	 */
	private void getInfo() {
		String url = "https://203.0.113.10/community/rest/community/homeList";
		// The request carries the token and user info added by RequestParamsBuilder; the success
		// callback renders the whole screen.
		com.loopj.android.http.RequestParams params = RequestParamsBuilder.begin().addToken().addUserInfo().end();
		HttpUtil.post(url, params, new BusinessResponseHandler(getActivity(), true){
			@Override
			protected void onBusinessSuccess(JSONObject response, Object extra) {
				super.onBusinessSuccess(response, extra);
				parseResult(response);
			}
		});
	}
	
	/**
	 * Uses the same endpoint as getInfo but redraws only the section for the given type, leaving
	 * ads and the announcement strip untouched.
	 */
	private void refreshInfo(final String type){
		String url = "https://203.0.113.10/community/rest/community/homeList";
		com.loopj.android.http.RequestParams params = RequestParamsBuilder.begin().addToken().addUserInfo().end();
		HttpUtil.post(url, params, new BusinessResponseHandler(getActivity(), false, false, false){
			@Override
			protected void onBusinessSuccess(JSONObject response, Object extra) {
				super.onBusinessSuccess(response, extra);
				JSONObject info_map = response.optJSONObject("info_map");
				showInfos(info_map.optJSONArray(type), type);
			}
		});
	}
	
	/**
	 * 解析数据
	 * @param resp
	 */
	private void parseResult(JSONObject resp){
		// The ad list arrives as a JSON string and is parsed with Gson; key "01" of info_map feeds
		// the announcement strip and key "03" the info section, so a "02" section appears only
		// through refreshInfo.
		showAdViews(resp.optString("ad_group_list"));
		
		JSONObject info_map = resp.optJSONObject("info_map");
		
		showZxgg(info_map.optJSONArray("01"));
		showInfos(info_map.optJSONArray("03"), "03");
	}
	
	/**
	 * 展示广告
	 */
	private void showAdViews(String content){
		Type listType = new TypeToken<List<AdGroup>>(){}.getType();
		// When the list is null or empty nothing is removed, so previously rendered ads stay on
		// screen.
		List<AdGroup> ad_group_list = new Gson().fromJson(content, listType);
		if(ad_group_list != null && !ad_group_list.isEmpty()){
			top_ad_layout.removeAllViews();
			
			// The first group always goes to the top area; any further groups go to the lower ad
			// area.
			AdGroup adGroup = ad_group_list.get(0);
			
			LinearLayout.LayoutParams params = getLayoutParams(adGroup.getAd_group_layout());
			top_ad_layout.addView(adViewRender.render(adGroup), params);
			
			// With three groups the lower area becomes: line, group 1, line, group 2, line, with a
			// closing line after the last group; with one group the lower title is hidden.
			if(ad_group_list.size()>=2){
				main_ad_title.setVisibility(View.VISIBLE);
				main_ad_layout.removeAllViews();
				for(int i=1; i<ad_group_list.size(); i++){
					AdGroup adGroup1 = ad_group_list.get(i);
					
					params = getLayoutParams(adGroup1.getAd_group_layout());
					
					View lineView = inflater.inflate(R.layout.ad_line, main_ad_layout, false);
					main_ad_layout.addView(lineView);
					
					main_ad_layout.addView(adViewRender.render(adGroup1), params);
				}
				View lineView = inflater.inflate(R.layout.ad_line, main_ad_layout, false);
				main_ad_layout.addView(lineView);
			}else{
				main_ad_title.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Width is always the stored screen width; height is a fixed fraction of it chosen by the
	 * layout code, or wrap-content for any other code.
	 */
	private LayoutParams getLayoutParams(String layoutType){
		int screenWidth = App.getInstance().appData.getWidth();
		int w = screenWidth;
		int h = LayoutParams.WRAP_CONTENT;
		if("1A".equals(layoutType) || "1B".equals(layoutType)){
			h = screenWidth/4;
		}else if ("2A".equals(layoutType) || "3A".equals(layoutType)){
			h =  screenWidth*2/5;
		}else if("4A".equals(layoutType)){
			// Integer arithmetic truncates: for a width of 1080, "4A" gives 1080*5/16 = 337, while
			// "1A" gives 270 and "5A" gives 540.
			h = screenWidth*5/16;
		}else if("4B".equals(layoutType) || "5A".equals(layoutType)){
			h = screenWidth/2;
		}
		LayoutParams params = new LayoutParams(w, h);
		return params;
	}
	
	/**
	 * 展示最新公告
	 */
	private void showZxgg(JSONArray jsonArray){
		// Views are looked up through the activity rather than the fragment's root view, so the
		// fragment's layout must already be attached to the activity.
		final ViewGroup main_zxgg_layout = (ViewGroup) ViewHelper.get(getActivity(), R.id.main_zxgg_layout);
		if(jsonArray != null && jsonArray.length()>0){
			main_zxgg_layout.setVisibility(View.VISIBLE);
			TextView main_zxgg_text = (TextView) ViewHelper.get(getActivity(), R.id.main_zxgg_text);
			// Only the first announcement is shown; an empty title leaves the text view's current
			// text unchanged.
			final JSONObject jsonObject = jsonArray.optJSONObject(0);
			String title = jsonObject.optString("title");
			if(StringUtil.isNotEmpty(title)){
				main_zxgg_text.setText(title);
			}
			main_zxgg_text.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					// Unlike the strip's own listener set in initView, this one adds the
					// announcement's info_id so the target can open that entry.
					bundle.putString("info_id", jsonObject.optString("info_id"));
					bundle.putString("open_action", "com.lido.view.xqgg");
					if(InfoTypeHelper.checkAndGet(mActivity, MainFragment.this, bundle)){
						toView(bundle);
					}
				}
			});
		} else {
			LogUtil.i(TAG, "最新公告为空");
			main_zxgg_layout.setVisibility(View.GONE);
		}
	}
	
	private void showInfos(JSONArray jsonArray, final String type){
		// Returns before touching the layout, so an empty refresh leaves any existing section for
		// that type in place.
		if(jsonArray == null || jsonArray.length() == 0){
			LogUtil.i(TAG, "信息内容为空");
			return;
		}
		String title;
		if(TextUtils.equals("01", type)){
			title = "最新公告";
		}else if(TextUtils.equals("02", type)){
			title = "论坛热帖";
		}else{
			title = "热门信息";
		}
		
		final int index;
		// First display of a type appends at the end: if "03" is shown first on an empty layout it
		// gets index 0, and a later "02" gets 1. Refreshing "03" then removes child 0 and inserts
		// the new view at 0, keeping the order.
		if (info_index_map.get(type) != null) {
			index = (Integer) info_index_map.get(type);
		} else {
			index = main_info_layout.getChildCount();
			info_index_map.put(type, index);
		}
		View childAt = main_info_layout.getChildAt(index);
		if(childAt != null){
			main_info_layout.removeView(childAt);
		}
		
		if(jsonArray == null || jsonArray.length() == 0){
			LogUtil.i(TAG, title + "为空");
			return;
		}
		
		View infoLayout = inflater.inflate(R.layout.main_info_layout, main_info_layout, false);
		main_info_layout.addView(infoLayout, index);

		View info_type_divider = ViewHelper.get(infoLayout, R.id.info_type_divider);
		TextView info_type_name = (TextView) ViewHelper.get(infoLayout, R.id.info_type_name);
		ImageView info_type_more = (ImageView) ViewHelper.get(infoLayout, R.id.info_type_more);
		
		// Type "01" keeps the layout's default colors; "02" and every other type use their own
		// divider, text color and "more" arrow.
		if(TextUtils.equals("01", type)){
			//公告保持布局默认样式
		} else if(TextUtils.equals("02", type)){
			info_type_divider.setBackgroundColor(getResources().getColor(R.color.info_2_text));
			info_type_name.setTextColor(getResources().getColor(R.color.info_2_text));
			info_type_more.setImageResource(R.drawable.info_type_2_more);
		}else{
			info_type_divider.setBackgroundColor(getResources().getColor(R.color.info_3_text));
			info_type_name.setTextColor(getResources().getColor(R.color.info_3_text));
			info_type_more.setImageResource(R.drawable.info_type_3_more);
		}
		
		info_type_name.setText(title);
		
		ViewGroup info_root = (ViewGroup) ViewHelper.get(infoLayout, R.id.info_root);
		
		// The header opens the list screen matching the type: announcements, forum, or the general
		// information list for any other type.
		infoLayout.findViewById(R.id.main_info_title).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String action;
				if(TextUtils.equals("01", type)){
					action = "com.lido.view.xqgg";
				}else if(TextUtils.equals("02", type)){
					action = "com.lido.view.sqlt";
				}else{
					action = "com.lido.view.flxx";
				}
				Bundle bundle = new Bundle();
				bundle.putString("open_action", action);
				if(InfoTypeHelper.checkAndGet(mActivity, MainFragment.this, bundle)){
					toView(bundle);
				}
			}
		});
		
		for(int i=0; i<jsonArray.length(); i++){
			final JSONObject jsonObject = jsonArray.optJSONObject(i);
			View infoItem = inflater.inflate(R.layout.main_info_item, info_root, false);
			
			ImageView info_item_img = (ImageView) ViewHelper.get(infoItem, R.id.info_item_img);

			TextView info_item_content = (TextView) ViewHelper.get(infoItem, R.id.info_item_content);
			String content = jsonObject.optString("content");
			
			// Announcements render their content as HTML with no image, while other types show
			// plain text and a rounded icon.
			if(TextUtils.equals("01", type)){
				info_item_img.setVisibility(View.GONE);
				if(StringUtil.isNotEmpty(content)){
					info_item_content.setText(Html.fromHtml(content.trim()));
				}
			}else{
				info_item_img.setVisibility(View.VISIBLE);
				info_item_content.setText(content);
				String imgStr = jsonObject.optString("icon_url");
				if(StringUtil.isNotEmpty(imgStr)){
					int w = getResources().getDimensionPixelSize(R.dimen.home_info_img);
					// Images are cached in memory and on disk; the corner radius equals the image
					// size dimension, and the default user icon is shown if loading fails.
					DisplayImageOptions options = new DisplayImageOptions.Builder()
					.cacheInMemory(true)
					.cacheOnDisc(true)
					.displayer(new RoundedBitmapDisplayer(w))
					.showImageOnFail(R.drawable.user_icon_def)
					.build();
					ImageLoader.getInstance().displayImage(imgStr, info_item_img, options);
				}
			}
			
			TextView info_item_name = (TextView) ViewHelper.get(infoItem, R.id.info_item_name);
			info_item_name.setText(jsonObject.optString("title"));
			
			TextView info_item_time = (TextView) ViewHelper.get(infoItem, R.id.info_item_time);
			// create_time is reduced to month and day by getInfoTime, or left empty if it cannot
			// be parsed.
			info_item_time.setText(getInfoTime(jsonObject.optString("create_time")));
			
			info_root.addView(infoItem);

			infoItem.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String info_id = jsonObject.optString("info_id");
					Bundle bundle = new Bundle();
					// Only announcements go through checkAndGet; forum posts and other entries
					// open their detail screens directly, the latter with the entry's type_name as
					// "p_name".
					if(TextUtils.equals("01", type)){
						bundle.putString("info_id", info_id);
						bundle.putString("open_action", "com.lido.view.xqgg");
						if(InfoTypeHelper.checkAndGet(mActivity, MainFragment.this, bundle)){
							toView(bundle);
						}
					} else if(TextUtils.equals("02", type)){
						bundle.putString("info_id", info_id);
						startActivity(SqltDetailAct.class, bundle);
					} else {
						bundle.putString("info_id", info_id);
						bundle.putString("p_name", jsonObject.optString("type_name"));
						startActivity(FlxxDetailAct.class, bundle);
					}
				}
			});
		}
	}
	
	/**
	 * Reformats a "yyyy-MM-dd" value as "MM-dd". parse reads from the start and ignores trailing
	 * text, so a value with a time appended still works. Null, empty or unparsable input returns
	 * an empty string.
	 */
	public static String getInfoTime(String time){
		String result = "";
		if(!StringUtil.isEmpty(time)){
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
			SimpleDateFormat sdf2 = new SimpleDateFormat("MM-dd", Locale.getDefault());
			try {
				Date date = sdf.parse(time);
				result = sdf2.format(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		
		return result;
	}
	

	@Override
	protected void initEvent() {
		// Keeps the dot row in step with the menu pager by selecting only the dot whose index
		// equals the new page.
		main_menu_view.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				int count = main_dot.getChildCount();
				for(int i=0; i<count; i++){
					main_dot.getChildAt(i).setSelected(i==position);
				}
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
		
		IntentFilter intentFilter = new IntentFilter("com.elvivia.lido.home.info");
		// Registered on the activity, not the fragment, and undone in onDestroyView; the two must
		// stay paired with each view creation or the receiver leaks or unregisters twice.
		mActivity.registerReceiver(infoReceiver, intentFilter);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mActivity.unregisterReceiver(infoReceiver);
	}

	@Override
	public void onClick(View v) {
		// Only the menu items built in initGridMenuView use this fragment as click listener, and
		// each carries its action as the tag.
		String action = v.getTag().toString();
		if(StringUtil.isEmpty(action)){
			LogUtil.i(TAG, "onClick---------action is null");
			return;
		}
		
		Bundle bundle = new Bundle();
		bundle.putString("open_action", action);
		
		if(InfoTypeHelper.checkAndGet(mActivity, this, bundle)){
			toView(bundle);
		}
	}
	
	/**
	 * Dispatches on the "open_action" string. Most actions start a fixed activity, two switch tabs
	 * in MainAct, two launch external packages through openBundleApp, and "ycjy" does nothing. Any
	 * other action is started as an implicit intent.
	 */
	private void toView(Bundle arguments){
		String action = arguments.getString("open_action");
		if(StringUtil.isEmpty(action)){
			LogUtil.i(TAG, "toView---------action is null");
			return;
		}
		if(TextUtils.equals(action, "com.lido.view.znjj")){	//智能家居
			openBundleApp(getActivity(), "com.whtriples.smarthome", "com.whtriples.smarthome.StartAct", "smart_home");
		}else if(TextUtils.equals(action, "com.lido.view.xqgg")){
			Intent intent = new Intent(action);
			intent.putExtra("info_type_id", "01");
			// The incoming bundle is copied after the type id, so an info_id set by the caller
			// reaches the announcement screen.
			intent.putExtras(arguments);
			startActivity(intent);
		}else if(TextUtils.equals(action, "com.lido.view.wyf")){
			Intent intent = new Intent(action);
			startActivity(intent);
		}else if(TextUtils.equals(action, "com.lido.view.tcf")){
			Intent intent = new Intent(action);
			intent.putExtra("community_name", community_name);
			startActivity(intent);
		}else if(TextUtils.equals(action, "com.lido.view.fwxs")){
			Intent intent = new Intent(action);
			startActivity(intent);
		}else if(TextUtils.equals(action, "com.lido.view.bsbj")){
			Intent intent = new Intent(getActivity(), XqggAct.class);
			intent.putExtra("info_type_id", "04");
			startActivity(intent);
		}else if(TextUtils.equals(action, "com.lido.view.sjcs")){
			// The tab switch happens only when the host is MainAct; in any other host the click
			// has no effect.
			if(mActivity instanceof MainAct){
				((MainAct)mActivity).setTab(1);
			}
		}else if(TextUtils.equals(action, "com.lido.view.zyz")){
			Bundle bundle = new Bundle();
			// The "zyz", "xxxc" and "sqgl" entries open the same screen and differ only in the
			// fixed info_id they pass.
			bundle.putString("info_id", "0307");
			startActivity(ZyzAct.class,bundle);
		}else if(TextUtils.equals(action, "com.lido.view.more")){ //更多
			if(mActivity instanceof MainAct){
				((MainAct)mActivity).setTab(2);
			}
		}else if(TextUtils.equals(action, "com.lido.view.sjdc")){
			openBundleApp(getActivity(), "com.whtriples.freelyorder", "com.whtriples.freelyorder.ui.MainActivity", "food_user");
		}else if(TextUtils.equals(action, "com.lido.view.xxxc")){
			Bundle bundle = new Bundle();
			bundle.putString("info_id", "0308");
			startActivity(ZyzAct.class, bundle);
		}else if(TextUtils.equals(action, "com.lido.view.sqgl")){
			Bundle bundle = new Bundle();
			bundle.putString("info_id", "0309");
			startActivity(ZyzAct.class, bundle);
		}else if(TextUtils.equals(action, "com.lido.view.ycjy")){
			// 此入口不做跳转
		}else{
			Intent intent = new Intent(action);
			startActivity(intent);
		}
	}
	
	/**
	 * Throttles reloads: if the last load was 45 seconds ago the call is skipped, while at 61
	 * seconds it reloads and restarts the window. The timestamp is set when the request is sent,
	 * not when it succeeds.
	 */
	public void refreshView(){
		long currentTime = System.currentTimeMillis();
		if(currentTime-lastFreshTime <  1000*60){
			LogUtil.i(TAG, "刷新间隔不到1分钟，不刷新");
		}else{
			getInfo();
			lastFreshTime = System.currentTimeMillis();
		}
	}
	
	/**
	 * 预约公设须知
	 */
	public static void getFacilityInstruction(final Context context){
		// The consent flag is stored per resident by appending the resident id to the preference
		// key; this method only reads it and never sets it.
		String UId = App.getInstance().appData.getResident_id();
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		if(preferences.getBoolean("facility_instruction"+UId, false)){
			LogUtil.i(null, "已同意预约公设须知");
			
			Intent intent = new Intent(context, YyListAct.class);
			context.startActivity(intent);
			
		}else{
			String url = "https://203.0.113.10/community/rest/estate/facilityInstruction";
			com.loopj.android.http.RequestParams params = RequestParamsBuilder.begin().addToken().addUserInfo().end();
			HttpUtil.post(url, params, new BusinessResponseHandler(context, true){
				@Override
				protected void onBusinessSuccess(JSONObject response, Object extra) {
					super.onBusinessSuccess(response, extra);
					String instruction = response.optString("content");
					// An empty instruction text skips the notice screen and goes straight to the
					// reservation list.
					if(StringUtil.isEmpty(instruction)){
						Intent intent = new Intent(context, YyListAct.class);
						context.startActivity(intent);
					}else{
						Intent intent = new Intent(context, FacilityInstructionAct.class);
						intent.putExtra("instruction", instruction);
						context.startActivity(intent);
					}
				}
			});
		}
	}

	@Override
	public void openView(Bundle arguments) {
		// Callback from InfoTypeHelper that routes a prepared bundle to the same dispatch as a
		// direct click.
		toView(arguments);
	}
	
	/**
	 * 是否已认证，未认证时打开认证页面
	 */
	public static boolean isCertification(Activity activity, boolean showDialog){
		boolean certified = true;
		// When the user is not certified, this starts the certification screen and returns false.
		// The static fromType is set to 1 before launch, and the screen receives the stored
		// community id, the community name and whether to show a dialog. A certified user gets
		// true with no side effects.
		if(!App.getInstance().appData.isCertification()){	//未认证 
			String community_id = PreferenceManager.getDefaultSharedPreferences(activity).getString("community_id", null);
			CommunityInfoAct.fromType = 1;
			Intent intent = new Intent(activity, CommunityInfoAct.class);
			intent.putExtra("community_id", community_id);
			intent.putExtra("community_name", App.getInstance().appData.getCommunity_name());
			intent.putExtra("showDialog", showDialog);
			activity.startActivity(intent);
			
			certified = false;
		}
		return certified;
	}
	
	public static void openBundleApp(final Activity act, String packageName, String className, String name){
		Intent intent = new Intent();
		// Builds an explicit intent that targets the given package and class.
		intent.setClassName(packageName, className);
		openBundleApp(act, packageName, intent, name);
	}
	
	public static void openBundleApp(final Activity act, String packageName, final Intent intent, String name){
		if(intent == null){
			LogUtil.i("openBundleApp", "intent is null");
		}else{
			// The target app is launched only from noNewVersion, after UpdateManager has compared
			// the installed version code of that package; hasNewVersion does nothing here.
			UpdateManager downManager = new UpdateManager(act, name, false);
			downManager.checkUpdate(new CheckVersionListener() {
				@Override
				public void noNewVersion() {
					try {
						act.startActivity(intent);
						// Passing 0 for both animations turns off the transition, and a missing
						// app is caught and reported with a toast instead of crashing.
						act.overridePendingTransition(0, 0);
					} catch (ActivityNotFoundException e) {
						ToastUtil.show(act, "未找到该应用");
					}
				}
				@Override
				public void hasNewVersion(String version) {}
			}, ViewHelper.getAppVersionCode(act, packageName), true);
		}
	}
}
