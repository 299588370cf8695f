/*
 * Screen for publishing a goods-trade post or editing an existing one. An Info passed in the
 * intent switches it to edit mode and prefills the title, content and existing images; otherwise
 * an optional type id from the intent preselects a category. Each image shown in img_root is
 * tracked in pathList, and img_index_map gives it a running number so an edit can tell the server
 * which images remain. Both submit paths check the type, title, content and phone, post the form
 * with token and user info, and on success finish, open a list screen and broadcast refresh
 * intents.
 */
package com.elvivia.lido.ui.info;

import android.app.Activity;
import android.content.Intent;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.elvivia.lido.R;
import com.elvivia.lido.base.App;
import com.elvivia.lido.base.BaseAct;
import com.elvivia.lido.entity.Info;
import com.elvivia.lido.entity.InfoType;
import com.elvivia.lido.help.BusinessResponseHandler;
import com.elvivia.lido.help.InfoTypeHelper;
import com.elvivia.lido.help.RequestParamsBuilder;
import com.elvivia.lido.help.ViewHelper;
import com.elvivia.lido.help.WidgetHelper;
import com.elvivia.lido.ui.user.MyPostAct;
import com.elvivia.lido.util.HttpUtil;
import com.elvivia.lido.util.LogUtil;
import com.elvivia.lido.util.StringUtil;
import com.elvivia.lido.util.ToastUtil;
import com.elvivia.lido.widget.AddImgBtn;
import com.elvivia.lido.widget.ChooseInfoType;
import com.elvivia.lido.widget.ImageViewDel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 发布物品交易信息
 */
public class FlxxAddAct extends BaseAct implements View.OnClickListener, WidgetHelper.ImgDelListener {

	private EditText info_title, info_content, info_tel;
	private TextView choose_info_type;
	private ViewGroup img_root;
	/**
	 * Paths or image strings of the images in img_root, in display order; deleteImg removes by
	 * position in this list.
	 */
	private List<String> pathList;
	/**
	 * Running number for each image, keyed by its string; only modifyInfo reads it, to build
	 * imgs_index.
	 */
	private Map<String, Integer> img_index_map;
	/**
	 * Next running number for a new gallery image; showImgView starts it after the existing
	 * images.
	 */
	private int img_index;
	/**
	 * The add button hides when pathList reaches this count and reappears when it drops below it.
	 */
	public static final int IMG_MAX = 8;
	private AddImgBtn add_img;
	/**
	 * Non-null only in edit mode; it selects which submit button is shown and supplies info_id.
	 */
	private Info info;
	private String infoTypeId;
	private String infoTypeName;

	private ImageView tel_open;
	/**
	 * Also decides whether mobile_no is sent.
	 */
	private boolean showTel;// 是否显示手机号

	@Override
	protected void initView() {
		setContentView(R.layout.activity_flxx_add);
		((TextView) ViewHelper.get(this, R.id.top_title)).setText(R.string.flxx);

		info_title = (EditText) ViewHelper.get(this, R.id.info_title);
		info_content = (EditText) ViewHelper.get(this, R.id.info_content);
		WidgetHelper.setLimitLength(info_title, 128);
		WidgetHelper.setLimitLength(info_content, 4000);

		info_tel = (EditText) ViewHelper.get(this, R.id.info_tel);
		// INVISIBLE keeps the field's layout space when it is hidden.
		info_tel.setVisibility(showTel ? View.VISIBLE : View.INVISIBLE);
		// The stored number fills the field, so the phone check can pass without the user ever
		// showing the field.
		info_tel.setText(App.getInstance().appData.getTel());

		choose_info_type = (TextView) ViewHelper.get(this, R.id.choose_info_type);
		img_root = (ViewGroup) ViewHelper.get(this, R.id.img_root);
		add_img = (AddImgBtn) ViewHelper.get(this, R.id.add_img);
		tel_open = (ImageView) ViewHelper.get(this, R.id.tel_open);

		infoTypeId = getIntent().getStringExtra("infoTypeId");
		// onChooseInfoType dereferences the lookup result, so the id must be a key in infoTypeMap.
		if (StringUtil.isNotEmpty(infoTypeId)) {
			InfoType infoType = InfoTypeHelper.infoTypeMap.get(infoTypeId);
			onChooseInfoType(infoType);
		}
	}

