/*
 * Binds Product rows to a list item with a square image, a name, a price and an optional delete
 * icon, and removes a product once the server accepts a delete request. getView sizes the image
 * from a width computed once in the constructor, loads only the first image URL and tags the
 * delete icon with the row position. The shared click listener reads that tag and posts the
 * product id. On success it removes the product from the list the superclass reads, redraws the
 * list and asks a MyCollectionAct host to refresh its count.
 */
package com.elvivia.lido.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.elvivia.lido.R;
import com.elvivia.lido.base.App;
import com.elvivia.lido.entity.Product;
import com.elvivia.lido.help.BusinessResponseHandler;
import com.elvivia.lido.help.RequestParamsBuilder;
import com.elvivia.lido.help.ViewHelper;
import com.elvivia.lido.help.ViewHolderHelper;
import com.elvivia.lido.ui.supermarket.MyCollectionAct;
import com.elvivia.lido.util.HttpUtil;
import com.elvivia.lido.util.StringUtil;

import java.util.List;

import org.json.JSONObject;

public class ProductAdapter extends ArrayAdapter<Product> {

	/** 列表图片的宽度*/
	private int img_w;
	private boolean showDeleteButton;
	private Context mContext;
	private List<Product> mList;
	
	public ProductAdapter(Context context, int resource, List<Product> objects) {
		super(context, resource, objects);
		int padding1 = getContext().getResources().getDimensionPixelSize(R.dimen.product_item_padding);
		int padding2 = getContext().getResources().getDimensionPixelSize(R.dimen.product_img_padding);
		// Subtracts three item paddings and four image paddings from the screen width, then halves
		// the rest; with width 1080, padding1 10 and padding2 5 this gives (1080 - 30 - 20) / 2 =
		// 515 pixels.
		img_w = (App.getInstance().appData.getWidth() - padding1 * 3 - padding2 * 4) / 2;
		mList = objects;
		mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if(null == convertView){
			LayoutInflater inflater = LayoutInflater.from(getContext());
			convertView = inflater.inflate(R.layout.product_item, parent, false);
			convertView.setBackgroundResource(R.drawable.list_item_center);
		}
		ImageView product_item_img = (ImageView) ViewHolderHelper.get(convertView, R.id.product_item_img);
		ViewGroup.LayoutParams layoutParams = product_item_img.getLayoutParams();
		// Width and height are both set to img_w, so the image is square whatever the layout file
		// declares.
		layoutParams.width = layoutParams.height = img_w;
		product_item_img.setLayoutParams(layoutParams);
		product_item_img.setScaleType(ImageView.ScaleType.CENTER_CROP);
		TextView product_item_name = (TextView) ViewHolderHelper.get(convertView, R.id.product_item_name);
		TextView product_item_price = (TextView) ViewHolderHelper.get(convertView, R.id.product_item_price);
		ImageView product_item_del = (ImageView) ViewHolderHelper.get(convertView, R.id.product_item_del);
		// Visibility follows the flag at bind time, so a change made through showDeleteButton only
		// appears on rows bound after it.
		product_item_del.setVisibility(showDeleteButton ? View.VISIBLE : View.GONE);
		
		Product product = getItem(position);
		
		// The shared listener finds the product only through this position tag, so it must be set
		// again on every bind of a recycled view.
		product_item_del.setTag(position);
		product_item_del.setOnClickListener(listener);

		product_item_name.setText(product.getProduct_name());
		product_item_price.setText(ViewHelper.getProductPrice(getContext(),product.getPrice()));

		String imgs = product.getImgs();
		if(StringUtil.isNotEmpty(imgs)){
			// Only the first entry is shown: for "a.jpg,b.jpg" this is "a.jpg", while a leading
			// comma yields an empty string that the next check skips.
			String img_url = imgs.split(",")[0];
			if(StringUtil.isNotEmpty(img_url)){
				DisplayImageOptions options = new DisplayImageOptions.Builder()
										.cacheInMemory(true)
										.cacheOnDisc(true)
										.build();
				ViewHelper.imageLoader.displayImage(img_url, product_item_img, options);
			}
		}
		return convertView;
	}

	private android.view.View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			final int index = (Integer) v.getTag();
			final Product product = getItem(index);
			RequestParams params = RequestParamsBuilder.begin().addToken().addUserInfo().
					add("operate_id", product.getProduct_id()).
					add("operate_type", "20").
					end();
			HttpUtil.post("https://203.0.113.10/community/rest/supermarket/editCollection", params, new BusinessResponseHandler(getContext(), false) {
				@Override
				protected void onBusinessSuccess(JSONObject response, Object extra) {
					super.onBusinessSuccess(response, extra);
					// Removal is by object rather than by the tagged index, and mList is the list
					// passed to the superclass, so notifyDataSetChanged then draws the shorter
					// list.
					mList.remove(product);
					notifyDataSetChanged();
					if(mContext instanceof MyCollectionAct){
						((MyCollectionAct) mContext).refreshCount();
					}
				}
			});
		}
	};

	/**
	 * 是否显示删除按钮
	 * @param flag
	 */
	public void showDeleteButton(boolean flag){
		showDeleteButton = flag;
	}
	
}
