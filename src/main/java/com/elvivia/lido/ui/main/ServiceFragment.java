/*
 * Builds the service tab, which holds two grids of tiles. The first grid is filled from three
 * fixed entries and the second from a JSON list read from the app assets; each tile opens an
 * activity through an Intent stored on its entry. onAttach computes static sizes from the screen
 * width and initView applies the side margins to both grids. initData then builds the two lists
 * and their adapters, and initEvent wires clicks that index back into the same lists. onAttach
 * must run before any tile is drawn, because the static adapter reads those static sizes.
 */
package com.elvivia.lido.ui.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvivia.lido.R;
import com.elvivia.lido.base.App;
import com.elvivia.lido.base.BaseFragment;
import com.elvivia.lido.help.ViewHelper;
import com.elvivia.lido.help.ViewHolderHelper;
import com.elvivia.lido.ui.MainAct;
import com.elvivia.lido.ui.info.SqltListAct;
import com.elvivia.lido.ui.info.ZyzAct;
import com.elvivia.lido.ui.zhyl.ZhylAct;
import com.elvivia.lido.util.AppUtil;
import com.elvivia.lido.util.LogUtil;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务模块
 */
public class ServiceFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Kept from onAttach and used as the Context for every Intent and for starting activities from
	 * the click handlers.
	 */
	private Activity mActivity;
	
	/**
	 * Static so that the static ServiceAdapter can read them: lw is the tile width, w is the icon
	 * side and hs is the side margin of each grid.
	 */
	private static int lw, w, hs;
	
	private GridView now_service;
	private GridView more_service;
	/**
	 * Backing lists for the two grids. Click positions index straight into them, so each must stay
	 * the same list that was given to its adapter.
	 */
	private List<ServiceEntity> list;
	private List<ServiceEntity> moreList;
	
	/**
	 * Gson fills icon, name and url from the asset JSON, and res and intent are set in code after
	 * loading. The fixed entries set name, res and intent directly.
	 */
	private static class ServiceEntity {
		String icon;
		String name;
		String url;
		int res;
		Intent intent;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
		
		int screenWidth = App.getInstance().appData.getWidth();
		// A width of 0 means the shared app data has not been filled yet, so AppUtil.getScreenSize
		// is called to fill it and the width is read again.
		if(screenWidth == 0) {
			LogUtil.i("app", "app force close...");
			AppUtil.getScreenSize(activity);
			screenWidth = App.getInstance().appData.getWidth();
		}
		
		// For a 1080 px screen: lw = 270, w = 180 and hs = (1080 - 900) / 5 = 36, so five icon
		// widths plus five margins span the screen.
		lw = screenWidth/4;
		w = (screenWidth)/6;
		hs = (screenWidth-w*5)/5;
	}

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_service, container, false);
		
		TextView top_title = (TextView) ViewHelper.get(view, R.id.top_title);
		ViewHelper.get(view, R.id.btn_back).setVisibility(View.GONE);
		top_title.setText("服务");
		
		now_service = (GridView) ViewHelper.get(view, R.id.now_service);
		more_service = (GridView) ViewHelper.get(view, R.id.more_service);
		
		// The cast requires both grids to sit inside a LinearLayout in fragment_service. The
		// margins come from hs, so onAttach must already have run.
		LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) now_service.getLayoutParams();
		lp1.leftMargin = lp1.rightMargin = hs;
		now_service.setLayoutParams(lp1);
		
		LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) more_service.getLayoutParams();
		lp2.leftMargin = lp2.rightMargin = hs;
		more_service.setLayoutParams(lp2);
		
		
		return view;
	}

	@Override
	protected void initData() {
		list = new ArrayList<ServiceFragment.ServiceEntity>();
		ServiceEntity serviceEntity = new ServiceEntity(); //one
		serviceEntity.name = "社区论坛";
		serviceEntity.res = R.drawable.main_sqlt;
		Intent intent = new Intent(mActivity, SqltListAct.class);
		serviceEntity.intent = intent;
		list.add(serviceEntity);
		
		serviceEntity = new ServiceEntity(); //two
		serviceEntity.name = "信息宣传";
		serviceEntity.res = R.drawable.main_xxxc;
		intent = new Intent(mActivity, ZyzAct.class);
		// Only this entry passes an extra, info_id, for ZyzAct.
		intent.putExtra("info_id", "0308");
		serviceEntity.intent = intent;
		list.add(serviceEntity);
		
		serviceEntity = new ServiceEntity(); //three
		serviceEntity.name = "智慧医疗";
		serviceEntity.res = R.drawable.main_zhyl;
		intent = new Intent(mActivity, ZhylAct.class);
		serviceEntity.intent = intent;
		list.add(serviceEntity);
		
		ServiceAdapter adapter = new ServiceAdapter(mActivity, 0, list);
		now_service.setAdapter(adapter);
		
		moreList = new ArrayList<ServiceFragment.ServiceEntity>();
		try {
			// Expects an object whose "more" key holds a JSON array string of entries. An
			// unreadable asset yields an empty string, the JSONObject constructor then throws, and
			// the catch leaves moreList empty.
			JSONObject obj = new JSONObject(getFromAssets("moreService.txt"));
			Type listType = new TypeToken<List<ServiceEntity>>() {
			}.getType();
			List<ServiceEntity> moreDataList = new Gson().fromJson(obj.optString("more"), listType);
			for(int i=0; i<moreDataList.size(); i++) {
				serviceEntity = moreDataList.get(i);
				// Looks up the drawable by the name in the entry's icon field; getIdentifier
				// returns 0 when no drawable has that name.
				serviceEntity.res = getResources().getIdentifier(serviceEntity.icon, "drawable", mActivity.getPackageName());
				// Every extra entry opens MoreServiceAct with its name as the title and its url.
				intent = new Intent(mActivity, MoreServiceAct.class);
				intent.putExtra("title", serviceEntity.name);
				intent.putExtra("url", serviceEntity.url);
				serviceEntity.intent = intent;
				moreList.add(serviceEntity);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		ServiceAdapter moreAdapter = new ServiceAdapter(mActivity, 0, moreList);
		more_service.setAdapter(moreAdapter);
	}
	
	@Override
	protected void initEvent() {		
		now_service.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Names that need special handling are checked first. Any other entry falls
				// through to starting its stored Intent, if it has one.
				ServiceEntity serviceEntity = list.get(position);
				if (TextUtils.equals(serviceEntity.name, "智能家居")&&serviceEntity.intent!=null) {
					MainFragment.openBundleApp(getActivity(),"com.whtriples.smarthome",serviceEntity.intent,"smart_home");
				}else if( TextUtils.equals(serviceEntity.name, "公设预约")){
					MainFragment.getFacilityInstruction(getActivity());
				}else if(TextUtils.equals(serviceEntity.name, "手机超市")){
					if(mActivity instanceof MainAct){
						((MainAct) mActivity).setTab(1);
					}
				}else if(TextUtils.equals(serviceEntity.name, "手机点餐")){
					MainFragment.openBundleApp(getActivity(), "com.whtriples.freelyorder", "com.whtriples.freelyorder.ui.MainActivity", "food_user");
				}else if (serviceEntity.intent!=null) {
					mActivity.startActivity(serviceEntity.intent);
				}
				
			}
		});
		
		more_service.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ServiceEntity serviceEntity = moreList.get(position);
				mActivity.startActivity(serviceEntity.intent);
			}
		});

	}

	@Override
	public void onClick(View v) {
	}
	
	/**
	 * Reads the whole asset with one read into a buffer sized by available(), then decodes it as
	 * UTF-8. On any exception it prints the error and returns the empty initial result.
	 */
	public String getFromAssets(String fileName) { 
        String result = ""; 
        try { 
            InputStream in = getResources().getAssets().open(fileName); 
            int lenght = in.available();   
            byte[]  buffer = new byte[lenght];   
            in.read(buffer);   
            result = EncodingUtils.getString(buffer, "UTF-8"); 
        } catch (Exception e) { 
            e.printStackTrace(); 
        } 
        return result; 
    } 
	
	/**
	 * Resource id 0 is passed to the superclass because getView inflates service_grid_item itself.
	 */
	private static class ServiceAdapter extends ArrayAdapter<ServiceEntity> {
		
		public ServiceAdapter(Context context, int resource,
				List<ServiceEntity> objects) {
			super(context, resource, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView==null) {
				convertView = LayoutInflater.from(getContext())
						.inflate(R.layout.service_grid_item, parent, false);
				AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(lw, AbsListView.LayoutParams.WRAP_CONTENT);
				convertView.setLayoutParams(layoutParams);
			}
			
			ImageView grid_item_icon = ViewHolderHelper.get(convertView, R.id.grid_item_icon);
			ViewGroup.LayoutParams params = grid_item_icon.getLayoutParams();
			// Icon and text sizes are reapplied on every bind. The text size is w/4 pixels, which
			// is 45 px on a 1080 px screen where w is 180.
			params.width = params.height = w;
			grid_item_icon.setLayoutParams(params);
			
			TextView grid_item_text = ViewHolderHelper.get(convertView, R.id.grid_item_text);
			int size = w/4;
			grid_item_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			
			ServiceEntity moreService = getItem(position);
			grid_item_icon.setImageResource(moreService.res);
			grid_item_text.setText(moreService.name);
			
			return convertView;
		}
	}
}