	@Override
	protected void initData() {
		pathList = new ArrayList<>();
		img_index_map = new LinkedHashMap<>();
		info = (Info) getIntent().getSerializableExtra("info");
		String title = getIntent().getStringExtra("p_name");
		if (info != null) {
			// The type label comes from p_name; infoTypeName stays unset in edit mode, and only
			// addInfo reads it.
			choose_info_type.setText(title);
			info_title.setText(info.getTitle());
			info_content.setText(info.getContent());
			infoTypeId = info.getInfo_type_id();
			showImgView(info.getImgs());
		}
		ViewHelper.get(this, R.id.add_info_btn).setVisibility(info == null ? View.VISIBLE : View.GONE);
		ViewHelper.get(this, R.id.modify_info_btn).setVisibility(info != null ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void initEvent() {
		findViewById(R.id.btn_back).setOnClickListener(this);
		choose_info_type.setOnClickListener(this);
		add_img.setOnClickListener(this);
		tel_open.setOnClickListener(this);
		ViewHelper.get(this, R.id.add_info_btn).setOnClickListener(this);
		ViewHelper.get(this, R.id.modify_info_btn).setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the temporary files kept in the app's file save path when the screen is
		// destroyed.
		ViewHelper.deleteTempFiles(ViewHelper.getFileSavePath(this));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.choose_info_type:
			new ChooseInfoType(this).show();
			break;
		case R.id.add_img:
			WidgetHelper.getImageFromGallery(this);
			// Opening the gallery also takes every image out of delete mode.
			resetDeleteStatus();
			break;
		case R.id.add_info_btn:
			addInfo();
			break;
		case R.id.modify_info_btn:
			modifyInfo();
			break;
		case R.id.tel_open:
			showTel = !showTel;
			tel_open.setSelected(showTel);
			info_tel.setVisibility(showTel ? View.VISIBLE : View.INVISIBLE);
			break;
		}
	}

	public void addInfo() {// add
		// Checks run in order; the first failure shows a toast and returns, so no request is sent.
		if (StringUtil.isEmpty(infoTypeId)) {
			ToastUtil.show(this, R.string.choose_info_type);
			return;
		}

		String title = info_title.getText().toString().trim();
		if (StringUtil.isEmpty(title)) {
			ToastUtil.show(this, R.string.title_not_null);
			return;
		}

		String content = info_content.getText().toString().trim();
		if (StringUtil.isEmpty(content)) {
			ToastUtil.show(this, R.string.content_not_null);
			return;
		}

		String tel = info_tel.getText().toString().trim();
		if (StringUtil.isEmpty(tel)) {
			ToastUtil.show(this, R.string.tel_not_null);
			return;
		} else if (!ViewHelper.isMobileNO(tel)) {
			ToastUtil.show(this, R.string.phone_no_error);
			return;
		}

		final String url = "https://203.0.113.10/community/rest/info/addInfo";
		RequestParams params = RequestParamsBuilder.begin().addToken()
				.addUserInfo().add("info_type_id", infoTypeId)
				.add("title", title).add("content", content).end();
		// In add mode pathList holds only gallery picks, so every entry is uploaded as a stream.
		params.put("imgs", WidgetHelper.mergeStream(this, pathList));
		if (showTel) {
			params.put("mobile_no", tel);
		}
		HttpUtil.post(url, params,
				new BusinessResponseHandler(this, true) {
					protected void onBusinessSuccess(JSONObject response,
							Object extra) {
						super.onBusinessSuccess(response, extra);
						setResult(Activity.RESULT_OK);
						finish();
						if (getCallingActivity() == null) {// 列表页发布时由其刷新，否则打开该类列表
							Bundle bundle = new Bundle();
							bundle.putString("p_id", infoTypeId);
							bundle.putString("p_name", infoTypeName);
							startActivity(FlxxListAct.class, bundle);
						}
						ToastUtil.show(FlxxAddAct.this,
								R.string.flxx_add_success);
						// Broadcast that tells the home screen to refresh info type "03".
						Intent intent = new Intent("com.elvivia.lido.home.info");
						intent.putExtra("info_type", "03");
						sendBroadcast(intent);
					}
				});
	}

	/**
	 * Sets the label, the id sent in requests and the name passed to FlxxListAct after a
	 * successful add.
	 */
	public void onChooseInfoType(InfoType infoType) {
		choose_info_type.setText(infoType.toString());
		infoTypeId = infoType.getInfo_type_id();
		infoTypeName = infoType.getType_name();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// Only a successful result with request code 11 is handled; it yields one picked image
			// Uri.
			case 11:
				if (data == null) {
					LogUtil.i(TAG, "data is null");
				} else {
					Uri uri = data.getData();
					// showChooseImg adds the image view to img_root with this activity as its
					// delete listener, and returns the string stored in pathList.
					String url = WidgetHelper.showChooseImg(this, uri, img_root, this);
					pathList.add(url);
					// Example: with two existing images numbered 0 and 1, img_index is 2, so the
					// first gallery pick gets 2 and img_index becomes 3.
					img_index_map.put(url, img_index++);
				}
				// The button text is hidden even when data is null.
				add_img.showText(false);// 隐藏文字
				if (pathList.size() >= IMG_MAX) {// 若图片达到8张，则隐藏加号
					add_img.setVisibility(View.GONE);
				}
				break;
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// 获取要限制的view的xy坐标
			int[] location = new int[2];
			img_root.getLocationOnScreen(location);
			// 根据xy获取到矩形对象
			RectF viewRect = new RectF(location[0], location[1], location[0]
					+ img_root.getWidth(), location[1] + img_root.getHeight());
			// Raw coordinates are screen-based, which matches getLocationOnScreen.
			if (viewRect.contains(ev.getRawX(), ev.getRawY())) {
				LogUtil.i(TAG, "click img root area");
			} else {
				resetDeleteStatus();
			}
		}
		// The event is always passed on, whether or not delete mode was cleared.
		return super.dispatchTouchEvent(ev);
	}

