/*
 * Collects a building, unit and room for a community chosen on an earlier screen, then either
 * checks the resident's certification record or updates the stored room. The static fromType, set
 * by the launching screen before startActivity, picks the mode: 0 shows the skip link and a
 * different title, 1 keeps the default layout, and 2 prefills the three fields from intent extras
 * and hides the save button. In modes 0 and 1 the fields are filled only through
 * BuildingSelectAct, whose result under request code 1 sets louhao, danyuan and fanghao. Save
 * validates those three, then posts them, and a valid 11-character phone moves everything on to
 * RegisterAct.
 */
package com.elvivia.lido.ui.user;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.elvivia.lido.R;
import com.elvivia.lido.base.App;
import com.elvivia.lido.base.BaseAct;
import com.elvivia.lido.help.BusinessResponseHandler;
import com.elvivia.lido.help.RequestParamsBuilder;
import com.elvivia.lido.help.ViewHelper;
import com.elvivia.lido.util.HttpUtil;
import com.elvivia.lido.util.LogUtil;
import com.elvivia.lido.util.StringUtil;
import com.elvivia.lido.util.ToastUtil;
import com.elvivia.lido.widget.ConfirmDialog;

import org.json.JSONObject;

public class CommunityInfoAct extends BaseAct implements View.OnClickListener {
	private TextView edit_louhao, edit_danyuan, edit_fanghao, skip_certification;
	/**
	 * louhao, danyuan and fanghao hold the values returned by BuildingSelectAct, not the view
	 * text; edit_louhao shows the building name instead of louhao, so reading the views would give
	 * different data.
	 */
	private String community_id, louhao, community_name, danyuan, fanghao;
	/**
	 * Static, so it is shared across instances and must be set before this screen starts;
	 * CommunitySearchAct sets 0 or 1 depending on whether a token is stored.
	 */
	public static int fromType;//0:注册流程，1：已登录，实名认证流程,   2:维护信息流程，显示用户已有的楼号等信息
	public static int estates;


    @Override
    protected void initView() {
	setContentView(R.layout.activity_community_info);
	TextView top_title = (TextView) ViewHelper.get(this, R.id.top_title);
	top_title.setText(R.string.community_info);
	edit_louhao = (TextView) ViewHelper.get(this, R.id.edit_louhao);
	edit_danyuan = (TextView) ViewHelper.get(this, R.id.edit_danyuan);
	edit_fanghao = (TextView) ViewHelper.get(this, R.id.edit_fanghao);
	skip_certification = (TextView) ViewHelper.get(this, R.id.skip_certification);

	// Only these two modes read community_id, which later keys the building picker, the skip link
	// and the certification query.
	if (fromType == 0 || fromType == 1) {
		community_id = getIntent().getStringExtra("community_id");
		if (fromType == 0) {
			skip_certification.setVisibility(View.VISIBLE);
			top_title.setText("实名认证");
		} else {
			getIntent().getBooleanExtra("showDialog", true);
		}
	} else {
		edit_louhao.setText(getIntent().getStringExtra("building_no"));
		edit_danyuan.setText(getIntent().getStringExtra("unit_no"));
		edit_fanghao.setText(getIntent().getStringExtra("room_no"));
		// In mode 2 the prefilled values cannot change here: save is hidden and toBuildingSelect
		// ignores taps.
		findViewById(R.id.btn_save).setVisibility(View.GONE);
	}
	community_name = getIntent().getStringExtra("community_name");
	TextView communityName = (TextView) findViewById(R.id.edit_xiaoqu);
	communityName.setText(community_name);
	// The community is fixed by the caller, so its name is shown but disabled.
	communityName.setEnabled(false);
    }

	/**
	 * 显示实名认证弹框
	 */
	private void showCertificationDialog() {
		// Already-certified users only get a log line; otherwise a dialog asks for certification,
		// where confirm does nothing and cancel closes this screen.
		if (App.getInstance().appData.isCertification()) {// 已经认证
			LogUtil.i(TAG, "已经实名认证");
		} else {
			ConfirmDialog confirmDialog = new ConfirmDialog(this,
					new ConfirmDialog.OnConfirmListener() {
						@Override
						public void onConfirm() {
						}

						@Override
						public void onCancel() {
							finish();
						}
					});
			confirmDialog.show();
			confirmDialog.setTitle("提示");
			confirmDialog.setContentText("请先进行实名认证");
		}
	}

    @Override
    protected void initData() {

    }

