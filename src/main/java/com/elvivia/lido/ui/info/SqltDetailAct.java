/*
 * Shows one neighbourhood post with its images and comments, and lets the viewer agree, comment,
 * report the post, or delete the post and their own comments. initView caches the views and
 * records how many fixed children the comment container has. initData then requests the post
 * detail, and its success handler feeds parseResult, which fills the post fields, builds the image
 * grid and calls showResponseView. Every click path except back uses the info field, so onClick
 * ignores them until the detail has loaded. Posting or deleting a comment re-fetches only the
 * comment list through getResponse, and on back the updated info is handed to the caller.
 */
package com.elvivia.lido.ui.info;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.widget.GridLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.elvivia.lido.R;
import com.elvivia.lido.base.App;
import com.elvivia.lido.base.BaseAct;
import com.elvivia.lido.entity.Info;
import com.elvivia.lido.entity.Response;
import com.elvivia.lido.help.BusinessResponseHandler;
import com.elvivia.lido.help.RequestParamsBuilder;
import com.elvivia.lido.help.ViewHelper;
import com.elvivia.lido.help.WidgetHelper;
import com.elvivia.lido.ui.user.OtherUserProfileAct;
import com.elvivia.lido.util.AppUtil;
import com.elvivia.lido.util.HttpUtil;
import com.elvivia.lido.util.LogUtil;
import com.elvivia.lido.util.StringUtil;
import com.elvivia.lido.util.ToastUtil;
import com.elvivia.lido.widget.ConfirmDialog;
import com.elvivia.lido.widget.ImageDialog;
import com.elvivia.lido.widget.OperateButton;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 邻里详情
 */
public class SqltDetailAct extends BaseAct implements View.OnClickListener{
    
