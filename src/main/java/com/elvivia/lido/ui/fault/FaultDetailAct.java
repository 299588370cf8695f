/*
 * Shows one repair work order and lets the user rate it once handling is done. initView binds the
 * views and reads the incoming order_state. initData uses that state to show or hide the rating
 * controls, then posts order_id. parseResult fills the text fields, the progress timeline and the
 * report images, and for handled or rated orders it adds the finish remarks, finish images and
 * five rating buttons. comment_state holds the current rating, which the buttons set to "1"
 * through "5"; both the button clicks and getOrderComment use it, and getOrderComment checks it
 * and posts it with the comment text.
 */
package com.elvivia.lido.ui.fault;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.GridLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.elvivia.lido.R;
import com.elvivia.lido.base.App;
import com.elvivia.lido.base.BaseAct;
import com.elvivia.lido.help.BusinessResponseHandler;
import com.elvivia.lido.help.RequestParamsBuilder;
import com.elvivia.lido.help.ViewHelper;
import com.elvivia.lido.sporch.CommonAdapter;
import com.elvivia.lido.sporch.ViewHolder;
import com.elvivia.lido.util.AppUtil;
import com.elvivia.lido.util.HttpUtil;
import com.elvivia.lido.util.LogUtil;
import com.elvivia.lido.util.StringUtil;
import com.elvivia.lido.util.ToastUtil;
import com.elvivia.lido.widget.ImageDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 工单详情
 * 
 */
