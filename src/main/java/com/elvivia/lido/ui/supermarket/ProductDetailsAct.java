/*
 * Shows one supermarket product and lets the user pick a model and quantity, then add it to the
 * cart, buy it at once or toggle it as a favourite. initData posts the product id and calls
 * parseResult with the reply; parseResult fills the views, adds one radio button per product model
 * and seeds the quantity. Picking a model goes through onCheckedChanged, which sets pm and
 * model_index and caps count at that model's stock. The +/- buttons and the add-to-cart and
 * buy-now buttons all read that shared state. The cart badge follows the "cartCount" key in the
 * default SharedPreferences, which this activity both writes and listens to.
 */
package com.elvivia.lido.ui.supermarket;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.GridLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elvivia.lido.R;
import com.elvivia.lido.base.App;
import com.elvivia.lido.base.BaseAct;
import com.elvivia.lido.entity.Product;
import com.elvivia.lido.entity.ProductModel;
import com.elvivia.lido.help.BusinessResponseHandler;
import com.elvivia.lido.help.RequestParamsBuilder;
import com.elvivia.lido.help.ViewHelper;
import com.elvivia.lido.util.AppUtil;
import com.elvivia.lido.util.HttpUtil;
import com.elvivia.lido.util.LogUtil;
import com.elvivia.lido.util.StringUtil;
import com.elvivia.lido.util.ToastUtil;
import com.elvivia.lido.widget.AspectRatioImageView;
import com.elvivia.lido.widget.ImageDialog;
import com.elvivia.lido.widget.ProductRadioGroup;
import com.elvivia.lido.widget.SupermarketConfirmDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own click, model-selection and preference listener, so every UI event comes
 * back to this instance; initView, initData and initEvent override hooks of BaseAct.
 */
public class ProductDetailsAct extends BaseAct implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener, SharedPreferences.OnSharedPreferenceChangeListener {

	private ScrollView product_detail_root;
	private ProductRadioGroup product_model_linearLayout; // 商品型号列表
	private ImageView product_select_open; // 选择类型
	private TextView product_count;
	private ViewGroup product_details_imgs_layout; // 详情图片列表
	private TextView product_cart_count, product_range;
	private ImageView img_photo;
	private TextView product_name;
	private TextView more_evaluation, no_evaluation;
	private ViewGroup product_evaluation;
	private TextView product_details_text, product_evaluation_text;
	private ViewGroup product_details_layout, product_evaluation_layout;
	private ViewGroup product_count_table;

	private String product_id, operate_type;
	private Product mProduct;
	private String[] mImgs;
	/**
	 * Set by onCheckedChanged from the model list; the + button and goBuyNow read it, so it must
	 * be set before either can work.
	 */
	private ProductModel pm; // 保存选中的商品型号
	private boolean isOpen = false;
	/**
	 * Purchase quantity: 0 only when no model has stock; otherwise kept between 1 and the stock of
	 * the chosen model by the +/- handlers and onCheckedChanged.
	 */
	private int count = 0;
	/**
	 * isOneSelect becomes true once an in-stock model is checked and gates add-to-cart and
	 * buy-now; allStockNone stays true until parseResult finds any model with stock.
	 */
	private boolean isOneSelect = false, allStockNone = true;
	private static final int MAX_COUNT = 1;
	/**
	 * Id of the last in-stock model that was checked; it is restored when the user taps an
	 * out-of-stock model, and -1 means none was checked yet.
	 */
	private int lastCheckedId = -1;
	/**
	 * Index of the chosen model, sent with the add-to-cart request and passed on to the cart
	 * screen.
	 */
	private String model_index; // 商品型号索引
	/**
	 * "1" means already a favourite; any other value, null included, is treated as not a
	 * favourite.
	 */
	private String is_collection;  // 是否收藏

