/*
 * Shows the outcome of a barcode payment by filling result, cashback, subsidy and ad views from
 * the extras of the starting Intent. onCreate runs getMyintent before init, because init reads
 * every field getMyintent sets. init also sends an ad-picture request, and onSucess later routes
 * each reply by tag to a handler that reads the inherited response map. The pager adapter, dot
 * indicators, scroll task and handler share currentItem and barcodepay_imageViews: the scheduled
 * task advances currentItem on its own thread, and message 20 makes the handler move the pager on
 * the main thread.
 */
package com.brasadex.lidao.act;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.brasadex.lidao.util.AdvInfo;
import com.brasadex.lidao.util.LogUtil;
import com.brasadex.lidao.util.ResUtil;
import com.brasadex.lidao.util.UserInfo;

import framework.app.BaseActivity;
import framework.util.JsonUtil;
import framework.znet.HttpConfig;
import framework.znet.InterfaceConfig;
import framework.znet.ZZAllService;

import java.io.File;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class BarCodePayResultActivity extends BaseActivity implements
		View.OnClickListener {
	private LinearLayout jinducircelLinear;// 圆点布局
	private List<View> dotViewsList;
	private ViewPager adViewPager;
	private ImageLoader mImageLoader;
	private MyHandler myHandler;
	private ScheduledExecutorService scheduledExecutorService;
	private MyAdapter myAdapter;
	private LinearLayout barcodepayresult__parentlayout;
	private FrameLayout barcodepayresult__framelayout;

	/**
	 * Filled by dealWithQueryNewAdsPictureThreeDes; entry i must line up with page i of
	 * barcodepay_imageViews, since instantiateItem looks up the click target by the same position.
	 */
	private List<AdvInfo> adv_lsit = new ArrayList<AdvInfo>();
	private List<Map<String, Object>> adsPictureInfoList;
	/**
	 * Relative directory handed to StorageUtils.getOwnCacheDirectory, which places the image disk
	 * cache there.
	 */
	private String IMAGE_CACHE_PATH = "imageloader/Cache"; // 图片缓存路径

	/**
	 * Pages of the ad pager, one per ad in order. Its size is the modulus in ScrollTask, so it
	 * must hold at least one view before that task runs, or the % throws ArithmeticException.
	 */
	private List<ImageView> barcodepay_imageViews = new ArrayList<ImageView>();
	/**
	 * Index of the page on show; written by ScrollTask on the executor thread and by
	 * onPageSelected on the main thread.
	 */
	private int currentItem = 0;
	private DisplayImageOptions options;
	private ImageView barcodepayresult_result_icon;// 结果图标
	private TextView barcodepayresult_result_status;// 结果
	private TextView barcodepayresult_result_status_amount;// 订单金额
	private TextView barcodepayresult_payway;// 付款方式
	private Button barcodepayresult_result_ok;// 确定按钮
	private TextView barcodepayresult_result_status_desc;// 交易失败提示

	private String oppSide;
	private String transAmt;
	private String transStat;
	private String transStatDesc;
	private String transDate;
	private String transSeqId;

	private TextView return_present_text;
	private TextView return_present_datail_text;
	private LinearLayout ll_butie;
	private LinearLayout reductionAmtLinear;
	private TextView tv_butie;
	private TextView tv_subsidyAmt;
	private TextView tv_returnAmt;
	private TextView tv_allAmt;
	private ImageView iv_guanggao;

	private String disAmt = "";
	private String advName;
	private String subsidyAmt;
	/**
	 * Numeric forms of the cashback and subsidy strings; each stays 0.00 when its string is null,
	 * empty or "0", so the total adds only the amounts that are present.
	 */
	private double disAmt1 = 0.00;
	private double subsidyAmt1 = 0.00;
	private String advImageUrl2;
	private String advImageHref2;
	
	
	/**
	 * Record whether each amount is present; together they decide whether the reduction block is
	 * shown.
	 */
	private boolean disAmtIsHave = false;
	private boolean subsidyAmtIsHave = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResUtil.getLayoutID(this, "brasadex_activity_barcodepayresult"));
		getMyintent();
		init();
	}

	/**
	 * Each extra is null when the caller did not put it. init treats null, "" and "0" alike as
	 * absent for the amounts, the ad image URL and the ad name.
	 */
	private void getMyintent() {
		oppSide = getIntent().getStringExtra("oppSide");
		transAmt = getIntent().getStringExtra("transAmt");
		transStat = getIntent().getStringExtra("transStat");
		transStatDesc = getIntent().getStringExtra("transStatDesc");
		transDate = getIntent().getStringExtra("transDate");
		transSeqId = getIntent().getStringExtra("transSeqId");
		disAmt = getIntent().getStringExtra("disAmt");
		advName = getIntent().getStringExtra("advName");
		subsidyAmt = getIntent().getStringExtra("subsidyAmt");
		advImageUrl2 = getIntent().getStringExtra("advImageUrl2");
		advImageHref2 = getIntent().getStringExtra("advImageHref2");
	}

	/**
	 * Sets up the shared ImageLoader singleton with a 12 MB LRU memory cache and a disk cache
	 * under IMAGE_CACHE_PATH. LIFO order loads the most recently requested image first. init calls
	 * this before any displayImage call, which needs a configured loader.
	 */
	private void initImageLoader() {
		File cacheDir = StorageUtils.getOwnCacheDirectory(this,
				IMAGE_CACHE_PATH);
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisc(true).build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this).defaultDisplayImageOptions(defaultOptions)
				.memoryCache(new LruMemoryCache(12 * 1024 * 1024))
				.memoryCacheSize(12 * 1024 * 1024).discCacheSize(32 * 1024 * 1024)
				.discCacheFileCount(100).discCache(new UnlimitedDiscCache(cacheDir))
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		ImageLoader.getInstance().init(config);
	}

	/**
	 * Binds views and listeners, fills the amounts and result state from the Intent fields, sends
	 * the ad request, and prepares the handler and the image loader.
	 */
	private void init() {
		ll_butie = (LinearLayout) findViewById(ResUtil.getWidgetID(this, "ll_butie"));
		reductionAmtLinear = (LinearLayout) findViewById(ResUtil.getWidgetID(this,
				"reductionAmtLinear"));
		iv_guanggao = (ImageView) findViewById(ResUtil.getWidgetID(this,
				"iv_guanggao"));
		tv_butie = (TextView) findViewById(ResUtil.getWidgetID(this, "tv_butie"));
		tv_subsidyAmt = (TextView) findViewById(ResUtil.getWidgetID(this,
				"subsidyAmt"));
		tv_returnAmt = (TextView) findViewById(ResUtil.getWidgetID(this, "returnAmt"));
		tv_allAmt = (TextView) findViewById(ResUtil.getWidgetID(this, "allAmt"));
		iv_guanggao.setOnClickListener(this);
		barcodepayresult_result_icon = (ImageView) findViewById(ResUtil.getWidgetID(this,
				"barcodepayresult_result_icon"));
		barcodepayresult_result_status = (TextView) findViewById(ResUtil.getWidgetID(this,
				"barcodepayresult_result_status"));
		barcodepayresult_result_status_amount = (TextView) findViewById(ResUtil.getWidgetID(this,
				"barcodepayresult_result_status_amount"));
		barcodepayresult_payway = (TextView) findViewById(ResUtil.getWidgetID(this,
				"barcodepayresult_payway"));
		barcodepayresult_result_ok = (Button) findViewById(ResUtil.getWidgetID(this,
				"barcodepayresult_result_ok"));
		barcodepayresult_result_status_desc = (TextView) findViewById(ResUtil.getWidgetID(this,
				"barcodepayresult_result_status_desc"));
		return_present_text = (TextView) findViewById(ResUtil.getWidgetID(this,
				"return_present_text"));
		return_present_datail_text = (TextView) findViewById(ResUtil.getWidgetID(this,
				"return_present_datail_text"));

		barcodepayresult_result_ok.setOnClickListener(this);
		return_present_text.setOnClickListener(this);
		return_present_datail_text.setOnClickListener(this);

		barcodepayresult_payway.setText(oppSide);
		barcodepayresult_result_status_amount.setText(transAmt);
		// 返现
		if ("0".equals(disAmt) || "".equals(disAmt) || disAmt == null) {
			disAmtIsHave = false;
			return_present_datail_text.setVisibility(View.GONE);
			tv_returnAmt.setText("--");
		} else {
			disAmtIsHave = true;
			return_present_datail_text.setVisibility(View.VISIBLE);
			return_present_datail_text.setText("交易成功返现" + disAmt + "元，点击查看>>");
			tv_returnAmt.setText(disAmt);
			// Double.parseDouble throws NumberFormatException if disAmt is not numeric text.
			disAmt1 = Double.parseDouble(disAmt);
		}
		// 补贴
		if ("0".equals(subsidyAmt) || "".equals(subsidyAmt) || subsidyAmt == null) {
			tv_subsidyAmt.setText("--");
			subsidyAmtIsHave = false;
		} else {
			subsidyAmtIsHave = true;
			tv_subsidyAmt.setText(subsidyAmt);
			subsidyAmt1 = Double.parseDouble(subsidyAmt);
		}
		
		// The reduction block is hidden only when both amounts are absent; one present amount is
		// enough to show it.
		if(!subsidyAmtIsHave  && !disAmtIsHave){
			reductionAmtLinear.setVisibility(View.GONE);
		}else{
			reductionAmtLinear.setVisibility(View.VISIBLE);
		}
		// Example: disAmt "2" and subsidyAmt "0.5" give 2.0 + 0.5 = 2.5. Concatenating with ""
		// yields "2.5", BigDecimal parses that, and the pattern forces two decimals, so the total
		// reads "2.50". With neither amount present it reads "0.00".
		DecimalFormat df = new DecimalFormat("#####0.00");
		BigDecimal amtCalc = new BigDecimal(disAmt1 + subsidyAmt1 + "");
		tv_allAmt.setText(df.format(amtCalc));

		// Sent before the handler and image loader are set up; the reply arrives later through
		// onSucess.
		queryNewAdsPictureThreeDes();

		myHandler = new MyHandler(this);
		initImageLoader();
		dotViewsList = new ArrayList<View>();
		mImageLoader = ImageLoader.getInstance();
		// One placeholder drawable covers loading, an empty URI and a failed load. RGB_565 stores
		// 2 bytes per pixel, half of ARGB_8888, at the cost of alpha.
		options = new DisplayImageOptions.Builder()
				// 设置加载过程中的图片
				.showStubImage(
						ResUtil.getDrawableID(this, "brasadex_banner_loading"))
				// 设置图片Uri为空或是错误的时候显示的图片
				.showImageForEmptyUri(
						ResUtil.getDrawableID(this, "brasadex_banner_loading"))
				// 设置图片加载/解码过程中错误时候显示的图片
				.showImageOnFail(
						ResUtil.getDrawableID(this, "brasadex_banner_loading"))
				// 是否打开内存缓存
				.cacheInMemory(true)
				// 是否打开SD卡缓存
				.cacheOnDisc(true)
				// 设置图片的解码质量
				.bitmapConfig(Bitmap.Config.RGB_565)
				// 设置图片的显示比例
				.imageScaleType(ImageScaleType.EXACTLY).build();

		if ("0".equals(advImageUrl2) || "".equals(advImageUrl2)
				|| advImageUrl2 == null) {
			iv_guanggao.setVisibility(View.GONE);
		} else {
			iv_guanggao.setVisibility(View.VISIBLE);
			// Relies on initImageLoader having run a few lines above; the loader must be
			// configured first.
			ImageLoader.getInstance().displayImage(advImageUrl2, iv_guanggao,
					options);
		}

		if ("0".equals(advName) || "".equals(advName) || advName == null) {
			ll_butie.setVisibility(View.GONE);
		} else {
			ll_butie.setVisibility(View.VISIBLE);
			// Wraps the ad name in Chinese quotation marks before showing it.
			tv_butie.setText("“" + advName + "”");
		}

		// Only the exact status "S" counts as success; any other value, null included, takes the
		// failure branch. On success the status text keeps whatever the layout defines.
		if ("S".equals(transStat)) {
			barcodepayresult_result_icon
					.setBackgroundResource(ResUtil.getDrawableID(this,
							"brasadex_creditcard_add_result_success"));
		} else {
			barcodepayresult_result_icon
					.setBackgroundResource(ResUtil.getDrawableID(this,
							"brasadex_creditcard_add_result_failed"));
			barcodepayresult_result_status.setText("支付失败");
			// The failure description is shown only when it equals the insufficient-balance
			// message; any other reason stays hidden.
			if ("余额不足".equals(transStatDesc)) {
				barcodepayresult_result_status_desc.setText(transStatDesc);
				barcodepayresult_result_status_desc.setVisibility(View.VISIBLE);
			} else {
				barcodepayresult_result_status_desc.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Tells the tapped view apart by comparing its reference with the stored fields. All branches
	 * share the one Intent built here.
	 */
	public void onClick(View v) {
		Intent intent = new Intent();
		if (v == barcodepayresult_result_ok) {
			intent.setClass(this, BrasadexPayMain.class);
			// Returns to an existing BrasadexPayMain instance, clearing every activity above it
			// instead of stacking a new copy.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			finish();
		} else if (v == return_present_text) {
			intent.setClass(this, ReturnPresentActivity.class);
			startActivity(intent);
		} else if (v == return_present_datail_text) {
			// Does not navigate yet; dealWithQueryMyDisDetail opens the detail screen once the
			// reply reports success.
			queryMyDisDetail();
		} else if (v == iv_guanggao) {
			// A tap on the ad image does nothing when its link is null, empty or "0".
			if ("0".equals(advImageHref2) || "".equals(advImageHref2)
					|| advImageHref2 == null) {

			} else {
				intent.setClass(this, WebviewActivity.class);
				intent.putExtra("url", advImageHref2);
				startActivity(intent);
			}

		}
	}

	/**
	 * 查询我的优惠详情
	 */
	private void queryMyDisDetail() {
		// Identifies the transaction by the date and sequence id from the Intent. The token is put
		// in after the request is logged, so it does not appear in the logged JSON.
		Map<String, Object> request = new HashMap<String, Object>();
		request.put("usrMp", HttpConfig.UsrMp);
		request.put("transDate", transDate);
		request.put("transSeqId", transSeqId);
		LogUtil.w(JsonUtil.objetcToJson(request));
		request.put("token", UserInfo.getInstance().getToken());
		// The reply comes back through onSucess with the QUERYMYDISDETAILTHREEDES tag.
		ZZAllService.sharedInstance().toService("queryMyDisDetailThreeDes",
				request, serviceHelperDelegate,
				InterfaceConfig.HttpHelperTag.QUERYMYDISDETAILTHREEDES);
	}

	/**
	 * 查询广告图片
	 */
	private void queryNewAdsPictureThreeDes() {
		// Screen width in pixels, sent as imageWidth. The "12" ads type matches the filter applied
		// in dealWithQueryNewAdsPictureThreeDes.
		int phonewidth = this.getWindowManager().getDefaultDisplay().getWidth();
		Map<String, Object> request = new HashMap<String, Object>();
		request.put("usrMp", HttpConfig.UsrMp);
		request.put("appPlatform", "01");
		request.put("imageWidth", phonewidth + "");
		request.put("appVersion", "");
		request.put("adsType", "12");
		LogUtil.w(JsonUtil.objetcToJson(request));
		request.put("token", UserInfo.getInstance().getToken());
		ZZAllService.sharedInstance().toService("queryNewAdsPictureThreeDes",
				request, serviceHelperDelegate,
				InterfaceConfig.HttpHelperTag.QUERYNEWADSPICTURETHREEDES);
	}

	@Override
	public void onSucess(InterfaceConfig.HttpHelperTag tag, Object responseObj) {
		LogUtil.w(response.toString());
		// The superclass handles the reply first; the handlers below then read the inherited
		// response map rather than responseObj.
		super.onSucess(tag, responseObj);
		switch (tag) {

		case QUERYMYDISDETAILTHREEDES:
			dealWithQueryMyDisDetail();
			break;

		case QUERYNEWADSPICTURETHREEDES:
			dealWithQueryNewAdsPictureThreeDes();
			break;
		default:
			break;

		}
	}

	/**
	 * 查询我的优惠详情
	 */
	private void dealWithQueryMyDisDetail() {
		// On "S", copies the fields of the nested myDisDetail map into extras for the detail
		// screen. orderId is joined with "" so it is passed as a String whatever type the map
		// holds.
		if ("S".equals(response.get("transStat"))) {
			Intent intent = new Intent(this, ReturnPresentDetailActivity.class);
			// If ReturnPresentDetailActivity is already in the task, the activities above it are
			// cleared instead of a copy being stacked.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			@SuppressWarnings("unchecked")
			Map<String, String> array = (Map<String, String>) response
					.get("myDisDetail");
			intent.putExtra("disAmt", array.get("disAmt"));
			intent.putExtra("bizType", array.get("bizType"));
			intent.putExtra("bizTypeDesc", array.get("bizTypeDesc"));
			intent.putExtra("transAmt", array.get("transAmt"));
			intent.putExtra("orderId", array.get("orderId") + "");
			intent.putExtra("transDesc", array.get("transDesc"));
			intent.putExtra("transTime", array.get("transTime"));
			startActivity(intent);
		} else {
			// Any status other than "S" shows the server's respMsg as a toast.
			showToast(this, response.get("respMsg") + "", 0);

		}
	}

	// 查询广告图片
	@SuppressWarnings("unchecked")
	private void dealWithQueryNewAdsPictureThreeDes() {
		// Walks every ad group and keeps only those of type "12". Each picture becomes an AdvInfo
		// whose click URL comes from the "chickImageUrl" key. Items are appended, so a repeated
		// reply adds duplicates. A cast or null failure is caught and logged, and any entries
		// already added stay.
		if ("S".equals(response.get("transStat"))) {
			try {
				adsPictureInfoList = (List<Map<String, Object>>) response
						.get("adsPictureInfoList");
				for (int i = 0; i < adsPictureInfoList.size(); i++) {
					if ("12".equals(adsPictureInfoList.get(i).get("adsType"))) {
						List<Map<String, String>> pictureInfoList = (List<Map<String, String>>) adsPictureInfoList
								.get(i).get("pictureInfoList");
						LogUtil.e(pictureInfoList.size() + "");
						for (int j = 0; j < pictureInfoList.size(); j++) {
							AdvInfo advinfo = new AdvInfo();
							advinfo.setAdv_url(pictureInfoList.get(j).get(
									"imageUrl"));
							advinfo.setClick_url(pictureInfoList.get(j).get(
									"chickImageUrl"));
							adv_lsit.add(advinfo);
						}
					}
				}
			} catch (Exception e) {
				LogUtil.w(e);
			}
		} else {
			showToast(this, response.get("respMsg") + "", 0);
		}
	}

	/**
	 * Clears the dots, then builds one page ImageView and one dot per ad in adv_lsit order and
	 * refreshes the adapter. With no ads only the background turns white. Exceptions inside the
	 * loop are swallowed, leaving whatever pages and dots were already added.
	 */
	private void addDynamicView() {
		jinducircelLinear.removeAllViews();
		if (adv_lsit != null && adv_lsit.size() > 0) {
			barcodepayresult__framelayout.setVisibility(View.VISIBLE);
			barcodepayresult__parentlayout.setBackgroundColor(Color
					.parseColor("#f2f2f0"));
			try {

				for (int i = 0; i < adv_lsit.size(); i++) {
					ImageView imageView = new ImageView(this);
					mImageLoader.displayImage(adv_lsit.get(i).getAdv_url(),
							imageView, options);
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					barcodepay_imageViews.add(imageView);
					// 圆点
					ImageView dotView = new ImageView(this);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					// Margins are raw pixels, so the dot spacing varies with screen density.
					params.leftMargin = 10;
					params.rightMargin = 10;
					jinducircelLinear.addView(dotView, params);
					dotViewsList.add(dotView);
				}
				myAdapter.notifyDataSetChanged();
			} catch (Exception e) {
			}
		} else {
			barcodepayresult__parentlayout.setBackgroundColor(Color
					.parseColor("#ffffff"));
		}
	}

	/**
	 * 启动广告轮播滚动
	 */
	private void startAd() {
		// First scroll after 5 seconds, then every 5 seconds. Each call creates a new executor.
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 5, 5,
				TimeUnit.SECONDS);
	}

	private class ScrollTask implements Runnable {
		public void run() {
			// Example: with 3 pages and currentItem 2, (2 + 1) % 3 = 0, so the pager wraps to the
			// first page.
			synchronized (adViewPager) {
				currentItem = (currentItem + 1) % barcodepay_imageViews.size();
				myHandler.sendEmptyMessage(20);
			}
		}
	}

	/**
	 * Serves the prebuilt views in barcodepay_imageViews. instantiateItem returns the view itself,
	 * which is why isViewFromObject compares by identity.
	 */
	private class MyAdapter extends PagerAdapter {// 将图片添加到viewpager进行显示

		@Override
		public int getCount() {
			return barcodepay_imageViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView iv = barcodepay_imageViews.get(position);
			// A view that still has a parent cannot be added again (Android throws
			// IllegalStateException), so it is detached first.
			if (iv != null && null != iv.getParent()) {
				((ViewPager) iv.getParent()).removeView(iv);
			}
			((ViewPager) container).addView(iv);

			final AdvInfo adDomain = adv_lsit.get(position);
			iv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opens only click URLs that start with "http", which covers https too; other
					// values leave the tap without effect.
					if (adDomain != null && adDomain.getClick_url() != null
							&& adDomain.getClick_url().startsWith("http")) {
						Intent intent = new Intent();
						intent.setClass(BarCodePayResultActivity.this,
								WebviewActivity.class);
						intent.putExtra("url", adDomain.getClick_url());
						startActivity(intent);
					}

				}
			});
			return iv;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void finishUpdate(View container) {

		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved or restored across recreation.
			return null;
		}

		@Override
		public void startUpdate(View container) {

		}
	}

	/**
	 * Holds the activity through a WeakReference, so a queued message does not keep it reachable;
	 * messages are ignored once it is gone.
	 */
	@SuppressLint("HandlerLeak")
	class MyHandler extends Handler {
		private WeakReference<BarCodePayResultActivity> mOuter;

		public MyHandler(BarCodePayResultActivity activity) {
			mOuter = new WeakReference<BarCodePayResultActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			BarCodePayResultActivity outer = mOuter.get();
			if (outer != null) {
				switch (msg.what) {
				case 20:
					// Runs on the main thread, which is why ScrollTask posts message 20 instead of
					// moving the pager itself.
					adViewPager.setCurrentItem(currentItem);
					break;

				default:
					break;
				}

			}

		}
	}

	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
		private int oldPosition = 0;

		/**
		 * Copies a manual swipe into currentItem, so automatic scrolling resumes from the page the
		 * user chose.
		 */
		public void onPageSelected(int position) {
			currentItem = position;
			oldPosition = position;

			for (int i = 0; i < dotViewsList.size(); i++) {
				// With a single dot, position must be 0, and that dot is hidden rather than
				// highlighted.
				if (dotViewsList.size() == 1) {
					dotViewsList.get(position).setVisibility(View.GONE);
				} else {
					if (i == position) {
						// The selected dot gets the focus-on drawable and every other dot the
						// focus-off one.
						dotViewsList.get(position).setBackgroundResource(
								ResUtil.getDrawableID(BarCodePayResultActivity.this,
										"icon_circle_focus_on"));
					} else {
						dotViewsList.get(i).setBackgroundResource(
								ResUtil.getDrawableID(BarCodePayResultActivity.this,
										"icon_circle_focus_off"));
					}
				}
			}
		}

		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

	}

}
