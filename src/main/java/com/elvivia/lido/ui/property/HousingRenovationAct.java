/*
 * Collects a house repair request. After a certification check it loads the resident's record and
 * fills the address, owner name and phone fields. The user picks a visit time and whether a call
 * is needed. On confirm the inputs are validated in order and posted with the token and user info,
 * and success closes the screen. The fields time and need_call are shared state: getNowDate,
 * setTime and onCheckedChanged write them, and they are read only when houseRepair builds the
 * request.
 */
package com.elvivia.lido.ui.property;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.elvivia.lido.R;
import com.elvivia.lido.base.App;
import com.elvivia.lido.base.BaseAct;
import com.elvivia.lido.data.ViewData;
import com.elvivia.lido.entity.Person;
import com.elvivia.lido.help.BusinessResponseHandler;
import com.elvivia.lido.help.RequestParamsBuilder;
import com.elvivia.lido.ui.main.MainFragment;
import com.elvivia.lido.util.HttpUtil;
import com.elvivia.lido.util.StringUtil;
import com.elvivia.lido.util.ToastUtil;
import com.elvivia.lido.widget.DateSelectView;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 房屋报修界面
 */
public class HousingRenovationAct extends BaseAct implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener {

	private RadioGroup radioGroup;
	private RadioButton radio_yes;
	private RadioButton radio_no;
	private EditText edit_huzhu,edit_dianhua,house_content;
	/**
	 * need_call holds "1" or "0" from the radio group. time holds the dash-separated date sent as
	 * reserve_time, kept apart from the readable text shown in arrive_time.
	 */
	private String need_call,time;
	private TextView arrive_time;//预约上门的时间
	private Person person;//用户的个人信息
	private DateSelectView select;//选择时间
	private ImageView select_time;
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_housing_renovation);
		TextView top_title = (TextView)findViewById(R.id.top_title);
		top_title.setText(R.string.housing_renovation);
		radioGroup = (RadioGroup)findViewById(R.id.radioGroup);
		radioGroup.setOnCheckedChangeListener(this);
		radio_yes = (RadioButton)findViewById(R.id.radio_yes);
		// The ids 0 and 1 are the values onCheckedChanged switches on. Because the listener is
		// already registered, checking radio_yes below reaches it with id 0 and sets need_call to
		// "1".
		radio_yes.setId(0);
		radio_yes.setChecked(true);
		radio_no = (RadioButton)findViewById(R.id.radio_no);
		radio_no.setId(1);
		edit_huzhu = (EditText)findViewById(R.id.edit_huzhu);
		// With no key listener the owner name cannot be typed, so the field only shows what
		// parseResult loads into it.
		edit_huzhu.setKeyListener(null);
		edit_dianhua = (EditText)findViewById(R.id.edit_dianhua);
		house_content = (EditText)findViewById(R.id.house_content);
		
		arrive_time = (TextView)findViewById(R.id.arrive_time);
		// Must run after arrive_time is found, since it writes today's date there and seeds time,
		// so a request can be sent without opening the picker.
		getNowDate();
		select_time = (ImageView)findViewById(R.id.select_time);
		select_time.setOnClickListener(this);
		select = new DateSelectView(this);
	}

	@Override
	protected void initData() {
		// Without certification the screen stores an action string in ViewData and closes before
		// any request is made.
		if (!MainFragment.isCertification(this, true)) {
			ViewData.certification_action = "com.lido.view.fwxs";
			finish();
		}else {
			// 查询个人信息
			RequestParams params = RequestParamsBuilder.begin().addToken()
					.addUserInfo().end();
			HttpUtil.post("https://203.0.113.10/community/rest/resident/queryResidentInfo", params,
					new BusinessResponseHandler(this, true) {
						@Override
						protected void onBusinessSuccess(JSONObject response, Object extra) {
							super.onBusinessSuccess(response, extra);
							parseResult(response);
						}
					});
		}
	}

	//解析得到的个人信息
	private void parseResult(JSONObject resp){
		Gson gson = new Gson();
		// The whole response is mapped onto Person and its address and name values are copied into
		// the form. The phone comes from the app's stored data rather than from the response.
		person = gson.fromJson(resp.toString(), Person.class);
		
		TextView edit_xiaoqu = (TextView)findViewById(R.id.edit_xiaoqu);
		edit_xiaoqu.setText(person.getCommunity_name());
		TextView edit_louhao = (TextView)findViewById(R.id.edit_louhao);
		edit_louhao.setText(person.getBuilding_no());
		TextView edit_danyuan = (TextView)findViewById(R.id.edit_danyuan);
		edit_danyuan.setText(person.getUnit_no());
		TextView edit_fanghao = (TextView)findViewById(R.id.edit_fanghao);
		edit_fanghao.setText(person.getRoom_no());
		edit_huzhu.setText(person.getHuman_name());
		edit_dianhua.setText(App.getInstance().appData.getTel());
	}
	
	@Override
	protected void initEvent() {
		findViewById(R.id.btn_ok).setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.select_time:
			select.show();
			break;
		case R.id.btn_ok:
			// Checks run top to bottom and stop at the first failure, so each tap shows at most
			// one message; only when all pass does houseRepair send anything.
			if (StringUtil.isEmpty(edit_huzhu.getText().toString())) {
				ToastUtil.show(this, "户主姓名不能为空");
			}else if (StringUtil.isEmpty(edit_dianhua.getText().toString())) {
				ToastUtil.show(this, "电话不能为空");
			}else if (StringUtil.isEmpty(edit_dianhua.getText().toString())) {
				ToastUtil.show(this, "电话不能为空");
			}else if (!isMobileNO(edit_dianhua.getText().toString())) {
				ToastUtil.show(this, "请输入正确的手机号");
			}else if (StringUtil.isEmpty(house_content.getText().toString())) {
				ToastUtil.show(this, "请填写报修内容");
			}else if (StringUtil.isEmpty(arrive_time.getText())) {
				ToastUtil.show(this, "请选择上门时间");
			}
			else {
				houseRepair();
			}
			break;
		default:
			break;
		}
	}

	//房屋报修
	private void houseRepair(){
		// reserve_time uses the dash-separated time, not the readable text in arrive_time.
		RequestParams params = RequestParamsBuilder.begin().addToken()
				.addUserInfo().add("mobile_no", edit_dianhua.getText().toString())
				.add("reserve_time", time).add("need_call", need_call)
				.add("content", house_content.getText().toString()).end();
		HttpUtil.post("https://203.0.113.10/community/rest/estate/houseRepair",params , new BusinessResponseHandler(this, true) {
			@Override
			protected void onBusinessSuccess(JSONObject response, Object extra) {
				super.onBusinessSuccess(response, extra);
				ToastUtil.show(HousingRenovationAct.this, "报修成功");
				finish();
			}
		});
	}
	
	/**
	  * 手机号正则表达式
	*/
	public static boolean isMobileNO(String mobiles) {
		// Accepts exactly 11 digits starting with 13, 14, 15, 17 or 18. After 15 the third digit
		// may be any digit except 4, so a number starting 154 or 16 is rejected.
		Pattern p = Pattern
		.compile("^((13[0-9])|(14[0-9])|(15[^4,\\D])|(17[0-9])|(18[0-9]))\\d{8}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Yes gives "1" and no gives "0"; any other id leaves need_call unchanged.
		switch (checkedId) {
		case 0:
			need_call = "1";
			break;
		case 1:
			need_call = "0";
			break;
		default:
			break;
		}
	}
	
	//从日期选择控件得到提交用的时间
	public void setTime(String time) {
		// Only the submitted value changes here; the displayed text changes only through setTime1,
		// so the two stay in step only if both are called.
		this.time = time;
	}

	//从日期选择控件得到要显示的时间
	public void setTime1(String time1) {
		arrive_time.setText(time1);
	}
	
	//获取当前日期
	private void getNowDate(){
		Calendar today = new GregorianCalendar();
		
		int y = today.get(Calendar.YEAR);
		// Calendar months are zero-based, hence the +1.
		int m = today.get(Calendar.MONTH)+1;
		int d = today.get(Calendar.DAY_OF_MONTH);
		String month = null;
		String day = null;
		// Month and day are zero-padded only in the submitted form: month 3 and day 5 give y-03-05
		// in time but y年3月5日 on screen.
		if(m<10) month = "0"+String.valueOf(m);
		else month = String.valueOf(m);
		if(d<10) day = "0"+String.valueOf(d);
		else day = String.valueOf(d);
		
		time = y+"-"+month+"-"+day;
		String time1 = y+"年"+m+"月"+d+"日";
		arrive_time.setText(time1);
	}
	
}
