/*
 * Shows one supermarket's details screen. initView binds the views and registers for default
 * SharedPreferences changes, and initData posts the supermarket_id from the intent. parseResult
 * turns the reply into a Supermarket and fills in the name, images, favourite state, hot product
 * groups, address and cart badge. The parsed supermarket and is_collection are shared state, and
 * the classes, cart and search-button taps do nothing until the reply has set supermarket.
 * Toggling the favourite sends operate_type 11 or 10, and the icon changes only when the reply's
 * errorCode is 0000; the cart badge is redrawn from the detail reply and whenever the cartCount
 * preference changes.
 */
package com.elvivia.lido.ui.supermarket;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.elvivia.lido.R;
import com.elvivia.lido.adapter.ProductAdapter;
import com.elvivia.lido.base.BaseAct;
import com.elvivia.lido.entity.Product;
import com.elvivia.lido.entity.ProductType;
import com.elvivia.lido.entity.Supermarket;
import com.elvivia.lido.help.BusinessResponseHandler;
import com.elvivia.lido.help.RequestParamsBuilder;
import com.elvivia.lido.help.ViewHelper;
import com.elvivia.lido.util.HttpUtil;
import com.elvivia.lido.util.StringUtil;
import com.elvivia.lido.util.ToastUtil;
import com.elvivia.lido.widget.ProductTypeDialog;
import com.elvivia.lido.widget.ProductTypeDialog.OnTypeClickListener;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

