/*
 * Shows the recommended-merchant list one page of 20 at a time. recommendBusiness posts pageNo =
 * mStart along with the token and user info. Its callback replaces or appends to mList, which
 * backs MerchantAdapter, and uses totalNum to decide whether ListViewMore shows its load-more
 * footer. loadNextPage advances mStart and calls recommendBusiness again until the adapter holds
 * total_count rows. Tapping a row opens CommonWebAct with the merchant's name and website, the top
 * text opens the DIOpenSDK page, and back finishes.
 */
package com.elvivia.lido.ui.main;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.elvivia.lido.CommonWebAct;
import com.elvivia.lido.R;
import com.elvivia.lido.base.BaseAct;
import com.elvivia.lido.help.BusinessResponseHandler;
import com.elvivia.lido.help.RequestParamsBuilder;
import com.elvivia.lido.help.ViewHelper;
import com.elvivia.lido.help.ViewHolderHelper;
import com.elvivia.lido.util.HttpUtil;
import com.elvivia.lido.util.LogUtil;
import com.elvivia.lido.util.StringUtil;
import com.elvivia.lido.widget.ListViewMore;
import com.sdu.didi.openapi.DIOpenSDK;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class RecommendMerchantAct extends BaseAct implements View.OnClickListener {

	private TextView list_empty;
	private ListViewMore merchant_list;
	private MerchantAdapter mAdapter;
	private List<Merchant> mList;
	/**
	 * Zero-based page index sent as pageNo; 0 means a fresh first page.
	 */
	private int mStart;
	/**
	 * Server-reported total from the last response, compared with the loaded row count to decide
	 * whether more pages exist.
	 */
	private int total_count;
	private TextView top_text;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_recommend_merchant);
		
		((TextView) findViewById(R.id.top_title)).setText("推荐商家");
		
		merchant_list = (ListViewMore) ViewHelper.get(this, R.id.merchant_list);
		// The footer is added once here and afterwards only shown or hidden.
		merchant_list.addFooterView();
		list_empty = (TextView) ViewHelper.get(this, R.id.list_empty);
		top_text = ViewHelper.get(this, R.id.top_text);
		top_text.setText("滴滴");
		top_text.setVisibility(View.VISIBLE);
		
		mList = new ArrayList<Merchant>();
		// The adapter is backed by mList itself, so changes to mList appear after
		// notifyDataSetChanged.
		mAdapter = new MerchantAdapter(this, 0, mList);
		merchant_list.setAdapter(mAdapter);
	}

	@Override
	protected void initData() {
		recommendBusiness();
	}
	
	private void recommendBusiness() {
		RequestParams params = RequestParamsBuilder.begin()
			.addToken(true).addUserInfo(true)
			.add("pageNo", mStart, true)
			.add("pageSize", 20, true).end(true);
		HttpUtil.post("https://203.0.113.10/community/rest/supermarket/recommendBusiness", params, 
			new BusinessResponseHandler(RecommendMerchantAct.this, mStart == 0, false, true) {

			@Override
			protected void onBusinessSuccess(JSONObject response, Object extra) {
				super.onBusinessSuccess(response, extra);
				Gson gson = new Gson();
				Type listType = new TypeToken<List<Merchant>>() {}.getType();
				List<Merchant> list = gson.fromJson(response.optString("data"), listType);
				// only the first page replaces the list; later pages are appended
				if (mStart == 0) {
					mList.clear();
				}
				if (list != null && !list.isEmpty()) {
					mList.addAll(list);
				}
				mAdapter.notifyDataSetChanged();
				// Set after the data change so the empty text appears only when mList has no rows.
				merchant_list.setEmptyView(list_empty);
				
				// For example, a totalNum of 45 gives 20, 40, then 45 rows over three pages, and
				// the footer stays until the third page arrives. A missing totalNum reads as 0,
				// which hides the footer.
				total_count = response.optInt("totalNum");
				if (mList.size() < total_count) {
					merchant_list.showFooterView();
				} else {
					merchant_list.hideFooterView();
				}
			}
		});
	}

	@Override
	protected void initEvent() {
		findViewById(R.id.btn_back).setOnClickListener(this);
		top_text.setOnClickListener(this);
		
		merchant_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes mList directly because the list has a footer but no header
				// view.
				Merchant merchant = mList.get(position);
				Intent intent = new Intent(RecommendMerchantAct.this, CommonWebAct.class);
				intent.putExtra("title", merchant.getBusiness_name());
				intent.putExtra("url", merchant.getBusiness_websit());
				startActivity(intent);
			}
		});
		
		merchant_list.setLoadListener(new ListViewMore.onLoadListener() {

			@Override
			public void loadNextPage() {
				// getCount matches mList.size() because the adapter wraps mList.
				int size = mAdapter.getCount();
				if (size >= total_count) {
					LogUtil.i(TAG, "no more data...");
				} else {
					// Increments the page before requesting, so the callback sees mStart > 0 and
					// appends instead of clearing.
					mStart = mStart + 1;
					recommendBusiness();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.top_text:
			// Opens the SDK page with an empty parameter map.
			DIOpenSDK.showDDPage(this, new HashMap<>());
			break;

		default:
			break;
		}
	}
	
	/**
	 * Gson fills these fields by name, so they must match the keys of each item in the data array.
	 */
	public class Merchant {
		
		private String id;
		private String business_name;
		private String business_websit;
		private String img;
		private String sort;
		private String remark;
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getBusiness_name() {
			return business_name;
		}
		public void setBusiness_name(String business_name) {
			this.business_name = business_name;
		}
		public String getBusiness_websit() {
			return business_websit;
		}
		public void setBusiness_websit(String business_websit) {
			this.business_websit = business_websit;
		}
		public String getImg() {
			return img;
		}
		public void setImg(String img) {
			this.img = img;
		}
		public String getSort() {
			return sort;
		}
		public void setSort(String sort) {
			this.sort = sort;
		}
		public String getRemark() {
			return remark;
		}
		public void setRemark(String remark) {
			this.remark = remark;
		}
	}
	
	public class MerchantAdapter extends ArrayAdapter<Merchant> {
		
		private Context mContext;
		private ImageLoader imageLoader = ImageLoader.getInstance();
		/**
		 * The thumbnail corner radius is half the product_item_padding dimension; for example, 20
		 * px gives 10 px rounded corners. Transparent drawables are shown while loading, on
		 * failure and for an empty URI.
		 */
		int r = getResources().getDimensionPixelSize(R.dimen.product_item_padding);
		private DisplayImageOptions dio = new DisplayImageOptions.Builder()
		.displayer(new RoundedBitmapDisplayer(r/2))
		.cacheInMemory(true).cacheOnDisc(true)
		.showImageOnFail(R.drawable.transparent)
		.showStubImage(R.drawable.transparent)
		.showImageForEmptyUri(R.drawable.transparent)
		.build();

		public MerchantAdapter(Context context, int resource, List<Merchant> objects) {
			super(context, resource, objects);
			mContext = context;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when one is offered and inflates item_merchant only otherwise.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_merchant, parent, false);
			}
			
			Merchant merchant = getItem(position);
			ImageView item_img = ViewHolderHelper.get(convertView, R.id.item_img);
			TextView item_name = ViewHolderHelper.get(convertView, R.id.item_name);
			TextView item_desc = ViewHolderHelper.get(convertView, R.id.item_desc);
			
			item_name.setText(merchant.getBusiness_name());
			item_desc.setText(merchant.getRemark());
			// Images load only for a non-empty URL, using the memory and disc caching set in dio.
			if (StringUtil.isNotEmpty(merchant.getImg())) {
				imageLoader.displayImage(merchant.getImg(), item_img, dio);
			}
			
			return convertView;
		}
	}
}
