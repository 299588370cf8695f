/*
 * Collects one image per certificate type for a decoration application and hands the set back to
 * the calling screen. initData fetches the certificate types, and each type becomes a collapsible
 * group in container whose id is rewritten to its list index. Tapping a group's add button stores
 * that index in position and opens a gallery/camera chooser. onActivityResult passes the picked or
 * captured image to showChooseImg, which shows it in that group, records a CertificationEntity in
 * maps keyed by certificate_id and hides the add button. The confirm button returns the maps
 * values only when maps holds at least as many entries as there are types.
 */
package com.elvivia.lido.ui.decoration;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.elvivia.lido.R;
import com.elvivia.lido.base.BaseAct;
import com.elvivia.lido.entity.CertificationEntity;
import com.elvivia.lido.help.BusinessResponseHandler;
import com.elvivia.lido.help.RequestParamsBuilder;
import com.elvivia.lido.help.ViewHelper;
import com.elvivia.lido.help.WidgetHelper;
import com.elvivia.lido.ui.info.WghAct;
import com.elvivia.lido.util.HttpUtil;
import com.elvivia.lido.util.LogUtil;
import com.elvivia.lido.util.ToastUtil;
import com.elvivia.lido.widget.AddImgBtn;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 证件上传
 *
 */
public class CertificationUploadAct extends BaseAct implements WidgetHelper.ImgDelListener {

	/**
	 * Holds one inflated group per certificate type, in list order, so child index i matches
	 * mList.get(i); showChooseImg and deleteImg depend on this via getChildAt(position).
	 */
	LinearLayout container;

	private String path_prefix;
	/**
	 * File URI handed to the camera and read back in onActivityResult, because the captured image
	 * is expected at this location and not in the result intent.
	 */
	private Uri tempUri;
	/**
	 * Request code for the camera; onActivityResult treats the other handled code, 11, as a
	 * gallery pick.
	 */
	private static final int TAKE_PHOTO = 1;

