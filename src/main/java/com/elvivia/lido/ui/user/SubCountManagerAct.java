/*
 * Shows the main account's nickname, name, phone and icon from Intent extras above a two-tab pager
 * of sub-accounts, with SubFragment on the first tab and DelFragment on the second. initEvent
 * binds the tab strip to the pager, and onPageSelected tells the strip which tab to highlight.
 * Page changes reach this activity through the strip's listener rather than the pager's.
 */
package com.elvivia.lido.ui.user;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.elvivia.lido.R;
import com.elvivia.lido.base.BaseFragmentAct;
import com.elvivia.lido.help.ViewHelper;
import com.elvivia.lido.util.StringUtil;
import com.elvivia.lido.widget.PagerSlidingTabStrip;

/**
 * 子账户管理
 */
public class SubCountManagerAct extends BaseFragmentAct implements
		View.OnClickListener, ViewPager.OnPageChangeListener {
	/**
	 * Tab titles; the array length sets the page count, and its order must match the positions
	 * handled in ItemAdapter.getItem.
	 */
	private static final String[] CONTENT = new String[] { 
		"房下账户", 
		"已删除账户",
	};
	TextView nikeName;
	TextView  name;
	TextView phone;
	PagerSlidingTabStrip navigationview;
	ViewPager pager;
	ImageView icon;
	@Override
	protected void initView() {
		setContentView(R.layout.activity_sub_count);
		((TextView) findViewById(R.id.top_title)).setText(R.string.sub_ocount);
		findViewById(R.id.btn_back).setOnClickListener(this);
		nikeName=(TextView) findViewById(R.id.nikename);
		name=(TextView) findViewById(R.id.name);
		phone=(TextView) findViewById(R.id.phone);
		navigationview=(PagerSlidingTabStrip) findViewById(R.id.navigationview);
		
		pager=(ViewPager) findViewById(R.id.pager);
		icon=(ImageView) findViewById(R.id.icon);
	}

	@Override
	protected void initData() {
		String nike = getIntent().getStringExtra("nick_name");
		String names = getIntent().getStringExtra("human_name");
		String tt = getIntent().getStringExtra("tel");
		String icon1 = getIntent().getStringExtra("icon");
		nikeName.setText(nike);
		name.setText("姓名："+names);
		phone.setText("电话："+tt);
		// The icon is loaded only when a URL was passed; otherwise the view keeps its layout
		// image.
		if(!StringUtil.isEmpty(icon1)){
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.build();
		ViewHelper.imageLoader.displayImage(icon1, icon);
		}
	}

	@Override
	protected void initEvent() {
		FragmentPagerAdapter adapter = new ItemAdapter(
				getSupportFragmentManager());
		pager.setAdapter(adapter);
		navigationview.setViewPager(pager);

		navigationview.setDividerColor(Color.WHITE);
		// Highlights tab 0 at start, matching the pager's first page, because the selection colour
		// is otherwise set only in onPageSelected.
		navigationview.chanagedTextColor(0);
		navigationview.setOnPageChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			finish();
		}
	}

	class ItemAdapter extends FragmentPagerAdapter {

		public ItemAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * FragmentPagerAdapter calls this only when the manager holds no fragment for the position
		 * yet; positions beyond 1 fall back to a SubFragment.
		 */
		@Override
		public Fragment getItem(int position) {
			Fragment f;
			switch (position) {
			case 0:
				f = new SubFragment();
				break;
			case 1:
				f = new DelFragment();
			
				break;

			default:
				f = new SubFragment();
				break;
			}
			return f;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps the index inside the two titles.
			return CONTENT[position % CONTENT.length].toUpperCase();
		}

		@Override
		public int getCount() {
			return CONTENT.length;
		}

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int arg0) {
		// Keeps the highlighted tab in step after a swipe or tab tap.
		navigationview.chanagedTextColor(arg0);
	}

}
