/*
 * Home screen fragment hosted by MainAct. It builds the title bar, six menu tiles and a top advert
 * area, then loads adverts from the server. initView resolves the community name and binds views
 * into fields. initData fetches the advert groups and renders the first one into top_ad_layout.
 * initEvent routes tile taps to onClick, which opens the matching screen or switches the host's
 * tab. The AdViewRender created in onAttach is used by the advert callback and released in
 * onDetach.
 */
package com.elvivia.lido.ui.main;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.elvivia.lido.R;
import com.elvivia.lido.base.App;
import com.elvivia.lido.base.BaseFragment;
import com.elvivia.lido.entity.AdGroup;
import com.elvivia.lido.help.AdViewRender;
import com.elvivia.lido.help.BusinessResponseHandler;
import com.elvivia.lido.help.RequestParamsBuilder;
import com.elvivia.lido.help.UpdateManager;
import com.elvivia.lido.help.ViewHelper;
import com.elvivia.lido.ui.MainAct;
import com.elvivia.lido.ui.fault.FaultRepairAct;
import com.elvivia.lido.ui.payment.PaymentHomeAct;
import com.elvivia.lido.ui.user.CommunityDetailAct;
import com.elvivia.lido.ui.yanshi.SqfwAct;
import com.elvivia.lido.ui.yanshi.SqfwzxAct;
import com.elvivia.lido.ui.yanshi.WyfwAct;
import com.elvivia.lido.util.HttpUtil;
import com.elvivia.lido.util.LogUtil;
import com.elvivia.lido.util.StringUtil;
import com.elvivia.lido.util.ToastUtil;
import com.elvivia.lido.widget.MainPopDialog;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页
 */
public class NewMainFragment extends BaseFragment implements View.OnClickListener {
	
