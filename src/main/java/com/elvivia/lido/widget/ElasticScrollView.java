/*
 * Scroll view that records how far the user pulls down from the top and, after release, steps that
 * distance back to zero. dispatchTouchEvent watches touches before normal scrolling. The offset
 * mTop, written only through setTopPadding, is shared with mHandler, which lowers it by yOff on
 * each message until it reaches zero.
 */
package com.elvivia.lido.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.elvivia.lido.util.AppUtil;

/**
 * 带有弹性的ScrollView
 *
 */
@SuppressLint("HandlerLeak")
public class ElasticScrollView extends ScrollView {
	
	private Context mContext;
	private int yOff;
	private int startY;
	private int tempY;
	private static final int RATIO=3;
	private int mTop;
	
	
	
	@SuppressLint("NewApi")
	public ElasticScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext=context;
		yOff=AppUtil.dip2px(mContext, 15);
		if(AppUtil.getAPILevel(mContext)>=9){
			setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int scrollY=getScrollY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_UP:
			sendMsg(mTop);
			break;
		case MotionEvent.ACTION_DOWN:
			mHandler.removeCallbacksAndMessages(null);
			setTopPadding(0);
			if(scrollY==0){
			startY=(int) ev.getY();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			tempY=(int) ev.getY();
			int y=tempY-startY;
			if(y>0){
				if(scrollY==0){
					// Keeps a third of the pull: a 90-pixel drag from the top records 30.
					setTopPadding(y/RATIO);
				}
			}
			break;

		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
	

	private Handler mHandler=new Handler(){

		public void handleMessage(Message msg) {
			int top=msg.arg1;
			// With yOff at 15 pixels, an offset of 40 goes to 25, then 10, then ends at 0. Each
			// step posts the next message at once.
			top=top-yOff;
			if(top>0){
			    setTopPadding(top);
			    sendMsg(top);	
			}else {
				setTopPadding(0);
			}
		};
		
	};
	
	private void sendMsg(int top){
		
		Message msg=mHandler.obtainMessage();
		msg.arg1=top;
		msg.sendToTarget();
		
	}
	
	public void setTopPadding(int top){
		mTop=top;
	}

}
