/*
 * Full-screen dialog that pages through images given as URL strings, starting at a chosen index,
 * with a row of dots marking the current page. onCreate inflates one ImageView and one dot per URL
 * and starts each load through ImageLoader with a shared listener that shows the progress bar
 * while loading and hides it when a load ends. A page listener keeps exactly one dot selected, and
 * tapping any image dismisses the dialog.
 */
package com.elvivia.lido.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.elvivia.lido.R;
import com.elvivia.lido.adapter.ViewPagerAdapter;
import com.elvivia.lido.help.ViewHelper;
import com.elvivia.lido.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 全屏图片浏览dialog
 * 
 * 
 */
public class ImageDialog extends Dialog {
	/** 图片缓存接口 **/
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/** 图片视图索引 **/
	private int index;
	/** 图片url数组 **/
	private String[] imgs;
	/** 进度条 **/
	private ProgressBar img_progress_bar;
    /**dot视图容器**/
	private ViewGroup imgs_dot;
	
	/** 图片载入监听器 **/
	private ImageLoadingListener loadingListener = new ImageLoadingListener() {
		
		// All pages share one progress bar, so overlapping loads toggle the same view and the most
		// recent callback decides whether it shows.
		@Override
		public void onLoadingStarted(String imageUri, View view) {
			img_progress_bar.setVisibility(View.VISIBLE);
		}
		
		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			img_progress_bar.setVisibility(View.GONE);
		}
		
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			img_progress_bar.setVisibility(View.GONE);
		}
		
		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			img_progress_bar.setVisibility(View.GONE);
		}
	};
	
	/** 点击关闭dialog **/
	private android.view.View.OnClickListener listener = new android.view.View.OnClickListener() {

		@Override
		public void onClick(View v) {
			dismiss();
		}
	};

	/**
	 * index selects both the first page shown and the dot that starts highlighted. When it matches
	 * no position, no dot starts selected.
	 */
	public ImageDialog(Context context, String[] imgs, int index) {
		super(context);
		this.imgs = imgs;
		this.index = index;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_imgs);
		Window window = getWindow();
		// 全屏
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		window.setBackgroundDrawableResource(R.color.transparent);
		img_progress_bar= (ProgressBar) findViewById(R.id.img_progress_bar);
		// 获取imgs_view
		ViewPager imgs_view_pager = (ViewPager) findViewById(R.id.imgs_view_pager);
		//获取dot视图
		imgs_dot =  (ViewGroup) findViewById(R.id.imgs_dot);
		// 初始化LayoutInflater服务
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// Pages and dots are built in the same loop, so dot i always belongs to page i.
		// onPageSelected relies on that pairing.
		List<View> views = new ArrayList<View>();
		// 循环初始化视图
		for (int i = 0; i < imgs.length; i++) {
			ImageView subView = (ImageView) inflater.inflate(R.layout.img_item, imgs_view_pager, false);
			imageLoader.displayImage(imgs[i], subView, ViewHelper.options, loadingListener);
			views.add(subView);
			subView.setOnClickListener(listener);
			//设置dot视图
			View view =inflater.inflate(R.layout.dot_view, imgs_dot, false);
			LinearLayout.LayoutParams params =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			if(index==i){
				view.setSelected(true);
			}
			//第一个dot view特殊处理
			if(i==0){
				// The first dot gets no left margin and each later one gets 10dp, so space appears
				// only between dots.
				params.leftMargin=0;
			}else{
				params.leftMargin=AppUtil.dip2px(getContext(), 10);
			}
			imgs_dot.addView(view,params);
		}
		// 设置适配器
		imgs_view_pager.setAdapter(new ViewPagerAdapter(views));
		// 设置索引
		imgs_view_pager.setCurrentItem(index);
		//设置监听器
		imgs_view_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
                // Selects the dot at the new position and clears the rest. With 4 images and
                // position 2, only the third dot stays selected.
                for (int i = 0; i < imgs.length; i++) {
                	imgs_dot.getChildAt(i).setSelected(i==position);
				}
				
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
				
			}
		});
	}
	
	/**是否显示dot视图**/
	public void showDotView(boolean flag){
		
		// imgs_dot is assigned in onCreate, so this must be called after the dialog has been
		// shown.
		imgs_dot.setVisibility(flag?android.view.View.VISIBLE:android.view.View.GONE);
	}


}
