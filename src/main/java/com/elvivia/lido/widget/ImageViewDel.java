/*
 * Frame that shows one center-cropped image filling it, with a delete badge pinned to the
 * top-right corner that starts hidden. Both constructors build the same two children through init;
 * they differ only in whether the picture comes from a URL via ImageLoader or from a Bitmap.
 * setCanDel and getCanDel find the badge by its position as the second child.
 */
package com.elvivia.lido.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.elvivia.lido.R;
import com.elvivia.lido.util.AppUtil;

/**
 * 右上角带有del的图片框
 * 
 * 
 */
public class ImageViewDel extends FrameLayout {
	
	public ImageViewDel(Context context,String url) {
		super(context);
		
		ImageView imageView= init();
		ImageLoader.getInstance().displayImage(url, imageView);
		
		
		

	}
	
	public ImageViewDel(Context context,Bitmap bitmap) {
		super(context);
		ImageView imageView= init();
		imageView.setImageBitmap(bitmap);
		
	}
	
	/**
	 * The order of the addView calls matters. The picture is child 0 and the badge is child 1,
	 * which is the index setCanDel and getCanDel read.
	 */
	private ImageView init(){
		//图片框
		ImageView imageView = new ImageView(getContext());
		LayoutParams params=new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		imageView.setLayoutParams(params);
		imageView.setScaleType(ScaleType.CENTER_CROP);
		addView(imageView);
		
		//del
		ImageView img_del = new ImageView(getContext());
		LayoutParams params_img_del=new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params_img_del.gravity=Gravity.TOP|Gravity.RIGHT;
		params_img_del.topMargin=params_img_del.rightMargin=AppUtil.dip2px(getContext(), 0);
		img_del.setLayoutParams(params_img_del);
		img_del.setScaleType(ScaleType.CENTER_INSIDE);
		img_del.setImageResource(R.drawable.img_del_2);
		addView(img_del);
		img_del.setVisibility(View.GONE);
		
		return imageView;
	}
	
	/**是否显示可删除标志*/
	public void setCanDel(boolean flag){
		
		ImageView img_del = (ImageView) getChildAt(1);
		img_del.setVisibility(flag?View.VISIBLE:View.GONE);
		
	}
	
	/**
	 * The badge's visibility is the only record of whether deletion is enabled.
	 */
	public boolean getCanDel(){
		ImageView img_del = (ImageView) getChildAt(1);
		return img_del.getVisibility()==View.VISIBLE;
	}
	

}
