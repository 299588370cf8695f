/*
 * Binds each Product of an order to a row of order_product_item, showing its first image, name,
 * formatted price, model name and amount. getView reuses the recycled row when one is passed in
 * and inflates a new one otherwise, then fills every field from the item at that position.
 */
package com.elvivia.lido.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvivia.lido.R;
import com.elvivia.lido.entity.Product;
import com.elvivia.lido.help.ViewHelper;
import com.elvivia.lido.help.ViewHolderHelper;
import com.elvivia.lido.util.StringUtil;

import java.util.List;

public class OrderProductAdapter extends ArrayAdapter<Product> {

	/**
	 * Kept from the constructor and used only to get the LayoutInflater for new rows.
	 */
	private Context mContext;

	public OrderProductAdapter(Context context, int resource, List<Product> objects) {
		super(context, resource, objects);
		mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			convertView = inflater.inflate(R.layout.order_product_item, parent, false);
		}

		Product product = getItem(position);

		ImageView order_product_img = (ImageView) ViewHolderHelper.get(convertView, R.id.order_product_img);
		String imgs = product.getImgs();
		// imgs may hold several URLs joined by commas, and only the first is shown, e.g.
		// "a.jpg,b.jpg" loads "a.jpg"; with no comma the whole string is the URL.
		if (StringUtil.isNotEmpty(imgs)) {
			int index = imgs.indexOf(",");
			if (-1 == index) {
				ViewHelper.imageLoader.displayImage(imgs, order_product_img);
			} else {
				ViewHelper.imageLoader.displayImage(imgs.split(",")[0], order_product_img);
			}

		}

		TextView order_product_name = (TextView) ViewHolderHelper.get(convertView, R.id.order_product_name);
		TextView order_product_price = (TextView) ViewHolderHelper.get(convertView, R.id.order_product_price);
		TextView order_product_dec = (TextView) ViewHolderHelper.get(convertView, R.id.order_product_dec);
		TextView order_product_count = (TextView) ViewHolderHelper.get(convertView, R.id.order_product_count);

		order_product_name.setText(product.getProduct_name());
		// The price string is parsed as a long before formatting, so a non-numeric or empty price
		// throws NumberFormatException here.
		order_product_price.setText(ViewHelper.getDisplayPrice(Long.parseLong(product.getPrice())));
		order_product_dec.setText(product.getModel_name());
		// Appends the unit 件 to the amount, e.g. 3 becomes "3件".
		order_product_count.setText(new StringBuilder().append(product.getAmount()).append("件").toString());

		return convertView;
	}
}
