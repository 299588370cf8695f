/*
 * Adds or edits one car in a list passed in through the Intent and returns the whole list as the
 * activity result. With type "2" the car at "index" is loaded into the fields and replaced in
 * place; any other type appends a new car. saveInfo checks the owner name and plate number, copies
 * all six fields into the car, updates the list and sends it back under "carList".
 */
package com.elvivia.lido.ui.join;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elvivia.lido.R;
import com.elvivia.lido.base.BaseAct;
import com.elvivia.lido.entity.Car;
import com.elvivia.lido.help.ViewHelper;
import com.elvivia.lido.util.StringUtil;
import com.elvivia.lido.util.ToastUtil;

import java.io.Serializable;
import java.util.List;

public class JoinAddCarAct extends BaseAct implements View.OnClickListener {

	private EditText item_car_name;
	private EditText item_car_number;
	private EditText item_car_type;
	private EditText item_car_model;
	private EditText item_car_brand;
	private EditText item_car_color;
	/**
	 * A new Car in add mode; in edit mode the same object held in carList, so the setters in
	 * saveInfo change that list element directly.
	 */
	private Car car ;
	/**
	 * Received as a Serializable extra, changed in place and returned whole.
	 */
	private List<Car> carList;
	private String type;
	/**
	 * Read only when type is "2"; the -1 default is never used in add mode.
	 */
	private int index;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_join_add_car);
		((TextView) ViewHelper.get(this, R.id.top_title))
				.setText("车辆信息");
		((TextView) ViewHelper.get(this, R.id.top_guide))
				.setVisibility(View.VISIBLE);
		
		item_car_name = (EditText) ViewHelper.get(this,R.id.item_car_name);
		item_car_number = (EditText) ViewHelper.get(this,R.id.item_car_number);
		item_car_type = (EditText) ViewHelper.get(this,R.id.item_car_type);
		item_car_model = (EditText) ViewHelper.get(this,R.id.item_car_model);
		item_car_brand = (EditText) ViewHelper.get(this,R.id.item_car_brand);
		item_car_color = (EditText) ViewHelper.get(this,R.id.item_car_color);
	}

	@Override
	protected void initData() {
		car = new Car();
		carList = (List<Car>) getIntent().getSerializableExtra("carList");
		type = getIntent().getStringExtra("type");
		// 输入框赋值
		if(TextUtils.equals(type, "2")){
			index = getIntent().getIntExtra("index", -1);
			// Edit mode expects carList and a valid index from the caller.
			car = carList.get(index);
			initParameter(car);
		}
	}

	private void initParameter(Car car) {
		item_car_name.setText(car.getCar_name());
		item_car_number.setText(car.getCar_number());
		item_car_type.setText(car.getCar_type());
		// The model field is stored as car_version.
		item_car_model.setText(car.getCar_version());
		item_car_brand.setText(car.getCar_brand());
		item_car_color.setText(car.getCar_color());
	}

	@Override
	protected void initEvent() {
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.top_guide).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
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
		String car_name = item_car_name.getText().toString().trim();
		
		if(StringUtil.isEmpty(car_name)){
			ToastUtil.show(JoinAddCarAct.this, "车主姓名不能为空");
			return;
		}
		
		String car_number = item_car_number.getText().toString().trim();
		
		if(StringUtil.isEmpty(car_number)){
			ToastUtil.show(JoinAddCarAct.this, "牌照号码不能为空");
			return;
		}
		
		// Only owner name and plate number are required; the other four fields may be saved as
		// empty strings.
		String car_type = item_car_type.getText().toString().trim();
		String car_version = item_car_model.getText().toString().trim();
		String car_brand = item_car_brand.getText().toString().trim();
		String car_color = item_car_color.getText().toString().trim();
		car.setCar_name(car_name);
		car.setCar_number(car_number);
		car.setCar_type(car_type);
		car.setCar_version(car_version);
		car.setCar_brand(car_brand);
		car.setCar_color(car_color);
		
		if(TextUtils.equals(type, "2")){
			// Editing index 1 of three cars removes element 1 and inserts the updated car at 1, so
			// list order is kept; add mode appends at the end.
			carList.remove(index);
			carList.add(index,car);
		}else{
			carList.add(car);
		}
		Intent i = new Intent();
		// The list read from the extra was deserialized, so it can be put back as a Serializable.
		i.putExtra("carList", (Serializable)carList);
		setResult(RESULT_OK, i);
		finish();
		ViewHelper.hideSoftInputFromWindow(this);
		
	}
}
