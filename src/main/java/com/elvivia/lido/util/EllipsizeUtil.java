/*
 * Puts the given text into a TextView and, only when the text is non-empty, registers a
 * MyOnGlobalLayoutListener built from that view and text on the view's tree observer.
 */
package com.elvivia.lido.util;

import android.view.ViewTreeObserver;
import android.widget.TextView;

public class EllipsizeUtil {
	
	public void handleTextView(TextView tv,String textStr){
		
		if(!StringUtil.isEmpty(textStr)){
			
			tv.setText(textStr);
			
			ViewTreeObserver vto = tv.getViewTreeObserver(); 
			
			MyOnGlobalLayoutListener layoutListener = new MyOnGlobalLayoutListener(tv, textStr);
			
			vto.addOnGlobalLayoutListener(layoutListener); 
			
		}
	}
	
	/**
	 * Builds a new instance on every call, so callers never share one.
	 */
	public static EllipsizeUtil getInstance(){
		
		return new EllipsizeUtil();
	}

}
