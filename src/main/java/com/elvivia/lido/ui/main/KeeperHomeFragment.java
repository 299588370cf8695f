/*
 * Hosts the three keeper pages in a ViewPager and lets them switch pages through setTab. initData
 * adds KeeperFragment, Keeper2Fragment and Keeper3Fragment in that order, which fixes their
 * positions as 0, 1 and 2. They are managed by the child fragment manager because each page
 * reaches this class through getParentFragment.
 */
package com.elvivia.lido.ui.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elvivia.lido.R;
import com.elvivia.lido.adapter.MyFragmentPagerAdapter;
import com.elvivia.lido.base.BaseFragment;
import com.elvivia.lido.help.ViewHelper;

import java.util.ArrayList;
import java.util.List;

public class KeeperHomeFragment extends BaseFragment{
	private ViewPager keeper_viewpager;
	private int tab_index = -1;


	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_keeper_home, container, false);
		keeper_viewpager = ViewHelper.get(view, R.id.keeper_viewpager);
		return view;
	}
	
	@Override
	protected void initData() {
		List<Fragment> fragments = new ArrayList<>();
		fragments.add(new KeeperFragment());
		fragments.add(new Keeper2Fragment());
		fragments.add(new Keeper3Fragment());
		MyFragmentPagerAdapter fragmentPagerAdapter = new MyFragmentPagerAdapter(getChildFragmentManager(), fragments);
		keeper_viewpager.setAdapter(fragmentPagerAdapter);
		// A limit of 3 reaches every other page, so all three pages stay alive once created
		// instead of being rebuilt as the user swipes.
		keeper_viewpager.setOffscreenPageLimit(3);
	}

	@Override
	protected void initEvent() {
		
	}

	public void refreshView() {
		
	}

	public void setTab(int index){
		// Indexes outside 0 to 2 are ignored; for example, setTab(3) leaves the current page as it
		// is.
		if(index>=0&&index<=2){
			keeper_viewpager.setCurrentItem(index);
		}
	}
}