	private ArrayList<CertificationEntity> mData;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_certification);
		initLeftIv();
		initTextTitle("证件上传");
		initRightOne("确定", new View.OnClickListener() {
			public void onClick(View v) {
				// Until a non-empty type list has loaded, mList is null and confirming does
				// nothing.
				if (maps != null && mList != null) {
					// With three types and two stored images, the sizes are 2 < 3, so a toast is
					// shown and the screen stays open; types sharing a certificate_id share one
					// map slot.
					if (maps.size() < mList.size()) {
						ToastUtil.show(CertificationUploadAct.this, "证件还未上传完成");
						return;
					}
					ArrayList<CertificationEntity> datas = new ArrayList<CertificationEntity>();
					// Only the values are returned, in HashMap iteration order rather than in list
					// order.
					Iterator<Map.Entry<String, CertificationEntity>> iterator = maps
							.entrySet().iterator();
					while (iterator.hasNext()) {
						Map.Entry<String, CertificationEntity> entry = iterator
								.next();
						String key = entry.getKey();
						CertificationEntity value = entry.getValue();
						datas.add(value);
					}
					Intent intent = new Intent();
					// The caller reads the entities as a Parcelable list under the "data" key.
					intent.putParcelableArrayListExtra("data", datas);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
		container = (LinearLayout) findViewById(R.id.container);
	}

	/**
	 * Builds one group: a title, a body that tapping the header shows or hides, and an add button
	 * tagged with its CertificateType so the click handler can find the group.
	 */
	private void createView(final CertificateType ct) {
		View v = LayoutInflater.from(this).inflate(R.layout.item_group,
				container, false);
		final View categoryLayer = v.findViewById(R.id.categoryLayer);
		TextView title = (TextView) v.findViewById(R.id.title);
		title.setText(ct.getCertificate_name());
		final ImageView arrow = (ImageView) v.findViewById(R.id.arrow);
		final View vv = v.findViewById(R.id.layer);
		final ViewGroup group = (ViewGroup) v.findViewById(R.id.img_root);
		AddImgBtn addImage = (AddImgBtn) v.findViewById(R.id.add_img);
		addImage.showText(false);
		addImage.setTag(ct);
		addImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CertificateType cc = (CertificateType) v.getTag();
				// getData set id to the list index, so position becomes this group's index in both
				// mList and container.
				position = Integer.valueOf(cc.getId());
				LogUtil.e(TAG, "position======" + position);
				showDialog();
			}
		});
		categoryLayer.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The arrow's selected state doubles as the expanded flag for the body.
				if (arrow.isSelected()) {
					vv.setVisibility(View.GONE);
					arrow.setSelected(false);
				} else {
					vv.setVisibility(View.VISIBLE);
					arrow.setSelected(true);
				}
			}
		});
		container.addView(v);
	}

	/**
	 * position is the group that the next picked image belongs to, and it must survive the chooser
	 * round trip; index is only logged.
	 */
	int position, index;

	/**
	 * Offers gallery or camera; both routes end in onActivityResult.
	 */
	private void showDialog() {
		WghAct.GetImageDialog dialog = new WghAct.GetImageDialog(this,
				new WghAct.GetImageDialog.ChooseTypeListener() {
					@Override
					public void fromGallery() {
						WidgetHelper.getImageFromGallery(CertificationUploadAct.this);
					}

					@Override
					public void fromCamera() {
						CertificationUploadAct.this.startTakePhoto();
					}
				});
		dialog.show();
	}

	@Override
	protected void initData() {
		// path_prefix must be set before startTakePhoto builds the capture URI.
		path_prefix = ViewHelper.getFileSavePath(this);
		getData();
	}

	private void getData() {
		RequestParams params = RequestParamsBuilder.begin().addToken()
				.addUserInfo().end();
		HttpUtil.post("https://203.0.113.10/community/rest/decoration/getCertificateType", params,
				new BusinessResponseHandler(this, true, false, true) {

					@Override
					protected void onBusinessSuccess(JSONObject response,
							Object extra) {
						super.onBusinessSuccess(response, extra);
						Type listType = new TypeToken<List<CertificateType>>() {
						}.getType();
						Gson gson = new Gson();
						List<CertificateType> list = gson.fromJson(
								response.optString("data"), listType);
						// An empty response keeps the earlier groups and mList unchanged.
						if (!list.isEmpty()) {
							container.removeAllViews();
							mList = list;
							for (int i = 0; i < list.size(); i++) {
								// Overwrites id with the index as a string, e.g. the third type
								// gets "2", which the add button later parses back into position.
								list.get(i).setId(new StringBuilder(String.valueOf(i)).toString());
								createView(list.get(i));
							}
						}
					}
				});
	}

	@Override
	protected void initEvent() {

	}

	private void startTakePhoto() {
		// Each capture gets a new file name made of the save path plus the current millisecond
		// timestamp.
		tempUri = Uri.parse("file://" + path_prefix
				+ System.currentTimeMillis());
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
		// Asks the camera to write to EXTRA_OUTPUT rather than return the image data in the
		// result.
		intent.putExtra("return-data", false);
		startActivityForResult(intent, TAKE_PHOTO);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored, so the add button stays visible.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case TAKE_PHOTO:
				showChooseImg(tempUri);
				LogUtil.i(TAG, index + "------tempUri=" + tempUri);
				break;
			// A gallery pick; its image URI comes from the result intent.
			case 11:
				if (data == null) {
					LogUtil.i(TAG, "data is null");
					return;
				}
				showChooseImg(data.getData());
				break;
			}
		}
	}

	private void showChooseImg(Uri uri) {
		// position still holds the group chosen before the chooser opened.
		if (uri != null) {
			ViewGroup img_root = (ViewGroup) container.getChildAt(position)
					.findViewById(R.id.img_root);
			AddImgBtn addImage = (AddImgBtn) container.getChildAt(position)
					.findViewById(R.id.add_img);
			// 删除时按图片所在的证件组处理
			final int group = position;
			// WidgetHelper returns the string stored as the entity's url; the delete callback
			// restores position to this image's group, because position may have changed for
			// another group since.
			String url = WidgetHelper.showChooseImg(this, uri, img_root, new WidgetHelper.ImgDelListener() {
				@Override
				public void deleteImg(int index) {
					position = group;
					CertificationUploadAct.this.deleteImg(index);
				}
			});

			CertificateType cc = mList.get(position);
			CertificationEntity entity = new CertificationEntity();
			entity.setId(cc.getCertificate_id());
			entity.setUrl(url);
			// put replaces any earlier entity for the same certificate_id, and hiding the add
			// button keeps one image per group.
			maps.put(cc.getCertificate_id(), entity);

			addImage.setVisibility(View.GONE);
		}
	}

	/**
	 * Gson-filled certificate type; after getData, id holds the local list index, not a server
	 * value.
	 */
	public class CertificateType {
		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getCertificate_id() {
			return certificate_id;
		}

		public void setCertificate_id(String certificate_id) {
			this.certificate_id = certificate_id;
		}

		public String getCertificate_name() {
			return certificate_name;
		}

		public void setCertificate_name(String certificate_name) {
			this.certificate_name = certificate_name;
		}

		public String getIs_upload() {
			return is_upload;
		}

		public void setIs_upload(String is_upload) {
			this.is_upload = is_upload;
		}

		private String id;
		private String certificate_id;
		private String certificate_name;
		private String is_upload;
	}

	@Override
	public void deleteImg(int index) {
		AddImgBtn addImage = (AddImgBtn) container.getChildAt(position)
				.findViewById(R.id.add_img);
		maps.remove(mList.get(position).getCertificate_id());
		addImage.setVisibility(View.VISIBLE);
	}

	/**
	 * certificate_id to picked image; its size is compared with mList's on confirm.
	 */
	HashMap<String, CertificationEntity> maps = new HashMap<String, CertificationEntity>();
	/**
	 * Types in display order; null until the first non-empty response.
	 */
	List<CertificateType> mList;
}