    /** 用户提交评论最大长度 */
    public static final int RESP_MAX_LENGTH = 4096 - 96;
	/**
	 * Post loaded from the detail request; null until that request succeeds, then changed in place
	 * by the agree handler and the comment count update before it is returned in onBackPressed.
	 */
	private Info info;
	private OperateButton sqlt_detail_response, sqlt_detail_agree;
	private EditText response_input;
	private ViewGroup sqlt_response_layout;
	private ScrollView sqlt_detail_root;
	private GridLayout img_root;
	private ImageView user_icon;
	private ImageView btn_report;
	private TextView top_delete;
	private TextView no_response;
	/** sqlt_response_layout中的非评论控件的数量 */
	private int respTopCount;
	/**
	 * Image URLs split from the post's comma-separated imgs string; each grid image's tag is its
	 * index here, so the image dialog can open at the tapped picture.
	 */
	private String[] mImgs;
	/**
	 * Set once a comment submission succeeds, and sent back to the list page in onBackPressed.
	 */
	private boolean addResponse = false;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_sqlt_detail);
		
		((TextView)findViewById(R.id.top_title)).setText("邻里");
		btn_report = (ImageView) ViewHelper.get(this, R.id.btn_report);
		top_delete = (TextView) ViewHelper.get(this, R.id.top_delete);
		sqlt_response_layout = (ViewGroup) ViewHelper.get(this, R.id.sqlt_response_layout);
		response_input = (EditText) ViewHelper.get(this, R.id.response_input);
		// Caps the comment input at RESP_MAX_LENGTH, which is 4096 - 96 = 4000.
		WidgetHelper.setLimitLength(response_input, RESP_MAX_LENGTH);
		sqlt_detail_root = (ScrollView) ViewHelper.get(this, R.id.sqlt_detail_root);
		img_root = (GridLayout) ViewHelper.get(this, R.id.img_root);
		no_response = (TextView) ViewHelper.get(this, R.id.no_response);
		user_icon = (ImageView)ViewHelper.get(this, R.id.user_icon);
		
		// Must be read before any comment rows exist: every child from this index on is treated as
		// a comment row and removed on each redraw, so the fixed views in front of them, such as
		// the no-comment label, are kept.
		respTopCount = sqlt_response_layout.getChildCount();
		
		// The caller can pass focus=true to have the keyboard open on arrival.
		boolean focus = getIntent().getBooleanExtra("focus", false);
		if(focus){// 如果要求输入评论，就弹出软键盘
		    showSoftView();
		}
	}

	/**
	 * Requests the post with has_response=1 so the same reply carries info_response_list, which
	 * parseResult hands to showResponseView; the first load needs no separate comment request.
	 */
	@Override
	protected void initData() {
		//从上个页面过来的intent中取info_id
		String info_id = getIntent().getStringExtra("info_id");
		//封装请求参数
		RequestParams params = RequestParamsBuilder.begin()
						.addToken()
						.addUserInfo()
						.add("info_id", info_id)
						.add("has_response", "1")
						.end();
		//发送请求
		HttpUtil.post("https://203.0.113.10/community/rest/info/queryInfoDetail", params, new BusinessResponseHandler(this, true){
			@Override
			protected void onBusinessSuccess(JSONObject response, Object extra) {
				super.onBusinessSuccess(response, extra);
				//解析服务器返回的数据
				parseResult(response);
			}
		});
	}

	private void parseResult(JSONObject resp) {
		Gson gson = new Gson();
		// The whole reply is mapped onto Info by Gson; the comment array inside it is parsed
		// separately in showResponseView.
		info = gson.fromJson(resp.toString(), Info.class);
		//判断是否是该用户的帖子
		String resident_id = App.getInstance().appData.getResident_id();
		if(StringUtil.isEmpty(resident_id)){
		    //如果单例的resident_id为空，就从sp中获取
	        resident_id = PreferenceManager.getDefaultSharedPreferences(App.getInstance()).getString("resident_id", null);
	        //获取之后，应该put到单例中，避免后面需要
	        App.getInstance().appData.setResident_id(resident_id);
		}
		// The author sees the delete action in the title bar and no report button; anyone else
		// sees only report. TextUtils.equals also counts two nulls as equal.
		if(TextUtils.equals(info.getResident_id(), resident_id)){
            btn_report.setVisibility(View.GONE);
            top_delete.setVisibility(View.VISIBLE);
        }else{
            btn_report.setVisibility(View.VISIBLE);
            top_delete.setVisibility(View.GONE);
        }
		//顶部的user_name
		TextView sqlt_detail_name = (TextView) ViewHelper.get(this, R.id.sqlt_detail_name);
		sqlt_detail_name.setText(info.getHuman_name());
		//设置顶部的time
		TextView sqlt_detail_time = (TextView) ViewHelper.get(this, R.id.sqlt_detail_time);
		sqlt_detail_time.setText(ViewHelper.getDisplayData(info.getCreate_time()));
		//设置底部响应数量和点赞数量
		sqlt_detail_response = (OperateButton) ViewHelper.get(this, R.id.sqlt_detail_response);
		sqlt_detail_agree = (OperateButton) ViewHelper.get(this, R.id.sqlt_detail_agree);
		// The comment count shown here is replaced right after by showResponseView with the number
		// of comments actually received.
		sqlt_detail_response.setText(String.valueOf(info.getResponse_count()));
		sqlt_detail_agree.setText(String.valueOf(info.getAgree_count()));
		// The agree button's selected state mirrors info.isAgree(), which the agree click handler
		// also reads to choose the operation it sends.
		sqlt_detail_agree.setSelected(info.isAgree());
		//info的标题
		TextView sqlt_detail_title = (TextView) ViewHelper.get(this, R.id.sqlt_detail_title);
		sqlt_detail_title.setText(info.getTitle());
		//info的内容
		TextView sqlt_detail_content = (TextView) ViewHelper.get(this, R.id.sqlt_detail_content);
		sqlt_detail_content.setText(info.getContent());
		
		//user_icon
        String icon = info.getIcon_url();
        if(StringUtil.isNotEmpty(icon)){
            // The corner radius is half the icon width, so a square icon is drawn as a circle.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
            .displayer(new RoundedBitmapDisplayer(getResources().getDimensionPixelSize(R.dimen.user_icon_w)/2))
            .build();
            ViewHelper.imageLoader.displayImage(icon, user_icon, options);
        }
        // Tapping the author icon opens that user's profile.
        user_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                goUserDetail(info.getResident_id());
            }
        });
		
		//显示响应列表
		showResponseView(resp, false);
		//显示图片
		showImgView();
	}

	/**
	 * 显示响应列表
	 */
	private void showResponseView(final JSONObject resp, boolean toEnd) {
		// Rebuilds the comment rows from scratch. With 2 fixed views and 3 comments shown (each
		// comment adds a row and a divider), childCount is 8 and removeViews(2, 6) clears all six
		// comment views.
		int childCount = sqlt_response_layout.getChildCount();
		LogUtil.i(TAG, "childCount=" + childCount);
		//每次只删除respTopCount之后的子view
		sqlt_response_layout.removeViews(respTopCount, childCount - respTopCount);
		//数据解析
		JSONArray respArr = resp.optJSONArray("info_response_list");
		// The TypeToken keeps the List<Response> element type at runtime so Gson builds Response
		// objects.
		Type listType = new TypeToken<List<Response>>(){}.getType();
		List<Response> respList = new Gson().fromJson(respArr.toString(), listType);
		//显示"暂无评论"
		no_response.setVisibility(respList.isEmpty() ? View.VISIBLE : View.GONE);
		//根据数据动态创建
		LayoutInflater inflater = LayoutInflater.from(this);
		// One options object is shared by all comment icons, with the same half-width radius as
		// the author icon.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.displayer(new RoundedBitmapDisplayer(getResources().getDimensionPixelSize(R.dimen.user_icon_w)/2))
		.build();
		// Each comment adds two children, its row and a divider line, which is why the removal
		// above counts children rather than comments.
		for (Response response : respList) {
			// Inflated with the container for its layout params but not attached; the row is added
			// after its text and icon are filled.
			View subView = inflater.inflate(R.layout.response_item, sqlt_response_layout, false);
			TextView response_human_name = (TextView) ViewHelper.get(subView, R.id.response_human_name);
			TextView response_time = (TextView) ViewHelper.get(subView, R.id.response_time);
			TextView response_content = (TextView) ViewHelper.get(subView, R.id.response_content);
			TextView btn_delete = (TextView) ViewHelper.get(subView, R.id.btn_delete);
			ImageView user_icon = (ImageView) ViewHelper.get(subView, R.id.user_icon);
			
			response_human_name.setText(response.getHuman_name());
			response_time.setText(ViewHelper.getDisplayTime(response.getResponse_time()));
			response_content.setText(response.getContent());
			String icon = response.getIcon_url();
            if(StringUtil.isNotEmpty(icon)){
                ViewHelper.imageLoader.displayImage(icon, user_icon, options);
            }
			
			sqlt_response_layout.addView(subView);
			sqlt_response_layout.addView(inflater.inflate(R.layout.divider_line,
					sqlt_response_layout, false));
			
			//设置响应的头像
			user_icon.setTag(response.getResident_id());
			user_icon.setOnClickListener(iconOnClickListener);
			//判断该响应是否该用户所发
			if(TextUtils.equals(response.getResident_id(), getResident_id())){
				btn_delete.setVisibility(View.VISIBLE);
				btn_delete.setTag(response.getInfo_response_id());
				btn_delete.setOnClickListener(deleteOnClickListener);
			}else{
				btn_delete.setVisibility(View.GONE);
			}
		}
		// Scrolls the page to its bottom after each rebuild.
		sqlt_detail_root.fullScroll(View.FOCUS_DOWN);
		//评论数量变化
		info.setResponse_count(String.valueOf(respList.size()));
		sqlt_detail_response.setText(String.valueOf(info.getResponse_count()));
	}
	
	/**
	 * Returns the current user's resident id. If the app singleton has none it reads the default
	 * shared preferences and caches that value in the singleton, so the result can still be null
	 * when neither holds it.
	 */
	private String getResident_id() {
	    String resident_id = App.getInstance().appData.getResident_id();
        if(StringUtil.isEmpty(resident_id)){
            //如果单例的resident_id为空，就从sp中获取
            resident_id = PreferenceManager.getDefaultSharedPreferences(
                    App.getInstance()).getString("resident_id", null);
            //获取之后，应该put到单例中，避免后面需要
            App.getInstance().appData.setResident_id(resident_id);
        }
        return resident_id;
    }

    /**
	 * 显示图片（img字符串格式为：image1,image2,image3）
	 */
	private void showImgView() {
		String imgs = info.getImgs();
		if(!StringUtil.isEmpty(imgs)){
			mImgs = imgs.split(",");
			int gap = getResources().getDimensionPixelSize(R.dimen.imgs_gap);
			// Side of each square thumbnail so four fit in a row: screen width minus three gaps
			// minus 10dp padding on each side, divided by four. With width 1080px, gap 10px and
			// 10dp = 30px this gives (1080 - 30 - 60) / 4 = 247px.
			int w = (App.getInstance().appData.getWidth() - gap * 3 
					- AppUtil.dip2px(this, 10) * 2) / 4;//图片的边长
			for (int i = 0; i < mImgs.length; i++) {
				ImageView imageView = new ImageView(this);
				GridLayout.LayoutParams params = new GridLayout.LayoutParams();
				params.height = w;
				params.width = w;
				params.topMargin = gap;
				// Images 0, 4, 8 and so on start a row and get no left margin, so margins fall
				// only between images.
				if(i % 4 != 0){
					params.leftMargin = gap;
				}
				imageView.setLayoutParams(params);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				ViewHelper.imageLoader.displayImage(mImgs[i], imageView, ViewHelper.options);
				img_root.addView(imageView);
				//给控件设标签并添加点击事件
				imageView.setTag(i);
				imageView.setOnClickListener(imgClickListener);
			}
			img_root.setVisibility(View.VISIBLE);
		}else {
			LogUtil.i(TAG, "no imgs");
		}
	}

	/**
	 * Binds the fixed buttons to this activity; comment icons, comment delete buttons and grid
	 * images get their own listeners when they are built.
	 */
	@Override
	protected void initEvent() {
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_resp_submit).setOnClickListener(this);
		findViewById(R.id.sqlt_detail_agree).setOnClickListener(this);
		findViewById(R.id.sqlt_detail_response).setOnClickListener(this);
		findViewById(R.id.btn_report).setOnClickListener(this);
		findViewById(R.id.top_delete).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		RequestParams params;
		if (info == null && v.getId() != R.id.btn_back) {
			return; // 帖子未能加载（已删除或网络异常）时只能返回
		}
		switch (v.getId()) {
		
		case R.id.btn_back:{
			onBackPressed();
		}break;
		
		/**评论内容提交*/
		case R.id.btn_resp_submit:{
			// Input of only whitespace trims to empty and sends nothing.
			String content = response_input.getText().toString().trim();
			if(StringUtil.isEmpty(content)){
		        return;
		    }
			//封装请求参数
			params = RequestParamsBuilder.begin()
							.addToken()
							.addUserInfo()
							.add("info_id", info.getInfo_id())
							.add("title", info.getTitle())
							.add("content", content)
							.end();
			//发送评论请求
			HttpUtil.post("https://203.0.113.10/community/rest/info/addInfoResponse", params, new BusinessResponseHandler(this, true){
				// On success the input is cleared, the flag is set and the comment list is fetched
				// again rather than appended locally, so the new comment appears as the server
				// returns it.
				@Override
				protected void onBusinessSuccess(JSONObject response, Object extra) {
					super.onBusinessSuccess(response, extra);
					// 清空输入框
					response_input.setText("");
					addResponse = true;
					// 隐藏软件盘
					getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
					getResponse();
				}
			});
		}break;
		
		/**点赞或取消*/
		case R.id.sqlt_detail_agree:{
			// 封装请求参数
			params = RequestParamsBuilder.begin()
					.addToken()
					.addUserInfo()
					.add("info_id", info.getInfo_id())
					.add("operate_type", info.isAgree() ? "10" : "11")
					.end();
					//发送点赞请求
				HttpUtil.post("https://203.0.113.10/community/rest/info/operateInfo", params, new BusinessResponseHandler(this, false, false, true){
					// The local toggle runs only after the server accepts it. If the post was
					// agreed, the count drops by one and the flag becomes "0"; otherwise the count
					// rises by one and the flag becomes "1". For example, 5 agrees and not agreed
					// becomes 6 and selected.
					@Override
					protected void onBusinessSuccess(JSONObject response, Object extra) {
						super.onBusinessSuccess(response, extra);
						// 点赞数量变化
						int x = info.isAgree() ? -1 : 1;
						// x must be taken before setIs_agree below flips the flag, or the count
						// would move the wrong way.
						info.setAgree_count(String.valueOf(info.getIntAgree_count() + x));
						// 是否点赞
						info.setIs_agree(info.isAgree() ? "0" : "1");
						sqlt_detail_agree.setText(String.valueOf(info.getAgree_count()));
						sqlt_detail_agree.setSelected(info.isAgree());
					}
				});
		}break;
		
		/**响应（评论）*/
		case R.id.sqlt_detail_response:{
			showSoftView();
		}break;
		
		// The report request is sent only after the user confirms in the dialog.
		case R.id.btn_report:{
			final ConfirmDialog dialog = new ConfirmDialog(this, new ConfirmDialog.OnConfirmListener() {
		        @Override
		        public void onConfirm() {
		            addInform();
		        }
		        @Override
		        public void onCancel() {
		        }
		    });
		    dialog.show();
		    dialog.setTitle("举报");
		    dialog.setContentText("你确定要举报？");
		}break;
		
		// Deleting the post likewise waits for confirmation before deleteInfo runs.
		case R.id.top_delete:{
			final ConfirmDialog dialog = new ConfirmDialog(this, new ConfirmDialog.OnConfirmListener() {
		        @Override
		        public void onConfirm() {
		            deleteInfo();
		        }
		        @Override
		        public void onCancel() {
		        }
		    });
		    dialog.show();
		    dialog.setTitle("删除");
		    dialog.setContentText("你确定要删除帖子？");
		}break;
		
		}
	}

	/**
	 * 删除帖子
	 */
	private void deleteInfo() {
		//封装请求参数
		RequestParams params = RequestParamsBuilder.begin()
				.addToken(true)
				.addUserInfo(true)
				.add("info_id", info.getInfo_id(), true)
				.end(true);
		HttpUtil.post("https://203.0.113.10/community/rest/info/deleteInformation", params, new BusinessResponseHandler(this, true){
			@Override
			protected void onBusinessSuccess(JSONObject response, Object extra) {
				// Closes with RESULT_OK and type=delete instead of onBackPressed's extras; without
				// an index extra the list page leaves its rows unchanged.
				Intent intent = new Intent();
				intent.putExtra("type", "delete");
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	/**
	 * 重新请求评论列表
	 */
	private void getResponse() {
		//封装请求参数
		RequestParams params = RequestParamsBuilder.begin()
						.addToken()
						.addUserInfo()
						.add("info_id", info.getInfo_id())
						.end();
		//发送请求
		HttpUtil.post("https://203.0.113.10/community/rest/info/queryInfoResponseList", params, new BusinessResponseHandler(this, true){
			@Override
			protected void onBusinessSuccess(JSONObject response, Object extra) {
				// Redraws only the comment section; the post fields and the image grid stay as
				// they are.
				showResponseView(response, true);
			}
		});
	}
	
	/**
	 * Sends a report for the current post; the only feedback is a toast on success.
	 */
	private void addInform() {
		//封装请求参数
		RequestParams params = RequestParamsBuilder.begin()
				.addToken()
				.addUserInfo()
				.add("info_id", info.getInfo_id())
				.end();
		//发送请求
		HttpUtil.post("https://203.0.113.10/community/rest/info/addInform", params, new BusinessResponseHandler(this, true){
			@Override
			protected void onBusinessSuccess(JSONObject response, Object extra) {
				ToastUtil.show(SqltDetailAct.this, "举报成功");
			}
		});
	}
	
	/**
	 * 评论的删除按钮点击事件
	 */
	private View.OnClickListener deleteOnClickListener = new View.OnClickListener() {
		// The comment id comes from the tag set in showResponseView. After a confirmed delete
		// succeeds, the whole comment list is fetched again, which also refreshes the count.
		@Override
		public void onClick(View v) {
			//获取评论的info_response_id
			final String info_response_id = (String) v.getTag();
			//创建一个对话框
			ConfirmDialog dialog = new ConfirmDialog(SqltDetailAct.this, new ConfirmDialog.OnConfirmListener() {
				@Override
				public void onConfirm() {
					//点击确定的回调
					RequestParams params = RequestParamsBuilder.begin()
									.addToken(true)
									.addUserInfo(true)
									.add("info_response_id", info_response_id, true)
									.end(true);
					//发送网络请求
					HttpUtil.post("https://203.0.113.10/community/rest/info/deleteResponse", params, new BusinessResponseHandler(SqltDetailAct.this, true){
						@Override
						protected void onBusinessSuccess(JSONObject response, Object extra) {
							super.onBusinessSuccess(response, extra);
							getResponse();
						}
					});
				}
				@Override
				public void onCancel() {
				}
			});
			dialog.show();
			dialog.setContentText("确定删除该评论？");
		}
	};
	
	/**
	 * Shared by all comment icons; each icon's tag holds its author's resident id.
	 */
	private View.OnClickListener iconOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //查看用户信息
            String resident_id = (String)v.getTag();
            goUserDetail(resident_id);
        }
    };
    
    private View.OnClickListener imgClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the index set in showImgView, passed along with all image URLs to the
            // dialog.
            int index = (Integer) v.getTag();
            new ImageDialog(SqltDetailAct.this, mImgs, index).show();
        }
    };
	
	/**
	 * Returns the list position received at launch, the possibly updated info and the addResponse
	 * flag, so the list page can update its row without reloading.
	 */
	@Override
	public void onBackPressed() {
		//把列表项的位置和更新后的info返回给列表页
		Intent data = new Intent();
		data.putExtra("index", getIntent().getIntExtra("index", 0));
		data.putExtra("info", info);
		data.putExtra("addResponse", addResponse);
		setResult(RESULT_OK, data);
		super.onBackPressed();
	}
	
	/**
	 * 输入框获取焦点并弹出软键盘
	 */
	private void showSoftView() {
		response_input.requestFocus();
		// The keyboard request runs 500 ms later, after the focus request and the current setup
		// pass, such as initView, have finished.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) response_input
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(response_input, 0);
			}
		}, 500);
	}
	/**
     * 传递info_type_id和user_id到用户信息界面
     */
    private void goUserDetail(String str) {
        // Opens the profile screen for the given user id with info_type_id "02", the same type
        // value the list page uses for these posts.
        Bundle msg = new Bundle();
        Intent detail_intent = new Intent(this,OtherUserProfileAct.class);
        detail_intent.putExtras(msg);
        detail_intent.putExtra("info_type_id", "02");
        detail_intent.putExtra("user_id", str);
        startActivity(detail_intent);
    }

}
