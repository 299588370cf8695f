/*
 * Debug screen that fills the FlowLayout found under R.id.debug_root with numbered text labels, so
 * that wrapping can be checked visually.
 */
package com.elvivia.lido.ui;

import android.view.View;
import android.widget.TextView;

import com.elvivia.lido.R;
import com.elvivia.lido.base.BaseAct;
import com.elvivia.lido.help.ViewHelper;
import com.elvivia.lido.widget.FlowLayout;

/**
 * 
 * @ClassName: DebugAct
 * @Description: 其他界面布局调试界面
 *
 */
public class DebugAct extends BaseAct{
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_debug);
		FlowLayout debug_root=ViewHelper.get(this, R.id.debug_root);
		// Steps by 5 from 0 to 100 inclusive, which adds 21 labels: "测试文字0" through "测试文字100".
		for(int i=0;i<105;i+=5){
			TextView textView=new TextView(this);
			// Every label gets the same fixed 20×40 size, so longer numbers are clipped rather
			// than widened.
			FlowLayout.LayoutParams params2=new FlowLayout.LayoutParams(20, 40);
			textView.setText("测试文字"+i);
			debug_root.addView(textView, params2);
			
			View line=new View(this);
			FlowLayout.LayoutParams params=new FlowLayout.LayoutParams(20, 40);
			params.width=1;
			params.height=20;
			line.setBackgroundColor(getResources().getColor(R.color.list_line));
		}
	}
	
	@Override
	protected void initData() {
		
	}

	@Override
	protected void initEvent() {
		
	}

}
