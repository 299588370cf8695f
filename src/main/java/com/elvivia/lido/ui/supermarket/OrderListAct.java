/*
 * Shows the signed-in user's order history under two tabs: product orders and payment records.
 * Each tab tap replaces the content area with a new OrderListFragment whose "type" argument picks
 * which list it loads. The two nested adapters render rows for that fragment. OrderAdapter shows
 * an order's products and, when a product is tapped, asks the server for its details before
 * opening ProductDetailsAct; evaluation taps go back to the fragment through EvaluationListener.
 * PayOrderAdapter labels each payment using a JSON table read from an asset file through
 * getFromAssets.
 */
package com.elvivia.lido.ui.supermarket;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.elvivia.lido.R;
import com.elvivia.lido.base.App;
import com.elvivia.lido.base.BaseFragmentAct;
import com.elvivia.lido.entity.Order;
import com.elvivia.lido.entity.PayOrder;
import com.elvivia.lido.entity.Product;
import com.elvivia.lido.help.BusinessResponseHandler;
import com.elvivia.lido.help.RequestParamsBuilder;
import com.elvivia.lido.help.ViewHelper;
import com.elvivia.lido.help.ViewHolderHelper;
import com.elvivia.lido.util.HttpUtil;
import com.elvivia.lido.util.JSONUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.http.util.EncodingUtils;
import org.json.JSONObject;

public class OrderListAct extends BaseFragmentAct implements View.OnClickListener {

	private FragmentManager fragmentManager;

