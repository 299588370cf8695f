/*
 * Lists departments as expandable groups, with each department's doctors and clinic times as its
 * children. The list is built like the health-education screen: two parallel arrays become
 * JkzxAct.Bean items shown by JkzxAct.MyAdapter. initEvent adds a child-click listener that
 * ignores which child was tapped, so every doctor in every department dials the same booking
 * number. Both initData and initEvent use yygh_list, so initView must run before them.
 */
package com.elvivia.lido.ui.zhyl;

import android.view.View;
import android.widget.ExpandableListView;

import com.elvivia.lido.R;
import com.elvivia.lido.base.BaseAct;
import com.elvivia.lido.help.ViewHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 预约挂号：科室下列出医生与出诊时间，点医生拨打预约挂号电话
 */
public class YyghAct extends BaseAct {

	/** 预约挂号电话（卫生健康服务热线） */
	private static final String YYGH_TEL = "12320";

	private static final String[] DEPARTMENTS = { "内科", "外科", "老年病科", "眼科", "口腔科" };

	/**
	 * Row i lists the doctors of DEPARTMENTS[i], and rows may differ in length. DOCTORS needs one
	 * row for every department.
	 */
	private static final String[][] DOCTORS = {
			{ "王建国  主任医师  周一、周三上午", "李秀英  副主任医师  周二、周四全天" },
			{ "张伟  主任医师  周二上午", "刘洋  主治医师  周五全天" },
			{ "陈淑芬  主任医师  周一至周五上午", "赵明  主治医师  周六上午" },
			{ "孙丽  副主任医师  周三全天" },
			{ "周强  主治医师  周一、周四下午" } };

	private ExpandableListView yygh_list;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_yygh);
		initTextTitle("预约挂号");
		yygh_list = ViewHelper.get(this, R.id.yygh_list);
	}

	@Override
	protected void initData() {
		List<JkzxAct.Bean> list = new ArrayList<JkzxAct.Bean>();
		for (int i = 0; i < DEPARTMENTS.length; i++) {
			JkzxAct.Bean bean = new JkzxAct.Bean();
			bean.title = DEPARTMENTS[i];
			bean.answer = Arrays.asList(DOCTORS[i]);
			list.add(bean);
		}
		yygh_list.setAdapter(new JkzxAct.MyAdapter(this, list));
	}

	@Override
	protected void initEvent() {
		initLeftIv();
		yygh_list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				ViewHelper.toDialView(YyghAct.this, YYGH_TEL);
				// Returning true tells the list the click was consumed.
				return true;
			}
		});
	}
}
