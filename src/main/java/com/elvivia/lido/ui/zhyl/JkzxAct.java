/*
 * Shows a health-consultation screen as an expandable list where each group is a question and its
 * children are its answer texts. The list is built once in initData from three fixed
 * question-and-advice pairs followed by entries read through DbUtils, and the same list object is
 * handed to the adapter, so later additions appear after notifyDataSetChanged. Submitting text
 * saves a question with no answers, appends it, and shows a blocking progress dialog that a
 * delayed handler message closes about two seconds later with a success toast.
 */
package com.elvivia.lido.ui.zhyl;

import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.elvivia.lido.R;
import com.elvivia.lido.base.BaseAct;
import com.elvivia.lido.help.CustomHandler;
import com.elvivia.lido.help.ViewHelper;
import com.elvivia.lido.help.ViewHolderHelper;
import com.elvivia.lido.provider.DbUtils;
import com.elvivia.lido.util.StringUtil;
import com.elvivia.lido.util.ToastUtil;
import com.elvivia.lido.widget.CommonProgressDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 健康咨询页面
 *
 */
public class JkzxAct extends BaseAct implements View.OnClickListener{

	private ExpandableListView jkzx_list;
	private EditText response_input;
	/**
	 * Backing list shared by reference with mAdapter; the three built-in entries always fill
	 * groups 0 to 2, then stored entries follow, then ones submitted during this session.
	 */
	private List<Bean> mList;
	private MyAdapter mAdapter;
	/**
	 * Kept in a field so the handler can cancel it; each submit replaces it with a new dialog.
	 */
	private CommonProgressDialog dialog;

	/**
	 * Fixed question and advice pairs placed ahead of stored entries; each advice becomes the
	 * single child of its question.
	 */
	private static final String TITLE_1 = "高血压什么程度需要用药？";
	private static final String ADVICE_1 = "建议：您好！根据您的病情描述一般高血压超过140/90mmhg的应进行药物治疗。可以根据基础血压和临床症状进行调节用药。";
	private static final String TITLE_2 = "得了糜烂性胃炎应该怎样治好呢？";
	private static final String ADVICE_2 = "建议：你好，根据你的描述情况首先注意规律饮食，禁忌辛辣食物，给予阿莫西林，奥美拉唑，三九胃泰药物治疗。";
	private static final String TITLE_3 = "请问这是不是肠胃炎，胃部有灼烧感?";
	private static final String ADVICE_3 = "建议：你的情况考虑浅表性胃炎或消化道溃疡，建议呼气试验检查，再决定是否加服抗菌素。";

	/**
	 * Runs when the delayed message from addSuccess arrives: it confirms the submission and closes
	 * the progress dialog if one was created.
	 */
	private CustomHandler mHandler = new CustomHandler(this) {
		@Override
		protected void handleCustomMessage(Message msg) {
			ToastUtil.show(JkzxAct.this, "发表咨询成功");
			if(dialog != null){
				dialog.cancel();
			}
		}
	};

	@Override
	protected void initView() {
		setContentView(R.layout.activity_jkzx);
		((TextView)findViewById(R.id.top_title)).setText(R.string.jkzx);
		jkzx_list = ViewHelper.get(this, R.id.jkzx_list);
		response_input = ViewHelper.get(this, R.id.response_input);
	}

	/**
	 * Depends on initView having already set jkzx_list. Group 0 always exists because the built-in
	 * entries are added first, so expanding it stays in range even when nothing is stored.
	 */
	@Override
	protected void initData() {
		mList = new ArrayList<Bean>();

		Bean bean1 = new Bean();
		bean1.title = TITLE_1;
		List<String> aList = new ArrayList<String>();
		aList.add(ADVICE_1);
		bean1.answer = aList;
		mList.add(bean1);

		Bean bean2 = new Bean();
		bean2.title = TITLE_2;
		List<String> aList1 = new ArrayList<String>();
		aList1.add(ADVICE_2);
		bean2.answer = aList1;
		mList.add(bean2);

		Bean bean3 = new Bean();
		bean3.title = TITLE_3;
		List<String> aList2 = new ArrayList<String>();
		aList2.add(ADVICE_3);
		bean3.answer = aList2;
		mList.add(bean3);

		// Stored entries go after the built-ins, so with two saved questions the list holds five
		// groups.
		List<Bean> localList = DbUtils.getJkzxList(this);
		mList.addAll(localList);

		mAdapter = new MyAdapter(this, mList);
		jkzx_list.setAdapter(mAdapter);
		jkzx_list.expandGroup(0);
	}

