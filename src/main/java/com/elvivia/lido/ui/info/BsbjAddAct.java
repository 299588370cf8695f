/*
 * Builds a submission form at runtime from the labels passed in the launching intent, checks it,
 * and posts it to the server as one info record. initData inflates one row plus a separator per
 * label and keeps each row's label and input box under the same index in two sparse arrays;
 * addInfo walks those arrays by index to validate and assemble the request. The last row is always
 * treated as the contact phone number, and every other row becomes a line of the content text.
 */
package com.elvivia.lido.ui.info;

import android.text.InputType;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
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
import com.elvivia.lido.util.HttpUtil;
import com.elvivia.lido.util.StringUtil;
import com.elvivia.lido.util.ToastUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class BsbjAddAct extends BaseAct implements View.OnClickListener {

	/**
	 * Label views keyed by row index in label order; addInfo reads them with the same index as
	 * editTexts, so both arrays must be filled together.
	 */
	private SparseArray<TextView> textViews;
	private SparseArray<EditText> editTexts;
	private ViewGroup bsbj_add_context_layout;
	/**
	 * Fixed info type sent with every submission from this screen.
	 */
	private final String info_type_id = "0499";

	// 初始化视图
	@Override
	protected void initView() {
		setContentView(R.layout.activity_bsbj_add);
		((TextView) findViewById(R.id.top_title)).setText(R.string.bsbj);

		TextView bsbj_add_name = ViewHelper.get(this, R.id.bsbj_add_name);
		bsbj_add_name.setText(getIntent().getStringExtra("type_name"));
		// initData fills this container, so initData needs initView to have run first.
		bsbj_add_context_layout = ViewHelper.get(this, R.id.bsbj_add_context_layout);
	}

	// 初始化数据
	@Override
	protected void initData() {
		textViews = new SparseArray<>();
		editTexts = new SparseArray<>();
		// Each entry becomes one form row, and its position is the key used in both sparse arrays.
		String[] key = getIntent().getStringArrayExtra("type_key");
		LayoutInflater inflater = LayoutInflater.from(this);
		for (int i = 0; i < key.length; i++) {
			// Inflating with the parent but attachToRoot false gives the row the container's
			// layout params without attaching it; it is added explicitly just below.
			View view = inflater.inflate(R.layout.bsbj_add_item, bsbj_add_context_layout, false);
			View line = inflater.inflate(R.layout.bsbj_add_line, bsbj_add_context_layout, false);
			bsbj_add_context_layout.addView(view);
			bsbj_add_context_layout.addView(line);
			TextView bsbj_type_name = ViewHelper.get(view, R.id.bsbj_type_name);
			// The label text keeps this " : " suffix, and addInfo reuses the text both in error
			// toasts and in the content lines.
			bsbj_type_name.setText(key[i] + " : ");
			textViews.put(i, bsbj_type_name);
			EditText bsbj_type_value = ViewHelper.get(view, R.id.bsbj_type_value);

			// Only the labels listed here get a restricted keyboard; any other label keeps the
			// layout's default input type.
			if (TextUtils.equals(key[i], "身份证号") || TextUtils.equals(key[i], "联系电话") || TextUtils.equals(key[i], "配偶身份证号")
					|| TextUtils.equals(key[i], "妊娠周数") || TextUtils.equals(key[i], "一胞胎数") || TextUtils.equals(key[i], "男方身份证号")
					|| TextUtils.equals(key[i], "男方联系电话") || TextUtils.equals(key[i], "女方身份证号") || TextUtils.equals(key[i], "女方联系电话")
					|| TextUtils.equals(key[i], "身份证号码") || TextUtils.equals(key[i], "本人联系电话") || TextUtils.equals(key[i], "紧急情况联系人及电话")) {
				// Labels containing the ID-card term get text input with capital letters; the
				// other listed labels, such as 联系电话, get number-only input.
				bsbj_type_value.setInputType(key[i].contains("身份证") ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS : InputType.TYPE_CLASS_NUMBER);
			}
			editTexts.put(i, bsbj_type_value);
		}

	}

	// 初始化事件
	@Override
	protected void initEvent() {
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_ok).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_ok:
			addInfo();
			break;
		default:
			break;
		}

	}

	/**
	 * Stops at the first empty field with a toast naming its label, so nothing is sent until every
	 * row is filled. Example with rows A, B, C: A and B become the lines "A : :a" and "B : :b" in
	 * content, while C's value must pass the mobile-number check and goes to mobile_no. With no
	 * rows the loop is skipped and the request goes out with empty content and mobile_no.
	 */
	public void addInfo() {
		String tel = "";
		StringBuffer sb = new StringBuffer();

		for (int i = 0; i < editTexts.size(); i++) {
			String str = textViews.get(i).getText().toString();
			String value = editTexts.get(i).getText().toString();
			if (StringUtil.isEmpty(value)) {
				ToastUtil.show(this, str + "不能为空");
				return;
			}
			// The last row is taken as the phone whatever its label says, and it is kept out of
			// the content text.
			if (i == editTexts.size() - 1) {
				tel = value;
				if (!ViewHelper.isMobileNO(tel)) {
					ToastUtil.show(this, R.string.phone_no_error);
					return;
				}
			}else{
				sb.append(str + ":" + value).append("\n");
			}
		}

		RequestParams params = RequestParamsBuilder.begin()
				.addToken()
				.addUserInfo()
				.add("info_type_id", info_type_id)
				.add("title", getIntent().getStringExtra("type_name"))
				.add("content", sb)
				.add("mobile_no", tel)
				.end();
		// imgs is always built here from an empty list of paths.
		params.put("imgs", WidgetHelper.mergeStream(this, new ArrayList<String>()));
		HttpUtil.post("https://203.0.113.10/community/rest/info/addInfo", params, new BusinessResponseHandler(this, true) {
			@Override
			protected void onBusinessSuccess(JSONObject response, Object extra) {
				super.onBusinessSuccess(response, extra);
				// This handler closes the screen only in the success callback.
				BsbjAddAct.this.finish();
				ToastUtil.show(BsbjAddAct.this, R.string.flxx_add_success);
			}
		});
	}

}
