/*
 * Adds or edits one family member in a list passed in through the Intent, including a photo picked
 * from the gallery or camera and cropped square, and returns the whole list as the activity
 * result. Type "2" loads the member at "index" into the fields and photo; any other type starts a
 * new member. The photo goes through onActivityResult: a gallery or camera result is cropped into
 * cropUri, and the crop result becomes outUri and mUri and is shown. saveInfo checks the required
 * fields, keeps the old photo path when no new crop was made, and replaces or appends before
 * returning "familyList".
 */
package com.elvivia.lido.ui.join;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.elvivia.lido.R;
import com.elvivia.lido.base.BaseAct;
import com.elvivia.lido.entity.FamilyMember;
import com.elvivia.lido.help.ViewHelper;
import com.elvivia.lido.help.WidgetHelper;
import com.elvivia.lido.ui.info.WghAct;
import com.elvivia.lido.util.LogUtil;
import com.elvivia.lido.util.StringUtil;
import com.elvivia.lido.util.ToastUtil;
import com.elvivia.lido.widget.SexDialog;

import java.io.Serializable;
import java.util.List;

public class JoinAddFamilyAct extends BaseAct implements View.OnClickListener {

	private ImageView item_family_icon;
	private EditText item_family_name;
	private TextView item_family_sex;
	private EditText item_family_tel;
	private EditText item_family_relation;
	private EditText item_family_code;
	private EditText item_family_workspace;
	private FamilyMember familyMember;
	private List<FamilyMember> familyList;
	private int index;
	/**
	 * "0" or "1", from the stored member or the sex dialog; must be non-empty to save.
	 */
	private String sex;
	private String type;
	/**
	 * Set only when a crop result arrives; while null, saveInfo keeps the member's stored photo
	 * path.
	 */
	private Uri outUri;
	/**
	 * Camera capture target; kept in a field because the result handler crops tempUri rather than
	 * reading the returned Intent.
	 */
	private Uri tempUri;
	/**
	 * Crop output target, replaced by a fresh temp URI before each crop.
	 */
	private Uri cropUri;
	private String path_prefix;
	private String mUri;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_join_add_family);
		((TextView) ViewHelper.get(this, R.id.top_title))
				.setText("成员信息");
		((TextView) ViewHelper.get(this, R.id.top_guide))
				.setVisibility(View.VISIBLE);
		item_family_icon = (ImageView) ViewHelper.get(this,
				R.id.item_family_icon);
		item_family_name = (EditText) ViewHelper.get(this,
				R.id.item_family_name);
		item_family_sex = (TextView) ViewHelper.get(this,
				R.id.item_family_sex);
		item_family_tel = (EditText) ViewHelper.get(this,
				R.id.item_family_tel);
		item_family_relation = (EditText) ViewHelper.get(this,
				R.id.item_family_relation);
		item_family_code = (EditText) ViewHelper.get(this,
				R.id.item_family_code);
		item_family_workspace = (EditText) ViewHelper.get(this,
				R.id.item_family_workspace);

	}

	@Override
	protected void initData() {
		familyMember = new FamilyMember();
		path_prefix = ViewHelper.getFileSavePath(this);
		familyList = (List<FamilyMember>) getIntent().getSerializableExtra(
				"familyList");
		type = getIntent().getStringExtra("type");
		if (TextUtils.equals(type, "2")) {
			index = getIntent().getIntExtra("index", -1);
			familyMember = familyList.get(index);
			initParameter(familyMember);
		}
	}

	private void initParameter(FamilyMember familyMember) {
		mUri = "file://" + familyMember.getFamilymember_img();
		sex = familyMember.getFamilymember_sex();
		showChooseImg(mUri);
		item_family_name.setText(familyMember.getFamilymember_name());
		// Values other than "0" and "1" leave the label unchanged, while sex still holds the
		// stored value.
		if(TextUtils.equals(familyMember.getFamilymember_sex(), "0")){
			item_family_sex.setText("女");
		}else if(TextUtils.equals(familyMember.getFamilymember_sex(), "1")){
			item_family_sex.setText("男");
		}
		item_family_tel.setText(familyMember.getFamilymember_mobile());
		item_family_relation.setText(familyMember.getFamilymember_relation());
		item_family_code.setText(familyMember.getFamilymember_id_card());
		item_family_workspace.setText(familyMember
				.getFamilymember_work_unit());
	}

	@Override
	protected void initEvent() {
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.top_guide).setOnClickListener(this);
		item_family_sex.setOnClickListener(this);
		item_family_icon.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.item_family_icon:
			WghAct.GetImageDialog dialog = new WghAct.GetImageDialog(this,
					new WghAct.GetImageDialog.ChooseTypeListener() {
						@Override
						public void fromGallery() {
							// The picked image comes back with its URI in the result data, handled
							// in case 11 below.
							WidgetHelper.getImageFromGallery(JoinAddFamilyAct.this);
						}

						@Override
						public void fromCamera() {
							// A fresh temp URI per capture, so each photo goes to a new file under
							// path_prefix.
							tempUri = ViewHelper.getImageTempUri(
									JoinAddFamilyAct.this, path_prefix);
							WidgetHelper.startTakePhoto(JoinAddFamilyAct.this, tempUri);
						}
					});
			dialog.show();
			break;
		case R.id.item_family_sex:
			SexDialog sexDialog = new SexDialog(JoinAddFamilyAct.this,
					new SexDialog.ChooseSexListener() {

						@Override
						public void selectWoman() {
							sex = "0";
							item_family_sex.setText("女");
						}

						@Override
						public void selectMan() {
							sex = "1";
							item_family_sex.setText("男");
						}
					});
			sexDialog.show();
			break;
		case R.id.btn_back:
			finish();
			break;
		case R.id.top_guide:
			saveInfo();
			break;
		default:
			break;
		}

	}

	private void saveInfo() {
		// Checks run in order photo, name, sex, mobile, relation and stop at the first empty one
		// with a toast; in edit mode mUri and sex are already filled by initParameter, so an
		// unchanged photo and sex pass.
		item_family_name = (EditText) ViewHelper.get(this,
				R.id.item_family_name);
		item_family_sex = (TextView) ViewHelper.get(this,
				R.id.item_family_sex);
		item_family_tel = (EditText) ViewHelper.get(this,
				R.id.item_family_tel);
		item_family_relation = (EditText) ViewHelper.get(this,
				R.id.item_family_relation);
		item_family_code = (EditText) ViewHelper.get(this,
				R.id.item_family_code);
		item_family_workspace = (EditText) ViewHelper.get(this,
				R.id.item_family_workspace);

		// 成员照片
		if (StringUtil.isEmpty(mUri)) {
			ToastUtil.show(JoinAddFamilyAct.this, "成员照片不能为空");
			return;
		}

		String familymember_name = item_family_name.getText().toString().trim();
		// 参数非空验证
		if (StringUtil.isEmpty(familymember_name)) {
			ToastUtil.show(JoinAddFamilyAct.this, "姓名不能为空");
			return;
		}
		// 参数非空验证
		if (StringUtil.isEmpty(sex)) {
			ToastUtil.show(JoinAddFamilyAct.this, "性别不能为空");
			return;
		}
		String familymember_mobile = item_family_tel.getText().toString()
				.trim();
		if (StringUtil.isEmpty(familymember_mobile)) {
			ToastUtil.show(JoinAddFamilyAct.this, "电话不能为空");
			return;
		}

		String familymember_relation = item_family_relation.getText()
				.toString().trim();

		if (StringUtil.isEmpty(familymember_relation)) {
			ToastUtil.show(JoinAddFamilyAct.this, "与业主关系不能为空");
			return;
		}

		// ID card and work unit are optional and may be saved as empty strings.
		String familymember_id_card = item_family_code.getText().toString()
				.trim();
		String familymember_work_unit = item_family_workspace.getText()
				.toString().trim();

		// 编辑时未重新选择照片则保留原照片
		familyMember.setFamilymember_img(outUri != null ? outUri.getPath()
				: familyMember.getFamilymember_img());
		familyMember.setFamilymember_name(familymember_name);
		familyMember.setFamilymember_sex(sex);
		familyMember.setFamilymember_mobile(familymember_mobile);
		familyMember.setFamilymember_relation(familymember_relation);
		familyMember.setFamilymember_id_card(familymember_id_card);
		familyMember.setFamilymember_work_unit(familymember_work_unit);
		// Same replace-in-place or append rule as the car list; in edit mode familyMember is the
		// list's own object.
		if (TextUtils.equals(type, "2")) {
			familyList.remove(index);
			familyList.add(index, familyMember);
		} else {
			familyList.add(familyMember);
		}
		Intent i = new Intent();
		i.putExtra("familyList", (Serializable) familyList);
		setResult(RESULT_OK, i);
		finish();
		ViewHelper.hideSoftInputFromWindow(this);

	}

	private void cropImage(Uri inUri) {
		// Asks for a 1:1 crop written to a new temp URI; case 12 below reads that URI back.
		cropUri = ViewHelper.getImageTempUri(this, path_prefix);
		WidgetHelper.cropImageUri(this, inUri, 1, 1, cropUri);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored, leaving the current photo as it was.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 12:
				// 用户照片
				outUri = cropUri;
				// The crop output becomes both the saved path source (outUri) and the shown image
				// (mUri).
				mUri = "file://" + outUri.getPath();
				showChooseImg(mUri);
				break;
			case 13:
				// Crops the file the camera wrote to tempUri.
				cropImage(tempUri);
				break;
			case 11:
				// A gallery result without data is only logged; nothing is cropped.
				if (data == null) {
					LogUtil.i(TAG, "data is null");
				} else {
					cropImage(data.getData());
				}
				break;
			}
		}
	}

	private void showChooseImg(String uri) {
		if (uri != null) {

			// Corner radius is half the member_icon_w dimension, so an icon of that width looks
			// round; a width of 80px gives radius 40.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.displayer(
							new RoundedBitmapDisplayer(getResources()
									.getDimensionPixelSize(R.dimen.member_icon_w) / 2))
					.build();
			ImageLoader.getInstance().displayImage(uri, item_family_icon,
					options);
		}
	}
}