    @Override
    protected void initEvent() {
	findViewById(R.id.btn_save).setOnClickListener(this);
	findViewById(R.id.btn_back).setOnClickListener(this);
	edit_louhao.setOnClickListener(this);
	edit_danyuan.setOnClickListener(this);
	edit_fanghao.setOnClickListener(this);
	skip_certification.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	    case R.id.btn_back:
		finish();
		break;
	    case R.id.btn_save:
		// Checks run in the order building, unit, room, and only the first missing one is
		// reported; onActivityResult sets all three together, so after a pick none is empty unless
		// the picker left one out.
		if (TextUtils.isEmpty(louhao)) {
		    ToastUtil.show(this, R.string.build_empty);
		    break;
		}
		if (TextUtils.isEmpty(danyuan)) {
		    ToastUtil.show(this, R.string.unit_empty);
		    break;
		}
		if (TextUtils.isEmpty(fanghao)) {
		    ToastUtil.show(this, R.string.room_empty);
		    break;
		}
		// The static mode is passed along so RegisterAct receives it as the "fromType" extra.
		if (fromType == 0 || fromType == 1) {// 注册或实名认证流程
			queryCertificationInfo(fromType);
		} else {
			modifyResidentRoomInfo();
		}
		break;
	    case R.id.edit_louhao:
	    case R.id.edit_danyuan:
	    case R.id.edit_fanghao:
		toBuildingSelect();
		break;
	    case R.id.skip_certification:
		// Skipping opens RegisterAct with only the community id, no room or phone data.
		Intent intent2 = new Intent(CommunityInfoAct.this, RegisterAct.class);
		intent2.putExtra("community_id", community_id);
		startActivity(intent2);
		break;
	}
    }

    private void toBuildingSelect() {
	if (fromType != 2) {
	    Intent intent = new Intent(CommunityInfoAct.this, BuildingSelectAct.class);
	    intent.putExtra("community_id", community_id);
	    // Request code 1 matches the only case handled in onActivityResult.
	    startActivityForResult(intent, 1);
	}
    }

    private void modifyResidentRoomInfo() {
	// Unlike the certification query, this request adds the token and user info to the room
	// values.
	RequestParams params = RequestParamsBuilder.begin().addToken().addUserInfo().add("building_no", louhao)
		.add("unit_no", danyuan).add("room_no", fanghao).end();
	HttpUtil.post("https://203.0.113.10/community/rest/resident/modifyResidentRoomInfo", params, new BusinessResponseHandler(this, true) {

	    @Override
	    protected void onBusinessSuccess(JSONObject response, Object extra) {
		super.onBusinessSuccess(response, extra);
		parseResult(response);
	    }
	});
    }

    /**
     * The response body is not read; any business success counts as saved and reports RESULT_OK to
     * the caller before closing.
     */
    private void parseResult(JSONObject resp) {
	ToastUtil.show(this, R.string.modify_success);
	setResult(RESULT_OK);
	finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
	// A cancelled pick leaves earlier selections and their display unchanged.
	if (resultCode == RESULT_OK) {
	    switch (requestCode) {
	    case 1:
		louhao = data.getStringExtra("building_no");
		danyuan = data.getStringExtra("unit_no");
		fanghao = data.getStringExtra("room_no");
		// The building view shows the name while louhao keeps the value sent to the server.
		edit_louhao.setText(data.getStringExtra("building_name"));
		edit_danyuan.setText(danyuan);
		edit_fanghao.setText(fanghao);
		break;
	    default:
		break;
	    }
	}
    }
    
    /**
     * 查询实名认证信息
     */
    private void queryCertificationInfo(final int fromType) {
	// Only the community and room values are sent, with no token or user info.
	RequestParams params = RequestParamsBuilder.begin()
		.add("community_id", community_id)
		.add("building_no", louhao)
		.add("unit_no", danyuan)
		.add("room_no", fanghao)
		.end();
	HttpUtil.post("https://203.0.113.10/community/rest/resident/queryCertificationInfo", params, new BusinessResponseHandler(this, true, false) {
	    @Override
	    protected void onBusinessSuccess(JSONObject response, Object extra) {
		super.onBusinessSuccess(response, extra);
		String mobile_no = response.optString("mobile_no");
		// Only an 11-character number moves on; an empty or 10-digit mobile_no shows a toast and
		// keeps the user here to pick again.
		if (!StringUtil.isEmpty(mobile_no) && mobile_no.length() == 11) {
		    Intent intent = new Intent(CommunityInfoAct.this, RegisterAct.class);
			intent.putExtra("louhao", louhao);
			intent.putExtra("danyuan", danyuan);
			intent.putExtra("fanghao", fanghao);
			intent.putExtra("community_id", community_id);
		    intent.putExtra("human_name", response.optString("human_name"));
		    intent.putExtra("mobile_no", mobile_no);
			intent.putExtra("fromType", fromType);
		    startActivity(intent);
		    // Finishing removes this screen, so going back from RegisterAct skips it.
		    finish();
		}else {
		    ToastUtil.show(CommunityInfoAct.this, "预留手机号格式不正确");
		}
	    }
	    
	});
    }
}