public class FaultDetailAct extends BaseAct implements View.OnClickListener {
	private ScrollView fault_scrollview;
	private ViewGroup comment_root, img_root, finish_img_root;
	private ListView schedule_list;
	private TextView order_type, order_status, order_create_time,
			order_accept_time, order_work_space, order_room_name,
			order_descripte, title_radio, finish_descripte, desc_title,
			title_bxtp, img_title, schedule_title;
	private Button btn_submit;
	private EditText edit_comment_content;
	/**
	 * order_state comes from the launching intent and drives the initial layout, while
	 * comment_state is the rating, first taken from the server and then from button taps.
	 */
	private String order_state, comment_state;
	private OrdrDetail orderDetail;
	private ScheduleAdapter mAdapter;
	private List<Schedule> mList;
	/**
	 * mImgs holds report image entries and mImgs2 finish image entries; the click listeners hand
	 * the whole array plus the tapped index to ImageDialog.
	 */
	private String mImgs[], mImgs2[];
	private String order_id;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_fault_detail);
		((TextView) ViewHelper.get(this, R.id.top_title)).setText("工单详情");
		order_state = getIntent().getStringExtra("order_state");
		fault_scrollview = ViewHelper.get(this, R.id.fault_scrollview);
		title_bxtp = ViewHelper.get(this, R.id.title_bxtp);
		order_type = ViewHelper.get(this, R.id.order_type);
		order_status = ViewHelper.get(this, R.id.order_status);
		order_create_time = ViewHelper.get(this, R.id.order_create_time);
		order_accept_time = ViewHelper.get(this, R.id.order_accept_time);
		order_work_space = ViewHelper.get(this, R.id.order_work_space);
		order_descripte = ViewHelper.get(this, R.id.order_descripte);
		order_room_name = ViewHelper.get(this, R.id.order_room_name);
		btn_submit = ViewHelper.get(this, R.id.btn_submit);
		edit_comment_content = ViewHelper.get(this, R.id.edit_comment_content);
		img_root = ViewHelper.get(this, R.id.img_root);
		title_radio = ViewHelper.get(this, R.id.title_radio);
		comment_root = ViewHelper.get(this, R.id.comment_root);
		desc_title = ViewHelper.get(this, R.id.desc_title);
		finish_descripte = ViewHelper.get(this, R.id.finish_descripte);
		img_title = ViewHelper.get(this, R.id.img_title);
		finish_img_root = ViewHelper.get(this, R.id.finish_img_root);
		schedule_title = ViewHelper.get(this, R.id.schedule_title);
		schedule_list = ViewHelper.get(this, R.id.schedule_list);
		mList = new ArrayList<Schedule>();
		// mList backs the timeline adapter and is refilled in place by parseResult.
		mAdapter = new ScheduleAdapter(this, R.layout.item_schedule, mList);
		schedule_list.setAdapter(mAdapter);

	}

	@Override
	protected void initData() {
		order_id = getIntent().getStringExtra("order_id");
		// Visibility is set from the intent's state before the request returns, so the screen is
		// laid out for that state while loading; parseResult later adjusts it from the server's
		// handle_status.
		showView(order_state);
		RequestParams params = RequestParamsBuilder.begin().addToken()
				.addUserInfo().add("order_id", order_id).end();
		HttpUtil.post("https://203.0.113.10/community/rest/fault/getOrderDetail", params,
				new BusinessResponseHandler(this, true) {

					@Override
					protected void onBusinessSuccess(JSONObject response,
							Object extra) {
						super.onBusinessSuccess(response, extra);
						parseResult(response);

					}
				});

	}

	private void parseResult(JSONObject resp) {
		// Gson maps the "data" object onto OrdrDetail by matching field names, so the field
		// spellings must match the response keys.
		orderDetail = new Gson().fromJson(resp.optJSONObject("data")
				.toString(), OrdrDetail.class);
		if (orderDetail != null) {
			order_type.setText(orderDetail.getType_name());
			order_status.setText(getStateString(orderDetail.getHandle_status()));
			order_create_time.setText(orderDetail.getCreate_time());
			order_accept_time.setText(orderDetail.getAccpet_time());
			order_work_space.setText(orderDetail.getWork_space());
			order_room_name.setText(orderDetail.getBuilding_name());
			order_descripte.setText(orderDetail.getDescripte());
			comment_state = orderDetail.getComment_state();

			// 过程信息
			if (orderDetail.getWotreeList() == null
					|| orderDetail.getWotreeList().size() == 0) {
				// An absent or empty progress list hides both the timeline title and the list
				// instead of showing an empty list.
				schedule_title.setVisibility(View.GONE);
				schedule_list.setVisibility(View.GONE);
			} else {
				schedule_title.setVisibility(View.VISIBLE);
				schedule_list.setVisibility(View.VISIBLE);
				mList.clear();
				mList.addAll(orderDetail.getWotreeList());
				mAdapter.notifyDataSetChanged();
			}

			// Only status 3 (handled) gets editable rating buttons. Status 4 (rated) gets
			// read-only buttons and shows the earlier comment if there is one. Other statuses add
			// no finish info or buttons.
			if (orderDetail.getHandle_status() == 3) {// 处理完成
				addButton(true);
			} else if (orderDetail.getHandle_status() == 4) {// 已评价
				if (StringUtil.isEmpty(orderDetail.getComment_content())) {
					edit_comment_content.setVisibility(View.GONE);
				} else {
					edit_comment_content.setVisibility(View.VISIBLE);
					edit_comment_content
							.setText(orderDetail.getComment_content());
				}
				addButton(false);
			}
			showImgView();
			fault_scrollview.scrollTo(0, 0);
		}

	}

	private void showView(String state) {
		// States "1" and "2" hide the same controls; "3" shows the input and the submit button;
		// "4" shows the rating row but hides and disables the text box. Any other value leaves the
		// layout's default visibility.
		if (TextUtils.equals("1", state)) {// 未处理
			btn_submit.setVisibility(View.GONE);
			edit_comment_content.setVisibility(View.GONE);
			title_radio.setVisibility(View.GONE);
			comment_root.setVisibility(View.GONE);
		} else if(TextUtils.equals("2", state)){//处理中
			btn_submit.setVisibility(View.GONE);
			edit_comment_content.setVisibility(View.GONE);
			title_radio.setVisibility(View.GONE);
			comment_root.setVisibility(View.GONE);
		}else if (TextUtils.equals("3", state)) {// 处理完成
			btn_submit.setVisibility(View.VISIBLE);
			edit_comment_content.setVisibility(View.VISIBLE);
			title_radio.setVisibility(View.VISIBLE);
			comment_root.setVisibility(View.VISIBLE);
		} else if (TextUtils.equals("4", state)) {// 已评价
			btn_submit.setVisibility(View.GONE);
			edit_comment_content.setVisibility(View.GONE);
			edit_comment_content.setEnabled(false);
			title_radio.setVisibility(View.VISIBLE);
			comment_root.setVisibility(View.VISIBLE);

		}
	}

	// 动态添加按钮
	private void addButton(boolean canEdit) {
		//加载完成信息
		if (StringUtil.isNotEmpty(orderDetail.getFinish_remark())) {
			desc_title.setVisibility(View.VISIBLE);
			finish_descripte.setVisibility(View.VISIBLE);
			finish_descripte.setText(orderDetail.getFinish_remark());
		}
		// A null finish_img skips the finish images; otherwise the string is split on commas, so
		// "a.jpg,b.jpg" yields two thumbnails.
		String finishImg = orderDetail.getFinish_img();
		mImgs2 = finishImg == null ? null : finishImg.split(",");
		if (mImgs2 != null) {
			img_title.setVisibility(View.VISIBLE);
			finish_img_root.setVisibility(View.VISIBLE);
			int gap = getResources().getDimensionPixelSize(R.dimen.imgs_gap);
			// Four square thumbnails per row: screen width minus three gaps between columns and
			// two side margins, divided by four. For width 1080, gap 10 and a dip2px(10) of 30:
			// (1080 − 30 − 60) / 4 = 247 after integer division.
			int w = (App.getInstance().appData.getWidth() - gap * 3 - AppUtil
					.dip2px(this, 10) * 2) / 4;
			for (int i = 0; i < mImgs2.length; i++) {
				ImageView imageView = new ImageView(this);
				GridLayout.LayoutParams params = new GridLayout.LayoutParams();
				params.height = w;
				params.width = w;
				params.topMargin = gap;
				// Only the first image of each row of four (index 0, 4, 8…) has no left margin, so
				// the three gaps counted in w fall between the columns.
				if (i % 4 != 0) {
					params.leftMargin = gap;
				}
				imageView.setLayoutParams(params);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// Each finish entry is appended to a fixed base path, unlike the report images in
				// showImgView, which are loaded as given.
				ViewHelper.imageLoader.displayImage("http://203.0.113.10/community/info_img_path/"
						+ mImgs2[i], imageView, ViewHelper.options);
				finish_img_root.addView(imageView);
				// The index is stored as the tag so the click handler knows which image to open.
				imageView.setTag(i);
				imageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						int i = (Integer) v.getTag();
						new ImageDialog(FaultDetailAct.this, mImgs2, i).show();
					}
				});
			}
		}

		// There are always five rating buttons, each tagged with its index 0 to 4.
		for (int i = 0; i < 5; i++) {
			View view = LayoutInflater.from(this).inflate(
					R.layout.comment_item, comment_root, false);
			Button btn_comment = ViewHelper.get(view, R.id.btn_comment);
			btn_comment.setTag(i);
			if (StringUtil.isNotEmpty(comment_state)) {
				// A rating of N selects buttons 0 to N−1; for example, "3" selects the first
				// three.
				btn_comment.setSelected(i < Integer.parseInt(comment_state));
			}
			// When canEdit is false no listener is set, so a rated order's buttons can't be
			// changed.
			if (canEdit) {
				btn_comment.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Tapping the button tagged 2 stores rating "3", and changeComment(2)
						// selects buttons 0 through 2.
						comment_state = ((Integer) v.getTag()) + 1 + "";
						changeComment((Integer) v.getTag());
					}
				});
			}
			comment_root.addView(view);
		}
		fault_scrollview.scrollTo(0, 0);
	}

	/**
	 * Walks every child of comment_root, selecting those at or below index i and clearing the
	 * rest; each child is expected to be a comment_item holding a btn_comment.
	 */
	private void changeComment(int i) {
		int count = comment_root.getChildCount();
		for (int j = 0; j < count; j++) {
			Button btn_comment = ViewHelper.get(comment_root.getChildAt(j),
					R.id.btn_comment);
			if (j <= i) {
				btn_comment.setSelected(true);
			} else {
				btn_comment.setSelected(false);
			}
		}
	}

	@Override
	protected void initEvent() {
		findViewById(R.id.btn_back).setOnClickListener(this);
		btn_submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_back) {
			finish();
		} else if (id == R.id.btn_submit) {
			getOrderComment();
		}
	}

	private void getOrderComment() {
		// A rating is required, and text is required for every rating except "5", so a top rating
		// may be sent without a comment.
		if (StringUtil.isEmpty(comment_state)) {
			ToastUtil.show(this, "请选择您的评价");
		} else if (!TextUtils.equals(comment_state, "5")
				&& StringUtil.isEmpty(edit_comment_content.getText().toString()
						.trim())) {
			ToastUtil.show(this, "请填写评价内容");
		} else {
			RequestParams params = RequestParamsBuilder.begin().addToken()
					.addUserInfo().add("order_id", order_id)
					.add("comment_state", comment_state)
					.add("comment_content", edit_comment_content.getText() 
							.toString().trim())
					.end();
			HttpUtil.post("https://203.0.113.10/community/rest/fault/getOrderComment", params,
					new BusinessResponseHandler(this, true) {

						@Override
						protected void onBusinessSuccess(JSONObject response,
								Object extra) {
							super.onBusinessSuccess(response, extra);
							ToastUtil.show(FaultDetailAct.this, "评价成功");
							// RESULT_OK is returned only when the screen was opened for a handled
							// order ("3"), so a caller waiting for a result sees OK only in that
							// case.
							if (TextUtils.equals(order_state, "3")) {
								setResult(Activity.RESULT_OK);
							}
							finish();

						}
					});
		}
	}

	private void showImgView() {
		String imgs = orderDetail.getImg_list();
		// An empty img_list hides the report image title and grid.
		if (StringUtil.isEmpty(imgs)) {
			LogUtil.i(TAG, "no imgs");
			title_bxtp.setVisibility(View.GONE);
			img_root.setVisibility(View.GONE);
		} else {
			title_bxtp.setVisibility(View.VISIBLE);
			img_root.setVisibility(View.VISIBLE);
			mImgs = imgs.split(",");
			int gap = getResources().getDimensionPixelSize(R.dimen.imgs_gap);
			int w = (App.getInstance().appData.getWidth() - gap * 3 - AppUtil
					.dip2px(this, 10) * 2) / 4;
			for (int i = 0; i < mImgs.length; i++) {
				ImageView imageView = new ImageView(this);
				GridLayout.LayoutParams params = new GridLayout.LayoutParams();
				params.height = w;
				params.width = w;
				params.topMargin = gap;
				if (i % 4 != 0) {
					params.leftMargin = gap;
				}
				imageView.setLayoutParams(params);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// Report image entries are passed to the image loader as they are, with no base
				// path.
				ViewHelper.imageLoader.displayImage(mImgs[i], imageView,
						ViewHelper.options);
				img_root.addView(imageView);
				imageView.setTag(i);
				imageView.setOnClickListener(imgClickListener);
			}
			img_root.setVisibility(View.VISIBLE);
			fault_scrollview.scrollTo(0, 0);

		}

	}

	/**
	 * One listener serves all report thumbnails; it reads the index from the tag and opens
	 * ImageDialog over mImgs at that index.
	 */
	private View.OnClickListener imgClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int i = (Integer) v.getTag();
			new ImageDialog(FaultDetailAct.this, mImgs, i).show();
		}
	};

	/**
	 * Gson target for the order detail. handle_status is an int (1 to 4, as getStateString uses
	 * it), while comment_state is a string that addButton parses as a number.
	 */
	public class OrdrDetail {
		private String descripte, img_list, building_name, work_space,
				accpet_time, create_time, type_name, finish_remark;
		private List<Schedule> wotreeList;
		private int handle_status;
		private String finish_img, comment_state, comment_content;

		public String getBuilding_name() {
			return building_name;
		}

		public void setBuilding_name(String building_name) {
			this.building_name = building_name;
		}

		public List<Schedule> getWotreeList() {
			return wotreeList;
		}

		public void setWotreeList(List<Schedule> wotreeList) {
			this.wotreeList = wotreeList;
		}

		public String getFinish_remark() {
			return finish_remark;
		}

		public void setFinish_remark(String finish_remark) {
			this.finish_remark = finish_remark;
		}

		public String getFinish_img() {
			return finish_img;
		}

		public void setFinish_img(String finish_img) {
			this.finish_img = finish_img;
		}

		public String getWork_space() {
			return work_space;
		}

		public void setWork_space(String work_space) {
			this.work_space = work_space;
		}

		public String getType_name() {
			return type_name;
		}

		public void setType_name(String type_name) {
			this.type_name = type_name;
		}

		public int getHandle_status() {
			return handle_status;
		}

		public void setHandle_status(int handle_status) {
			this.handle_status = handle_status;
		}

		public String getCreate_time() {
			return create_time;
		}

		public void setCreate_time(String create_time) {
			this.create_time = create_time;
		}

		public String getAccpet_time() {
			return accpet_time;
		}

		public void setAccpet_time(String accpet_time) {
			this.accpet_time = accpet_time;
		}

		public String getDescripte() {
			return descripte;
		}

		public void setDescripte(String descripte) {
			this.descripte = descripte;
		}

		public String getImg_list() {
			return img_list;
		}

		public void setImg_list(String img_list) {
			this.img_list = img_list;
		}

		public String getComment_state() {
			return comment_state;
		}

		public void setComment_state(String comment_state) {
			this.comment_state = comment_state;
		}

		public String getComment_content() {
			return comment_content;
		}

		public void setComment_content(String comment_content) {
			this.comment_content = comment_content;
		}
	}

	/**
	 * Maps handle_status 1–4 to its label; any other value yields an empty string.
	 */
	private String getStateString(int state) {
		String mState = "";
		switch (state) {
		case 1:
			mState = "未处理";
			break;
		case 2:
			mState = "处理中";
			break;
		case 3:
			mState = "处理完成";
			break;
		case 4:
			mState = "已评价";
			break;

		default:
			break;
		}
		return mState;
	}

	public class Schedule {
		private String employee_name, time, content;

		public String getEmployee_name() {
			return employee_name;
		}

		public void setEmployee_name(String employee_name) {
			this.employee_name = employee_name;
		}

		public String getTime() {
			return time;
		}

		public void setTime(String time) {
			this.time = time;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

	}

	/**
	 * Timeline rows: the connecting lines are hidden above the first row and below the last, so a
	 * single row shows no lines.
	 */
	public class ScheduleAdapter extends CommonAdapter<Schedule> {
		private Context mContext;

		public ScheduleAdapter(Context context, int layoutId, List<Schedule> datas) {
			super(context, layoutId, datas);
			this.mContext = context;
		}

		@Override
		public void convert(ViewHolder holder, Schedule t) {
			holder.setText(R.id.time, t.getTime());
			View line_top = holder.getView(R.id.line_top);
			View line_bottom1 = holder.getView(R.id.line_bottom1);
			View line_bottom2 = holder.getView(R.id.line_bottom2);
			if (holder.getPosition() == 0) {
				line_top.setVisibility(View.INVISIBLE);
			} else {
				line_top.setVisibility(View.VISIBLE);
			}

			if (holder.getPosition() == getCount() - 1) {
				line_bottom1.setVisibility(View.INVISIBLE);
				line_bottom2.setVisibility(View.INVISIBLE);
			} else {
				line_bottom1.setVisibility(View.VISIBLE);
				line_bottom2.setVisibility(View.VISIBLE);
			}
			TextView content = holder.getView(R.id.content);
			String ss = t.getContent();
			String s = t.getEmployee_name();
			// The first occurrence of the employee's name in the content is coloured main_btn_nor
			// through a span; if the name is empty or absent from the content, the content is
			// shown plain.
			if (StringUtil.isNotEmpty(s)) {
				if (ss.indexOf(s) >= 0) {
					content.setText(StringUtil.setSpan(mContext, ss,
							ss.indexOf(s), ss.indexOf(s) + s.length(),
							R.color.main_btn_nor));
				} else {
					content.setText(ss);
				}
			} else {
				content.setText(ss);
			}

		}
		
	}

}