	@Override
	protected void initEvent() {
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_resp_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_resp_submit:
			// Trimmed, so input made only of spaces counts as empty and gets the prompt instead of
			// being saved.
			String title = response_input.getText().toString().trim();
			if(StringUtil.isEmpty(title)){
				ToastUtil.show(this, R.string.input_jkzx);
			}else{
				// The new entry has no answer list; getChildrenCount reports 0 for it, so it shows
				// as a question that expands to nothing.
				Bean bean = new Bean();
				bean.title = title;
				// Stored so getJkzxList returns it the next time the screen loads, and added to
				// mList so it shows now without a reload.
				DbUtils.addJkzx(this, bean);
				mList.add(bean);
				mAdapter.notifyDataSetChanged();
				addSuccess();
			}
			break;
		}
	}
	/**
	 * 添加成功
	 */
	private void addSuccess(){
		// Cannot be dismissed by back press or outside touch, so it stays until the handler
		// message arrives 2000 ms later.
		dialog = new CommonProgressDialog(JkzxAct.this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
		response_input.setText(null);
		mHandler.sendEmptyMessageDelayed(0, 2000);
	}

	/**
	 * Reads groupList directly instead of copying it, so changes the activity makes to its list
	 * appear after notifyDataSetChanged.
	 */
	public static class MyAdapter extends BaseExpandableListAdapter{

		private LayoutInflater mInflater;
		private Context mContext;
		private List<Bean> groupList;

		public MyAdapter(Context context, List<Bean> mList){
			this.mContext = context;
			this.groupList = mList;
			mInflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getGroupCount() {
			return groupList.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			List<String> list = groupList.get(groupPosition).answer;
			// Questions entered on this screen have a null answer list, which is counted as zero
			// children; getChild and getChildView are only reached when this count is above zero.
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groupList.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return groupList.get(groupPosition).answer.get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Ids are plain positions, which is why hasStableIds returns false: an id does not
			// follow an item if the list order ever changes.
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			// Inflates a row only when no recycled view is offered, otherwise reuses it.
			convertView = convertView == null ? mInflater.inflate(R.layout.jkzx_group_item, parent, false) : convertView;
			TextView jkzx_title = ViewHolderHelper.get(convertView, R.id.jkzx_title);
			Bean bean = groupList.get(groupPosition);
			jkzx_title.setText(bean.title);
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			convertView = convertView == null ? mInflater.inflate(R.layout.jkzx_child_item, parent, false) : convertView;
			ViewGroup jkzx_child_root = ViewHolderHelper.get(convertView, R.id.jkzx_child_root);
			// The first answer under a question gets the green background and any later answer the
			// other one; with the built-in data each question has exactly one answer, so every
			// child shown is green.
			if(childPosition == 0){
				setViewBackgroundWithoutResettingPadding(jkzx_child_root, R.drawable.expandable_bg_green);
			}else{
				setViewBackgroundWithoutResettingPadding(jkzx_child_root, R.drawable.yygh_child_bg);
			}
			TextView jkzx_answer = ViewHolderHelper.get(convertView, R.id.jkzx_answer);
			String name = groupList.get(groupPosition).answer.get(childPosition);
			jkzx_answer.setText(name);
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		/**
		 * setBackgroundResource can replace a view's padding with the drawable's own padding, so
		 * the four values are read first and put back afterwards.
		 */
		public static void setViewBackgroundWithoutResettingPadding(final View v, final int backgroundResId) {
			final int paddingBottom = v.getPaddingBottom(), paddingLeft = v.getPaddingLeft();
			final int paddingRight = v.getPaddingRight(), paddingTop = v.getPaddingTop();
			v.setBackgroundResource(backgroundResId);
			v.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
		}
	}

	public static  class Bean{
		public String title;
		/**
		 * Null for questions entered on this screen.
		 */
		public List<String> answer;
	}
}
