/*
 * Introductory pager that shows one image page per entry of up_imgs, with a row of indicator dots
 * that tracks the current page. initView must run before initData, because initData fills the
 * pager and dot row that initView looked up. On the last page the dots are swapped for a finish
 * button. That button records that the guide has been seen and moves on to LoginAct.
 */
package com.elvivia.lido.ui;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.elvivia.lido.R;
import com.elvivia.lido.adapter.ViewPagerAdapter;
import com.elvivia.lido.base.BaseAct;
import com.elvivia.lido.help.ViewHelper;
import com.elvivia.lido.ui.user.LoginAct;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @ClassName: GuideAct
 * @Description: 引导页
 *
 */
public class GuideAct extends BaseAct{
	private ViewPager guide_view;
	private ViewGroup guide_dot_layout;
	private Button guide_finish;
	
	//图片资源数组
	private static final int[] up_imgs=new int[]{R.drawable.guide_up_1,R.drawable.guide_up_2,R.drawable.guide_up_3,R.drawable.guide_up_4};
	private static final int[] down_imgs=new int[]{R.drawable.guide_down_1,R.drawable.guide_down_2,R.drawable.guide_down_3,R.drawable.guide_down_4};
	/**
	 * Preference key that the finish button sets to false once the guide has been completed.
	 */
	public static final String PRE_GUIDE_FLAG="first_open_app";
	
	private SharedPreferences preferences;//保存用户数据
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_guide);
		guide_view=ViewHelper.get(this, R.id.guide_view);
		guide_dot_layout=ViewHelper.get(this, R.id.guide_dot_layout);
		guide_finish=ViewHelper.get(this, R.id.guide_finish);
	}
	
	@Override
	protected void initData() {
		// The default preferences are fetched here so the finish button can write the flag later.
		preferences=PreferenceManager.getDefaultSharedPreferences(this);
		
		List<View> list=new ArrayList<View>();
		// Each up_imgs entry yields one pager page and one dot, so guide_dot_layout's child i
		// always corresponds to page i. onPageSelected depends on that.
		for(int i=0;i<up_imgs.length;i++){
			View view=LayoutInflater.from(this).inflate(R.layout.guide_item, guide_view, false);
			View dot=LayoutInflater.from(this).inflate(R.layout.guide_dot_item, guide_dot_layout, false);
			guide_dot_layout.addView(dot);
			ImageView guide_up=(ImageView) ViewHelper.get(view, R.id.guide_up);
			guide_up.setImageResource(up_imgs[i]);
			list.add(view);
			// Only the first dot starts selected, which matches the pager's initial page 0.
			dot.setSelected(i==0);
		}
		
		ViewPagerAdapter viewPagerAdapter=new ViewPagerAdapter(list);
		guide_view.setAdapter(viewPagerAdapter);
	}
	
	@Override
	protected void initEvent() {
		guide_finish.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// commit() writes synchronously, so the flag is stored before this activity
				// finishes.
				preferences.edit().putBoolean(PRE_GUIDE_FLAG, false).commit();
				startActivity(LoginAct.class);
				finish();
			}
		});
		
		guide_view.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				// Reselects the dot at the new page index. For example, arg0 = 2 selects only the
				// third dot.
				for(int i=0;i<up_imgs.length;i++){
					guide_dot_layout.getChildAt(i).setSelected(i==arg0);
				}
				// With four images, page 3 is the last. There the dots are hidden and the finish
				// button is shown, and every other page reverses that.
				if(arg0==up_imgs.length-1){
					guide_dot_layout.setVisibility(View.GONE);
					guide_finish.setVisibility(View.VISIBLE);
				}else{
					guide_dot_layout.setVisibility(View.VISIBLE);
					guide_finish.setVisibility(View.GONE);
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
	

}
