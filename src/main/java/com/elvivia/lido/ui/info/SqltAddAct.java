/*
 * Screen for composing a neighbourhood post. The user picks a category through SelectTypeAct,
 * enters a title and body, and attaches up to eight images from the gallery or camera.
 * WidgetHelper renders each picked image into img_root, and its path is kept in pathList. addInfo
 * merges those files into one stream for the upload. onActivityResult routes returns by request
 * code: 1 for the category, 11 for an image Uri in the returned data, and TAKE_PHOTO for the
 * camera. Touches outside img_root clear the thumbnails' delete mode, and temporary files under
 * the save path are removed when the screen is destroyed.
 */
package com.elvivia.lido.ui.info;

import android.content.Intent;
import android.graphics.RectF;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.elvivia.lido.R;
import com.elvivia.lido.base.BaseAct;
import com.elvivia.lido.help.BusinessResponseHandler;
import com.elvivia.lido.help.RequestParamsBuilder;
import com.elvivia.lido.help.ViewHelper;
import com.elvivia.lido.help.WidgetHelper;
import com.elvivia.lido.ui.main.SelectTypeAct;
import com.elvivia.lido.util.HttpUtil;
import com.elvivia.lido.util.LogUtil;
import com.elvivia.lido.util.StringUtil;
import com.elvivia.lido.util.ToastUtil;
import com.elvivia.lido.widget.AddImgBtn;
import com.elvivia.lido.widget.ImageViewDel;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SqltAddAct extends BaseAct implements View.OnClickListener,
		WidgetHelper.ImgDelListener {
	/**
	 * Request code for the camera intent, kept apart from codes 1 and 11 that onActivityResult
	 * also handles.
	 */
	private final static int TAKE_PHOTO = 101;

	/**
	 * Character caps applied to the title and content fields through WidgetHelper.setLimitLength
	 * in initView.
	 */
	public static final int TITLE_MAX_LENGTH = 128;
	public static final int CONTENT_MAX_LENGTH = 4000;

	/** 邻里互助固定值：02 */
	private final static String INFO_TYPE = "02";

	private AddImgBtn add_img;
	private ViewGroup img_root;
	private ViewGroup select_type_layout;

	private EditText info_title, info_content;

	private TextView tv_type_name;

	private String type_name;
	private String type_id;

	/**
	 * Paths of attached images in the order they were added; addInfo uploads them all, and
	 * deleteImg removes entries by the position it is given.
	 */
	private List<String> pathList;

	/**
	 * Maps each attached path to the value img_index had when that path was added, counting from
	 * 0.
	 */
	private Map<String, Integer> img_index_map;
	private int img_index = 0;// 图片索引

	private String path_prefix;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_sqlt_add);
		((TextView) ViewHelper.get(this, R.id.top_title)).setText("邻里");
		info_title = (EditText) ViewHelper.get(this, R.id.info_title);
		info_content = (EditText) ViewHelper.get(this, R.id.info_content);
		WidgetHelper.setLimitLength(info_title, TITLE_MAX_LENGTH);
		WidgetHelper.setLimitLength(info_content, CONTENT_MAX_LENGTH);
		img_root = (ViewGroup) ViewHelper.get(this, R.id.img_root);
		add_img = (AddImgBtn) ViewHelper.get(this, R.id.add_img);
		select_type_layout = (ViewGroup) ViewHelper.get(this,
				R.id.select_type_layout);
		tv_type_name = (TextView) ViewHelper.get(this, R.id.tv_type_name);
	}

	@Override
	protected void initData() {
		pathList = new ArrayList<String>();
		img_index_map = new LinkedHashMap<String, Integer>();
		// Directory for camera output files in startTakePhoto; onDestroy clears temporary files
		// from the same location.
		path_prefix = ViewHelper.getFileSavePath(this);
	}

	@Override
	protected void initEvent() {
		findViewById(R.id.btn_back).setOnClickListener(this);
		add_img.setOnClickListener(this);
		select_type_layout.setOnClickListener(this);
	}

	/** 提交邻里信息 **/
	public void addInfo(View view) {
		String typeName = tv_type_name.getText().toString().trim();
		if (StringUtil.isEmpty(typeName)) {
			ToastUtil.show(this, R.string.type_not_null);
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

		RequestParams params = RequestParamsBuilder.begin().addToken()
				.addUserInfo().add("info_type_id", INFO_TYPE)
				.add("title", title).add("content", content)
				.add("info_typename", type_id).end();

		// All selected image files are combined into one stream and sent as the single "imgs"
		// part.
		InputStream is = WidgetHelper.mergeStream(this, pathList);
		params.put("imgs", is);

		HttpUtil.post("https://203.0.113.10/community/rest/info/addInfo", params,
				new BusinessResponseHandler(this, true) {
					@Override
					protected void onBusinessSuccess(JSONObject response,
							Object data) {
						super.onBusinessSuccess(response, data);
						// The result is set before finish so a caller that used
						// startActivityForResult receives RESULT_OK.
						setResult(RESULT_OK);
						// Without a "fromType" extra the screen just closes; with any value it
						// also opens SqltListAct.
						int fromType = getIntent()
								.getIntExtra("fromType", -1);
						if(fromType == -1){
							finish();
						}else{
							finish();
							startActivity(SqltListAct.class);
						}
						ToastUtil.show(SqltAddAct.this, R.string.sqlt_add_success);
						// 发送广播更新界面
						Intent intent = new Intent("com.elvivia.lido.home.info");
						intent.putExtra("info_type", INFO_TYPE);
						sendBroadcast(intent);
					}
				});
	}

	/**
	 * A null Uri is ignored. Each image records its path and hides the add button's text. At eight
	 * images the button is hidden so no more can be added, and deleteImg shows it again.
	 */
	private void showChooseImg(Uri imgUri) {
		if (imgUri != null) {
			String path = WidgetHelper.showChooseImg(this, imgUri, img_root,
					this);
			pathList.add(path);
			img_index_map.put(path, img_index++);
			add_img.showText(false);
			if (pathList.size() >= 8) {
				add_img.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored for every request code.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				// The category name is displayed, and its id is stored for the "info_typename"
				// parameter in addInfo.
				type_name = data.getStringExtra("name");
				type_id = data.getStringExtra("id");
				tv_type_name.setText(type_name);
				break;
			case 11:
				// A gallery result with no returned Intent is only logged.
				if (data == null) {
					LogUtil.i(TAG, "data is null");
					return;
				}
				Uri imgUri = data.getData();
				showChooseImg(imgUri);
				break;
			case TAKE_PHOTO:
				// The camera writes to the EXTRA_OUTPUT location, so the image is read from
				// tempUri set in startTakePhoto rather than from data.
				showChooseImg(tempUri);
				LogUtil.i(TAG, "------tempUri=" + tempUri);
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes temporary files under the save path, including camera captures, when the screen
		// goes away.
		String path = ViewHelper.getFileSavePath(this);
		ViewHelper.deleteTempFiles(path);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.add_img:
			// Opening the image chooser also clears any thumbnail delete mode.
			WghAct.GetImageDialog dialog = new WghAct.GetImageDialog(this,
					new WghAct.GetImageDialog.ChooseTypeListener() {

						@Override
						public void fromGallery() {
							WidgetHelper.getImageFromGallery(SqltAddAct.this);
						}

						@Override
						public void fromCamera() {
							startTakePhoto();
						}
					});
			dialog.show();
			resetDeleteStatus();
			break;
		case R.id.select_type_layout:
			Intent intent = new Intent(this, SelectTypeAct.class);
			// Request code 1 makes the result land in the category branch of onActivityResult.
			startActivityForResult(intent, 1);
			break;
		default:
			break;
		}

	}

	/**
	 * Output Uri of the current camera capture. It is a field because onActivityResult reads it
	 * back.
	 */
	private Uri tempUri;

	/**
	 * 开启系统相机
	 * */
	private void startTakePhoto() {
		// Each capture is named by the current millisecond time under path_prefix, so successive
		// captures get different names.
		String filePath = "file://" + path_prefix + System.currentTimeMillis();
		tempUri = Uri.parse(filePath);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
		intent.putExtra("return-data", false);
		startActivityForResult(intent, TAKE_PHOTO);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On each ACTION_DOWN, builds img_root's on-screen rectangle from its location and size. A
		// touch outside it resets delete mode, and one inside leaves it. Every event still goes on
		// to normal dispatch.
		int action = ev.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			int[] position = new int[2];
			img_root.getLocationOnScreen(position);
			RectF rect = new RectF(position[0], position[1], position[0]
					+ img_root.getWidth(), position[1] + img_root.getHeight());
			if (rect.contains(ev.getRawX(), ev.getRawY())) {
				LogUtil.i(TAG, "click img root area");
			} else {
				resetDeleteStatus();
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 重置删除状态
	 */
	private void resetDeleteStatus() {
		// Only ImageViewDel children are changed; other child views are skipped.
		int childCount = img_root.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View childView = img_root.getChildAt(i);
			if (childView instanceof ImageViewDel) {
				((ImageViewDel) childView).setCanDel(false);
			}
		}
	}

	@Override
	public void deleteImg(int index) {
		try {
			pathList.remove(index);
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		}
		if (pathList.size() < 8) {
			add_img.setVisibility(View.VISIBLE);
		}
	}
}
