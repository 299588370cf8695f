/*
 * Shows nearby supermarkets grouped by category, with a horizontally scrolling row of category
 * radio buttons above a paged list. initData attaches the adapter and check listener, then
 * requests the categories; parseResult builds one button per category and checks the first, which
 * fires onCheckedChanged and so loads the first page. Each check, swipe or page request goes
 * through getSupermarket, whose response parseSupermarketResult appends to the list shared with
 * FjwdAdapter. mStart is the offset of the page in flight, and 0 marks a fresh category load.
 */
package com.elvivia.lido.ui.supermarket;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elvivia.lido.R;
import com.elvivia.lido.base.App;
import com.elvivia.lido.base.BaseFragment;
import com.elvivia.lido.data.ViewData;
import com.elvivia.lido.entity.HotProduct;
import com.elvivia.lido.entity.Supermarket;
import com.elvivia.lido.entity.SupermarketType;
import com.elvivia.lido.help.BusinessResponseHandler;
import com.elvivia.lido.help.RequestParamsBuilder;
import com.elvivia.lido.help.ViewHelper;
import com.elvivia.lido.help.ViewHolderHelper;
import com.elvivia.lido.util.HttpUtil;
import com.elvivia.lido.util.LogUtil;
import com.elvivia.lido.util.StringUtil;
import com.elvivia.lido.widget.GestureListView;
import com.elvivia.lido.widget.ListViewMore;
import com.elvivia.lido.widget.ShadowScrollView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FjwdFragment extends BaseFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener,
		GestureListView.GestureListener {
	private ShadowScrollView fjwd_h_scroll;
	private ImageView shadow_left;
	private ImageView shadow_right;
	private RadioGroup radio_fjwd;
	private ListViewMore fjwd_list;
	private FjwdAdapter adapter;
	/**
	 * Set in onAttach and used as the context for requests, intents and the adapter, so it must be
	 * set before initData runs.
	 */
	private Activity act;
	private ProgressBar progress_bar;

	private List<Supermarket> supermarketList;
	/**
	 * Offset sent as "start"; 0 means the list is being reloaded from the top.
	 */
	private int mStart; // 数据起始位置
	/**
	 * Total reported by the server, compared with the loaded size to decide whether another page
	 * exists.
	 */
	private int total_count; // 总数据量

	/**
	 * Tag of the checked category button, resent on every page request for that category.
	 */
	private String typeId;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.act = activity;
	}

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.fragment_fjwd, container, false);
		radio_fjwd = (RadioGroup) mView.findViewById(R.id.radio_fjwd);
		fjwd_h_scroll = (ShadowScrollView) ViewHelper.get(mView, R.id.fjwd_h_scroll);
		shadow_left = (ImageView) ViewHelper.get(mView, R.id.shadow_left);
		shadow_right = (ImageView) ViewHelper.get(mView, R.id.shadow_right);
		progress_bar = (ProgressBar) ViewHelper.get(mView, R.id.progress_bar);
		fjwd_list = (ListViewMore) mView.findViewById(R.id.fjwd_list);
		return mView;
	}

	@Override
	protected void initData() {
		supermarketList = new ArrayList<Supermarket>();
		// The footer is added before setAdapter so the list keeps the load-more footer that
		// parseSupermarketResult shows and hides.
		fjwd_list.addFooterView();
		adapter = new FjwdAdapter(act, 0, supermarketList);
		fjwd_list.setAdapter(adapter);
		// Registered before the categories arrive, so checking the first button in parseResult
		// triggers the first supermarket load.
		radio_fjwd.setOnCheckedChangeListener(this);
		getSupermarketType();

	}

	@Override
	protected void initEvent() {
		// Edge shadows hint at hidden buttons: at the right end only the left shadow shows, at the
		// left end only the right one, and in between both.
		fjwd_h_scroll.setScrollEvent(new ShadowScrollView.OnScrollEvent() {

			@Override
			public void scrollToRight() {
				shadow_left.setVisibility(View.VISIBLE);
				shadow_right.setVisibility(View.GONE);
			}

			@Override
			public void scrollToLeft() {
				shadow_left.setVisibility(View.GONE);
				shadow_right.setVisibility(View.VISIBLE);

			}

			@Override
			public void scrollToCenter() {
				shadow_left.setVisibility(View.VISIBLE);
				shadow_right.setVisibility(View.VISIBLE);
			}
		});

		fjwd_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Supermarket supermarket = (Supermarket) parent.getItemAtPosition(position);
				Intent data = new Intent(act, SupermarketDetailsAct.class);
				data.putExtra("supermarket_id", supermarket.getSupermarket_id());
				data.putExtra("supermarket_name", supermarket.getSupermarket_name());
				startActivity(data);
			}
		});

		fjwd_list.setLoadListener(new ListViewMore.onLoadListener() {
			@Override
			public void loadNextPage() {
				int size = adapter.getCount();
				// Size is what is already loaded: with 20 loaded and a total of 45, mStart becomes
				// 20 and the next 20 are requested; at 45 nothing is sent.
				if (size >= total_count) {
					LogUtil.i(TAG, "no more data");
				} else {
					mStart = size;
					getSupermarket(typeId);
				}
			}
		});
	}

	@Override
	public void showPrevious() { // 向左边滑动，展示前一条
		// Button ids equal their positions (set in parseResult), so the id doubles as an index and
		// index - 1 is the button to the left.
		int index = radio_fjwd.getCheckedRadioButtonId();
		if (index <= 0) {
			LogUtil.i(TAG, "已是第一条");
		} else {
			// Checking the neighbour fires onCheckedChanged, which reloads the list for that
			// category.
			radio_fjwd.check(index - 1);
		}
	}

	@Override
	public void showNext() { // 向右边滑动，展示后一条
		int index = radio_fjwd.getCheckedRadioButtonId();
		// getChildCount() - 1 is the id of the last button, because ids run from 0.
		if (index >= radio_fjwd.getChildCount() - 1) {
			LogUtil.i(TAG, "已是最后一条");
		} else {
			radio_fjwd.check(index + 1);
		}
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// 单选按钮的 id 即其在 radio_fjwd 中的位置
		View childView = group.getChildAt(checkedId);
		// The tag holds the category id that parseResult stored.
		typeId = (String) childView.getTag();
		// The old rows are cleared and the list hidden at once, so the previous category never
		// shows while the new one loads.
		supermarketList.clear();
		adapter.notifyDataSetChanged();
		fjwd_list.setVisibility(View.GONE);
		mStart = 0;
		getSupermarket(typeId);
	}

	private void getSupermarketType() {
		RequestParams params = RequestParamsBuilder.begin().addToken().addUserInfo().end();
		HttpUtil.post("https://203.0.113.10/community/rest/supermarket/querySupermarketType", params,
				new BusinessResponseHandler(act, false, false, true) {
			@Override
			protected void onBusinessSuccess(JSONObject response, Object extra) {
				super.onBusinessSuccess(response, extra);
				parseResult(response);
			}
		});

	}

	private void parseResult(JSONObject resp) {
		if (!isAdded()) { // 在异步请求过程中fragment已从activity中分离
			LogUtil.i(TAG, "not added activity");
			return;
		}
		Type listType = new TypeToken<List<SupermarketType>>() {
		}.getType();
		Gson gson = new Gson();
		// The list comes back as a JSON array string under "supermarket_type_list" and is turned
		// into objects through the generic TypeToken.
		final List<SupermarketType> supermarketTypeList = gson.fromJson(resp.optString("supermarket_type_list"),
				listType);

		// A leading "all" entry is inserted with no type id set, and it always takes position 0,
		// the default selection.
		SupermarketType allType = new SupermarketType();
		allType.setType_name(getString(R.string.supermarket_all));
		supermarketTypeList.add(0, allType);

		LayoutInflater inflater = LayoutInflater.from(act);
		// Each button is a fifth of the screen width, e.g. 1080 px gives 216 px, so five fit
		// across before scrolling.
		final int w = App.getInstance().appData.getWidth() / 5;
		if (supermarketTypeList.size() != 0) {
			for (int i = 0; i < supermarketTypeList.size(); i++) {
				SupermarketType supermarketType = supermarketTypeList.get(i);
				RadioButton fjwdItemView = (RadioButton) inflater.inflate(R.layout.fjwd_radio_item, radio_fjwd, false);
				radio_fjwd.addView(fjwdItemView);
				// The id is set after addView so the position replaces any id the group gives the
				// button when it is added; later lookups use it as an index.
				fjwdItemView.setId(i);
				String showName = supermarketType.getType_name();
				fjwdItemView.setText(showName);
				fjwdItemView.setTag(supermarketType.getSupermarket_type_id());
				fjwdItemView.setWidth(w);
				if (i == 0) {
					// Checking here goes through the group's listener, which starts the first list
					// request.
					fjwdItemView.setChecked(true);
				}
			}
		}

		// Posted so it runs after layout, when the group's height and the last button's right edge
		// are known.
		radio_fjwd.post(new Runnable() {
			@Override
			public void run() {
				ViewGroup.LayoutParams leftParams = shadow_left.getLayoutParams();
				ViewGroup.LayoutParams rightParams = shadow_right.getLayoutParams();

				// Shadows are half a button wide, e.g. 108 px for 216 px buttons, and as tall as
				// the button row.
				leftParams.width = rightParams.width = w / 2;
				leftParams.height = rightParams.height = radio_fjwd.getHeight();

				shadow_left.setLayoutParams(leftParams);
				shadow_right.setLayoutParams(rightParams);

				// The right shadow shows at start only when the last button ends past the screen
				// width, i.e. the row overflows.
				if (radio_fjwd.getChildAt(supermarketTypeList.size() - 1).getRight() > App.getInstance().appData
						.getWidth()) {
					shadow_right.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	private void getSupermarket(String typeId) {
		if (mStart == 0) {
			// The progress bar shows only for a first page; later pages use the list footer.
			progress_bar.setVisibility(View.VISIBLE);
		}
		RequestParams params = RequestParamsBuilder.begin().addToken().addUserInfo().add("lat", ViewData.lat)
				.add("lng", ViewData.lng).add("supermarket_type_id", typeId).add("start", mStart).add("count", 20)
				.end();
		HttpUtil.post("https://203.0.113.10/community/rest/supermarket/querySupermarketList", params,
				new BusinessResponseHandler(act, false, false, mStart == 0) {
					@Override
					protected void onBusinessSuccess(JSONObject response, Object extra) {
						super.onBusinessSuccess(response, extra);
						parseSupermarketResult(response);
					}
				});
	}

	private void parseSupermarketResult(JSONObject resp) {
		// Skips the result if the fragment left its activity while the request ran, since the
		// views and getString would no longer be usable.
		if (!isAdded()) { // 在异步请求过程中fragment已从activity中分离
			LogUtil.i(TAG, "not added activity");
			return;
		}
		Type listType = new TypeToken<List<Supermarket>>() {
		}.getType();
		Gson gson = new Gson();
		List<Supermarket> list = gson.fromJson(resp.optString("supermarket_list"), listType);
		total_count = resp.optInt("total_count");
		fjwd_list.setVisibility(View.VISIBLE);
		// A first-page result replaces the rows and scrolls back to the top; later pages are
		// appended below.
		if (mStart == 0) {
			supermarketList.clear();
		}
		supermarketList.addAll(list);
		adapter.notifyDataSetChanged();
		progress_bar.setVisibility(View.GONE);
		if (mStart == 0) {
			fjwd_list.setSelection(0);
		}
		// The footer stays while fewer rows are loaded than total_count, which lets loadNextPage
		// fire again.
		if (supermarketList.size() < total_count) {
			fjwd_list.showFooterView();
		} else {
			fjwd_list.hideFooterView();
		}
	}
	
	/**
	 * Distance is truncated to whole metres: 850.7 becomes "850" plus the metres string, and 1500
	 * goes through ViewHelper.getDistance plus the kilometre string.
	 */
	public static String getDistance(Context context, double distance) {
		Double double1 = Double.valueOf(distance);
		int destance = double1.intValue();
		String rs = "";
		if (destance < 1000) {
			rs = destance + context.getString(R.string.distance_meters);
		} else {
			rs = ViewHelper.getDistance(destance) + context.getString(R.string.distance_kilometre);
		}
		return rs;
	}

	/**
	 * Renders each supermarket row and up to three hot-product thumbnails. mList is the fragment's
	 * own list, so the fragment's clear/addAll calls followed by notifyDataSetChanged are what
	 * update the rows.
	 */
	public static class FjwdAdapter extends ArrayAdapter<Supermarket> {
		private ImageLoader imageLoader = ImageLoader.getInstance();
		private DisplayImageOptions mOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
				.build();
		private DisplayImageOptions iconOpt = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).
				showImageForEmptyUri(R.drawable.supermarket_icon_def).showImageOnFail(R.drawable.supermarket_icon_def)
				.build();
		private List<Supermarket> mList;
		Context mContext;

		public FjwdAdapter(Context context, int textViewResourceId, List<Supermarket> objects) {
			super(context, textViewResourceId, objects);
			mList = objects;
			mContext = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so every field below is reset on each call to avoid showing
			// another supermarket's data.
			if (null == convertView) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.fjwd_item, parent, false);
			}
			ImageView fjwd_icon = (ImageView) ViewHolderHelper.get(convertView, R.id.fjwd_icon);
			TextView fjwd_item_name = (TextView) ViewHolderHelper.get(convertView, R.id.fjwd_item_name);
			TextView fjwd_item_distance = (TextView) ViewHolderHelper.get(convertView, R.id.fjwd_item_distance);
			TextView fjwd_item_context = (TextView) ViewHolderHelper.get(convertView, R.id.fjwd_item_context);
			GridLayout fjwd_img_root = (GridLayout) ViewHolderHelper.get(convertView, R.id.fjwd_img_root);

			Supermarket supermarket = mList.get(position);
			
			String icon = supermarket.getIcon_url();
			ViewHelper.imageLoader.displayImage(icon, fjwd_icon, iconOpt);
			fjwd_item_name.setText(supermarket.getSupermarket_name());
			fjwd_item_distance.setText(getDistance(mContext,supermarket.getSupermarket_distance()));
			fjwd_item_context.setText(supermarket.getSupermarket_desc());
			showImgView(fjwd_img_root, supermarket);
			return convertView;
		}

		private void showImgView(GridLayout img_root, Supermarket supermarket) {
			List<HotProduct> hotProductlist = supermarket.getHot_product_list();
			// A recycled row may still hold thumbnails from an earlier supermarket, so they are
			// removed first.
			img_root.removeAllViews();
			if (!hotProductlist.isEmpty()) {
				int showSize = hotProductlist.size();
				if (showSize > 3) {
					showSize = 3;
				}

				int gap = mContext.getResources().getDimensionPixelSize(R.dimen.imgs_gap);
				// Three squares share the width left after four gaps and the side padding, e.g.
				// (1080 - 4*10 - 2*20) / 3 = 333 px each.
				int w = (App.getInstance().appData.getWidth() - gap * 4 - mContext.getResources().getDimensionPixelSize(R.dimen.product_item_padding) * 2) / 3;
			
				for (int i = 0; i < showSize ; i++) {
					ImageView imageView = new ImageView(mContext);
					GridLayout.LayoutParams params = new GridLayout.LayoutParams();
					
					params.height = w;
					params.width = w;

					params.leftMargin = gap;
					
					imageView.setLayoutParams(params);
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					// The default picture is shown first and stays when the URL is empty.
					imageView.setImageResource(R.drawable.img_def);
					String img_url = hotProductlist.get(i).getImgs();
					if (StringUtil.isNotEmpty(img_url)) {
						imageLoader.displayImage(img_url, imageView, mOptions);
					}
					img_root.addView(imageView);
					// The product id is kept in the tag so the shared click listener knows which
					// product to open.
					imageView.setTag(hotProductlist.get(i).getProduct_id());
					imageView.setOnClickListener(imgClickListener);
				}
				img_root.setVisibility(View.VISIBLE);
			} else {
				img_root.setVisibility(View.GONE);
			}
		}

		private View.OnClickListener imgClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the product id that showImgView stored on the tapped thumbnail.
				String product_id = v.getTag().toString();
				Intent data = new Intent(mContext, ProductDetailsAct.class);
				data.putExtra("product_id", product_id);
				mContext.startActivity(data);
			}
		};
	}

}
