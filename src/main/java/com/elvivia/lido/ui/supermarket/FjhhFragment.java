/*
 * Shows a horizontally scrolling row of product-label radio buttons above a grid of products and
 * loads the products for whichever label is checked. getProductLabel fetches the labels,
 * showProductTypeView builds one button per label after a leading "all" button, and checking a
 * button calls onCheckedChanged, which requests up to 20 products near ViewData.lat/lng for that
 * label and refills productList. Each button's view id equals its index in the group, which
 * onCheckedChanged relies on to find it again, and its tag carries the label id. Edge shadows are
 * sized from the button width and toggled by the scroll view's callbacks.
 */
package com.elvivia.lido.ui.supermarket;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.elvivia.lido.R;
import com.elvivia.lido.adapter.ProductAdapter;
import com.elvivia.lido.base.App;
import com.elvivia.lido.base.BaseFragment;
import com.elvivia.lido.data.ViewData;
import com.elvivia.lido.entity.Product;
import com.elvivia.lido.entity.ProductLabel;
import com.elvivia.lido.help.BusinessResponseHandler;
import com.elvivia.lido.help.RequestParamsBuilder;
import com.elvivia.lido.help.ViewHelper;
import com.elvivia.lido.util.HttpUtil;
import com.elvivia.lido.util.LogUtil;
import com.elvivia.lido.widget.ShadowScrollView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FjhhFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener{

	private Activity mActivity;
	private ProductAdapter mAdapter;
	private List<Product> productList;
	private List<ProductLabel> productLabelList;
	
	private RadioGroup radio_fjhh;
	private ImageView shadow_left, shadow_right;
	private ShadowScrollView fjhh_h_scroll;
	private GridView fjhh_grid;
	private ProgressBar progress_bar;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}
	
	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogUtil.i(TAG, "initView");
		View rootView = inflater.inflate(R.layout.fragment_fjhh, container, false);
		radio_fjhh = (RadioGroup) ViewHelper.get(rootView, R.id.radio_fjhh);
		shadow_left = (ImageView) ViewHelper.get(rootView, R.id.shadow_left);
		shadow_right = (ImageView) ViewHelper.get(rootView, R.id.shadow_right);
		fjhh_h_scroll = (ShadowScrollView) ViewHelper.get(rootView, R.id.fjhh_h_scroll);
		fjhh_grid = (GridView) ViewHelper.get(rootView, R.id.fjhh_grid);
		progress_bar = (ProgressBar) ViewHelper.get(rootView, R.id.progress_bar);
		
		// Opens the details screen for the tapped product, passing only its product id.
		fjhh_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Product product = (Product) arg0.getItemAtPosition(arg2);
				Intent intent = new Intent(mActivity,ProductDetailsAct.class);
				intent.putExtra("product_id", product.getProduct_id());
				startActivity(intent);
			}
		});
		return rootView;
	}

	@Override
	protected void initData() {
		// The listener is attached before the labels are requested, so checking the first button
		// when they arrive fires the first product load.
		radio_fjhh.setOnCheckedChangeListener(this);
		// Labels are only requested when no buttons exist yet, so returning to the fragment keeps
		// the row it already built.
		if(productLabelList == null || radio_fjhh.getChildCount() == 0){
			getProductLabel();
		}else{
			LogUtil.i(TAG, "已获取到商品标签");
		}
		
		// Created after the label request is sent but before its asynchronous response can arrive,
		// so the product callback finds both set.
		productList = new ArrayList<Product>();
		mAdapter = new ProductAdapter(mActivity, 0, productList);
		fjhh_grid.setAdapter(mAdapter);
	}
	
	private void getProductLabel(){
		RequestParams rp = RequestParamsBuilder.begin().addToken().addUserInfo().end();
		String url = "https://203.0.113.10/community//rest/supermarket/queryProductLabel";
		HttpUtil.post(url, rp, new BusinessResponseHandler(mActivity,false,false,true) {
			
			@Override
			protected void onBusinessSuccess(JSONObject resp, Object extra) {
				super.onBusinessSuccess(resp, extra);
				JSONArray array = resp.optJSONArray("product_label_list");
            	showProductTypeView(array);
			}
		});
	}
	
	private void showProductTypeView(JSONArray array){
		final int w;
		// getString needs an attached fragment, so the row is only built while added.
		if(this.isAdded()){
			Type type = new TypeToken<List<ProductLabel>>() {}.getType(); 
        	productLabelList = new Gson().fromJson(array.toString(), type);
        	ProductLabel label = new ProductLabel();
			label.setLabel_name(getString(R.string.supermarket_all));
        	// The "all" entry goes first with no label id set, so its button's tag is whatever
        	// that id defaults to.
        	productLabelList.add(0, label);
        	LayoutInflater inflater = LayoutInflater.from(mActivity);
        	// One fifth of the screen width per button, so five fit at once; on a 1080-pixel
        	// screen each button is 216 pixels wide and each shadow 108.
        	w = App.getInstance().appData.getWidth()/5;
        	for(int i=0;i<productLabelList.size();i++){
    			ProductLabel productLabel = productLabelList.get(i);
    			RadioButton categoryItemView = (RadioButton) inflater.inflate(R.layout.fjwd_radio_item, radio_fjhh,false);
    			radio_fjhh.addView(categoryItemView);
    			// The id is the button's index in the group, matching the getChildAt lookup in
    			// onCheckedChanged.
    			categoryItemView.setId(i);
    			String showName = productLabel.getLabel_name();
    			categoryItemView.setText(showName);
    			categoryItemView.setTag(productLabel.getProduct_label_id());
    			categoryItemView.setWidth(w);
    			// Checking the first button selects "all" and triggers its product request.
    			if(i==0){
    				categoryItemView.setChecked(true);
    			}
    		}
        	// Posted so that it runs after layout, when the group's height and the last button's
        	// right edge are measured.
        	radio_fjhh.post(new Runnable() {
				public void run() {
					ViewGroup.LayoutParams leftLp = shadow_left.getLayoutParams();
					ViewGroup.LayoutParams rightLp = shadow_right.getLayoutParams();
					leftLp.width = w/2;
					rightLp.width = w/2;
					leftLp.height = radio_fjhh.getHeight();
					rightLp.height = radio_fjhh.getHeight();
					shadow_left.setLayoutParams(leftLp);
					shadow_right.setLayoutParams(rightLp);
					// The right shadow only appears when the last button ends past the screen's
					// right edge.
					if(radio_fjhh.getChildAt(productLabelList.size()-1).getRight()>App.getInstance().appData.getWidth()){
						shadow_right.setVisibility(View.VISIBLE);
					}
				}
        	});
		}else{
			LogUtil.i(TAG, "not added activity");
		}
	}

	@Override
	protected void initEvent() {
		fjhh_h_scroll.setScrollEvent(new ShadowScrollView.OnScrollEvent() {
			
			@Override
			public void scrollToRight() {
				// At the right end only the left shadow is shown, at the left end only the right
				// one, and both in between.
				shadow_left.setVisibility(View.VISIBLE);
		        shadow_right.setVisibility(View.GONE);
			}
			
			@Override
			public void scrollToLeft() {
				shadow_left.setVisibility(View.GONE);
		        shadow_right.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void scrollToCenter() {
				shadow_left.setVisibility(View.VISIBLE);
		        shadow_right.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Finds the button by treating checkedId as an index, which holds because each id was set
		// to its position.
		View v = group.getChildAt(checkedId);
		String product_label_id = (String) v.getTag();
		// Always requests the first page of 20 products; there is no paging beyond it.
		RequestParams rp = RequestParamsBuilder.begin()
				.addToken().addUserInfo().add("lat", ViewData.lat)
				.add("lng", ViewData.lng).add("product_label_id", product_label_id)
				.add("start", 0).add("count", 20)
				.end();
		String url = "https://203.0.113.10/community//rest/supermarket/queryProductList";
		HttpUtil.post(url, rp, new BusinessResponseHandler(mActivity,false,false,true) {
			
			@Override
			protected void onBusinessSuccess(JSONObject resp, Object extra) {
				super.onBusinessSuccess(resp, extra);
				// The response can arrive after the fragment has been detached, in which case its
				// views are left alone.
				if(!FjhhFragment.this.isAdded()){
					LogUtil.i(TAG, "not added activity");
					return ;
				}
            	productList.clear();
				Type type = new TypeToken<List<Product>>() {}.getType();
				List<Product> temp = new Gson().fromJson(resp.optString("product_list"), type);
				productList.addAll(temp);
				mAdapter.notifyDataSetChanged();
				// The progress bar is only hidden here, after the first list arrives, and is not
				// shown again when another label is checked.
				progress_bar.setVisibility(View.GONE);
			}
		});
	}
}