	private static final int PAGER_INTERVAL = 3000;
	private MainAct mAct;
	private LayoutInflater inflater;
	private ViewGroup top_ad_layout;
	private ViewGroup home_menu_1;
	private ViewGroup home_menu_2;
	private ViewGroup home_menu_3;
	private ViewGroup home_menu_4;
	private ViewGroup home_menu_5;
	private ViewGroup home_menu_6;
	private String community_name;
	private AdViewRender adViewRender;
	
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        LogUtil.i(TAG, "onAttach");
        // The cast throws ClassCastException if the host is not a MainAct; onClick relies on mAct
        // for its intents and for setTab.
        mAct = (MainAct) activity;
        // A new renderer is created on each attach and destroyed in onDetach, so adverts must be
        // rendered between the two.
        adViewRender = new AdViewRender(activity);
    }
    
    @Override
    public void onDetach() {
    	super.onDetach();
    	adViewRender.destroy();
    }

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_new_main, container, false);
		
		// Prefers the in-memory community name. When that is empty, it falls back to the value
		// saved in default shared preferences and writes it back into app data, which stores null
		// if nothing was saved.
		community_name = App.getInstance().appData.getCommunity_name();
		if (StringUtil.isEmpty(community_name)) {
			community_name = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("community_name", null);
			App.getInstance().appData.setCommunity_name(community_name);
		}
		
		final TextView top_title = ViewHelper.get(v, R.id.top_title);
		top_title.setText(community_name);
		top_title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// Reads the label at click time rather than the community_name field, so it passes
				// whatever the title currently shows.
				bundle.putString("community_name", top_title.getText().toString());
				startActivity(CommunityDetailAct.class, bundle);
			}
		});
		
		final View top_title_view = ViewHelper.get(v, R.id.top_title_view);
		ViewHelper.get(v, R.id.main_add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainPopDialog dialog = new MainPopDialog(getActivity());
				WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
				// Anchors the pop-up at the top-right corner and shifts it down by the title bar's
				// height, measured at click time after layout, so it opens just under the bar.
				lp.gravity = Gravity.TOP | Gravity.RIGHT;
				lp.y = top_title_view.getHeight();    		
				dialog.show();
			}
		});
		top_ad_layout = ViewHelper.get(v, R.id.top_ad_layout);
		home_menu_1 = ViewHelper.get(v, R.id.home_menu_1);
		home_menu_2 = ViewHelper.get(v, R.id.home_menu_2);
		home_menu_3 = ViewHelper.get(v, R.id.home_menu_3);
		home_menu_4 = ViewHelper.get(v, R.id.home_menu_4);
		home_menu_5 = ViewHelper.get(v, R.id.home_menu_5);
		home_menu_6 = ViewHelper.get(v, R.id.home_menu_6);
		
		return v;
	}
	
	@Override
	protected void initData() {
        inflater = LayoutInflater.from(getActivity());
        getAdList();
	}
	
	private void getAdList() {
		// The request carries only the token and user info.
		RequestParams params =  RequestParamsBuilder.begin()
	        .addToken().addUserInfo().end();
		HttpUtil.post("https://203.0.113.10/community/rest/community/homeList", params,
	        new BusinessResponseHandler(getActivity(), true) {

	        @Override
	        protected void onBusinessSuccess(JSONObject response, Object extra) {
	            super.onBusinessSuccess(response, extra);
	            Type listType = new TypeToken<List<AdGroup>>() {}.getType();
	            List<AdGroup> ad_group_list = new Gson().fromJson(response.optString("ad_group_list"), listType);
	            // A null or empty list leaves any advert already shown in place.
	            if (ad_group_list != null && !ad_group_list.isEmpty()) {
	            	// Clears old views so a repeated load replaces the advert instead of stacking
	            	// a second one; only the first group is rendered, sized by its layout code.
	            	top_ad_layout.removeAllViews();
	            	AdGroup adGroup = ad_group_list.get(0);
	            	LinearLayout.LayoutParams params = getLayoutParams(adGroup.getAd_group_layout());
	            	top_ad_layout.addView(adViewRender.render(adGroup), params);
	            }
	        }
        });
	}
	
	private void showZxgg(JSONArray jsonArray) {
		ViewGroup main_zxgg_layout = ViewHelper.get(getActivity(), R.id.main_zxgg_layout);
		// Hides the notice strip for a null or empty array. Otherwise only the first entry's title
		// is shown, and an empty title keeps the text already in the view.
		if (jsonArray == null || jsonArray.length() <= 0) {
			LogUtil.i(TAG, "最新公告为空");
			main_zxgg_layout.setVisibility(View.GONE);
		} else {
			main_zxgg_layout.setVisibility(View.VISIBLE);
			TextView main_zxgg_text = ViewHelper.get(getActivity(), R.id.main_zxgg_text);
			String title = jsonArray.optJSONObject(0).optString("title");
			if (StringUtil.isNotEmpty(title)) {
				main_zxgg_text.setText(title);
			}
		}
	}
	
	private LinearLayout.LayoutParams getLayoutParams(String layoutType) {
		// Width always fills the screen width held in app data; height depends on the layout code.
		// For example, on a 1080 px screen, 1A, 1B, 4B and 5A give 540; 2A and 3A give 432; and 4A
		// gives 1080*5/16 = 337 after integer division. Any other code, including null, keeps
		// WRAP_CONTENT.
		int screenWidth = App.getInstance().appData.getWidth();
    	int w = screenWidth;
    	int h = LinearLayout.LayoutParams.WRAP_CONTENT;
        if ("1A".equals(layoutType) || "1B".equals(layoutType)) {
        	h = screenWidth/2;
        } else if ("2A".equals(layoutType) || "3A".equals(layoutType)) {
        	h = screenWidth*2/5;
        } else if ("4A".equals(layoutType)) {
        	h = screenWidth*5/16;
        } else if ("4B".equals(layoutType) || "5A".equals(layoutType)) {
        	h = screenWidth/2;
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, h);
        return params;
	}
	
	@Override
	protected void initEvent() {
		// The fragment is the single listener for all six tiles. These fields are assigned in
		// initView, which must run first or these calls throw NullPointerException.
		home_menu_1.setOnClickListener(this);
		home_menu_2.setOnClickListener(this);
		home_menu_3.setOnClickListener(this);
		home_menu_4.setOnClickListener(this);
		home_menu_5.setOnClickListener(this);
		home_menu_6.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.home_menu_1) {
			Intent intent = new Intent(mAct, SqfwAct.class);
			startActivity(intent);
		} else if (id == R.id.home_menu_2) {// 故障报修
			Intent intent = new Intent(mAct, FaultRepairAct.class);
			intent.putExtra("type", "0");
			startActivity(intent);
		} else if (id == R.id.home_menu_3) {// 物业服务
			Intent intent = new Intent(mAct, WyfwAct.class);
			startActivity(intent);
		} else if (id == R.id.home_menu_4) {
			// This overload starts PaymentHomeAct directly; it does not read the package, class
			// and name arguments passed here.
			openBundleApp(getActivity(), "com.whtriples.smarthome", "com.whtriples.smarthome.StartAct", "smart_home");
		} else if (id == R.id.home_menu_5) {
			Intent intent = new Intent(mAct, SqfwzxAct.class);
			startActivity(intent);
		} else if (id == R.id.home_menu_6) {
			if (mAct instanceof MainAct) {
				mAct.setTab(2);
			}
		}
	}
	
	public static void openBundleApp(Activity act, String packageName, String className, String name) {
    	Intent intent = new Intent(act, PaymentHomeAct.class );
    	act.startActivity(intent);
    }
	
	public static void openBundleApp(Activity act, String packageName, Intent intent, String name) {
    	// A null intent is only logged and nothing is launched.
    	if(intent==null){
    		LogUtil.i("openBundleApp", "intent is null");
    	}else{
    	/*
    	 * 检查版本更新
    	 */
        	UpdateManager downManager = new UpdateManager(act, name, false);
    		// The launch waits for the update check, which compares against the installed version
    		// code of packageName; the intent is started only from noNewVersion.
    		downManager.checkUpdate(new UpdateManager.CheckVersionListener() {
				
				@Override
				public void noNewVersion() {
					try {
		    			act.startActivity(intent);
		    			// Passing 0, 0 suppresses the transition animation.
		    			act.overridePendingTransition(0, 0);
		    		} catch (ActivityNotFoundException e) {
		    			// If no activity can handle the intent, the user sees a toast instead of
		    			// the activity crashing.
		    			ToastUtil.show(act, "未找到该应用");
		    		}
				}
				
				@Override
				public void hasNewVersion(String versionName) {
					
				}
			}, ViewHelper.getAppVersionCode(act, packageName), true);
    	}
    }
}
