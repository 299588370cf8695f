/*
 * Shows one shop order, fetched from the server by the order_id intent extra, and lets the user
 * cancel it, pay for it or open a product's detail page. The initView override finds the views,
 * initData sends the detail request, and initEvent wires the buttons. The fetched Order is kept in
 * mOrder, which showDetail, the cancel request and the pay setup all read, so those actions rely
 * on the fetch having succeeded. A successful cancel returns RESULT_OK with the caller's list
 * index so the caller can update that entry.
 */
package com.elvivia.lido.ui.supermarket;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.elvivia.lido.R;
import com.elvivia.lido.base.BaseAct;
import com.elvivia.lido.entity.Order;
import com.elvivia.lido.entity.Product;
import com.elvivia.lido.help.BusinessResponseHandler;
import com.elvivia.lido.help.RequestParamsBuilder;
import com.elvivia.lido.help.ViewHelper;
import com.elvivia.lido.provider.DbUtils;
import com.elvivia.lido.ui.pay.PayHelper;
import com.elvivia.lido.util.HttpUtil;
import com.elvivia.lido.util.LogUtil;
import com.elvivia.lido.util.StringUtil;
import com.elvivia.lido.util.ToastUtil;
import com.elvivia.lido.widget.SupermarketConfirmDialog;

import java.util.List;

import org.json.JSONObject;

public class OrderDetailAct extends BaseAct implements View.OnClickListener {

