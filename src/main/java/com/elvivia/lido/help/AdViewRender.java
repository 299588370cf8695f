/*
 * Builds Android views for advertisement groups by picking an inflated layout from the group's
 * layout code and filling it with the group's ads as images or text. Each ad view carries its Ad
 * as its tag and shares one click listener, which opens a supermarket page, a product page or a
 * web page depending on the ad type. The "1B" layout is a carousel: a ViewPager with a row of dot
 * indicators, moved forward every 3000 ms by the handler held in mHandler. Only one carousel
 * handler is kept per renderer, and destroy() must be called to stop the auto-advance when the
 * views go away.
 */
package com.elvivia.lido.help;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elvivia.lido.CommonWebAct;
import com.elvivia.lido.R;
import com.elvivia.lido.adapter.ViewPagerAdapter;
import com.elvivia.lido.entity.Ad;
import com.elvivia.lido.entity.AdGroup;
import com.elvivia.lido.ui.supermarket.ProductDetailsAct;
import com.elvivia.lido.ui.supermarket.SupermarketDetailsAct;

import java.util.ArrayList;
import java.util.List;

public class AdViewRender {

	private Context mContext;

	/**
	 * Image options with memory and disc caching, shared by every image this renderer loads.
	 */
	private DisplayImageOptions opt;

	/**
	 * Drives the most recent 1B carousel; it is replaced on each render1B call and cleared by
	 * destroy().
	 */
	private CustomHandler mHandler;

