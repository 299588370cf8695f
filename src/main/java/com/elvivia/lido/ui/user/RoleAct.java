/*
 * Picks the user's relationship to the owner from the screens_roles array and returns its name and
 * a 1-based "id".
 */
package com.elvivia.lido.ui.user;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elvivia.lido.R;
import com.elvivia.lido.base.BaseAct;
import com.elvivia.lido.help.ViewHelper;

/**
 * 亲属认证时选择与业主的关系，返回 name 和 id
 */
public class RoleAct extends BaseAct {

	private ListView role_list;
	private String[] roles;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_role);
		initTextTitle("选择角色");
		role_list = ViewHelper.get(this, R.id.role_list);
	}

	@Override
	protected void initData() {
		roles = getResources().getStringArray(R.array.screens_roles);
		role_list.setAdapter(new ArrayAdapter<String>(this, R.layout.screens_list_item, roles));
	}

	@Override
	protected void initEvent() {
		initLeftIv();
		role_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				data.putExtra("name", roles[position]);
				// 1-based, unlike SelectTypeAct: the first role returns "1".
				data.putExtra("id", String.valueOf(position + 1));
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}
}
