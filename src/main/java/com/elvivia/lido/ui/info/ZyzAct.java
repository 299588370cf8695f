/*
 * Shows one classified-info section, identified by the info_id extra, as a grid of its child
 * categories. Category data lives in InfoTypeHelper. checkAndGet returns true when the data is
 * already loaded, so openView runs at once. Otherwise openView is called back after loading.
 * Tapping a child, or having no children, opens FlxxListAct with p_id and p_name.
 */
package com.elvivia.lido.ui.info;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.elvivia.lido.R;
import com.elvivia.lido.adapter.InfoGridAdapter;
import com.elvivia.lido.base.BaseAct;
import com.elvivia.lido.entity.InfoType;
import com.elvivia.lido.help.InfoTypeHelper;
import com.elvivia.lido.help.ViewHelper;

/**
 * 分类信息的单个栏目（info_id：0307志愿者风采、0308信息宣传、0309社区管理），列出其子分类
 */
public class ZyzAct extends BaseAct implements View.OnClickListener, InfoTypeHelper.InfoTypeListener {

	private GridView zyz_grid;
	private TextView no_info;
	/**
	 * Null until openView builds it. Grid taps can happen only after that, since the grid has no
	 * items before.
	 */
	private InfoGridAdapter mAdapter;
	private String info_id;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_zyz);
		zyz_grid = ViewHelper.get(this, R.id.zyz_grid);
		no_info = ViewHelper.get(this, R.id.no_info);
	}

	@Override
	protected void initData() {
		info_id = getIntent().getStringExtra("info_id");
		Bundle arguments = new Bundle();
		arguments.putString("info_id", info_id);
		// 分类未加载时先查询，加载后回调openView
		if (InfoTypeHelper.checkAndGet(this, this, arguments)) {
			openView(arguments);
		}
	}

	@Override
	protected void initEvent() {
		findViewById(R.id.btn_back).setOnClickListener(this);
		zyz_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				InfoType infoType = mAdapter.getItem(position);
				Bundle bundle = new Bundle();
				bundle.putString("p_id", infoType.getInfo_type_id());
				bundle.putString("p_name", infoType.getType_name());
				startActivity(FlxxListAct.class, bundle);
			}
		});
	}

	@Override
	public void openView(Bundle arguments) {
		// Reads the shared map rather than the arguments bundle, using the info_id saved in
		// initData.
		InfoType infoType = InfoTypeHelper.infoTypeMap.get(info_id);
		// An unknown ID, or one missing after loading, shows the empty view instead of the grid.
		if (infoType == null) {
			zyz_grid.setVisibility(View.GONE);
			no_info.setVisibility(View.VISIBLE);
			return;
		}
		initTextTitle(infoType.getType_name());
		if (infoType.getChildList().isEmpty()) {
			// 没有子分类，直接看本栏目的信息
			Bundle bundle = new Bundle();
			bundle.putString("p_id", infoType.getInfo_type_id());
			bundle.putString("p_name", infoType.getType_name());
			startActivity(FlxxListAct.class, bundle);
			// Finishing means Back from the list skips this empty section page.
			finish();
			return;
		}
		mAdapter = new InfoGridAdapter(this, 0, infoType.getChildList());
		zyz_grid.setAdapter(mAdapter);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			finish();
		}
	}
}