	/**
	 * Order parsed from the detail response; it stays null until that request succeeds, and the
	 * cancel and pay handlers read it.
	 */
	private Order mOrder;
	private TextView order_remark;
	private TextView order_remark_label;
	private ViewGroup order_remark_layout;
	/**
	 * Pay controls, shown only when showDetail finds order status 1.
	 */
	private ViewGroup pay_layout;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_order_detail);
		((TextView) ViewHelper.get(this, R.id.top_title)).setText(R.string.order_detail);
				
		pay_layout = (ViewGroup) ViewHelper.get(this, R.id.pay_layout);
		// Starts hidden; showDetail decides from the loaded order's status whether it appears.
		pay_layout.setVisibility(View.GONE);
		order_remark_label = (TextView) ViewHelper.get(this, R.id.order_remark_label);
		order_remark_layout = (ViewGroup) ViewHelper.get(this, R.id.order_remark_layout);
		order_remark = (TextView) ViewHelper.get(this, R.id.order_remark);
	}

	@Override
	protected void initData() {
		// Order id from the launching intent; it is sent with the detail request, and the builder
		// gets the same true flag as the token and user info.
		String order_id = getIntent().getStringExtra("order_id");
		
		RequestParams params = RequestParamsBuilder.begin()
				.addToken(true).addUserInfo(true)
				.add("order_id", order_id, true)
				.end(true);

		HttpUtil.post("https://203.0.113.10/community/rest/shoporder/orderDetail", params, new BusinessResponseHandler(this, true) {
			@Override
			protected void onBusinessSuccess(JSONObject response, Object extra) {
				super.onBusinessSuccess(response, extra);
				// The order sits under the response's data key, and Gson turns it into mOrder
				// before showDetail reads it.
				mOrder = new Gson().fromJson(response.optJSONObject("data").toString(), Order.class);
				showDetail();
			}
		});
	}

	/**
	 * Fills the header fields from mOrder, then inflates one row per product into
	 * order_product_root. Rows are appended without clearing the root, so each call adds another
	 * full set.
	 */
	private void showDetail() {
		TextView order_detail_id = (TextView) ViewHelper.get(this, R.id.order_detail_id);
		TextView order_detail_status = (TextView) ViewHelper.get(this, R.id.order_detail_status);
		TextView order_detail_time = (TextView) ViewHelper.get(this, R.id.order_detail_time);
		TextView order_detail_total_price = (TextView) ViewHelper.get(this, R.id.order_detail_total_price);
		TextView order_detail_price = (TextView) ViewHelper.get(this, R.id.order_detail_price);
		TextView order_transit_price = (TextView) ViewHelper.get(this, R.id.order_transit_price);
		TextView order_addr_name = (TextView) ViewHelper.get(this, R.id.order_addr_name);
		TextView order_addr_tel = (TextView) ViewHelper.get(this, R.id.order_addr_tel);
		TextView order_addr_content = (TextView) ViewHelper.get(this, R.id.order_addr_content);
				
		ViewGroup order_product_root = (ViewGroup) ViewHelper.get(this, R.id.order_product_root);
		order_detail_id.setText(mOrder.getId());
		order_detail_status.setText(mOrder.getShowStatus());
		// Only status 1 shows the pay controls; any other status hides them.
		pay_layout.setVisibility(mOrder.getOrder_status() == 1 ? View.VISIBLE : View.GONE);
		order_detail_time.setText(ViewHelper.getDisplayTime(mOrder.getCreate_time_string()));
		order_detail_total_price.setText(ViewHelper.getDisplayPrice(mOrder.getTotal_price()));
		// Both price fields show the order total.
		order_detail_price.setText(ViewHelper.getDisplayPrice(mOrder.getTotal_price()));
		order_transit_price.setText(ViewHelper.getDisplayPrice(mOrder.getTransit_price()));
		order_addr_name.setText(mOrder.getShipper());
		order_addr_tel.setText(mOrder.getMobile_no());
		order_addr_content.setText(getAddressDetail(mOrder.getZone_code(), mOrder.getAddress_detail()));
		
		// The remark views become visible only for a non-empty remark; otherwise they keep the
		// visibility set in the layout.
		if (StringUtil.isNotEmpty(mOrder.getOrder_remark())) {
			order_remark_label.setVisibility(View.VISIBLE);
			order_remark_layout.setVisibility(View.VISIBLE);
			order_remark.setText(mOrder.getOrder_remark());
		}
		
		List<Product> product_list = mOrder.getProduct_list();
		
		LayoutInflater inflater = LayoutInflater.from(this);
		for (int i = 0; i < product_list.size(); i++) {
			Product product = product_list.get(i);
			
			View productView = inflater.inflate(R.layout.order_detail_product, order_product_root, false);
			order_product_root.addView(productView);
			
			// Adds a divider after every row but the last, so 3 products give row, line, row,
			// line, row.
			if (i != product_list.size() - 1) {
				order_product_root.addView(inflater.inflate(R.layout.order_product_line, order_product_root, false));
			}
			
			ImageView order_product_img = (ImageView) ViewHelper.get(productView, R.id.order_product_img);
			TextView order_product_name = (TextView) ViewHelper.get(productView, R.id.order_product_name);
			TextView order_product_price = (TextView) ViewHelper.get(productView, R.id.order_product_price);
			TextView order_product_type = (TextView) ViewHelper.get(productView, R.id.order_product_type);
			TextView order_product_amount = (TextView) ViewHelper.get(productView, R.id.order_product_amount);

			// The product id is stored on the row's tag so the shared productClickListener can
			// read it back.
			productView.setTag(product.getProduct_id());
			productView.setOnClickListener(productClickListener);
			
			if (StringUtil.isNotEmpty(product.getImgs())) {
				ViewHelper.imageLoader.displayImage(product.getImgs(), order_product_img);
			}
			order_product_name.setText(product.getProduct_name());
			// The price arrives as a string. A value such as "12.5" fails parseLong, a warning is
			// logged, and the row shows a price of 0.
			long price = 0;
			try {
				price = Long.parseLong(product.getPrice());
			} catch (NumberFormatException e) {
				LogUtil.w(TAG, "商品价格不为整数");
			}
			order_product_price.setText(ViewHelper.getDisplayPrice(price));
			order_product_type.setText("型号：" + product.getModel_name());
			order_product_amount.setText("数量：" + String.valueOf(product.getAmount()));
		}
	}

	
	@Override
	protected void initEvent() {
		ViewHelper.get(this, R.id.btn_back).setOnClickListener(this);
		ViewHelper.get(this, R.id.cancel_order).setOnClickListener(this);
		ViewHelper.get(this, R.id.pay_order).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_back) {
			finish();
		} else if (id == R.id.cancel_order) {
			// The cancel request is sent only after the user confirms in the dialog.
			SupermarketConfirmDialog dialog = new SupermarketConfirmDialog(this, new SupermarketConfirmDialog.OnConfirmListener() {
				@Override
				public void onConfirm() {
					RequestParams params = RequestParamsBuilder.begin()
							.addToken(true).addUserInfo(true)
							.add("order_id", mOrder.getId(), true)
							.end(true);
					HttpUtil.post("https://203.0.113.10/community/rest/shoporder/cancelOrder", params, new BusinessResponseHandler(OrderDetailAct.this, true, false) {
						@Override
						protected void onBusinessSuccess(JSONObject response, Object extra) {
							super.onBusinessSuccess(response, extra);
							Intent data = new Intent();
							// Returns the index extra the caller supplied, or -1 if there was
							// none, so the caller knows which list entry was cancelled.
							data.putExtra("index", getIntent().getIntExtra("index", -1));
							setResult(RESULT_OK, data);
							ToastUtil.show(OrderDetailAct.this, "取消订单成功");
							finish();
						}
					});					
				}
			});
			dialog.show();
			dialog.setContentText(getString(R.string.cancel_order_confirm));
		} else if (id == R.id.pay_order) {
			// Writes this order into PayHelper's shared static fields and then calls getPayId. The
			// pay type is fixed to WX, the business type to "2", and the amount to the order
			// total.
			PayHelper.payType = PayHelper.PayType.WX;
			PayHelper.orderId = mOrder.getId();
			PayHelper.IS_NEW = true;
			PayHelper.bussinessType = "2";
			PayHelper.payPrice = mOrder.getTotal_price();
			PayHelper.getPayId(this);
		}
	}
	
	/**
	 * Shared by every product row; each row's tag, set in showDetail, supplies the product id.
	 */
	private View.OnClickListener productClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String id = (String) v.getTag();
			getProductDetails(id);
		}
	};
		
	/**
	 * 获取商品详情
	 * @param product_id
	 */
	private void getProductDetails(final String product_id) {
		// Queries the product and opens ProductDetailsAct with the id only after the server
		// reports success. The response body is not passed on, because the next screen receives
		// only the id.
		RequestParams params = RequestParamsBuilder.begin()
				.addToken().addUserInfo()
				.add("product_id", product_id)
				.end();
		
		HttpUtil.post("https://203.0.113.10/community/rest/supermarket/queryProductDetail", params, new BusinessResponseHandler(this, false, false, true) {
			@Override
			protected void onBusinessSuccess(JSONObject response, Object extra) {
				super.onBusinessSuccess(response, extra);
				Intent intent = new Intent(OrderDetailAct.this, ProductDetailsAct.class);
				intent.putExtra("product_id", product_id);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * 获取地址
	 * @param code,address
	 */
	public String getAddressDetail(String code, String address) {
		// Each underscore-separated part of the code is looked up as a zone, and its name is
		// appended with a trailing space, followed by the free-text address. For example, parts
		// naming zones A and B with address X give "A B X". An empty code returns "" and drops the
		// address too.
		if (!StringUtil.isEmpty(code)) {
			String[] split = code.split("_");
			StringBuffer sb = new StringBuffer();
			
			for (String string : split) {
				sb.append(DbUtils.getZone(this, string).getZone_name()).append(" ");
			}
			
			sb.append(address);

			return sb.toString();
		}

		return "";
	}
}