	// 图片
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * mOptions is used for evaluation thumbnails with a stub image; options is used for reviewer
	 * avatars and falls back to the default user icon on empty or failed URLs.
	 */
	private DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.img_def).cacheInMemory(true)
			.cacheOnDisc(true).build();
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.user_icon_def)
			.showImageOnFail(R.drawable.user_icon_def).cacheInMemory(true)
			.cacheOnDisc(true).build();
	/**
	 * Reads the ImageWrapper tag that showImgView put on the thumbnail and opens the dialog on the
	 * tapped index, with all images of that evaluation.
	 */
	private View.OnClickListener imgClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ImageWrapper imageWrapper = (ImageWrapper) v.getTag();
			new ImageDialog(ProductDetailsAct.this, imageWrapper.imgs,
					imageWrapper.index).show();
		}
	};

	/**
	 * Tag payload for an evaluation thumbnail: its position plus the full URL array it came from.
	 */
	private static class ImageWrapper {
		int index;
		String[] imgs;

		ImageWrapper(int index, String[] imgs) {
			this.index = index;
			this.imgs = imgs;
		}
	}

	/**
	 * Dispatches every click registered in initEvent by view id.
	 */
	@SuppressLint("RtlHardcoded")
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_back) {
			setResult(RESULT_OK);
			finish();
		} else if (id == R.id.product_collection_layout
				|| id == R.id.product_collection_icon) {
			setCollection();
		} else if (id == R.id.goto_supermarket) {
			Intent intent = new Intent(this, SupermarketDetailsAct.class);
			intent.putExtra("supermarket_id", mProduct.getSupermarket_id());
			intent.putExtra("supermarket_name", mProduct.getSupermarket_name());
			startActivity(intent);
		} else if (id == R.id.product_cart) {
			goToCart(false);
		} else if (id == R.id.product_more) {
			Intent intent = new Intent(getString(R.string.main_view_action));
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		} else if (id == R.id.product_select_open
				|| id == R.id.product_select_layout) {
			// Both branches flip isOpen; the first tap hides the quantity table and marks the
			// arrow selected, and the next tap shows the table and clears the mark.
			if (!isOpen) {
				isOpen = !isOpen;
				product_count_table.setVisibility(View.GONE);
				product_select_open.setSelected(true);
			} else {
				isOpen = !isOpen;
				product_count_table.setVisibility(View.VISIBLE);
				product_select_open.setSelected(false);
			}
		} else if (id == R.id.product_count_delete) {
			// count is 0 only when nothing is in stock, so that case just warns. Otherwise the
			// floor is 1: count 1 goes to 0, is reset to 1 and a warning is shown.
			if (count == 0) {
				ToastUtil.show(this, "商品暂无库存");
			} else {
				count--;
				if (count < 1) {
					count = 1;
					ToastUtil.show(this, "商品数量不能为零");
				}
			}
			product_count.setText(String.valueOf(count));
		} else if (id == R.id.product_count_add) {
			// Bounded by the chosen model's stock: with stock 3 and count 3, it goes to 4 and back
			// to 3 with a warning. With no model chosen, the message depends on whether every
			// model is out of stock.
			if (pm != null) {
				count++;
				if (count > pm.getStock()) {
					count = pm.getStock();
					ToastUtil.show(this, "商品库存不足");
				}
			} else {
				ToastUtil.show(this, allStockNone ? "商品库存不足" : "请选择商品型号");
			}
			product_count.setText(String.valueOf(count));
		} else if (id == R.id.add_to_cart) {
			// Needs both a non-zero quantity and a checked model. On failure it scrolls down by
			// the main photo's height, bringing the controls below that image into view.
			if (count == 0) {
				ToastUtil.show(this, "请选择商品数量");
				product_detail_root.smoothScrollTo(0, img_photo.getHeight());
			} else if (!isOneSelect) {
				ToastUtil.show(this, "请选择商品型号");
				product_detail_root.smoothScrollTo(0, img_photo.getHeight());
			} else {
				addToCart();
			}
		} else if (id == R.id.buy_now) {
			// Same guards as add-to-cart, then goes straight to the order screen through goBuyNow.
			if (count == 0) {
				ToastUtil.show(this, "请选择商品数量");
				product_detail_root.smoothScrollTo(0, img_photo.getHeight());
			} else if (!isOneSelect) {
				ToastUtil.show(this, "请选择商品类型");
				product_detail_root.smoothScrollTo(0, img_photo.getHeight());
			} else {
				goBuyNow();
			}
		} else if (id == R.id.more_evaluation) {
			Intent intent = new Intent(this, ProductEvaluationAct.class);
			intent.putExtra("product_id", product_id);
			startActivity(intent);
		} else if (id == R.id.product_details_text) {
			// The two tabs are exclusive: the selected text and the visible panel are switched
			// together.
			product_details_text.setSelected(true);
			product_evaluation_text.setSelected(false);
			product_details_layout.setVisibility(View.VISIBLE);
			product_evaluation_layout.setVisibility(View.GONE);
		} else if (id == R.id.product_evaluation_text) {
			product_details_text.setSelected(false);
			product_evaluation_text.setSelected(true);
			product_details_layout.setVisibility(View.GONE);
			product_evaluation_layout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Binds the views and shows count (0 at this point) before any data arrives; the model group
	 * reports its checks to onCheckedChanged.
	 */
	@Override
	protected void initView() {
		setContentView(R.layout.activity_product_detail);
		TextView tv = (TextView) findViewById(R.id.top_title);
		tv.setText("商品详情");
		product_count_table = ViewHelper.get(this, R.id.product_count_table);
		product_detail_root = (ScrollView) ViewHelper.get(this,
				R.id.product_detail_root);
		product_model_linearLayout = (ProductRadioGroup) ViewHelper.get(this,
				R.id.product_model_linearLayout); // 商品型号列表
		product_model_linearLayout.setOnCheckedChangeListener(this);
		product_select_open = (ImageView) ViewHelper.get(this,
				R.id.product_select_open); // 选择类型
		product_count = (TextView) ViewHelper.get(this, R.id.product_count);
		product_details_imgs_layout = (ViewGroup) ViewHelper.get(this,
				R.id.product_details_imgs_layout); // 详情图片列表
		product_cart_count = (TextView) findViewById(R.id.product_cart_count);
		product_range = (TextView) ViewHelper.get(this, R.id.product_range);
		img_photo = (ImageView) ViewHelper.get(this, R.id.img_photo);
		product_name = (TextView) ViewHelper.get(this, R.id.product_name);
		product_evaluation = (ViewGroup) ViewHelper.get(this,
				R.id.product_evaluation);
		product_count.setText(String.valueOf(count));
		more_evaluation = (TextView) ViewHelper.get(this, R.id.more_evaluation);
		no_evaluation = (TextView) ViewHelper.get(this, R.id.no_evaluation);

		product_details_text = (TextView) ViewHelper.get(this,
				R.id.product_details_text);
		product_evaluation_text = (TextView) ViewHelper.get(this,
				R.id.product_evaluation_text);
		product_details_layout = (ViewGroup) ViewHelper.get(this,
				R.id.product_details_layout);
		product_evaluation_layout = (ViewGroup) ViewHelper.get(this,
				R.id.product_evaluation_layout);
		product_details_text.setSelected(true);

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		// Lets the badge redraw whenever "cartCount" changes, including the write made by
		// parseAddToCartResult.
		prefs.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void initData() {
		// The product id comes from the launching intent, and every request on this screen uses
		// it.
		product_id = this.getIntent().getStringExtra("product_id");

		RequestParams params = RequestParamsBuilder.begin().addToken()
				.addUserInfo().add("product_id", product_id).end();

		HttpUtil.post("https://203.0.113.10/community/rest/supermarket/queryProductDetail", params,
				new BusinessResponseHandler(this, true, false, true) {

					@Override
					protected void onBusinessSuccess(JSONObject resp,
													 Object tag) {
						super.onBusinessSuccess(resp, tag);
						parseResult(resp);
					}
				});

		// Sent right after the detail request without waiting for it, since it needs only
		// product_id; the two replies can arrive in either order.
		queryEvaluationList();
	}

	private void parseResult(JSONObject resp) {
		Gson gson = new Gson();
		// The whole response is mapped onto Product, so its fields follow the response's keys.
		mProduct = gson.fromJson(resp.toString(), Product.class);
		product_name.setText(mProduct.getProduct_name());
		product_range.setText(mProduct.getProduct_range());
		TextView tv_price = (TextView) findViewById(R.id.product_price);

		tv_price.setText(ViewHelper.getProductPrice(this,
				mProduct.getPrice()));
		TextView tv_amount = (TextView) findViewById(R.id.product_amount);
		tv_amount.setText("销量：" + mProduct.getProduct_amount());
		TextView tv_super = (TextView) findViewById(R.id.supermarket_name);
		tv_super.setText(mProduct.getSupermarket_name());

		TextView tv_super_context = (TextView) findViewById(R.id.supermarket_context);
		tv_super_context.setText(mProduct.getSupermarket_desc());

		TextView tv_pro_context = (TextView) findViewById(R.id.product_context);
		tv_pro_context.setText(mProduct.getProduct_desc());

		is_collection = mProduct.getIs_collection();
		// 1：已收藏，2：未收藏
		if (StringUtil.isNotEmpty(is_collection)
				&& is_collection.equals("1")) {
			((ImageView) findViewById(R.id.product_collection_icon))
					.setSelected(true);
			((TextView) findViewById(R.id.product_collection_text))
					.setText("已收藏");
		} else {
			((ImageView) findViewById(R.id.product_collection_icon))
					.setSelected(false);
			((TextView) findViewById(R.id.product_collection_text))
					.setText("未收藏");
		}

		if (StringUtil.isNotEmpty(mProduct.getIcon_url())) {
			ViewHelper.imageLoader.displayImage(mProduct.getIcon_url(),
					(ImageView) findViewById(R.id.supermarket_icon),
					ViewHelper.options);
		}

		// Each button's id and tag equal its list index, which lets onCheckedChanged use checkedId
		// directly as an index into getProduct_model_list(). Out-of-stock models are greyed but
		// stay clickable; onCheckedChanged rejects them. A model is preselected, with its own
		// price shown, only when it is the single entry and has stock.
		List<ProductModel> list = mProduct.getProduct_model_list();
		for (int i = 0; i < list.size(); i++) {
			ProductModel pm = list.get(i);
			RadioButton rb = (RadioButton) LayoutInflater.from(this).inflate(
					R.layout.product_model_item, product_model_linearLayout,
					false);
			rb.setText(pm.getModel_name());
			rb.setTag(i);
			rb.setId(i);
			product_model_linearLayout.addView(rb);
			if (pm.getStock() == 0) {
				rb.setTextColor(getResources().getColor(R.color.text_999));
			} else {
				allStockNone = false;
				if (list.size() == 1 && i == 0) {
					rb.setChecked(true);
					isOneSelect = true;
					tv_price.setText(ViewHelper.getDisplayPrice(pm.getPrice()));
				}
			}
		}

		// Quantity starts at 0 if no model has stock, else at 1. For example, models with stock 0
		// and 5 give count 1 even though no model is checked yet.
		count = allStockNone ? 0 : 1;
		product_count.setText(allStockNone ? "0" : "1");

		showDetailImgView();

		// Missing cart_count reads as 0, which hides the badge.
		int totalCount = resp.optInt("cart_count");
		showCartCount(totalCount);
		ViewHelper.saveCartCount(this, totalCount);
	}

	@Override
	protected void initEvent() {
		// Connects each clickable view to onClick; an id left out here is never handled there.
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.goto_supermarket).setOnClickListener(this);
		findViewById(R.id.product_collection_layout).setOnClickListener(this);
		findViewById(R.id.product_collection_icon).setOnClickListener(this);
		findViewById(R.id.product_cart).setOnClickListener(this);
		findViewById(R.id.product_more).setOnClickListener(this);
		findViewById(R.id.product_select_open).setOnClickListener(this);
		findViewById(R.id.product_count_delete).setOnClickListener(this);
		findViewById(R.id.product_count_add).setOnClickListener(this);
		findViewById(R.id.add_to_cart).setOnClickListener(this);
		findViewById(R.id.buy_now).setOnClickListener(this);
		findViewById(R.id.product_select_layout).setOnClickListener(this);
		findViewById(R.id.more_evaluation).setOnClickListener(this);
		findViewById(R.id.product_details_text).setOnClickListener(this);
		findViewById(R.id.product_evaluation_text).setOnClickListener(this);
	}

	// 收藏请求
	private void setCollection() {
		// 20-取消收藏，21-收藏
		operate_type = "1".equals(is_collection) ? "20" : "21";
		// operate_type is kept in a field because parseCollectionResult reads it to decide which
		// state the confirmed action produced.
		RequestParams params = RequestParamsBuilder.begin().addToken()
				.addUserInfo().add("operate_id", product_id)
				.add("operate_type", operate_type).end();

		HttpUtil.post("https://203.0.113.10/community/rest/supermarket/editCollection", params,
				new BusinessResponseHandler(this, false, false, true) {

					@Override
					protected void onBusinessSuccess(JSONObject resp,
													 Object tag) {
						super.onBusinessSuccess(resp, tag);
						parseCollectionResult(resp);
					}
				});
	}

	private void parseCollectionResult(JSONObject resp) {
		// Updates the icon, label and is_collection only after the server confirms, so the next
		// tap sends the opposite operation.
		if ("21".equals(operate_type)) {
			ToastUtil.show(this, "收藏成功");
			((ImageView) findViewById(R.id.product_collection_icon))
					.setSelected(true);
			((TextView) findViewById(R.id.product_collection_text))
					.setText("已收藏");
			is_collection = "1";
		} else if ("20".equals(operate_type)) {
			ToastUtil.show(this, "取消收藏成功");
			((ImageView) findViewById(R.id.product_collection_icon))
					.setSelected(false);
			((TextView) findViewById(R.id.product_collection_text))
					.setText("未收藏");
			is_collection = "2";
		}
	}

	private void addToCart() {
		// Reached only after the add-to-cart guards, so count is at least 1 and model_index holds
		// the chosen model.
		RequestParams params = RequestParamsBuilder.begin().addToken()
				.addUserInfo().add("product_id", product_id)
				.add("supermarket_id", mProduct.getSupermarket_id())
				.add("model_index", model_index).add("amount", count).end();

		HttpUtil.post("https://203.0.113.10/community/rest/supermarket/editCart", params, new BusinessResponseHandler(this,
				true, false, true) {

			@Override
			protected void onBusinessSuccess(JSONObject resp, Object tag) {
				super.onBusinessSuccess(resp, tag);
				parseAddToCartResult(resp);
			}
		});
	}

	private void parseAddToCartResult(JSONObject resp) {
		SharedPreferences sharedPrefs;
		// Only a product new to the cart adds one to the stored line count; adding more of an
		// existing product leaves the badge alone. For example, a stored 2 becomes 3. Committing
		// the value also fires onSharedPreferenceChanged, which redraws the badge again.
		if (TextUtils.equals(resp.optString("has_product"), "0")) { // 购物车中原本没有这种商品
			sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
			int cartCount = sharedPrefs.getInt("cartCount", 0);
			cartCount += 1;
			SharedPreferences.Editor editor = sharedPrefs.edit();
			editor.putInt("cartCount", cartCount);
			editor.commit();

			product_cart_count.setVisibility(View.VISIBLE);
			product_cart_count.setText(new StringBuilder().append(cartCount)
					.toString());
		}

		// The confirm button opens the cart with this product and model; the other button just
		// dismisses the dialog.
		SupermarketConfirmDialog dialog = new SupermarketConfirmDialog(this,
				new SupermarketConfirmDialog.OnConfirmListener() {

					@Override
					public void onConfirm() {
						goToCart(true);
					}
				});
		dialog.show();
		dialog.setContentText("已添加购物车");
		dialog.setButtonText("再逛逛", "去结算");
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId != -1) {
			TextView tv_price = (TextView) findViewById(R.id.product_price);
			pm = mProduct.getProduct_model_list().get(checkedId);
			if (pm.getStock() <= 0) {
				group.check(lastCheckedId);
				ToastUtil.show(this, "商品暂无库存");
			} else {
				model_index = pm.getModel_index();
				if (count > pm.getStock()) {
					count = pm.getStock();
					product_count.setText(String.valueOf(count));
				}
				tv_price.setText(ViewHelper.getDisplayPrice(pm.getPrice()));
				isOneSelect = true;
				lastCheckedId = checkedId;
			}
		}
	}

	private void showDetailImgView() {
		// imgs is a comma-separated URL list. Each URL gets its own image view in the detail list,
		// and the first one is also loaded into the main photo. An empty list adds nothing.
		if (StringUtil.isEmpty(mProduct.getImgs())) {
			LogUtil.i(TAG, "no imgs");
		} else {
			mImgs = mProduct.getImgs().split(",");
			for (int i = 0; i < mImgs.length; i++) {
				ImageView imgView = (ImageView) new AspectRatioImageView(this);
				ViewHelper.imageLoader.displayImage(mImgs[i], imgView,
						ViewHelper.options);
				product_details_imgs_layout.addView(imgView);
				if (i == 0) {
					ViewHelper.imageLoader.displayImage(mImgs[0], img_photo,
							ViewHelper.options);
				}
			}
		}
	}

	/**
	 * isFollow is true after a successful add and passes the product and model; the cart icon
	 * passes false and sends the merchant id instead.
	 */
	private void goToCart(boolean isFollow) {
		Intent intent = new Intent(this, CartAct.class);
		if (isFollow) {
			intent.putExtra("product_id", product_id);
			intent.putExtra("model_index", model_index);
		} else {
			intent.putExtra("merchant_id", mProduct.getMerchant_id());
		}
		startActivity(intent);
	}

	// 查询商品状态
	private void queryProductStatus() {
		// A status of "00" continues into goBuyNow; any other value shows the off-shelf message.
		RequestParams params = RequestParamsBuilder.begin().addToken()
				.addUserInfo().add("product_id", product_id).end();

		HttpUtil.post("https://203.0.113.10/community/rest/supermarket/queryProductStatus", params,
				new BusinessResponseHandler(this, true) {

					@Override
					protected void onBusinessSuccess(JSONObject resp,
													 Object tag) {
						super.onBusinessSuccess(resp, tag);
						if (TextUtils.equals(resp.optString("status"), "00")) {
							goBuyNow();
						} else {
							ToastUtil.show(ProductDetailsAct.this, "该商品已下架");
						}
					}
				});
	}

	// 立即购买
	private void goBuyNow() {
		// Builds a one-item order from the chosen model's name, index and price plus the current
		// count, so pm must be set. The price is turned into a string for Product.
		List<Product> tempList = new ArrayList<Product>();
		Product tempProduct = new Product();
		tempProduct.setModel_name(pm.getModel_name());
		tempProduct.setModel_index(pm.getModel_index());
		tempProduct.setProduct_name(mProduct.getProduct_name());
		tempProduct.setImgs(mProduct.getImgs());
		tempProduct.setPrice(new StringBuilder().append(pm.getPrice())
				.toString());
		tempProduct.setProduct_id(product_id);
		tempProduct.setAmount(count);
		tempProduct.setSupermarket_id(mProduct.getSupermarket_id());
		tempList.add(tempProduct);

		Intent intent = new Intent(this, SubmitOrderAct.class);
		Bundle bundle = new Bundle();
		// SubmitOrderAct receives the list, the merchant id and fromType "01" in one Bundle.
		bundle.putSerializable("product_list",
				(Serializable) tempList);
		bundle.putString("merchant_id", mProduct.getMerchant_id());
		bundle.putString("fromType", "01");
		intent.putExtras(bundle);
		startActivity(intent);

		tempList.clear();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
										  String key) {
		// Only the cart count key matters; if the key is gone, the -1 default hides the badge.
		if ("cartCount".equals(key)) {
			int count = sharedPreferences.getInt(key, -1);
			showCartCount(count);
		}
	}

	private void showCartCount(int count) {
		// Zero or a negative value hides the badge; any positive count is shown as is.
		if (count <= 0) {
			product_cart_count.setVisibility(View.GONE);
		} else {
			product_cart_count.setVisibility(View.VISIBLE);
			product_cart_count.setText(String.valueOf(count));
		}
	}

	private void queryEvaluationList() {
		// Fetches only the first evaluation (start 0, count 1) as a preview; the full list is on
		// ProductEvaluationAct behind more_evaluation.
		RequestParams params = RequestParamsBuilder.begin().addToken()
				.addUserInfo().add("product_id", product_id).add("start", 0)
				.add("count", 1).end();

		HttpUtil.post("https://203.0.113.10/community/rest/supermarket/queryEvaluationList", params,
				new BusinessResponseHandler(this, false, false, false) {

					@Override
					protected void onBusinessSuccess(JSONObject resp,
													 Object tag) {
						super.onBusinessSuccess(resp, tag);

						JSONArray list = resp.optJSONArray("evaluation_list");

						// A missing or empty evaluation_list shows the empty-state text.
						no_evaluation
								.setVisibility(list != null && list.length() > 0 ? View.GONE
										: View.VISIBLE);

						LayoutInflater inflater = LayoutInflater
								.from(ProductDetailsAct.this);
						// The null check sits in the loop condition, so a missing array runs no
						// iterations.
						for (int i = 0; list != null && i < list.length(); i++) {
							JSONObject jsonObject = list.optJSONObject(i);
							View subView = inflater.inflate(
									R.layout.product_evaluation_item,
									product_evaluation, false);
							ImageView evaluation_item_icon = ViewHelper.get(
									subView, R.id.evaluation_item_icon);
							// 设置评价人的头像
							ImageLoader.getInstance().displayImage(
									jsonObject.optString("icon_url"),
									evaluation_item_icon, options);

							TextView evaluation_item_nick = ViewHelper.get(
									subView, R.id.evaluation_item_nick);
							TextView evaluation_item_content = ViewHelper.get(
									subView, R.id.evaluation_item_content);
							TextView evaluation_item_time = ViewHelper.get(
									subView, R.id.evaluation_item_time);
							TextView evaluation_item_model = ViewHelper.get(
									subView, R.id.evaluation_item_model);
							TextView evaluation_item_reply = ViewHelper.get(
									subView, R.id.evaluation_item_reply);
							RatingBar evaluation_item_ratingBar = ViewHelper
									.get(subView,
											R.id.evaluation_item_ratingBar);
							GridLayout img_root = (GridLayout) ViewHelper.get(
									subView, R.id.img_root);

							showImgView(img_root,
									jsonObject.optString("evaluation_imgs"));
							evaluation_item_nick.setText(jsonObject
									.optString("nick_name"));
							evaluation_item_content.setText(jsonObject
									.optString("evaluation_content"));
							evaluation_item_time.setText(ViewHelper
									.getDisplayTime(jsonObject
											.optString("evaluation_time")));
							evaluation_item_model.setText("型号："
									+ jsonObject.optString("model_name"));
							if (StringUtil.isNotEmpty(jsonObject
									.optString("reply_content"))) {
								evaluation_item_reply.setVisibility(View.VISIBLE);
								evaluation_item_reply.setText("[卖家回复]："
										+ jsonObject.optString("reply_content"));
							} else {
								evaluation_item_reply.setVisibility(View.GONE);
							}

							// The score arrives as a string and is parsed into the rating value.
							evaluation_item_ratingBar.setRating(Float
									.parseFloat(jsonObject
											.optString("evaluation_score")));

							View divide_line = ViewHelper.get(subView,
									R.id.divide_line);
							// Hides the divider under the last entry only.
							divide_line.setVisibility(i == (list.length() - 1) ? View.GONE
									: View.VISIBLE);
							product_evaluation.addView(subView);
						}

						// The link to all evaluations shows only when the server reports more than
						// the one previewed.
						more_evaluation
								.setVisibility(resp.optInt("total_count") <= 1 ? View.GONE
										: View.VISIBLE);

					}
				});
	}

	private void showImgView(GridLayout img_root, String imgStr) {
		// Cleared first so that a reused grid never keeps old thumbnails.
		img_root.removeAllViews();
		if (StringUtil.isEmpty(imgStr)) {
			img_root.setVisibility(View.GONE);
		} else {
			// Shows at most four thumbnails, but each tag holds every URL so the dialog can page
			// through all of them.
			String[] imgs = imgStr.split(",");

			int showSize = imgs.length;
			if (showSize > 4) {
				showSize = 4;
			}
			int gap = getResources().getDimensionPixelSize(R.dimen.imgs_gap);
			// Four square cells fill the screen width minus three gaps and 10dp padding on each
			// side. For example, width 1080, gap 10 and 30px padding give (1080 - 30 - 60) / 4 =
			// 247.
			int w = (App.getInstance().appData.getWidth() - gap * 3 -  AppUtil.dip2px(this, 10) * 2)/ 4;
			ImageView imageView;
			GridLayout.LayoutParams params;
			for (int i = 0; i < showSize; i++) {
				imageView = new ImageView(this);
				params = new GridLayout.LayoutParams();
				params.height = w;
				params.width = w;
				// The first cell has no left margin, so three gaps separate four cells, matching
				// the width sum above.
				if (i != 0) {
					params.leftMargin = gap;
				}
				imageView.setLayoutParams(params);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageLoader.displayImage(imgs[i], imageView, mOptions);
				img_root.addView(imageView);
				imageView.setTag(new ImageWrapper(i, imgs));
				imageView.setOnClickListener(imgClickListener);
			}
			img_root.setVisibility(View.VISIBLE);
		}
	}
}