	private RadioButton radio_product;
	private RadioButton radio_pay;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_order_list);
		((TextView) findViewById(R.id.top_title)).setText(R.string.my_order);

		radio_product = (RadioButton) ViewHelper.get(this, R.id.radio_product);
		radio_pay = (RadioButton) ViewHelper.get(this, R.id.radio_pay);
		// Each tab gets a third of the width stored in appData, so the two tabs together fill two
		// thirds of it; a stored width of 1080 gives 360 per tab.
		int w = App.getInstance().appData.getWidth() / 3;
		radio_product.setWidth(w);
		radio_pay.setWidth(w);
	}

	@Override
	protected void initData() {
		// The manager must be set before setTab runs, because setTab uses it at once to load the
		// first tab.
		fragmentManager = getSupportFragmentManager();
		setTab(1);
	}

	@Override
	protected void initEvent() {
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.radio_product).setOnClickListener(this);
		findViewById(R.id.radio_pay).setOnClickListener(this);
	}

	// 切换Tab
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		// The checked state of both buttons is set by hand so that only the tapped one shows as
		// selected. Tapping the tab that is already selected still builds a new fragment, which
		// fetches its list again.
		case R.id.radio_product:
			setTab(1);
			radio_product.setChecked(true);
			radio_pay.setChecked(false);
			break;
		case R.id.radio_pay:
			setTab(2);
			radio_product.setChecked(false);
			radio_pay.setChecked(true);
			break;
		default:
			break;
		}
	}

	/**
	 * 设置tab
	 * 
	 * @param type
	 *            tab选择项索引
	 */
	private void setTab(int type) {
		// A fresh fragment is made for every switch, so the list it replaces, with its loaded
		// data, is dropped.
		OrderListFragment fragment = new OrderListFragment();
		Bundle bu = new Bundle();
		// OrderListFragment.initData reads this key; 1 matches TYPE_PRODUCT and 2 matches
		// TYPE_PAY.
		bu.putInt("type", type);
		fragment.setArguments(bu);
		// commitAllowingStateLoss lets the switch go through even after the activity has saved its
		// state, but then the switch may be lost if that state is restored.
		fragmentManager.beginTransaction()
				.replace(R.id.order_content, fragment)
				.commitAllowingStateLoss();
	}

	/**
	 * Reads a whole asset file into a string, decoded as UTF-8. If opening or reading fails, it
	 * prints the stack trace and returns an empty string rather than null.
	 */
	public static String getFromAssets(Context context, String fileName) {
		String result = "";
		try {
			InputStream in = context.getResources().getAssets().open(fileName);
			// 获取文件的字节数
			int lenght = in.available();
			// 创建byte数组
			byte[] buffer = new byte[lenght];
			// 将文件中的数据读到byte数组中
			in.read(buffer);
			result = EncodingUtils.getString(buffer, "UTF-8");
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Row adapter for product orders. The adapter is also the click listener for product views; it
	 * uses the product id stored in each view's tag.
	 */
	public static class OrderAdapter extends ArrayAdapter<Order> implements
			View.OnClickListener {

		private Context mContext;
		private LayoutInflater layoutInflater;
		/**
		 * One options object is shared by all rows: images are cached in memory and on disk, and
		 * img_def is shown while loading, for an empty URL and on failure.
		 */
		private DisplayImageOptions opt = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisc(true)
				.showImageForEmptyUri(R.drawable.img_def)
				.showStubImage(R.drawable.img_def)
				.showImageOnFail(R.drawable.img_def).build();

		EvaluationListener evaluationListener;

		public OrderAdapter(Context context, List<Order> objects,
				EvaluationListener listener) {
			// Passes 0 as the layout resource because getView always inflates its own row layout.
			super(context, 0, objects);
			mContext = context;
			layoutInflater = LayoutInflater.from(context);
			evaluationListener = listener;
		}

		public interface EvaluationListener {
			void doEvaluation(OrderHolder holder);
		}

		/**
		 * Carries an order's id and its row position, so the evaluation screen's result can update
		 * the right list entry.
		 */
		public static class OrderHolder {
			String order_id;
			int index;
		}

		/**
		 * A single listener for every row; it reads the clicked row's OrderHolder from the view's
		 * tag and passes it to the listener given to the constructor.
		 */
		View.OnClickListener evaluaOnClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (OrderAdapter.this.evaluaOnClickListener != null) {
					OrderHolder orderHolder = (OrderHolder) v.getTag();
					evaluationListener.doEvaluation(orderHolder);
				}
			}
		};

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Rows are recycled, so every sub-view below is set again on each call; this keeps
			// data from the row's previous order from showing.
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.order_item,
						parent, false);
			}
			TextView order_item_id = ViewHolderHelper.get(convertView,
					R.id.order_item_id);
			TextView order_item_price = ViewHolderHelper.get(convertView,
					R.id.order_item_price);
			TextView order_item_time = ViewHolderHelper.get(convertView,
					R.id.order_item_time);
			TextView order_item_status = ViewHolderHelper.get(convertView,
					R.id.order_item_status);
			TextView order_item_evaluation = ViewHolderHelper.get(convertView,
					R.id.order_item_evaluation);

			ViewGroup order_item_one_product = ViewHolderHelper.get(
					convertView, R.id.order_item_one_product);
			ImageView order_item_product_img = ViewHolderHelper.get(
					convertView, R.id.order_item_product_img);
			TextView order_item_product_name = ViewHolderHelper.get(
					convertView, R.id.order_item_product_name);

			ViewGroup order_item_more_product = ViewHolderHelper.get(
					convertView, R.id.order_item_more_product);
			ViewGroup order_item_img_root = ViewHolderHelper.get(convertView,
					R.id.order_item_img_root);
			final Order order = getItem(position);
			order_item_id.setText(order.getId());
			order_item_price.setText(ViewHelper.getDisplayPrice(order
					.getTotal_price()));
			order_item_time.setText(ViewHelper.getDisplayTime(order
					.getCreate_time_string()));
			order_item_status.setText(order.getShowStatus());

			List<Product> product_list = order.getProduct_list();

			// Exactly one product shows the single block with image and name. Any other count uses
			// the strip of thumbnails.
			if (product_list.size() == 1) {
				order_item_one_product.setVisibility(View.VISIBLE);
				order_item_more_product.setVisibility(View.GONE);

				String url = product_list.get(0).getImgs();
				ViewHelper.imageLoader.displayImage(url,
						order_item_product_img, opt);
				order_item_product_name.setText(product_list.get(0)
						.getProduct_name());

			} else {
				order_item_one_product.setVisibility(View.GONE);
				order_item_more_product.setVisibility(View.VISIBLE);

				// A recycled row still holds the thumbnails of the order it showed before.
				// Clearing them stops images from piling up across reuses.
				order_item_img_root.removeAllViews();
				for (int i = 0; i < product_list.size(); i++) {
					View productView = layoutInflater.inflate(
							R.layout.order_item_product, order_item_img_root,
							false);
					ImageView img = ViewHelper.get(productView,
							R.id.order_item_product_img);
					String url = product_list.get(i).getImgs();
					ViewHelper.imageLoader.displayImage(url, img, opt);
					order_item_img_root.addView(productView);
					// The product id is kept as the tag; onClick reads it back with toString.
					img.setTag(product_list.get(i).getProduct_id());
					img.setOnClickListener(this);
				}
			}
			// 以下代码为点击商品列表，进入商品详情界面
			order_item_one_product.setTag(product_list.get(0).getProduct_id());
			order_item_one_product.setOnClickListener(this);

			// The evaluation button appears only when the order status is 3.
			order_item_evaluation
					.setVisibility(order.getOrder_status() == 3 ? View.VISIBLE
							: View.GONE);
			// A new holder is made on each bind, so a recycled row reports its current position,
			// not the one it had before.
			OrderHolder orderHolder = new OrderHolder();
			orderHolder.order_id = order.getId();
			orderHolder.index = position;
			order_item_evaluation.setTag(orderHolder);
			order_item_evaluation.setOnClickListener(evaluaOnClickListener);

			return convertView;
		}

		/**
		 * 进入商品详情界面
		 */
		@Override
		public void onClick(View v) {
			String product_id = v.getTag().toString();
			getProductDetails(product_id);
		}

		/**
		 * Sends the product id with token and user info. Only when the business response succeeds
		 * does it open ProductDetailsAct, passing the same id; the response body is not put into
		 * the intent.
		 */
		private void getProductDetails(final String product_id) {
			RequestParams params = RequestParamsBuilder.begin().addToken()
					.addUserInfo().add("product_id", product_id).end();
			HttpUtil.post("https://203.0.113.10/community/rest/supermarket/queryProductDetail", params,
					new BusinessResponseHandler(mContext, false, false, true) {
						@Override
						protected void onBusinessSuccess(JSONObject response,
								Object extra) {
							super.onBusinessSuccess(response, extra);
							Intent intent = new Intent(OrderAdapter.this.getContext(),
									ProductDetailsAct.class);
							intent.putExtra("product_id", product_id);

							OrderAdapter.this.getContext().startActivity(intent);
						}
					});
		}

	}

	/**
	 * Row adapter for payment records. It has no click handling of its own.
	 */
	public static class PayOrderAdapter extends ArrayAdapter<PayOrder> {

		private Context mContext;
		private LayoutInflater layoutInflater;
		private JSONObject keysInfo;

		public PayOrderAdapter(Context context, int resource,
				List<PayOrder> objects) {
			super(context, resource, objects);
			mContext = context;
			layoutInflater = LayoutInflater.from(context);
			// The lookup table is read from assets once per adapter. It is keyed by business type
			// code, and each entry may hold "icon", "name" and "number".
			keysInfo = JSONUtil.toJsonObject(OrderListAct.getFromAssets(
					getContext(), "business_codes.txt"));
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.pay_order_item,
						parent, false);
			}
			ImageView order_item_icon = ViewHolderHelper.get(convertView,
					R.id.order_item_icon);
			TextView order_item_name = ViewHolderHelper.get(convertView,
					R.id.order_item_name);
			TextView order_item_time = ViewHolderHelper.get(convertView,
					R.id.order_item_time);
			TextView order_item_price = ViewHolderHelper.get(convertView,
					R.id.order_item_price);
			PayOrder payOrder = getItem(position);

			JSONObject jsonObject = keysInfo.optJSONObject(payOrder
					.getBusiness_type_code());
			// An unknown code is replaced by an empty object, so the reads below find no keys and
			// the row still renders.
			if (jsonObject == null) {
				jsonObject = new JSONObject();
			}
			// The icon is found by drawable name at runtime. getIdentifier returns 0 when no
			// drawable has that name.
			int res = mContext.getResources().getIdentifier(
					jsonObject.optString("icon"), "drawable",
					mContext.getPackageName());
			order_item_icon.setImageResource(res);

			JSONObject codes = JSONUtil.toJsonObject(payOrder
					.getBusiness_codes());
			// The label is the entry's name, a dash, and the value in the record's business codes
			// stored under the key named by the entry's "number". For example,
			// {"name":"Water","number":"acct"} with codes {"acct":"123"} gives "Water-123".
			String name = new StringBuilder(jsonObject
					.optString("name")).append("-")
					.append(codes.optString(jsonObject.optString("number")))
					.toString();

			order_item_name.setText(name);
			order_item_time.setText(ViewHelper.getDisplayData(payOrder
					.getPayment_time()));
			order_item_price.setText(ViewHelper.getDisplayPrice(payOrder
					.getPayment_price()));

			return convertView;
		}
	}
}
