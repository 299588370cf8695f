/*
 * Lets a certified resident look up property fees. It loads the resident record to show community,
 * building, unit, room and owner. On query it checks the entered ID number and opens
 * PropertyFeesDetailAct with those values. person is filled asynchronously by queryResidentInfo,
 * so the query path checks it for null and requests it again when it is missing.
 */
package com.elvivia.lido.ui.property;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.elvivia.lido.R;
import com.elvivia.lido.base.BaseAct;
import com.elvivia.lido.data.ViewData;
import com.elvivia.lido.entity.Person;
import com.elvivia.lido.help.BusinessResponseHandler;
import com.elvivia.lido.help.IdCard;
import com.elvivia.lido.help.RequestParamsBuilder;
import com.elvivia.lido.ui.main.MainFragment;
import com.elvivia.lido.util.HttpUtil;
import com.elvivia.lido.util.StringUtil;
import com.elvivia.lido.util.ToastUtil;

import org.json.JSONObject;

/**
 * 物业费 查询界面
 */
public class PropertyFeesAct extends BaseAct implements View.OnClickListener {

	private EditText edit_shengfenzheng;
	private Person person;//用户的个人信息
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_property_fees);
		TextView top_title = (TextView)findViewById(R.id.top_title);
		top_title.setText(R.string.property_fees);
		edit_shengfenzheng = (EditText) findViewById(R.id.edit_shengfenzheng);
	}

	@Override
	protected void initData() {
		// Uncertified users get an action string saved in ViewData, and the screen closes without
		// querying.
		if (!MainFragment.isCertification(this, true)) {
			ViewData.certification_action = "com.lido.view.wyf";
			finish();
		}else {
			queryResidentInfo();
		}
	}
	
	//查询用户的个人信息 
	private void queryResidentInfo(){
		// Called from initData and again from onClick while person is still null; each success
		// replaces person and refreshes the displayed fields.
		RequestParams params = RequestParamsBuilder.begin().addToken()
				.addUserInfo().end();
		HttpUtil.post("https://203.0.113.10/community/rest/resident/queryResidentInfo",params , new BusinessResponseHandler(
				this, true) {
			@Override
			protected void onBusinessSuccess(JSONObject response, Object extra) {
				super.onBusinessSuccess(response, extra);
				parseResult(response);
			}
		});
	}
	
	
	//解析得到的个人信息
	private void parseResult(JSONObject resp){
		Gson gson = new Gson();
		// person stays null until this runs, and onClick relies on that to know whether the record
		// has arrived.
		person = gson.fromJson(resp.toString(), Person.class);
		
		TextView edit_xiaoqu = (TextView)findViewById(R.id.edit_xiaoqu);
		edit_xiaoqu.setText(person.getCommunity_name());
		TextView edit_louhao = (TextView)findViewById(R.id.edit_louhao);
		edit_louhao.setText(person.getBuilding_no());
		TextView edit_danyuan = (TextView)findViewById(R.id.edit_danyuan);
		edit_danyuan.setText(person.getUnit_no());
		TextView edit_fanghao = (TextView)findViewById(R.id.edit_fanghao);
		edit_fanghao.setText(person.getRoom_no());
		TextView edit_huzhu = (TextView)findViewById(R.id.edit_huzhu);
		edit_huzhu.setText(person.getHuman_name());
	}
	
	@Override
	protected void initEvent() {
		findViewById(R.id.btn_query).setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_query:
			// The trimmed text is used for both checks and for the value passed on, so surrounding
			// spaces never count.
			if (StringUtil.isEmpty(edit_shengfenzheng.getText().toString().trim())) {
				ToastUtil.show(this, "身份证号码不能为空");
			}else if (!new IdCard().verify(edit_shengfenzheng.getText().toString().trim())) {
				ToastUtil.show(this, "身份证号码格式不正确");
			}else if (person == null) {
				// The user is asked to retry while a fresh request for the record is sent.
				ToastUtil.show(this, "个人信息尚未获取，请稍后重试");
				queryResidentInfo();
			}else {
				Intent intent = new Intent(this,PropertyFeesDetailAct.class);
				intent.putExtra("xiaoqu", person.getCommunity_name());
				// The unit is joined with dashes, so building 3, unit 2, room 501 gives "3-2-501".
				intent.putExtra("huhao", person.getBuilding_no()+"-"+person.getUnit_no()+"-"+person.getRoom_no());
				intent.putExtra("shengfenzheng", edit_shengfenzheng.getText().toString().trim());
				intent.putExtra("huzhu", person.getHuman_name());
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}
}
