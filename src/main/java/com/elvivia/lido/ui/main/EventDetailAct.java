/*
 * Shows one activity's details, loaded by the "activity_id" extra of the launching intent, and
 * lets the user like or unlike it, open its comments and enroll in it. requestData posts the id,
 * and its success callback replaces the shared event field, fills every view, then derives the
 * enroll button state and the like state from it. The like, enroll and comment actions all read
 * event, which stays null until the first detail response arrives. After a successful enrollment
 * the screen sets RESULT_OK for its caller, and both enrollment and a RESULT_OK from the comment
 * screen trigger a fresh requestData(false).
 */
package com.elvivia.lido.ui.main;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elvivia.lido.R;
import com.elvivia.lido.base.BaseAct;
import com.elvivia.lido.entity.Event;
import com.elvivia.lido.help.BusinessResponseHandler;
import com.elvivia.lido.help.RequestParamsBuilder;
import com.elvivia.lido.help.ViewHelper;
import com.elvivia.lido.util.HttpUtil;
import com.elvivia.lido.util.LogUtil;
import com.elvivia.lido.util.ToastUtil;
import com.elvivia.lido.widget.EventSignDialog;
import com.elvivia.lido.widget.TiledImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class EventDetailAct extends BaseAct implements View.OnClickListener{

	private TextView tv_event_name,tv_event_people,tv_event_addr,tv_event_time,tv_event_end_time,tv_event_owner;
	private WebView wv_event_content,wv_sign_content;
	private Button tv_to_sign;
	private TextView prise_txt,comment_text;
	private View prise,comment;
	/**
	 * Shared image loader; the options show a transparent drawable while loading, for an empty URI
	 * and on failure, and cache images in memory and on disc.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
			.showImageForEmptyUri(R.drawable.transparent).showImageOnFail(R.drawable.transparent)
			.showStubImage(R.drawable.transparent).build();
	private TiledImageView iv_event_pic;
	/**
	 * Null until the detail request succeeds; each detail response replaces it, and the like
	 * callback mutates it in place.
	 */
	private Event event;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_event_detail);
		((TextView)ViewHelper.get(this, R.id.top_title)).setText("活动详情");
		tv_event_name = (TextView)ViewHelper.get(this, R.id.tv_event_name);
		tv_event_people = (TextView)ViewHelper.get(this, R.id.tv_event_people);
		tv_event_addr = (TextView)ViewHelper.get(this, R.id.tv_event_addr);
		tv_event_time = (TextView)ViewHelper.get(this, R.id.tv_event_time);
		tv_event_end_time = (TextView)ViewHelper.get(this, R.id.tv_event_end_time);
		tv_event_owner = (TextView)ViewHelper.get(this, R.id.tv_event_owner);
		wv_event_content = (WebView)ViewHelper.get(this, R.id.wv_event_content);
		wv_sign_content = (WebView)ViewHelper.get(this, R.id.wv_sign_content);
		tv_to_sign = (Button)ViewHelper.get(this, R.id.tv_to_sign);
		prise = ViewHelper.get(this, R.id.prise);
		comment = ViewHelper.get(this, R.id.comment);
		prise_txt = (TextView)ViewHelper.get(this, R.id.prise_txt);
		comment_text = (TextView)ViewHelper.get(this, R.id.comment_text);
		iv_event_pic = (TiledImageView)ViewHelper.get(this, R.id.iv_event_pic);
	}

	@Override
	protected void initData() {
		requestData(true);
	}
	
	/**
	 * The loading flag is passed straight to BusinessResponseHandler; the first load passes true,
	 * and refreshes after enrolling or returning from comments pass false.
	 */
	private void requestData(boolean loading){
		RequestParams params = RequestParamsBuilder.begin()
				.addToken(true)
				.addUserInfo(true)
				.add("activity_id",getIntent().getStringExtra("activity_id"),true)
				.end(true);
		HttpUtil.post("https://203.0.113.10/community/restV101/activity/queryActivityDetails", params, new BusinessResponseHandler(this,loading){
			@Override
			protected void onBusinessSuccess(JSONObject json,Object obj) {
				super.onBusinessSuccess(json,obj);
				// Parses the "data" member of the response; any local like changes are overwritten
				// by the server's values on each reload.
				event = new Gson().fromJson(json.optString("data"), Event.class);
				tv_event_name.setText(event.getActivity_name());
				imageLoader.displayImage("http://203.0.113.10/community/info_img_path/"+event.getActivity_img(), iv_event_pic, options);
				// Renders "enrolled/limit人", for example 12 and 30 become "12/30人".
				tv_event_people.setText(new StringBuilder().append(event.getEnrollCount()).append("/").append(event.getEnroll_limit()).append("人").toString());
				tv_event_addr.setText(event.getAddress());
				tv_event_time.setText(new StringBuilder().append(event.getBegin_time()).append("~").append(event.getEnd_time()).toString());
				tv_event_end_time.setText(event.getEnroll_end_time());
				tv_event_owner.setText(event.getSponsor());
				wv_event_content.getSettings().setJavaScriptEnabled(true);
				wv_event_content.getSettings().setDefaultTextEncodingName("utf-8");
				wv_event_content.getSettings().setSupportZoom(false);
				// The activity body arrives as an HTML string and is rendered in the WebView with
				// JavaScript enabled and zoom off.
				wv_event_content.loadData(event.getActivity_content(), "text/html; charset=UTF-8", null);
				comment_text.setText(event.getCommentCount());
				showSignText();
				refreshLikeState();
			}
		});
	}
	
	private void refreshLikeState(){
		// A count of exactly "0" clears the text so no number shows; any other string is shown as
		// is.
		if(TextUtils.equals("0", event.getLikeCount())){
			prise_txt.setText(null);
		}else{
			prise_txt.setText(event.getLikeCount());
		}
		// is_like picks both the icon and the text colour, so liked and unliked states differ in
		// both.
		if(event.isIs_like()){
			prise_txt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.activity_details_02prise_sel, 0, 0, 0);
			prise_txt.setTextColor(getResources().getColor(R.color.main_btn_nor));
		}else{
			prise_txt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.activity_details_02prise_def, 0, 0, 0);
			prise_txt.setTextColor(getResources().getColor(R.color.white));
		}
	}
	
	/**
	 * 活动报名状态可以是 ： 已结束 ，已报名  ， 我要报名
	 */
	private void showSignText(){
		if(event == null){
			LogUtil.w(TAG, "获取活动详情失败");
		}else{
			tv_to_sign.setVisibility(View.VISIBLE);
			
			String eroll = event.getEnrollCount(); // 已报名人数
			String limitNumber = event.getEnroll_limit(); // 活动人数限制
			// Both counts must be present; each must then be an integer string, or Integer.valueOf
			// throws. With 30 enrolled and a limit of 30, e >= l disables the button as ended.
			if((!TextUtils.isEmpty(eroll))&&(!TextUtils.isEmpty(limitNumber))){
				int l = Integer.valueOf(limitNumber);
				int e = Integer.valueOf(eroll);
				if(e>=l){
					tv_to_sign.setEnabled(false);
					tv_to_sign.setText("已结束");
					return;
				}
			}
			
			// Uses the activity's end time, not the enrollment deadline, parsed in the device's
			// default time zone.
			String endTime = event.getEnd_time(); // 活动结束时间
			SimpleDateFormat  sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				Date date = sdf.parse(endTime);
				long nowLong = System.currentTimeMillis();
				long endLong = date.getTime();
				long diff = formatTime(nowLong, endLong);
				// formatTime returns now minus end, so with now 5000 ms and end 3000 ms diff is
				// 2000 and the button shows ended.
				if(diff>0){
					tv_to_sign.setEnabled(false);
					tv_to_sign.setText("已结束");
					return;
				}
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
			
			// Only reached when the activity is neither full nor past its end time; the selected
			// state styles the enrolled text.
			if(!event.isIs_end()){
				tv_to_sign.setEnabled(true);
				if(event.isIs_enroll()){
					tv_to_sign.setText("已报名");
					tv_to_sign.setSelected(true);
				}else{
					tv_to_sign.setText("我要报名");
					tv_to_sign.setSelected(false);
				}
			}else{
				tv_to_sign.setEnabled(false);
				tv_to_sign.setText("已结束");
			}
		}
		
	}

	@Override
	protected void initEvent() {
		findViewById(R.id.btn_back).setOnClickListener(this);
		prise.setOnClickListener(this);
		comment.setOnClickListener(this);
		tv_to_sign.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		/// 点赞
		case R.id.prise:
			requestPrise();
			break;
		// 评论
		case R.id.comment:
			Intent intent =new Intent(this, CommentListAct.class);
			intent.putExtra("activity_id", getIntent().getStringExtra("activity_id"));
			// Request code 1 is matched in onActivityResult to reload the details.
			startActivityForResult(intent,1);
			break;
		case R.id.tv_to_sign:
			handleSignEvent();
			break;
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK from the comment screen triggers a reload; other results leave the shown
		// data as is.
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			case 1:
				requestData(false);
				break;

			default:
				break;
			}
		}
	}
	
	private void handleSignEvent(){
		if(event == null){
			LogUtil.w(TAG, "获取活动详情失败");
		}else{
			// An enrolled user's click does nothing, even though the button stays enabled showing
			// "已报名".
			if(!event.isIs_enroll()){
				//显示对话框
				// 1. 询问用户输入报名备注。
				// 2. 提交报名信息
				// 3. 提示用户"恭喜你，报名成功" 
				EventSignDialog signDialog = new EventSignDialog(this);
				signDialog.show();
				// The dialog hands the entered remark to getInfo, which submits the enrollment
				// with it.
				signDialog.setInfoGetListener(new EventSignDialog.InfoGetListener() {
					@Override
					public void getInfo(String text) {
						requestBaoming(text);
					}
				});
			}
		}
	}
	
	private void requestBaoming(String content){
		// isFastClick drops rapid repeated submissions so one tap sends one enrollment.
		if (ViewHelper.isFastClick()) return;
		RequestParams params = RequestParamsBuilder.begin()
				.addToken(true)
				.addCommunity(true)
				.addUserInfo(true)
				.add("activity_id", getIntent().getStringExtra("activity_id"), true)
				.add("enroll_remark", content, true)
				.end(true);
		
		HttpUtil.post("https://203.0.113.10/community/restV101/activity/activityApply", params, new BusinessResponseHandler(this,true){
			@Override
			protected void onBusinessSuccess(JSONObject json,Object obj) {
				super.onBusinessSuccess(json,obj);
				// Lets EventListAct reload its list once this screen finishes.
				EventDetailAct.this.setResult(RESULT_OK);
				baomingSuccess();
			}
		});
	}
	
	public void baomingSuccess(){
		ToastUtil.show(this,"恭喜你，报名成功");
		// Reloads so enrollCount and is_enroll reflect the new enrollment and showSignText shows
		// "已报名".
		requestData(false);
	}
	
	private void requestPrise() {
		if (ViewHelper.isFastClick()) return;
		// Liking is ignored before details load and for ended activities.
		if(event == null || event.isIs_end()){
			return;
		}
		// Captured before sending so the callback toggles from the state the request was built on.
		final boolean is_like = event.isIs_like();
		RequestParams params = RequestParamsBuilder.begin()
				.addToken(true)
				.addCommunity(true)
				.addUserInfo(true)
				.add("activity_id",getIntent().getStringExtra("activity_id"),true)
				.add("likeType", is_like?"0":"1", true)
				.end(true);
		HttpUtil.post("https://203.0.113.10/community/restV101/activity/activityLike", params, new BusinessResponseHandler(this,true){
			@Override
			protected void onBusinessSuccess(JSONObject json, Object dataObj) {
				super.onBusinessSuccess(json, dataObj);
				event.setIs_like(!is_like);
				// The response's data member carries the new like count string, which
				// refreshLikeState then displays.
				event.setLikeCount(json.optString("data"));
				refreshLikeState();
				if(is_like){
					ToastUtil.show(EventDetailAct.this, "取消点赞成功");
				}else{
					ToastUtil.show(EventDetailAct.this, "点赞成功");
				}
			}
		});
		
	}
	
	/**
	 * 获取两个时间之间的时间差
	 * @param nowLong 当前时间（毫秒）
	 * @param endLong 结束时间（毫秒）
	 * @return 两个时间相差的毫秒数
	 */
	public static long formatTime(long nowLong, long endLong) {
		
		Calendar cal = Calendar.getInstance();//使用日历类
		cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH) - 1);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.MILLISECOND, 0);
		// Positive once the end time has passed, zero at the end instant, negative before it.
		long time = nowLong - endLong;
		return time;
	}
}
