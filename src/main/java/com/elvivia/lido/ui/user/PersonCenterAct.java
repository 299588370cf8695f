/*
 * Loads the signed-in resident's profile summary and acts as a hub to related screens. initData
 * posts a query whose successful reply goes to parseResult. That method fills the name, community,
 * icon and completeness arc, and caches the fields later passed as extras to ProfileAct and
 * CommunityInfoAct. Both of those screens are started with request code 1, and a RESULT_OK return
 * for that code calls initData again so the page reloads from the server.
 */
package com.elvivia.lido.ui.user;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.elvivia.lido.R;
import com.elvivia.lido.base.BaseAct;
import com.elvivia.lido.entity.Person;
import com.elvivia.lido.help.BusinessResponseHandler;
import com.elvivia.lido.help.RequestParamsBuilder;
import com.elvivia.lido.help.ViewHelper;
import com.elvivia.lido.util.HttpUtil;
import com.elvivia.lido.util.StringUtil;
import com.elvivia.lido.widget.ArcImageView;

import org.json.JSONObject;

/**
 * 类描述：个人中心界面 
 */
public class PersonCenterAct extends BaseAct implements View.OnClickListener {
	private TextView communityName, editName;
	private ImageView person_icon;
	private ArcImageView person_finish;

	/**
	 * Cached from the last parseResult; they stay null until the first reply arrives, so screens
	 * opened earlier receive null extras.
	 */
	private String nick_name, sex, profession, interest, building_no, unit_no, room_no,human_name , icon;
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_person_center);
		
		communityName = (TextView) findViewById(R.id.person_home_name);
		editName = (TextView) findViewById(R.id.edit_name);
		person_icon = (ImageView) findViewById(R.id.img_photo);
		person_finish = (ArcImageView) findViewById(R.id.person_finish);
	}
	
	@Override
	protected void initData() {
		RequestParams params = RequestParamsBuilder.begin().addToken().addUserInfo().end();
		HttpUtil.post("https://203.0.113.10/community/rest/resident/queryResidentInfo", params, new BusinessResponseHandler(this, true) {
			@Override
			protected void onBusinessSuccess(JSONObject response, Object extra) {
				super.onBusinessSuccess(response, extra);
				parseResult(response);
			}
		});
	}
	
	@Override
	protected void initEvent() {
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_setting).setOnClickListener(this);
		findViewById(R.id.btn_profile).setOnClickListener(this);
		findViewById(R.id.btn_person_home).setOnClickListener(this);
		findViewById(R.id.btn_person_reply).setOnClickListener(this);
		findViewById(R.id.btn_person_collection).setOnClickListener(this);
		findViewById(R.id.btn_person_post).setOnClickListener(this);
		findViewById(R.id.btn_person_feedback).setOnClickListener(this);
		findViewById(R.id.edit_name).setOnClickListener(this);
	}
	
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_back) {
			finish();
		} else if (id == R.id.btn_setting) {
			startActivity(SettingAct.class);
		} else if (id == R.id.btn_profile || id == R.id.edit_name) {
			Intent intent = new Intent(PersonCenterAct.this, ProfileAct.class);
			intent.putExtra("nick_name", nick_name);
			intent.putExtra("human_name", human_name);
			intent.putExtra("sex", sex);
			intent.putExtra("icon", icon);
			intent.putExtra("profession", profession);
			intent.putExtra("interest", interest);
			startActivityForResult(intent, 1);
		}else if (id == R.id.btn_person_home) {
			// The static fromType is assigned before the Intent is started, so this value is
			// shared through the class rather than passed as an extra.
			CommunityInfoAct.fromType = 2;
			Intent data = new Intent(this, CommunityInfoAct.class);
			// The community name is taken from the displayed text rather than from a cached field.
			data.putExtra("community_name", communityName.getText().toString());
			data.putExtra("building_no", building_no);
			data.putExtra("unit_no", unit_no);
			data.putExtra("room_no", room_no);
			startActivityForResult(data, 1);
		} else if (id == R.id.btn_person_reply) {
			startActivity(MyReplyAct.class);
		} else if (id == R.id.btn_person_collection) {
			startActivity(MyCollection2Act.class);
		} else if (id ==R.id.btn_person_post){
			startActivity(MyPostAct.class);
		}else if (id==R.id.btn_person_feedback) {
			startActivity(FeedbackAct.class);
		}
	}
	
	private void parseResult(JSONObject resp) {
		// Gson maps the whole reply onto Person, so its field names must match the JSON keys.
		Person person = new Gson().fromJson(resp.toString(), Person.class);
		communityName.setText(person.getCommunity_name());
		editName.setText(person.getNick_name());
		icon = person.getIcon_url(); 
		if (!StringUtil.isEmpty(icon)) {
			DisplayImageOptions options = new DisplayImageOptions.Builder().displayer(new RoundedBitmapDisplayer(getResources().getDimensionPixelSize(R.dimen.user_person_icon_w)/2)).build();
			ViewHelper.imageLoader.displayImage(icon, person_icon, options);
		}
		String finish = person.getInfo_complexity();
		((TextView) findViewById(R.id.finish_percent)).setText(String.format(getString(R.string.completeness), finish + "%"));
		person_finish.setArc(Integer.parseInt(finish));
		nick_name = person.getNick_name();
		sex = person.getSex();
		profession = person.getProfession();
		interest = person.getInterest();
		building_no = person.getBuilding_no();
		unit_no = person.getUnit_no();
		room_no = person.getRoom_no();
		human_name = person.getHuman_name();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Either request-code-1 screen returning RESULT_OK triggers a full reload, so edits made
		// there appear here.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			initData();
		}
	}
	
}