	private void resetDeleteStatus() {
		int count = img_root.getChildCount();
		for (int i = 0; i < count; i++) {
			View v = img_root.getChildAt(i);
			if (v instanceof ImageViewDel) {
				((ImageViewDel) v).setCanDel(false);
			}
		}
	}

	@Override
	public void deleteImg(int index) {
		try {
			// Removes the path at this display position and its running number together; a bad
			// index is only logged.
			img_index_map.remove(pathList.remove(index));
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		}
		// The add button is re-shown even when the removal failed.
		if (pathList.size() < IMG_MAX) {// 若图片少于8张，则显示加号
			add_img.setVisibility(View.VISIBLE);
		}
	}

	private void showImgView(String imgs) {
		if (StringUtil.isEmpty(imgs)) {
			LogUtil.i(TAG, "no imgs");
			return;
		}
		// Existing images arrive as one comma-separated string.
		String[] mImgs = imgs.split(",");
		for (int i = 0; i < mImgs.length; i++) {
			// 将图片放置与适配器，与相册选择的照片统一管理
			pathList.add(WidgetHelper.showChooseImg(this, mImgs[i], img_root, this));
			// The map key is the raw string, and its position becomes its running number.
			img_index_map.put(mImgs[i], i);
		}
		add_img.showText(false);
		// New picks continue numbering after the existing images.
		img_index = mImgs.length;
	}

	private void modifyInfo() {
		if (StringUtil.isEmpty(infoTypeId)) {
			ToastUtil.show(this, R.string.choose_info_type);
			return;
		}

		String title = info_title.getText().toString().trim();
		if (StringUtil.isEmpty(title)) {
			ToastUtil.show(this, R.string.title_not_null);
			return;
		}

		String content = info_content.getText().toString().trim();
		if (StringUtil.isEmpty(content)) {
			ToastUtil.show(this, R.string.content_not_null);
			return;
		}

		String tel = info_tel.getText().toString().trim();
		if (StringUtil.isEmpty(tel)) {
			ToastUtil.show(this, R.string.tel_not_null);
			return;
		} else if (!ViewHelper.isMobileNO(tel)) {
			ToastUtil.show(this, R.string.phone_no_error);
			return;
		}

		final String url = "https://203.0.113.10/community/rest/info/modifyInfo";
		RequestParams params = RequestParamsBuilder.begin().addToken()
				.addUserInfo().add("info_id", info.getInfo_id())
				.add("info_type_id", infoTypeId).add("title", title)
				.add("content", content).end();
		if (showTel) {
			params.put("mobile_no", tel);
		}
		List<String> list = new ArrayList<>();
		StringBuffer sb = new StringBuffer();
		// Example: old images numbered 0 and 1, plus a new pick numbered 2; the user deletes old
		// image 0, leaving pathList [old1, newPath]. Only newPath is uploaded as a stream, and
		// imgs_index becomes "1,2,", with a trailing comma.
		for (String s : pathList) {// 区分新旧图片，新:从相册上传文件流，旧:记录其索引
			// Entries starting with "http" count as images already on the server and are not
			// re-uploaded.
			if (!s.startsWith("http")) {
				list.add(s);
			}
			Integer i = img_index_map.get(s);
			if (i != null) {
				sb.append(i).append(",");
			}
		}
		params.put("imgs", WidgetHelper.mergeStream(this, list));
		params.put("imgs_index", sb.toString());
		HttpUtil.post(url, params,
				new BusinessResponseHandler(this, true) {
					protected void onBusinessSuccess(JSONObject response, Object extra) {
						super.onBusinessSuccess(response, extra);
						ToastUtil.show(FlxxAddAct.this, "信息修改成功");	
						setResult(Activity.RESULT_OK);
						finish();
						// Unlike the add path, this always opens MyPostAct, then broadcasts
						// refreshes for the flxx list and for home info type "03".
						startActivity(MyPostAct.class);
						Intent data = new Intent(
								"com.elvivia.lido.info.flxx");
						sendBroadcast(data);
						Intent intent = new Intent(
								"com.elvivia.lido.home.info");
						intent.putExtra("info_type", "03");
						sendBroadcast(intent);
					};
				});
	}

}
