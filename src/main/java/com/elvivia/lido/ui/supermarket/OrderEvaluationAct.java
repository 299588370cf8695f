/*
 * Lets the user rate and review each product of an order, attach up to 8 gallery images per
 * product, and submit all reviews in one request. Once the order is fetched, showEvaluation adds
 * one item view to order_evaluation_layout and one empty path list to pathList per product, so
 * child i, product_list entry i and pathList entry i all describe the same product. imgGroupIndex
 * records which item the image picker or delete action targets. It is set by a tap on the upload
 * area or a long-press on the image area, and read when the gallery result returns or an image is
 * deleted. On success the order's list index is returned with RESULT_OK.
 */
package com.elvivia.lido.ui.supermarket;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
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
import com.elvivia.lido.help.WidgetHelper;
import com.elvivia.lido.util.HttpUtil;
import com.elvivia.lido.util.LogUtil;
import com.elvivia.lido.util.StringUtil;
import com.elvivia.lido.util.ToastUtil;
import com.elvivia.lido.widget.ImageViewDel;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单评价
 */
public class OrderEvaluationAct extends BaseAct implements android.view.View.OnClickListener, WidgetHelper.ImgDelListener {

	private ViewGroup order_evaluation_layout;
	private String order_id;
	private List<Product> product_list;
	/**
	 * Position of this order in the caller's list, taken from the index extra; it is -1 if absent
	 * and is returned on success.
	 */
	private int orderListIndex;
	/**
	 * One list of chosen image paths per product, kept aligned with product_list.
	 */
	private List<List<String>> pathList;
	/**
	 * Item whose images are being added or deleted; the click, long-click, result and delete
	 * callbacks all share it.
	 */
	private int imgGroupIndex;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_order_evaluation);
		((TextView) findViewById(R.id.top_title)).setText("订单评价");

		order_evaluation_layout = (ViewGroup) ViewHelper.get(this, R.id.order_evaluation_layout);
	}

	@Override
	protected void initData() {
		order_id = getIntent().getStringExtra("order_id");
		orderListIndex = getIntent().getIntExtra("index", -1);
		queryOrderDetail();
	}

	@Override
	protected void initEvent() {
		ViewHelper.get(this, R.id.btn_back).setOnClickListener(this);
		ViewHelper.get(this, R.id.btn_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_back) {
			finish();
		} else if (id == R.id.btn_submit) {
			addEvaluation();
		}
	}
	
	private View.OnClickListener imgClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag is the item position set in showEvaluation.
			imgGroupIndex = (Integer) v.getTag();
			// Caps each item at 8 images; a further tap shows a toast and does not open the
			// gallery.
			if (pathList.get(imgGroupIndex).size() >= 8) {
				ToastUtil.show(OrderEvaluationAct.this, "最多只能上传8张图片!");
				return;
			}
			ViewGroup img_root = (ViewGroup) order_evaluation_layout.getChildAt(imgGroupIndex).findViewById(R.id.img_root);
			WidgetHelper.getImageFromGallery(OrderEvaluationAct.this);
			// Clears the delete mark on every thumbnail of the chosen item.
			resetDeleteStatus(img_root);
		}
	};
	
	private void queryOrderDetail() {
		RequestParams params = RequestParamsBuilder.begin()
				.addToken()
				.addUserInfo()
				.add("order_id", order_id)
				.end();
		
		HttpUtil.post("https://203.0.113.10/community/rest/supermarket/queryOrderDetail", params, new BusinessResponseHandler(this, true) {
			@Override
			protected void onBusinessSuccess(JSONObject response, Object extra) {
				super.onBusinessSuccess(response, extra);
				// Unlike the detail screen, this parses the whole response as the Order, not a
				// data field.
				Order mOrder = new Gson().fromJson(response.toString(), Order.class);
				product_list = mOrder.getProduct_list();
				showEvaluation();
			}
		});
	}
	
	/**
	 * Builds one review item per product and resets pathList in step with it.
	 */
	private void showEvaluation() {
		pathList = new ArrayList<List<String>>();
		LayoutInflater inflater = LayoutInflater.from(this);
		for (int i = 0; i < product_list.size(); i++) {
			final Product p = product_list.get(i);
			View subView = inflater.inflate(R.layout.order_evaluation_item, order_evaluation_layout, false);
			ImageView order_product_img = (ImageView) ViewHelper.get(subView, R.id.order_product_img);
			if (StringUtil.isNotEmpty(p.getImgs())) {
				ViewHelper.imageLoader.displayImage(p.getImgs(), order_product_img);
			}
			TextView order_product_name = (TextView) ViewHelper.get(subView, R.id.order_product_name);
			TextView order_product_type = (TextView) ViewHelper.get(subView, R.id.order_product_type);
			order_product_name.setText(p.getProduct_name());
			order_product_type.setText("型号：" + p.getModel_name());
			ViewGroup upload_img_layout = (ViewGroup) ViewHelper.get(subView, R.id.upload_img_layout);
			final ViewGroup img_root = (ViewGroup) ViewHelper.get(subView, R.id.img_root);
			final int index = i;
			// The long-press only records which item was pressed, so a later deleteImg targets
			// that item's path list. Returning false leaves the long press unconsumed.
			img_root.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					imgGroupIndex = index;
					return false;
				}
			});
			upload_img_layout.setTag(i);
			upload_img_layout.setOnClickListener(imgClickListener);
			View divide_line = ViewHelper.get(subView, R.id.divide_line);
			// The last item has no divider.
			divide_line.setVisibility(i == product_list.size() - 1 ? View.GONE : View.VISIBLE);
			order_evaluation_layout.addView(subView);
			// Added in step with the view, so the pathList index matches the child index.
			pathList.add(new ArrayList<String>());
		}
	}
	
	/**
	 * 重置删除图标状态
	 */
	private void resetDeleteStatus(ViewGroup img_root) {
		int count = img_root.getChildCount();
		for (int i = 0; i < count; i++) {
			View view = img_root.getChildAt(i);
			if (view instanceof ImageViewDel) {
				((ImageViewDel) view).setCanDel(false);
			}
		}
	}
	
	/**
	 * 添加评价
	 */
	private void addEvaluation() {
		// Any item without a rating or text stops the whole submission with a toast before
		// anything is sent.
		int count = order_evaluation_layout.getChildCount();
		JSONArray jsonArray = new JSONArray();
		for (int i = 0; i < count; i++) {
			JSONObject jsonObject = new JSONObject();
			RatingBar evaluation_ratingBar = (RatingBar) ViewHelper.get(order_evaluation_layout.getChildAt(i), R.id.evaluation_ratingBar);
			EditText evaluation_content = (EditText) ViewHelper.get(order_evaluation_layout.getChildAt(i), R.id.evaluation_content);
			if (evaluation_ratingBar.getRating() <= 0) {
				ToastUtil.show(this, "请输入您的评分");
				return;
			}
			if (StringUtil.isEmpty(evaluation_content.getText().toString().trim())) {
				ToastUtil.show(this, "请输入您的评价");
				return;
			}
			try {
				// Child i pairs with product_list entry i because both come from the same loop in
				// showEvaluation.
				jsonObject.put("product_id", product_list.get(i).getProduct_id());
				jsonObject.put("model_index", product_list.get(i).getModel_index());
				// In org.json, putting a null value removes the key, so evaluation_title is absent
				// from each object.
				jsonObject.put("evaluation_title", null);
				jsonObject.put("evaluation_content", evaluation_content.getText().toString().trim());
				// The rating is a float, so a half-star rating such as 4.5 is sent as is.
				jsonObject.put("evaluation_score", evaluation_ratingBar.getRating());
				jsonArray.put(jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		RequestParams params = RequestParamsBuilder.begin()
				.addToken()
				.addUserInfo()
				.add("order_id", order_id)
				.add("evaluation_list", jsonArray.toString())
				.end();
		
		// WidgetHelper combines all per-product path lists into a single stream, which is sent as
		// the imgs part.
		InputStream imgStream = WidgetHelper.mergeAllStream(this, pathList);
		params.put("imgs", imgStream);
		
		HttpUtil.post("https://203.0.113.10/community/rest/supermarket/addEvaluation", params, new BusinessResponseHandler(this, true) {
			@Override
			protected void onBusinessSuccess(JSONObject response, Object extra) {
				super.onBusinessSuccess(response, extra);
				ToastUtil.show(OrderEvaluationAct.this, "评价成功");
				Intent intent = new Intent();
				intent.putExtra("index", orderListIndex);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// image picked from the gallery
			case 11:
				if (data == null) {
					LogUtil.i(TAG, "data is null");
					return;
				}
				// Guards against an imgGroupIndex with no matching item view.
				View childAt = order_evaluation_layout.getChildAt(imgGroupIndex);
				if (childAt == null) {
					LogUtil.i(TAG, "childAt is null");
					return;
				}
				ViewGroup img_root = (ViewGroup) childAt.findViewById(R.id.img_root);
				pathList.get(imgGroupIndex).add(WidgetHelper.showChooseImg(this, data.getData(), img_root, this, false));
				break;

			default:
				break;
			}
		}
	}

	@Override
	public void deleteImg(int index) {
		try {
			pathList.get(imgGroupIndex).remove(index);
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		}
	}
}
