/*
 * ListView that turns horizontal flings into previous/next callbacks and hides the soft keyboard
 * at the start of each touch. It sets itself as its own touch listener and hands each event to a
 * GestureDetector. The detector's callbacks all return false, so the list still scrolls and clicks
 * normally.
 */
package com.elvivia.lido.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;

import com.elvivia.lido.base.App;
import com.elvivia.lido.util.LogUtil;

/**
 * 手势识别ListView,判断左右滑动
 * 
 */
@SuppressLint("ClickableViewAccessibility")
public class GestureListView extends ListView implements View.OnTouchListener {
	
	private Context mContext;
	private GestureDetector gestureDetector;
	
	
	

	public GestureListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext=context;
		setOnTouchListener(this);
		
		gestureDetector=new GestureDetector(context, new GestureDetector.OnGestureListener() {
			
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return false;
			}
			
			@Override
			public void onShowPress(MotionEvent e) {
				
			}
			
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
					float distanceY) {
				return false;
			}
			
			@Override
			public void onLongPress(MotionEvent e) {
				
			}
			
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
					float velocityY) {
				
				LogUtil.i("ScrollListView", "onFling:velocityX = " + velocityX
						+ " velocityY" + velocityY);
				
				// A swipe must travel more than a third of the stored screen width; on a
				// 1080-pixel screen that is 360 pixels.
				int del=App.getInstance().appData.getWidth()/3;
				if(mGestureListener!=null&&e1!=null&&e2!=null){
					// Finger moved left. Going from x=900 to x=400 is a 500-pixel move, which is
					// over 360, so the next item is requested.
					if((e1.getX()-e2.getX())>del){
						
						mGestureListener.showNext();
						
					}
					
					// Finger moved right past the threshold, for example from 100 to 600, so the
					// previous item is requested. Moves within the threshold in either direction
					// call nothing.
					if((e1.getX()-e2.getX())<-del){
						
						mGestureListener.showPrevious();
						
					}
				}

				return false;
			}
			
			// Runs at the start of every gesture, so any tap or scroll on the list closes the
			// keyboard.
			@Override
			public boolean onDown(MotionEvent e) {
				//隐藏键盘
				InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(GestureListView.this.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
				return false;
			}
		});

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		return gestureDetector.onTouchEvent(event);
	}
	
	/**手势监听器**/
	private GestureListener mGestureListener;
	
	/**
	 * 手势监听器接口
	 * 
	 * 
	 */
	public static interface GestureListener {
		void showPrevious();

		void showNext();
	}
	
	/** 设置监听器 **/
	public void setGestureListener(GestureListener listener) {
		this.mGestureListener = listener;
	}

}
