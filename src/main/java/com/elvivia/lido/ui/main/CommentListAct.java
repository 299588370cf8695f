/*
 * Shows the comments on one activity, whose id arrives as the intent extra "activity_id", and lets
 * the user post a new one. initView builds the views and binds an adapter to the shared mList,
 * which must exist before any list response arrives; initData then fetches the list. Each
 * successful fetch replaces mList's contents with the server's data field parsed by Gson and
 * refreshes the adapter. Tapping send posts the typed text and, on success, marks the result OK,
 * clears the input and fetches the list again.
 */
package com.elvivia.lido.ui.main;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.elvivia.lido.R;
import com.elvivia.lido.base.BaseAct;
import com.elvivia.lido.help.BusinessResponseHandler;
import com.elvivia.lido.help.RequestParamsBuilder;
import com.elvivia.lido.help.ViewHelper;
import com.elvivia.lido.sporch.CommonAdapter;
import com.elvivia.lido.sporch.ViewHolder;
import com.elvivia.lido.util.HttpUtil;
import com.elvivia.lido.util.LogUtil;
import com.elvivia.lido.util.ToastUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 评论
 */
public class CommentListAct extends BaseAct implements View.OnClickListener{
	private TextView tv_no_data;
	private ListView lv_comment_list;
	private EditText editContent;
	private Button send;
	/**
	 * Backing list shared with mAdapter; it is only cleared and refilled in place, so the adapter
	 * keeps reading the same list object.
	 */
	private List<Comment> mList;
	private CommentAdapter mAdapter;
	@Override
	protected void initView() {
		setContentView(R.layout.activity_comment_list);
		((TextView)ViewHelper.get(this, R.id.top_title)).setText("评论");
		tv_no_data=ViewHelper.get(this, R.id.tv_no_data);
		lv_comment_list=ViewHelper.get(this, R.id.lv_comment_list);
		editContent=ViewHelper.get(this, R.id.editContent);
		send=ViewHelper.get(this, R.id.send);
		
		mList=new ArrayList<Comment>();
		mAdapter=new CommentAdapter(this, R.layout.event_comment_item, mList);
		lv_comment_list.setAdapter(mAdapter);
	}

	@Override
	protected void initData() {
		// The first load passes true to the response handler, while the reload after posting
		// passes false.
		requestCommentList(true);
	}
	/**
	 * 评论列表
	 */
	private void requestCommentList(boolean flag){
		// Both this request and the post send the same activity id taken from the launching
		// intent, so the list shown and the comment posted refer to one activity.
		RequestParams params=RequestParamsBuilder.begin().addToken(true).addUserInfo(true).add("activity_id", getIntent().getStringExtra("activity_id"),true).end(true);
		HttpUtil.post("https://203.0.113.1/community/restV101/activity/activityCommentList", params, new BusinessResponseHandler(this,flag){
			@Override
			protected void onBusinessSuccess(JSONObject response, Object extra) {
				super.onBusinessSuccess(response, extra);
				Gson gson=new Gson();
				Type listType=new TypeToken<List<Comment>>(){}.getType();
				// If data is absent, optString yields an empty string and Gson returns null, which
				// the check below treats like an empty list.
				List<Comment> list=gson.fromJson(response.optString("data"), listType);
				// Clearing before adding replaces rather than appends, so the reload after posting
				// does not duplicate earlier comments.
				mList.clear();
				if(list != null && !list.isEmpty()){
					mList.addAll(list);
				}
				mAdapter.notifyDataSetChanged();
				// The empty view is attached only once a response arrives, so the no-data text
				// stays hidden while the first request is pending; afterwards it shows whenever
				// mList is left empty.
				lv_comment_list.setEmptyView(tv_no_data);
			}
		});
	}
	@Override
	protected void initEvent() {
		findViewById(R.id.btn_back).setOnClickListener(this);
		send.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send:
			requestComment();
			break;

		case R.id.btn_back:
			finish();
			break;
		}
	}
	
	/**
	 * 发表评论
	 */
	private void requestComment(){
		// Returns without posting when ViewHelper reports a fast click, only logging it.
		if(ViewHelper.isFastClick()){
			LogUtil.i(TAG, "fast click");
			return;
		}
		String content=editContent.getText().toString();
		// Only zero-length text is refused; text made of spaces alone is posted as typed.
		if(TextUtils.isEmpty(content)){
			ToastUtil.show(this, "评论不能为空");
			return;
		}
		RequestParams params=RequestParamsBuilder.begin().addToken(true).addCommunity(true).addUserInfo(true).add("activity_id", getIntent().getStringExtra("activity_id"), true).add("comment", content, true).end(true);
		HttpUtil.post("https://203.0.113.1/community/restV101/activity/activityComment", params, new BusinessResponseHandler(this, true){
			@Override
			protected void onBusinessSuccess(JSONObject response, Object extra) {
				super.onBusinessSuccess(response, extra);
				// Tells the launching screen that a comment was added.
				setResult(RESULT_OK);
				ToastUtil.show(CommentListAct.this, "发布评论成功");
				editContent.setText("");
				// Reloads the list with false passed to the handler so the new comment appears.
				requestCommentList(false);
			}
		});
	}
	/**
	 * 评论实体类
	 */
	public class Comment{
		/**
		 * Field names match the keys of each item in the data array, which Gson fills by name.
		 */
		private String user_name;
		private String comment;
		private String comment_time;
		public String getUser_name() {
			return user_name;
		}
		public void setUser_name(String user_name) {
			this.user_name = user_name;
		}
		public String getComment() {
			return comment;
		}
		public void setComment(String comment) {
			this.comment = comment;
		}
		public String getComment_time() {
			return comment_time;
		}
		public void setComment_time(String comment_time) {
			this.comment_time = comment_time;
		}
		
		
	}
	/**
	 * 评论Adapter
	 */
	public class CommentAdapter extends CommonAdapter<Comment>{

		public CommentAdapter(Context context, int layoutId, List<Comment> datas) {
			super(context, layoutId, datas);
		}

		@Override
		public void convert(ViewHolder holder, Comment t) {
			// A null user name renders as "null:" because string concatenation turns null into
			// that text.
			holder.setText(R.id.nikeName, t.getUser_name()+":");
			holder.setText(R.id.dateTime, t.getComment_time());
			holder.setText(R.id.content, t.getComment());
		}
		
		
		
	}

}
