/*
 * Builds the health-education screen as an expandable list. initView inflates the layout and finds
 * the list. initData then pairs each entry of TITLES with the row of CONTENTS at the same index,
 * turning each pair into a JkzxAct.Bean, and shows them through JkzxAct.MyAdapter, the adapter the
 * consultation screen also uses. initData relies on jkjy_list being assigned in initView, so
 * initView has to run first.
 */
package com.elvivia.lido.ui.zhyl;

import android.widget.ExpandableListView;

import com.elvivia.lido.R;
import com.elvivia.lido.base.BaseAct;
import com.elvivia.lido.help.ViewHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 健康教育：常见健康知识，点标题展开正文（列表样式同健康咨询）
 */
public class JkjyAct extends BaseAct {

	private static final String[] TITLES = {
			"老年人如何科学控制血压？",
			"糖尿病患者的日常饮食要点",
			"冬季如何预防心脑血管疾病？",
			"老年人防跌倒小常识" };

	/**
	 * Row i holds the paragraphs shown under TITLES[i]. CONTENTS needs at least as many rows as
	 * TITLES, or the loop in initData goes past its end.
	 */
	private static final String[][] CONTENTS = {
			{ "每天定时测量血压并记录，按医嘱规律服药，不可自行停药或减量。",
					"饮食少盐，每日食盐不超过6克；戒烟限酒，保持情绪稳定，适量散步、打太极等有氧运动。" },
			{ "定时定量进餐，主食粗细搭配，多吃绿叶蔬菜，少吃含糖高的水果和甜食。",
					"烹调以蒸、煮、炖为主，少油少盐；随身携带糖果，出现心慌、出冷汗等低血糖症状时及时补充。" },
			{ "注意头部和手脚保暖，外出时戴帽子和围巾，避免突然从温暖的室内走到寒冷的室外。",
					"清晨起床动作宜慢，醒后先在床上躺一会儿再起身；如出现胸闷、肢体麻木、口角歪斜，立即拨打120。" },
			{ "家中保持地面干燥、通道畅通，卫生间加装扶手和防滑垫，夜间留一盏小夜灯。",
					"穿合脚的防滑鞋，起身、转身动作放慢；行动不便者外出使用拐杖，必要时有人陪同。" } };

	private ExpandableListView jkjy_list;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_jkjy);
		initTextTitle("健康教育");
		jkjy_list = ViewHelper.get(this, R.id.jkjy_list);
	}

	@Override
	protected void initData() {
		List<JkzxAct.Bean> list = new ArrayList<JkzxAct.Bean>();
		for (int i = 0; i < TITLES.length; i++) {
			JkzxAct.Bean bean = new JkzxAct.Bean();
			bean.title = TITLES[i];
			bean.answer = Arrays.asList(CONTENTS[i]);
			list.add(bean);
		}
		jkjy_list.setAdapter(new JkzxAct.MyAdapter(this, list));
		// Opens the first topic so the screen does not start fully collapsed.
		jkjy_list.expandGroup(0);
	}

	@Override
	protected void initEvent() {
		initLeftIv();
	}
}