public class SupermarketDetailsAct extends BaseAct implements
		OnClickListener,OnSharedPreferenceChangeListener, OnTypeClickListener {
	
	private ViewGroup smd_address_layout;	//显示地址控件
	private TextView smd_address;	//地址
	/**
	 * Null until the detail reply is parsed, which is why several onClick branches check it first.
	 */
	private Supermarket supermarket;
	/**
	 * parseResult and setCollection treat only "1" as favourited, so null or any other value
	 * counts as not favourited.
	 */
	private String is_collection;		//是否已收藏 1:已收藏,2:未收藏
	private String supermarket_id;
	private ViewGroup hot_product_layout;
	/**
	 * Kept from the request so parseCollectionResult knows which state to apply when the
	 * asynchronous reply arrives.
	 */
	private String operate_type;		//(收藏)操作类型 11:收藏,10:取消收藏
	private ViewGroup search_menu;
	private TextView supermarket_cart_count;
	private ImageView img_photo;
	private TextView top_title;
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_supermarket_details);
		top_title = (TextView) findViewById(R.id.top_title);
		// The title comes from the caller's extra, so it shows before the detail request returns.
		top_title.setText(getIntent().getStringExtra("supermarket_name"));
		supermarket_cart_count = (TextView) findViewById(R.id.supermarket_cart_count);
		hot_product_layout = (ViewGroup) ViewHelper.get(this, R.id.hot_product_layout);
		search_menu = (ViewGroup) ViewHelper.get(this, R.id.search_menu);
		smd_address_layout = (ViewGroup) ViewHelper.get(this, R.id.smd_address_layout);
		smd_address = (TextView) ViewHelper.get(this, R.id.smd_address);
		img_photo = (ImageView) findViewById(R.id.img_photo);
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Lets writes to the cartCount key reach onSharedPreferenceChanged and refresh the badge.
		preferences.registerOnSharedPreferenceChangeListener(this);
	}
	
	@Override
	protected void initData() {
		supermarket_id = getIntent().getStringExtra("supermarket_id");
		
		RequestParams params = RequestParamsBuilder.begin()
				.addToken().addUserInfo()
				.add("supermarket_id",supermarket_id)
				.end();
		
		HttpUtil.post("https://203.0.113.1/community/rest/supermarket/querySupermarketDetail", params, 
				new BusinessResponseHandler(this,true,false,true) {
					@Override
					protected void onBusinessSuccess(JSONObject response,
							Object extra) {
						super.onBusinessSuccess(response, extra);
						// The reply is parsed only on business success, so a failed request leaves
						// supermarket null.
						parseResult(response);
					}
				});
	}

	private void parseResult(JSONObject resp) {
		// Gson maps the whole response object by field name onto Supermarket, so detail fields sit
		// at the top level of the reply.
		supermarket = new Gson().fromJson(resp.toString(), Supermarket.class);
		String icon_url = supermarket.getIcon_url();
		String img = supermarket.getImg();
		is_collection = supermarket.getIs_collection();
		// Each image load is skipped when its URL is empty, leaving whatever the layout shows by
		// default.
		if (StringUtil.isNotEmpty(img)) {
			// 设置图片下载选项
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.build();
			ViewHelper.imageLoader.displayImage(img, img_photo, options);
		}
		if (StringUtil.isNotEmpty(icon_url)) {
			// 设置图片下载选项
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.build();
			ViewHelper.imageLoader.displayImage(icon_url, (ImageView) findViewById(R.id.smd_icon), options);
		}
		((TextView) findViewById(R.id.smd_name)).setText(supermarket.getSupermarket_name());
		((TextView) findViewById(R.id.smd_context)).setText(supermarket.getSupermarket_desc());
		// Example: "1" gives a selected icon and "已收藏", while "2" or a missing value gives an
		// unselected icon and "未收藏".
		if (StringUtil.isNotEmpty(is_collection) && is_collection.equals("1")) {
			((ImageView) findViewById(R.id.smd_collection_icon)).setSelected(true);
			((TextView) findViewById(R.id.smd_collection_text)).setText("已收藏");
		} else {
			((ImageView) findViewById(R.id.smd_collection_icon)).setSelected(false);
			((TextView) findViewById(R.id.smd_collection_text)).setText("未收藏");
		}
		
		List<ProductType> hot_list = supermarket.getHot_list();	//热销商品列表
		// One row is inflated per hot product type and appended to hot_product_layout in list
		// order, each row holding a title and a grid of that type's products.
		for (int i = 0; i < hot_list.size(); i++) {
			// The parent is passed so the row gets layout params from hot_product_layout, and
			// attachToRoot is false because addView attaches it below.
			ViewGroup itemView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.hot_product_item, hot_product_layout,false);
			TextView name = (TextView) itemView.findViewById(R.id.hot_item_name);
			GridView grid = (GridView) itemView.findViewById(R.id.hot_item_grid);
			grid.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The item is cast to Product because the grid's ProductAdapter is built from
					// that type's product list.
					Product product = (Product)parent.getItemAtPosition(position);
					Intent data = new Intent(SupermarketDetailsAct.this,ProductDetailsAct.class);
					data.putExtra("product_id", product.getProduct_id());
					startActivity(data);
				}
			});
			
			// The tag stores the row's index into hot_list, so one shared titleListener can tell
			// which group was tapped.
			name.setTag(i);
			name.setOnClickListener(titleListener);
			name.setText(hot_list.get(i).getType_name());
			ProductAdapter itemAdapter = new ProductAdapter(this, 0, hot_list.get(i).getProduct_list());
			grid.setAdapter(itemAdapter);
			hot_product_layout.addView(itemView);
		}
		
		// optInt yields 0 when cart_count is absent, and showCartCount then hides the badge.
		int count = resp.optInt("cart_count");
		showCartCount(count);
		ViewHelper.saveCartCount(SupermarketDetailsAct.this,count);
		
		// The address row is made visible only for a non-empty address; otherwise it keeps its
		// layout visibility.
		if (StringUtil.isNotEmpty(supermarket.getAddress())) {
			smd_address_layout.setVisibility(View.VISIBLE);
			smd_address.setText(supermarket.getAddress());
		}
	}
	
	/**
	 * Opens ProductSearchAct in type mode ("fromType" 1) for the tapped hot group, with the same
	 * extras that onTypeClick builds.
	 */
	private OnClickListener titleListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			int index = (Integer)v.getTag();
			Intent data = new Intent(SupermarketDetailsAct.this,ProductSearchAct.class);
			data.putExtra("fromType", "1");
			data.putExtra("index", index);
			data.putExtra("supermarket_id", supermarket_id);
			String product_type_id = supermarket.getHot_list().get(index).getProduct_type_id();
			// An empty type id is sent as "-1".
			if (StringUtil.isEmpty(product_type_id)) {
				product_type_id = "-1";
			}
			data.putExtra("product_type_id",product_type_id);
			data.putExtra("product_type_name", supermarket.getHot_list().get(index).getType_name());
			// The cast is needed because this putExtra overload takes a Serializable, not a List,
			// and the whole hot list goes along with the chosen index.
			data.putExtra("product_type_list", (Serializable) supermarket.getHot_list());
			startActivity(data);
		}
	};

	@Override
	protected void initEvent() {
		findViewById(R.id.btn_back).setOnClickListener(this);
		// Both the collection layout and its icon route to setCollection.
		findViewById(R.id.smd_collection_layout).setOnClickListener(this);
		findViewById(R.id.smd_collection_icon).setOnClickListener(this);
		findViewById(R.id.supermarket_search).setOnClickListener(this);
		findViewById(R.id.supermarket_classes).setOnClickListener(this);
		findViewById(R.id.supermarket_cart).setOnClickListener(this);
		findViewById(R.id.search_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// Only this button sets RESULT_OK; the system back key goes through onBackPressed
			// instead.
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.smd_collection_layout:
		case R.id.smd_collection_icon:
			setCollection();
			break;
		case R.id.supermarket_search:		//搜索
			// Opens the search bar with an empty keyword field.
			search_menu.setVisibility(View.VISIBLE);
			((EditText)findViewById(R.id.search_word)).setText("");
			break;
		case R.id.supermarket_classes:		//分类
			if (supermarket == null) break;
			View bottom_menu = ViewHelper.get(SupermarketDetailsAct.this, R.id.bottom_menu);
			ProductTypeDialog dialog = new ProductTypeDialog(SupermarketDetailsAct.this, supermarket.getHot_list(),-1);
			// The dialog is anchored bottom-centre and lifted by bottom_menu's height, measured at
			// tap time, so it sits above the bottom menu.
			LayoutParams attr = dialog.getWindow().getAttributes();
			attr.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
			attr.y = bottom_menu.getHeight();
			dialog.show();
			// After this, a type picked in the dialog arrives in onTypeClick.
			dialog.setOnTypeListener(this);
			break;
		case R.id.supermarket_cart:		//购物车
			if (supermarket == null) break;
			Bundle bundle = new Bundle();
			// merchant_id tells the cart screen which merchant's cart to open.
			bundle.putString("merchant_id",supermarket.getMerchant_id());
			startActivity(CartAct.class, bundle);
			break;
		case R.id.search_btn:			//搜索框搜索
			if (supermarket == null) break;
			String content = ((EditText)findViewById(R.id.search_word)).getText().toString();
			// An empty keyword only shows a toast, and no search screen opens.
			if (StringUtil.isEmpty(content)) {
				ToastUtil.show(SupermarketDetailsAct.this, "请输入搜索关键字");
			} else {
				Intent data = new Intent(SupermarketDetailsAct.this,ProductSearchAct.class);
				data.putExtra("fromType", "0");	//0,搜索框进来的
				data.putExtra("supermarket_id",supermarket_id);
				data.putExtra("supermarket_name",supermarket.getSupermarket_name());
				data.putExtra("content",content);
				// Request code 0; onActivityResult closes the search bar on return, whatever the
				// code.
				startActivityForResult(data,0);
			}
			break;

		default:
			break;
		}
	}
	
	private void setCollection() {
		// Example: is_collection "1" gives "10" (remove favourite), and null or "2" gives "11"
		// (add favourite).
		operate_type = "1".equals(is_collection) ? "10" : "11";
		RequestParams params = RequestParamsBuilder.begin()
				.addToken()
				.addUserInfo()
				.add("operate_id",supermarket_id)
				.add("operate_type",operate_type)
				.end();
		HttpUtil.post("https://203.0.113.1/community/rest/supermarket/editCollection", params, 
				new BusinessResponseHandler(this,false,false,true) {
					@Override
					protected void onBusinessSuccess(JSONObject response,Object extra) {
						super.onBusinessSuccess(response, extra);
						parseCollectionResult(response);
					}
				});
	}

	private void parseCollectionResult(JSONObject resp) {
		String errorCode = resp.optString("errorCode");
		// Any other errorCode leaves both the UI and is_collection unchanged.
		if ("0000".equals(errorCode)) {
			if ("11".equals(operate_type)) {
				ToastUtil.show(SupermarketDetailsAct.this, "收藏成功");
				((ImageView) findViewById(R.id.smd_collection_icon)).setSelected(true);
				((TextView) findViewById(R.id.smd_collection_text)).setText("已收藏");
				// The local flag is updated so the next tap sends the opposite operation.
				is_collection = "1";
				
			} else if ("10".equals(operate_type)) {
				ToastUtil.show(SupermarketDetailsAct.this, "取消收藏成功");
				((ImageView) findViewById(R.id.smd_collection_icon)).setSelected(false);
				((TextView) findViewById(R.id.smd_collection_text)).setText("未收藏");
				is_collection = "2";
			}
		}
	}
	
	@Override
	public void onBackPressed() {		//监听底部回退键
		// With the search bar open, the first back press only closes it, and a second one leaves
		// the screen.
		if (search_menu.getVisibility() == View.VISIBLE) {
			search_menu.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Hides the search bar for any request and result code.
		search_menu.setVisibility(View.GONE);
	}
	
	/**
	 * 监听购物车数量
	 * 用OnSharedPreferenceChangeListener监听本地存储cartCount值
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,String key) {
        if ("cartCount".equals(key)) {
		    // A missing key defaults to -1, which showCartCount treats as hidden.
		    int count = sharedPreferences.getInt(key, -1);
		    showCartCount(count);
        }
	}

	private void showCartCount(int count) {
		// Zero or below hides the badge; for example, 3 shows the badge with text "3".
		if(count <= 0){
		    supermarket_cart_count.setVisibility(View.GONE);
	    } else {
		    supermarket_cart_count.setVisibility(View.VISIBLE);
		    supermarket_cart_count.setText(String.valueOf(count));
	    }
	}
	
	@Override
	public void onTypeClick(int index) {
		// Called from ProductTypeDialog with an index into hot_list, the same indexing
		// titleListener uses, and builds the same type-mode extras.
		Intent data = new Intent(SupermarketDetailsAct.this,ProductSearchAct.class);
		data.putExtra("fromType", "1");
		data.putExtra("index", index);
		data.putExtra("supermarket_id", supermarket_id);
		String type_id = supermarket.getHot_list().get(index).getProduct_type_id();
		if (StringUtil.isEmpty(type_id)) {
			type_id = "-1";
		}
		data.putExtra("product_type_id",type_id);
		data.putExtra("product_type_name", supermarket.getHot_list().get(index).getType_name());
		data.putExtra("product_type_list", (Serializable) supermarket.getHot_list());
		startActivity(data);
	}
	
}
