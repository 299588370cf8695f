/*
 * Shows cart products as list rows grouped by merchant, with a merchant check box on group header
 * rows, a check box per product and minus/plus amount buttons. Every selection change goes through
 * selectProduct or selectMerchant. These keep all checked products within the one merchant held in
 * merchant_id, then call notifyPriceChanged. The overridden notifyDataSetChanged recounts products
 * and checked products per merchant into productCount and selectCount before the list redraws, and
 * getView reads those counts to decide whether a merchant box is checked. Amount edits go to the
 * server first and change the product only when the reply succeeds.
 */
package com.elvivia.lido.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.elvivia.lido.R;
import com.elvivia.lido.entity.Product;
import com.elvivia.lido.help.BusinessResponseHandler;
import com.elvivia.lido.help.RequestParamsBuilder;
import com.elvivia.lido.help.ViewHelper;
import com.elvivia.lido.help.ViewHolderHelper;
import com.elvivia.lido.util.HttpUtil;
import com.elvivia.lido.util.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 购物车列表：按商户分组，一次只能勾选同一商户的商品结算。
 * 勾选或数量变化后发送 com.elvivia.lido.price 广播，CartFragment 据此重算总价。
 */
public class CartAdapter extends ArrayAdapter<Product> {

	/** 当前勾选商品所属的商户，没有勾选时为 null */
	public String merchant_id;
	/** 各商户已勾选的商品数 */
	public Map<String, Integer> selectCount = new HashMap<String, Integer>();
	/** 各商户的商品数 */
	private Map<String, Integer> productCount;

