/*
 * Two-level category browser. The child types of "03" in InfoTypeHelper.infoTypeMap become a
 * horizontally scrolling row of radio buttons, each a third of the screen wide. Checking one fills
 * the grid with that type's children, and tapping a grid cell opens FlxxListAct with the child's
 * id and name. An intent "info_id" preselects a category, which is scrolled toward the screen
 * centre after layout. Edge shadows track the scroll position, and the add button opens
 * FlxxAddAct.
 */
package com.elvivia.lido.ui.info;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elvivia.lido.R;
import com.elvivia.lido.adapter.InfoGridAdapter;
import com.elvivia.lido.base.App;
import com.elvivia.lido.base.BaseAct;
import com.elvivia.lido.entity.InfoType;
import com.elvivia.lido.help.InfoTypeHelper;
import com.elvivia.lido.help.ViewHelper;
import com.elvivia.lido.util.LogUtil;
import com.elvivia.lido.widget.ShadowScrollView;

import java.util.List;

public class FlxxAct extends BaseAct implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	public static final String XXXC_INFO_ID = "0308";
	public static final String ZYZ_INFO_ID = "0307";
	public static final String SQGL_INFO_ID = "0309";
	private static final String INFO_TYPE = "03";

	private ShadowScrollView flxx_h_scroll;
	private RadioGroup radio_category;
	private GridView flxx_grid;

	private ImageView shadow_left;
	private ImageView shadow_right;
	private InfoGridAdapter mAdapter;
	/**
	 * Index of the button matching info_id; it stays 0 when none matches, and then no scroll
	 * happens.
	 */
	private int scroll_index;// 滚动位置

	@Override
	protected void initView() {
		setContentView(R.layout.activity_flxx);
		((TextView) findViewById(R.id.top_title)).setText(R.string.flxx);
		flxx_h_scroll = ViewHelper.get(this, R.id.flxx_h_scroll);
		radio_category = ViewHelper.get(this, R.id.radio_category);
		flxx_grid = ViewHelper.get(this, R.id.flxx_grid);
		ViewHelper.get(this, R.id.info_add).setVisibility(View.VISIBLE);
		shadow_left = ViewHelper.get(this, R.id.shadow_left);
		shadow_right = ViewHelper.get(this, R.id.shadow_right);
	}

	@Override
	protected void initData() {
		// 接收参数
		String info_id = getIntent().getStringExtra("info_id");

		// The listener is registered before any button is checked, so the setChecked calls below
		// already fill the grid.
		radio_category.setOnCheckedChangeListener(this);
		List<InfoType> categoryList = InfoTypeHelper.infoTypeMap.get(INFO_TYPE).getChildList();
		LayoutInflater inflater = LayoutInflater.from(this);
		final int w = App.getInstance().appData.getWidth() / 3;
		// 选中与传入id相同的分类,否则选中第一个
		for (int i = 0; i < categoryList.size(); i++) {
			InfoType infoType = categoryList.get(i);
			RadioButton categoryItemView = (RadioButton) inflater.inflate(R.layout.category_item, radio_category, false);
			radio_category.addView(categoryItemView);
			// The id equals the list index so that onCheckedChanged can use getChildAt(checkedId);
			// the group must hold only these buttons, in this order.
			categoryItemView.setId(i);
			String showName = infoType.getType_name();
			categoryItemView.setText(showName);
			// The tag carries the type id used to look up the children.
			categoryItemView.setTag(infoType.getInfo_type_id());
			categoryItemView.setWidth(w);
			if (TextUtils.equals(info_id, infoType.getInfo_type_id())) {
				categoryItemView.setChecked(true);
				scroll_index = i;
			} else {
				// Button 0 is checked first. If a later button matches info_id, checking it
				// unchecks button 0 and the listener fires again, so the grid ends on the matching
				// category.
				if (i == 0) {
					categoryItemView.setChecked(true);
				}
			}

		}
		// Posted so it runs after layout, when the group's height and the buttons' screen
		// positions are known.
		radio_category.post(new Runnable() {
			@Override
			public void run() {
				ViewGroup.LayoutParams scroll_layout = shadow_left.getLayoutParams();
				ViewGroup.LayoutParams scroll_layout2 = shadow_right.getLayoutParams();
				// Each shadow is half a button wide: on a 1080px screen w is 360, so the shadows
				// are 180.
				scroll_layout.width = scroll_layout2.width = w / 2;
				scroll_layout.height = scroll_layout2.height = radio_category.getHeight();
				shadow_left.setLayoutParams(scroll_layout);
				shadow_right.setLayoutParams(scroll_layout2);
				if (scroll_index != 0) {
					scrollToView(radio_category.getChildAt(scroll_index));
				}
			}
		});

	}

	@Override
	protected void initEvent() {
		findViewById(R.id.btn_back).setOnClickListener(this);
		ViewHelper.get(this, R.id.info_add).setOnClickListener(this);
		flxx_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// mAdapter is the one most recently built in onCheckedChanged, so it always
				// matches the checked category.
				InfoType infoType = (InfoType) mAdapter.getItem(position);
				Bundle bundle = new Bundle();
				bundle.putString("p_id", infoType.getInfo_type_id());
				bundle.putString("p_name", infoType.getType_name());
				startActivity(FlxxListAct.class, bundle);
			}
		});

		// Scrolled fully right shows only the left shadow, fully left only the right shadow, and
		// in between both.
		flxx_h_scroll.setScrollEvent(new ShadowScrollView.OnScrollEvent() {

			@Override
			public void scrollToRight() {
				shadow_left.setVisibility(View.VISIBLE);
				shadow_right.setVisibility(View.GONE);
			}

			@Override
			public void scrollToLeft() {
				shadow_left.setVisibility(View.GONE);
				shadow_right.setVisibility(View.VISIBLE);
			}

			@Override
			public void scrollToCenter() {
				shadow_left.setVisibility(View.VISIBLE);
				shadow_right.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.info_add:
			startActivity(FlxxAddAct.class);
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// checkedId is the index assigned in initData, not a layout id.
		View childView = group.getChildAt(checkedId);
		String infoTypeId = (String) childView.getTag();
		List<InfoType> list = InfoTypeHelper.infoTypeMap.get(infoTypeId).getChildList();
		mAdapter = new InfoGridAdapter(this, 0, list);
		flxx_grid.setAdapter(mAdapter);
	}

	// 横向滚动到中间位置
	private void scrollToView(View view) {
		int[] loc = new int[2];
		view.getLocationOnScreen(loc);
		// Distance from the button's centre to the screen's centre: on a 1080 screen, a 360-wide
		// button at x=1440 has its centre at 1620, giving 1620-540=1080, which is scrolled by.
		int xoff = (loc[0] + view.getWidth() / 2) - App.getInstance().appData.getWidth() / 2;
		LogUtil.i(TAG, "xoff=" + xoff);
		flxx_h_scroll.smoothScrollBy(xoff, 0);
	}

}
