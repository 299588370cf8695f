/*
 * Hosts the supermarket section: a ViewPager of four fragments (home, search, mine, cart) driven
 * by a bottom menu. A menu click highlights its item and moves the pager. A page change, by swipe
 * or by click, highlights the matching item and records its id in selectedId, so a second click on
 * the current item does nothing. The bottom_menu children must be in the same order as the pages,
 * because both directions use the position as a child index.
 */
package com.elvivia.lido.ui.supermarket;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.elvivia.lido.R;
import com.elvivia.lido.adapter.MyFragmentPagerAdapter;
import com.elvivia.lido.base.BaseFragmentAct;
import com.elvivia.lido.help.ViewHelper;
import com.elvivia.lido.util.LogUtil;
import com.elvivia.lido.widget.SupermarketMenu;

import java.util.ArrayList;
import java.util.List;

public class HomeAct extends BaseFragmentAct implements View.OnClickListener {
	private SupermarketMenu supermarket_home;
	private SupermarketMenu supermarket_search;
	private SupermarketMenu supermarket_mine;
	private SupermarketMenu supermarket_cart;
	private ViewPager supermarket_view_pager;
	private ViewGroup bottom_menu;
	/**
	 * Id of the menu item for the current page. It is set only in onPageSelected and starts at 0,
	 * so the first click always goes through.
	 */
	private int selectedId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.i(TAG, "onCreate");
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_supermarket);
		supermarket_home = (SupermarketMenu) ViewHelper.get(this, R.id.supermarket_home);
		supermarket_search = (SupermarketMenu) ViewHelper.get(this, R.id.supermarket_search);
		supermarket_mine = (SupermarketMenu) ViewHelper.get(this, R.id.supermarket_mine);
		supermarket_cart = (SupermarketMenu) ViewHelper.get(this, R.id.supermarket_cart);
		supermarket_view_pager = (ViewPager) ViewHelper.get(this, R.id.supermarket_view_pager);
		bottom_menu = (ViewGroup) ViewHelper.get(this, R.id.bottom_menu);
	}

	@Override
	protected void initData() {
		List<Fragment> fragments = new ArrayList<Fragment>();
		HomeFragment homeFragment = new HomeFragment();
		fragments.add(homeFragment);
		fragments.add(new SearchFragment());
		fragments.add(new MineFragment());
		fragments.add(new CartFragment());
		MyFragmentPagerAdapter fragmentPagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments);
		supermarket_view_pager.setAdapter(fragmentPagerAdapter);
		// The limit exceeds the four pages, so every fragment is kept alive rather than being
		// rebuilt on swipes.
		supermarket_view_pager.setOffscreenPageLimit(5);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		LogUtil.i(TAG, "onResume");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtil.i(TAG, "onDestroy");
	}

	@Override
	protected void initEvent() {
		supermarket_home.setOnClickListener(this);
		supermarket_search.setOnClickListener(this);
		supermarket_mine.setOnClickListener(this);
		supermarket_cart.setOnClickListener(this);

		// Run after the listeners are set so that the home item is highlighted and page 0 is
		// selected at start.
		supermarket_home.performClick();
		
		supermarket_view_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				resetMenuStatus(position);
				// The menu child at the page's position gives the id that onClick compares
				// against.
				selectedId = bottom_menu.getChildAt(position).getId();
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id ==selectedId){
			LogUtil.i(TAG, "click the same");
			return;
		}
		if (id == R.id.supermarket_home) {
			resetMenuStatus(0);
			supermarket_view_pager.setCurrentItem(0);
		} else if (id == R.id.supermarket_search) {
			resetMenuStatus(1);
			supermarket_view_pager.setCurrentItem(1);
		} else if (id == R.id.supermarket_mine) {
			resetMenuStatus(2);
			supermarket_view_pager.setCurrentItem(2);
		} else if (id == R.id.supermarket_cart) {
			resetMenuStatus(3);
			supermarket_view_pager.setCurrentItem(3);
		}
	}
	
	/**
	 * Clears all four items and then selects the item at the page index. The bottom_menu children
	 * must be exactly these four menus, in page order.
	 */
	private void resetMenuStatus(int index) {
		supermarket_home.setSelected(false);
		supermarket_search.setSelected(false);
		supermarket_mine.setSelected(false);
		supermarket_cart.setSelected(false);
		bottom_menu.getChildAt(index).setSelected(true);
	}
	
}