	/**
	 * productCount is the caller's map: the adapter clears and refills it on every
	 * notifyDataSetChanged, so the caller sees the same counts.
	 */
	public CartAdapter(Context context, int resource, List<Product> objects, Map<String, Integer> productCount) {
		super(context, resource, objects);
		this.productCount = productCount;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.cart_item, parent, false);
		}
		final Product product = getItem(position);

		// Row layout follows flags on the product: isTopMarginFlag shows the gap above, and the
		// merchant header appears on rows whose product reports isFirst.
		ViewHolderHelper.get(convertView, R.id.cart_item_gap).setVisibility(product.isTopMarginFlag() ? View.VISIBLE : View.GONE);
		View merchantLayout = ViewHolderHelper.get(convertView, R.id.cart_merchant_layout);
		merchantLayout.setVisibility(product.isFirst() ? View.VISIBLE : View.GONE);
		CheckBox merchantCheck = ViewHolderHelper.get(convertView, R.id.cart_merchant_check);
		TextView merchantName = ViewHolderHelper.get(convertView, R.id.cart_merchant_name);
		merchantName.setText(product.getSupermarket_name());
		// The box is checked only when every product of the merchant was checked at the last
		// recount. For example, productCount 2 and selectCount 1 leave it unchecked, and a click
		// then selects all of that merchant's products.
		merchantCheck.setChecked(isAllSelect(product.getMerchant_id()));
		merchantCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectMerchant(product.getMerchant_id(), !isAllSelect(product.getMerchant_id()));
			}
		});

		CheckBox productCheck = ViewHolderHelper.get(convertView, R.id.cart_product_check);
		// Listeners are set again on each bind because rows are recycled and each closure must
		// capture the product now shown.
		productCheck.setChecked(product.isSelect());
		productCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectProduct(product, !product.isSelect());
			}
		});

		ImageView img = ViewHolderHelper.get(convertView, R.id.cart_product_img);
		ViewHelper.imageLoader.displayImage(product.getImgs(), img, ViewHelper.options);
		TextView name = ViewHolderHelper.get(convertView, R.id.cart_product_name);
		name.setText(product.getProduct_name());
		TextView model = ViewHolderHelper.get(convertView, R.id.cart_product_model);
		model.setText(product.getModel_name());
		TextView price = ViewHolderHelper.get(convertView, R.id.cart_product_price);
		price.setText(StringUtil.isNotEmpty(product.getPrice()) ? ViewHelper.getDisplayPrice(Long.parseLong(product.getPrice())) : "");
		TextView amount = ViewHolderHelper.get(convertView, R.id.cart_product_amount);
		amount.setText(String.valueOf(product.getAmount()));

		ViewHolderHelper.get(convertView, R.id.cart_amount_minus).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Minus does nothing at amount 1, so the amount never goes below 1 from here; plus
				// has no client-side limit.
				if (product.getAmount() > 1) {
					editAmount(product, product.getAmount() - 1);
				}
			}
		});
		ViewHolderHelper.get(convertView, R.id.cart_amount_plus).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editAmount(product, product.getAmount() + 1);
			}
		});
		return convertView;
	}

	/**
	 * 勾选另一商户的商品时，先取消原商户的勾选
	 */
	private void selectProduct(Product product, boolean select) {
		// Checking a product of a different merchant unchecks every product in the list, and the
		// new merchant then becomes merchant_id. Unchecking leaves merchant_id as it is;
		// notifyDataSetChanged clears it once that merchant has no checked product left.
		if (select && merchant_id != null && !merchant_id.equals(product.getMerchant_id())) {
			clearSelect();
		}
		product.setSelect(select);
		if (select) {
			merchant_id = product.getMerchant_id();
		}
		notifyPriceChanged();
	}

	private void selectMerchant(String merchant, boolean select) {
		// Same one-merchant rule as selectProduct. A null merchant matches no product here, so at
		// most the previous selection is cleared.
		if (select && merchant_id != null && !merchant_id.equals(merchant)) {
			clearSelect();
		}
		for (int i = 0; i < getCount(); i++) {
			if (merchant != null && merchant.equals(getItem(i).getMerchant_id())) {
				getItem(i).setSelect(select);
			}
		}
		if (select) {
			merchant_id = merchant;
		}
		notifyPriceChanged();
	}

	private void clearSelect() {
		for (int i = 0; i < getCount(); i++) {
			getItem(i).setSelect(false);
		}
	}

	private boolean isAllSelect(String merchant) {
		Integer total = productCount.get(merchant);
		Integer select = selectCount.get(merchant);
		return total != null && select != null && total > 0 && total.equals(select);
	}

	/**
	 * 修改购物车中商品的数量，成功后更新总价
	 */
	private void editAmount(final Product product, final int amount) {
		// The local amount changes only in onBusinessSuccess, so the row keeps showing the old
		// number until the server has accepted the new one.
		RequestParams params = RequestParamsBuilder.begin().addToken()
				.addUserInfo().add("product_id", product.getProduct_id())
				.add("supermarket_id", product.getSupermarket_id())
				.add("model_index", product.getModel_index()).add("amount", amount).end();
		HttpUtil.post("https://203.0.113.10/community/rest/supermarket/editCart", params,
				new BusinessResponseHandler(getContext(), true, false, true) {
			@Override
			protected void onBusinessSuccess(JSONObject resp, Object extra) {
				super.onBusinessSuccess(resp, extra);
				product.setAmount(amount);
				notifyPriceChanged();
			}
		});
	}

	private void notifyPriceChanged() {
		notifyDataSetChanged();
		getContext().sendBroadcast(new Intent("com.elvivia.lido.price"));
	}

	/**
	 * 刷新前按列表重新统计各商户的商品数和勾选数
	 */
	@Override
	public void notifyDataSetChanged() {
		// For example, rows [A checked, A, B checked] give productCount {A=2, B=1} and selectCount
		// {A=1, B=1}, so B's box is checked and A's is not. A product without a merchant id is
		// counted under the null key.
		productCount.clear();
		selectCount.clear();
		for (int i = 0; i < getCount(); i++) {
			Product product = getItem(i);
			String merchant = product.getMerchant_id();
			Integer total = productCount.get(merchant);
			productCount.put(merchant, total == null ? 1 : total + 1);
			if (product.isSelect()) {
				Integer select = selectCount.get(merchant);
				selectCount.put(merchant, select == null ? 1 : select + 1);
			}
		}
		// Drops merchant_id when none of its products is checked any more, so the next selection
		// of another merchant does not clear the list.
		if (merchant_id != null && !selectCount.containsKey(merchant_id)) {
			merchant_id = null;
		}
		// The counts are rebuilt before super is called, because the redraw it triggers runs
		// getView, which reads them.
		super.notifyDataSetChanged();
	}
}