	public AdViewRender(Context context) {
		mContext = context;
		opt = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).build();
	}

	/**
	 * Dispatches on the group's layout code; an unknown or null code yields an empty View, so
	 * callers can still add the result to a parent.
	 */
	public View render(AdGroup adGroup) {
		if ("1A".equals(adGroup.getAd_group_layout())) {
			return render1A(adGroup);
		} else if ("1B".equals(adGroup.getAd_group_layout())) {
			return render1B(adGroup);
		} else if ("2A".equals(adGroup.getAd_group_layout())) {
			return render2A(adGroup);
		} else if ("3A".equals(adGroup.getAd_group_layout())) {
			return render3A(adGroup);
		} else if ("4A".equals(adGroup.getAd_group_layout())) {
			return render4A(adGroup);
		} else if ("4B".equals(adGroup.getAd_group_layout())) {
			return render4B(adGroup);
		} else if ("4C".equals(adGroup.getAd_group_layout())) {
			return render4C(adGroup);
		} else if ("5A".equals(adGroup.getAd_group_layout())) {
			return render5A(adGroup);
		}
		return new View(mContext);
	}

	public View render1A(AdGroup adGroup) {
		return getCommonView(adGroup, R.layout.layout_1a);
	}

	/**
	 * Adds one image page and one dot per ad, and starts auto-advance only when there are two or
	 * more ads.
	 */
	public View render1B(AdGroup adGroup) {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.layout_1b, null);
		// 轮播的viewpager
		final ViewPager viewPager = ViewHelper.get(view, R.id.view_pager);

		final List<View> info = new ArrayList<View>();
		final List<Ad> ad_list = adGroup.getAd_list();
		for (Ad ad : ad_list) {
			// Inflated against the pager with attach set to false, so it gets the pager's layout
			// params while the adapter stays the one that adds it.
			ImageView item = (ImageView) inflater.inflate(R.layout.layout_1b_item, viewPager, false);
			// 图片
			ImageLoader.getInstance().displayImage(ad.getAd_url(), item, opt);
			info.add(item);
			// The tag is how clickListener gets back the Ad that was tapped.
			item.setTag(ad);
			item.setOnClickListener(clickListener);
		}
		viewPager.setAdapter(new ViewPagerAdapter(info));

		// 指示
		final ViewGroup ad_dot_layout = (ViewGroup) ViewHelper.get(view, R.id.ad_dot_layout);

		// Dot count equals ad count, so dot i stands for page i; addDotView selects dot 0 at the
		// start.
		addDotView(ad_dot_layout, ad_list.size(), R.drawable.selector_w_dot);

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				int childCount = ad_dot_layout.getChildCount();
				for (int i = 0; i < childCount; i++) {
					ad_dot_layout.getChildAt(i).setSelected(i == arg0);
				}
				if (mHandler != null) {
					mHandler.removeMessages(0);
					mHandler.sendEmptyMessageDelayed(0, 3000);
				}

			}

			@Override
			public void onPageScrolled(int index, float arg1, int arg2) {
				if (mHandler != null) {
					if (index == 1) {
						mHandler.removeMessages(0);
						mHandler.sendEmptyMessageDelayed(0, 3000);
					} else if (index == 0) {
						mHandler.removeMessages(0);
						mHandler.sendEmptyMessageDelayed(0, 3000);
					}
				}

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		// Only one handler reference is kept, so the carousel from an earlier render1B call stops
		// auto-advancing here.
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
		mHandler = new CustomHandler(mContext) {

			@Override
			protected void handleCustomMessage(Message msg) {
				int size = ad_list.size();
				int current = viewPager.getCurrentItem();
				if (current >= size - 1) {
					viewPager.setCurrentItem(0, false);
				} else {
					viewPager.setCurrentItem(current + 1);
				}
			}
		};

		if (ad_list.size() > 1) {
			mHandler.sendEmptyMessageDelayed(0, 3000);
		}

		return view;
	}

	/**
	 * Adds count dots using the given drawable, with only the first one selected.
	 */
	private void addDotView(ViewGroup ad_dot_layout, int count, int resId) {
		for (int i = 0; i < count; i++) {
			ImageView img = (ImageView) LayoutInflater.from(mContext).inflate(R.layout.dot_view, ad_dot_layout, false);
			img.setImageResource(resId);
			img.setSelected(i == 0);
			ad_dot_layout.addView(img);
		}
	}

	public View render2A(AdGroup adGroup) {
		return getCommonView(adGroup, R.layout.layout_2a);
	}

	public View render3A(AdGroup adGroup) {
		return getCommonView(adGroup, R.layout.layout_3a);
	}

	public View render4A(AdGroup adGroup) {
		return getCommonView(adGroup, R.layout.layout_4a);
	}

	public View render4B(AdGroup adGroup) {
		return getCommonView(adGroup, R.layout.layout_4b);
	}

	public View render4C(AdGroup adGroup) {
		// Text-only variant: the layout needs TextViews with ids text_1, text_2 and so on, one per
		// ad in list order. The ids are looked up by name at runtime, and getIdentifier returns 0
		// when no such id exists.
		final LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.layout_4c, null);
		List<Ad> ad_list = adGroup.getAd_list();
		for (int i = 0; i < ad_list.size(); i++) {
			Ad ad = ad_list.get(i);
			int resID = mContext.getResources().getIdentifier("text_" + (i + 1), "id", mContext.getPackageName());
			TextView textView = ViewHelper.get(linearLayout, resID);
			textView.setText(ad.getAd_name());
			textView.setTag(ad);
			textView.setOnClickListener(clickListener);
		}
		return linearLayout;
	}

	public View render5A(AdGroup adGroup) {
		return getCommonView(adGroup, R.layout.layout_5a);
	}

	/**
	 * Shared by layouts 1A, 2A, 3A, 4A, 4B and 5A: ad i (from 0) fills the ImageView with id
	 * img_(i+1), so the layout must hold at least as many such ids as the group has ads.
	 */
	private View getCommonView(AdGroup adGroup, int layout) {
		LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(layout, null);
		List<Ad> ad_list = adGroup.getAd_list();
		for (int i = 0; i < ad_list.size(); i++) {
			Ad ad = ad_list.get(i);
			int resID = mContext.getResources().getIdentifier("img_" + (i + 1), "id", mContext.getPackageName());
			ImageView imageView = ViewHelper.get(linearLayout, resID);
			ImageLoader.getInstance().displayImage(ad.getAd_url(), imageView, opt);
			imageView.setTag(ad);
			imageView.setOnClickListener(clickListener);
		}
		return linearLayout;
	}

	/**
	 * Ad type "01" opens SupermarketDetailsAct with the content id and name, "02" opens
	 * ProductDetailsAct with the content id, and "03" opens CommonWebAct with the ad link; any
	 * other type does nothing.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Ad ad = (Ad) v.getTag();
			if (TextUtils.equals(ad.getAd_type(), "01")) {
				Intent intent = new Intent(mContext, SupermarketDetailsAct.class);
				intent.putExtra("supermarket_id", ad.getAd_content_id());
				intent.putExtra("supermarket_name", ad.getAd_name());
				mContext.startActivity(intent);
			} else if (TextUtils.equals(ad.getAd_type(), "02")) {
				Intent intent = new Intent(mContext, ProductDetailsAct.class);
				intent.putExtra("product_id", ad.getAd_content_id());
				mContext.startActivity(intent);
			} else if (TextUtils.equals(ad.getAd_type(), "03")) {
				Intent intent = new Intent(mContext, CommonWebAct.class);
				intent.putExtra("url", ad.getLink());
				intent.putExtra("title", "详情");
				mContext.startActivity(intent);
			}
		}
	};

	/**
	 * Drops every pending advance message so the carousel stops; a later render1B call makes a new
	 * handler.
	 */
	public void destroy() {
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}
	}
}
