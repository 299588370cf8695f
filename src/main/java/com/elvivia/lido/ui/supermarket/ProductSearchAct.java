/*
 * Shows a supermarket's product grid in one of two modes, chosen by the "fromType" extra. In mode
 * "1" it browses a category, with a bottom menu for keyword search, a category dialog and the
 * cart; in mode "0" it runs a keyword search from a top edit box. Each search posts supermarket_id
 * plus an optional keyword or type id, and parseResult replaces the whole grid, showing an
 * empty-state view when nothing comes back. The category dialog is built from the product type
 * list passed in the intent and reports the picked index to onTypeClick. Tapping a product opens
 * ProductDetailsAct.
 */
package com.elvivia.lido.ui.supermarket;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.elvivia.lido.R;
import com.elvivia.lido.adapter.ProductAdapter;
import com.elvivia.lido.base.BaseAct;
import com.elvivia.lido.entity.Product;
import com.elvivia.lido.entity.ProductType;
import com.elvivia.lido.help.BusinessResponseHandler;
import com.elvivia.lido.help.RequestParamsBuilder;
import com.elvivia.lido.help.ViewHelper;
import com.elvivia.lido.util.HttpUtil;
import com.elvivia.lido.util.StringUtil;
import com.elvivia.lido.util.ToastUtil;
import com.elvivia.lido.widget.ProductTypeDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ProductSearchAct extends BaseAct implements View.OnClickListener, ProductTypeDialog.OnTypeClickListener {

	/**
	 * For any value other than "0" or "1", the layout's default visibilities stay, and both
	 * content and product_type_id remain null.
	 */
	private String fromType;
	private String content;

	private ViewGroup edit_layout;
	private ViewGroup bottom_menu;
	private EditText search_edit;
	private EditText search_word;

	private String supermarket_id;
	private String product_type_id;

	private TextView no_info;
	private GridView search_grid;
	private List<Product> productList;
	private ProductAdapter mAdapter;
	private List<ProductType> productTypeList;
	/**
	 * Index of the selected category; it is passed to the dialog so it opens on the current
	 * choice, and onTypeClick updates it.
	 */
	private int mIndex;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_product_search);

		edit_layout = (ViewGroup) ViewHelper.get(this, R.id.edit_layout);
		bottom_menu = (ViewGroup) ViewHelper.get(this, R.id.bottom_menu);
		search_edit = (EditText) ViewHelper.get(this, R.id.search_edit);
		search_word = (EditText) ViewHelper.get(this, R.id.search_word);
		no_info = ViewHelper.get(this, R.id.no_info);

		fromType = getIntent().getStringExtra("fromType");
		if ("1".equals(fromType)) {
			String title = getIntent().getStringExtra("product_type_name");
			((TextView) findViewById(R.id.top_title)).setText(title);
			product_type_id = getIntent().getStringExtra("product_type_id");

			edit_layout.setVisibility(View.GONE);
			search_edit.setVisibility(View.GONE);
			bottom_menu.setVisibility(View.VISIBLE);
		} else if ("0".equals(fromType)) {
			((TextView) findViewById(R.id.top_title)).setText(getIntent().getStringExtra("supermarket_name"));
			// In keyword mode the initial search uses this text, and it is also copied into the
			// top edit box.
			content = getIntent().getStringExtra("content");

			edit_layout.setVisibility(View.VISIBLE);
			search_edit.setVisibility(View.VISIBLE);
			bottom_menu.setVisibility(View.GONE);
			search_edit.setText(content);
		}
		// Read in both modes; every search request carries it.
		supermarket_id = getIntent().getStringExtra("supermarket_id");

		search_grid = (GridView) ViewHelper.get(this, R.id.search_grid);
		search_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Product product = (Product) parent.getItemAtPosition(position);
				Intent data = new Intent(ProductSearchAct.this, ProductDetailsAct.class);
				data.putExtra("product_id", product.getProduct_id());
				startActivity(data);
			}
		});

		// The cart badge is read once from default preferences and hidden when the count is 0.
		int cartCount = PreferenceManager.getDefaultSharedPreferences(this).getInt("cartCount", 0);
		TextView supermarket_cart_count = (TextView) findViewById(R.id.supermarket_cart_count);
		if (cartCount == 0) {
			supermarket_cart_count.setVisibility(View.GONE);
		} else {
			supermarket_cart_count.setVisibility(View.VISIBLE);
			supermarket_cart_count.setText(String.valueOf(cartCount));
		}
	}

	@Override
	protected void initData() {
		mIndex = getIntent().getIntExtra("index", 0);
		// Unchecked cast of the serialized category list that backs the dialog and onTypeClick.
		productTypeList = (List<ProductType>) getIntent().getSerializableExtra("product_type_list");

		productList = new ArrayList<Product>();
		mAdapter = new ProductAdapter(this, 0, productList);
		search_grid.setAdapter(mAdapter);

		// The initial search carries whichever of keyword or category the mode set; the other is
		// null and is left out of the request.
		searchProduct(content, product_type_id, true);
	}

	@Override
	protected void initEvent() {
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.search_btn).setOnClickListener(this);
		findViewById(R.id.supermarket_search).setOnClickListener(this);
		findViewById(R.id.supermarket_classes).setOnClickListener(this);
		findViewById(R.id.supermarket_cart).setOnClickListener(this);
		findViewById(R.id.top_search_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_back) {
			// 返回
			setResult(RESULT_OK);
			finish();
		} else if (id == R.id.search_btn) {
			// 搜索按钮
			String con = search_word.getText().toString();
			if (StringUtil.isEmpty(con)) {
				ToastUtil.show(this, "请输入搜索关键字");
			} else {
				// A bottom-menu keyword search drops the category filter by passing a null type
				// id.
				searchProduct(con, null, true);
			}
		} else if (id == R.id.supermarket_search) {
			// 搜索
			ViewHelper.get(this, R.id.button_menu).setVisibility(View.GONE);
			// Swaps the bottom bar from its buttons to the search box and clears any previous
			// keyword.
			ViewHelper.get(this, R.id.search_menu).setVisibility(View.VISIBLE);
			search_word.setText("");
		} else if (id == R.id.supermarket_classes) {
			// 分类
			View bottom_menu = ViewHelper.get(this, R.id.bottom_menu);
			ProductTypeDialog dialog = new ProductTypeDialog(this, productTypeList, mIndex);
			WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
			attributes.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
			// With bottom gravity, a y offset equal to the menu's height places the dialog just
			// above the bottom bar.
			attributes.y = bottom_menu.getHeight();
			dialog.show();
			// The listener is attached after show; the click is only handled once it is set.
			dialog.setOnTypeListener(this);
		} else if (id == R.id.top_search_btn) {
			String content = search_edit.getText().toString().trim();
			if (StringUtil.isEmpty(content)) {
				ToastUtil.show(this, "请输入搜索关键字");
			} else {
				searchProduct(content, null, true);
			}
		} else if (id == R.id.supermarket_cart) {
			startActivity(CartAct.class);
		}
	}

	/**
	 * 搜索商品
	 * 
	 * @param show
	 */
	private void searchProduct(String content, String typeId, boolean show) {
		RequestParams params = RequestParamsBuilder.begin().addToken().addUserInfo()
				.add("supermarket_id", supermarket_id).end();
		// Keyword and type id are added only when non-empty, so a search with neither filters by
		// supermarket alone.
		if (StringUtil.isNotEmpty(content)) {
			params.put("content", content);
		}
		if (StringUtil.isNotEmpty(typeId)) {
			params.put("product_type_id", typeId);
		}
		HttpUtil.post("https://203.0.113.10/community/rest/supermarket/searchProduct", params,
				new BusinessResponseHandler(this, show, false, true) {
					@Override
					protected void onBusinessSuccess(JSONObject response, Object extra) {
						super.onBusinessSuccess(response, extra);
						parseResult(response);
					}
				});
	}

	/**
	 * 解析超市搜索商品
	 * 
	 * @param resp
	 */
	private void parseResult(JSONObject resp) {
		// Each response replaces the grid; there is no paging here.
		productList.clear();

		Type listType = new TypeToken<List<Product>>() {
		}.getType();
		// A missing "product_list" gives "", which Gson turns into null, so the null check keeps
		// the list empty.
		List<Product> list = new Gson().fromJson(resp.optString("product_list"), listType);
		if (list != null) {
			productList.addAll(list);
		}
		mAdapter.notifyDataSetChanged();

		if (productList.isEmpty()) {
			no_info.setVisibility(View.VISIBLE);
			search_grid.setVisibility(View.GONE);
		} else {
			no_info.setVisibility(View.GONE);
			search_grid.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onTypeClick(int index) {
		mIndex = index;
		String type_id = productTypeList.get(index).getProduct_type_id();
		// An empty type id becomes "-1" so the request still carries product_type_id;
		// searchProduct skips empty values and would otherwise search unfiltered.
		if (StringUtil.isEmpty(type_id)) {
			type_id = "-1";
		}
		// A null keyword makes this a category-only search, and the title changes to the chosen
		// category name.
		searchProduct(null,	type_id, true);
		((TextView) findViewById(R.id.top_title)).setText(productTypeList.get(index).getType_name());
	}
}
