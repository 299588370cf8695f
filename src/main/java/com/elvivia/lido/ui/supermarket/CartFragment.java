/*
 * Shows the user's supermarket cart as one list of products grouped by merchant, keeps a total of
 * the selected prices, and lets the user delete the selected products or send them to order
 * submission. Cart data comes from queryCartList through getData into parseResult, which flattens
 * each merchant's products into productList, marks where each merchant's group starts and
 * pre-selects items from the fragment arguments, then refreshes the adapter, the empty-state views
 * and the total. productList and cartProductMap are handed to CartAdapter, so they are cleared and
 * refilled rather than reassigned. A broadcast on the price action makes setPrice recompute the
 * total whenever selections change elsewhere.
 */
package com.elvivia.lido.ui.supermarket;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.elvivia.lido.R;
import com.elvivia.lido.adapter.CartAdapter;
import com.elvivia.lido.base.BaseFragment;
import com.elvivia.lido.entity.Cart;
import com.elvivia.lido.entity.Product;
import com.elvivia.lido.help.BusinessResponseHandler;
import com.elvivia.lido.help.RequestParamsBuilder;
import com.elvivia.lido.help.ViewHelper;
import com.elvivia.lido.util.HttpUtil;
import com.elvivia.lido.util.LogUtil;
import com.elvivia.lido.util.StringUtil;
import com.elvivia.lido.util.ToastUtil;
import com.elvivia.lido.widget.SupermarketConfirmDialog;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CartFragment extends BaseFragment implements View.OnClickListener{

	private Activity mActivity;
	
	private List<Product> productList;
	/**
	 * Keyed by merchant id; parseResult puts one entry per cart merchant and does not clear the
	 * map before a reload.
	 */
	private Map<String,Integer> cartProductMap;  // 记录每个商户的商品数量
	
	private CartAdapter mAdapter;
	private TextView delete_product;
	private ListView cart_list;
	
	/**
	 * The order screen is started with request code 0, which equals this constant, so a RESULT_OK
	 * from order submission reloads the cart.
	 */
	private static final int CHANGE_CART_PRODUCT = 0;

	public CartFragment(){
	}
	
	private boolean showBack = false;
	
	/**
	 * Android recreates fragments through the no-argument constructor, so a recreated instance has
	 * showBack false and hides the back button.
	 */
	@SuppressLint("ValidFragment")
	public CartFragment(boolean showBack){
		this.showBack = showBack;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//当商品改变的时候需要重新计算总价格的广播
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.elvivia.lido.price");
		// Registered against the host activity here and unregistered in onDestroy; the two calls
		// must stay paired.
		mActivity.registerReceiver(mReceiver, intentFilter);
	}
	
	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {  
		LogUtil.i(TAG, "initView");
		View rootView = inflater.inflate(R.layout.fragment_cart, container, false); 
		((TextView)rootView.findViewById(R.id.top_title)).setText(R.string.supermarket_cart);
		delete_product = ((TextView)rootView.findViewById(R.id.delete_product));
		// The back button is hidden by default and only shown and wired when showBack is true.
		rootView.findViewById(R.id.btn_back).setVisibility(View.GONE);
		if(showBack){
			rootView.findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.btn_back).setOnClickListener(this);
		}
		cart_list = (ListView) rootView.findViewById(R.id.cart_list);
		
		return rootView;
	}
	
	@Override
	protected void initData() {
		productList = new ArrayList<Product>();
		cartProductMap = new HashMap<String, Integer>();
		mAdapter = new CartAdapter(mActivity, 0, productList,cartProductMap);
		cart_list.setAdapter(mAdapter);

		// Only a CartAct host loads at once; under other hosts loading waits for
		// setUserVisibleHint.
		if(mActivity instanceof CartAct){
			getData();
		}
		// With the list still empty the total is 0, so delete_product1 is shown and delete_product
		// hidden.
		setPrice();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Reloads the whole cart each time the fragment becomes visible.
		if(isVisibleToUser){
			getData();
		}
	}
	
	/**
	 * Arguments mean the cart was opened for a given merchant or product, whose rows are
	 * pre-selected; without arguments the first merchant in the response is pre-selected as a
	 * whole.
	 */
	private void parseResult(JSONObject resp) {
		Bundle bundle = getArguments();
		String merchant_id = null;
		String product_id = null;
		String model_index = null;
		if(bundle != null){
			 merchant_id = bundle.getString("merchant_id");
			 product_id = bundle.getString("product_id");
			 model_index = bundle.getString("model_index");
			 delete_product.setVisibility(View.VISIBLE);
			 ViewHelper.get(mActivity, R.id.delete_product1).setVisibility(View.GONE);
		}else{
			LogUtil.i(TAG,"从主页的购物车进入");
		}
		
		productList.clear();
		Type type = new TypeToken<List<Cart>>() {}.getType();
		List<Cart> cartList = new Gson().fromJson(resp.optString("cart_list"), type);
		String old_merchant_id = null;
		for (int i = 0; i < cartList.size(); i++) {
			Cart cart = cartList.get(i);
			// Example with no arguments and carts A (3 products) then B (2): merchant_id becomes
			// A, so all three A rows are selected, adapter.merchant_id is A and selectCount[A] is
			// 3.
			if(i == 0&&bundle == null){
				merchant_id = cart.getMerchant_id();
			}
			List<Product> temp = cart.getProduct_list();
			
			int count = 0;
			for (int j = 0; j < temp.size(); j++) {
				Product product  = temp.get(j);
				if(j == 0){
					product.setFirst(true);
				}
				product.setMerchant_id(cart.getMerchant_id());
				product.setSupermarket_name(cart.getSupermarket_name());
				// A merchant match selects the whole group and records its size; otherwise a
				// matching product and model selects that one row with a count of 1.
				if(TextUtils.equals(merchant_id, product.getMerchant_id())){
					product.setSelect(true);
					mAdapter.merchant_id = product.getMerchant_id();
					mAdapter.selectCount.put(mAdapter.merchant_id, temp.size());
				}else if(TextUtils.equals(product_id, product.getProduct_id())
						&&TextUtils.equals(model_index, product.getModel_index())){
					product.setSelect(true);
					mAdapter.merchant_id = product.getMerchant_id();
					mAdapter.selectCount.put(mAdapter.merchant_id, 1);
				}
				
				// old_merchant_id carries across carts, so only the first row of each later
				// merchant gets the top margin; in the A/B example that is B's first row.
				if(StringUtil.isNotEmpty(old_merchant_id)&&!TextUtils.equals(old_merchant_id, product.getMerchant_id())){
					product.setTopMarginFlag(true);
				}
				old_merchant_id = product.getMerchant_id();
				count += 1;
			}
			// After the loop old_merchant_id holds this cart's merchant, provided its product list
			// is not empty.
			cartProductMap.put(old_merchant_id, count);
			productList.addAll(temp);
		}
		mAdapter.notifyDataSetChanged();
		setGone(cartList.size());
		setPrice();
		// Passes the number of product rows, not the sum of their amounts.
		ViewHelper.saveCartCount(mActivity,productList.size());
	}
	
	@Override
	protected void initEvent() {
		delete_product.setOnClickListener(this);
		// buy_now belongs to the activity's layout, not this fragment's view.
		mActivity.findViewById(R.id.buy_now).setOnClickListener(this);
		cart_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Product p = (Product) arg0.getItemAtPosition(arg2);
				Intent intent = new Intent(mActivity,ProductDetailsAct.class);
				intent.putExtra("product_id", p.getProduct_id());
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			mActivity.finish();
			break;
		case R.id.delete_product:
			long sum = setPrice();
			// Deletion is only offered when the selected total is non-zero.
			if (sum == 0) {
				return;
			}
			SupermarketConfirmDialog mDialog = new SupermarketConfirmDialog(
					mActivity, new SupermarketConfirmDialog.OnConfirmListener() {
						@Override
						public void onConfirm() {
							// Sends one {product_id, model_index} object per selected row, so each
							// model of a product is deleted separately.
							JSONArray jsonArray = new JSONArray();
							for (int i = 0; i < productList.size(); i++) {
								if (productList.get(i).isSelect()) {
									JSONObject obj = new JSONObject();
									try {
										obj.put("product_id", productList.get(i)
												.getProduct_id());
										obj.put("model_index", productList.get(i)
												.getModel_index());
										jsonArray.put(obj);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
							deleteCart(jsonArray.toString());
						}
					});
			mDialog.show();
			mDialog.setContentText("确认删除选中商品吗？");
			break;
		case R.id.buy_now:
			buyNow();
			break;
		}
	}

	private void buyNow(){
		List<Product> tempList = new ArrayList<Product>();
		for (int i = 0; i < productList.size(); i++) {
			if(productList.get(i).isSelect()){
				tempList.add(productList.get(i));
			}
		}
		
		// The selected rows go to SubmitOrderAct together with the adapter's current merchant id.
		if (tempList.size() > 0) {
			Intent i = new Intent(mActivity,SubmitOrderAct.class);
			Bundle b = new Bundle();
			b.putSerializable("product_list", (Serializable) tempList);
			b.putString("merchant_id", mAdapter.merchant_id);
			i.putExtras(b);
			startActivityForResult(i, 0);
			tempList.clear();
		} else {
			ToastUtil.show(mActivity, "未选择商品"); 
		}
	}
	
	/**
	 * On errorCode "0000" the selected rows are removed locally instead of reloading the cart.
	 */
	private void deleteCart(final String products) {
		RequestParams rp = RequestParamsBuilder.begin().addToken()
				.addUserInfo().add("products", products)
				.end();
		String url = "https://203.0.113.10/community/rest/supermarket/deleteCartProduct";
		HttpUtil.post(url, rp, new BusinessResponseHandler(mActivity,true,false,true) {

			@Override
			protected void onBusinessSuccess(JSONObject resp, Object extra) {
				super.onBusinessSuccess(resp, extra);
				String errorCode = resp.optString("errorCode");
				if ("0000".equals(errorCode)) {
					ToastUtil.show(mActivity, "删除成功");
					// 删除成功在界面上移除
					for (int i = productList.size() - 1; i >= 0; i--) {
						if (productList.get(i).isSelect()) {
							productList.remove(i);
						}
					}
					// Also triggers the adapter refresh, which the removal loop leaves out.
					resetFirstProduct();
					setGone(productList.size());
					setPrice();
					ViewHelper.saveCartCount(mActivity,productList.size());
				}
			}
		});
		
	}
	
	/**
	 * After removal the first remaining row of each merchant is marked first again, with a top
	 * margin everywhere except at index 0.
	 */
	private void resetFirstProduct(){
        String old_merchant_id = null;
        boolean select_flag = false;
        for (int j = 0; j < productList.size(); j++) {
            Product product  = productList.get(j);
            if(!TextUtils.equals(old_merchant_id, product.getMerchant_id())){
                product.setFirst(true);
                product.setTopMarginFlag(j!=0);
            }
            old_merchant_id = product.getMerchant_id();

            // Once any row is selected select_flag stays true, so at the end it tells whether any
            // selected row remains; if none does, the adapter's merchant is cleared.
            if(select_flag ||product.isSelect()){
                select_flag = true;
            }else{
                select_flag = false;
            }
        }
        mAdapter.notifyDataSetChanged();
        if(!select_flag){
            mAdapter.merchant_id = null;
        }
	}
	
	/**
	 * Sums amount times price over the selected rows, with price parsed as a long; for example
	 * price "1250" with amount 2 adds 2500, which getDisplayPrice then formats.
	 */
	public long setPrice() {
		TextView select_price = (TextView) ViewHelper.get(mActivity,
				R.id.select_price);
		TextView delete_product1 = (TextView) ViewHelper.get(mActivity,
				R.id.delete_product1);
		long sum = 0;
		for (int i = 0; i < productList.size(); i++) {
			if (productList.get(i).isSelect()) {
				String price = productList.get(i).getPrice();
				if (StringUtil.isNotEmpty(price)) {
					sum += productList.get(i).getAmount() * Long.parseLong(price);
				}
			}
		}
		select_price.setText(ViewHelper.getDisplayPrice(sum));
		// The two delete controls swap: delete_product1 is shown when nothing is priced,
		// delete_product otherwise.
		if (sum == 0) {
			delete_product.setVisibility(View.GONE);
			delete_product1.setVisibility(View.VISIBLE);
		} else {
			delete_product.setVisibility(View.VISIBLE);
			delete_product1.setVisibility(View.GONE);
		}

		return sum;
	}
	
	private void getData(){
		RequestParams rp = RequestParamsBuilder.begin().addToken().addUserInfo().end();
		String url = "https://203.0.113.10/community/rest/supermarket/queryCartList";
		HttpUtil.post(url, rp, new BusinessResponseHandler(mActivity,true,false,true) {
			
			@Override
			protected void onBusinessSuccess(JSONObject resp, Object extra) {
				super.onBusinessSuccess(resp, extra);
            	parseResult(resp);
			}
		});
	}
	
	/**
	 * Only recomputes the total; it does not reload the cart.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			setPrice();
		}
	};
	
	/**
	 * Toggles between the empty-cart view and the delete/total bar, both found in the activity's
	 * layout.
	 */
	private void setGone(int size) {
		if (size == 0) {
			mActivity.findViewById(R.id.not_have_cart).setVisibility(View.VISIBLE);
			mActivity.findViewById(R.id.cart_delete_layout).setVisibility(
					View.GONE);
		} else {
			mActivity.findViewById(R.id.not_have_cart).setVisibility(View.GONE);
			mActivity.findViewById(R.id.cart_delete_layout).setVisibility(
					View.VISIBLE);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == Activity.RESULT_OK){
			switch (requestCode) {
			case CHANGE_CART_PRODUCT:
				// Reloads the cart so that rows bought through the order screen disappear.
				getData();
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		mActivity.unregisterReceiver(mReceiver);
	}
}
