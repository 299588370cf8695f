/*
 * Picks a post category from the screens_sqlt_types array and returns its name and index. The
 * index is 0-based and sent as a string in "id".
 */
package com.elvivia.lido.ui.main;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elvivia.lido.R;
import com.elvivia.lido.base.BaseAct;
import com.elvivia.lido.help.ViewHelper;

/**
 * 邻里帖子分类选择，返回 name 和 id（分类下标，与邻里页签一致）
 */
public class SelectTypeAct extends BaseAct {

	private ListView select_type_list;
	private String[] types;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_select_type);
		initTextTitle("选择分类");
		select_type_list = ViewHelper.get(this, R.id.select_type_list);
	}

	@Override
	protected void initData() {
		types = getResources().getStringArray(R.array.screens_sqlt_types);
		select_type_list.setAdapter(new ArrayAdapter<String>(this, R.layout.screens_list_item, types));
	}

	@Override
	protected void initEvent() {
		initLeftIv();
		select_type_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				data.putExtra("name", types[position]);
				// 0-based position as a string, so the first category returns "0".
				data.putExtra("id", String.valueOf(position));
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}
}
