/*
 * Lets the user choose an invoice type and, for a personal or company invoice, enter a title, then
 * returns both to the caller. The radio listener set up in initEvent records the choice in
 * invoice_type and shows or hides the title field. The title-bar confirm button calls verifyData,
 * which checks that state and finishes with RESULT_OK only when the input is complete.
 */
package com.elvivia.lido.ui.payment;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.elvivia.lido.R;
import com.elvivia.lido.base.BaseAct;
import com.elvivia.lido.help.ViewHelper;
import com.elvivia.lido.util.StringUtil;
import com.elvivia.lido.util.ToastUtil;

/**
 * 选择发票类型
 */
public class InvoiceTypeAct extends BaseAct implements View.OnClickListener {
	private EditText invoice_title;
	private ViewGroup invoice_title_layout;
	private RadioButton btn_personal,btn_company,btn_none;
	private RadioGroup type_radio;
	/**
	 * -1 until a radio button is picked; 0 means no invoice, 1 personal, 2 company. verifyData
	 * relies on these exact values.
	 */
	private int invoice_type = -1;

	@Override
	protected void initView() {
		setContentView(R.layout.activity_invoice_type);
		initLeftIv();
		initTextTitle("发票类型");
		initRightOne("确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				verifyData();
			}
		});
		invoice_title_layout = ViewHelper.get(this,R.id.invoice_title_layout);
		invoice_title = ViewHelper.get(this, R.id.invoice_title);
		type_radio = ViewHelper.get(this, R.id.type_radio);
		btn_none = ViewHelper.get(this, R.id.btn_none);
		btn_personal = ViewHelper.get(this, R.id.btn_personal);
		btn_company = ViewHelper.get(this, R.id.btn_company);
	}

	protected void verifyData() {
		// The screen stays open with a prompt, so the caller never receives a result without a
		// type.
		if (invoice_type == -1) {
			ToastUtil.show(this, "请选择发票类型");		
		} else if (invoice_type == 0) {
			Intent intent = new Intent();
			intent.putExtra("invoice_type", invoice_type);
			// A no-invoice result still carries an empty "invoice_title", so the caller always
			// finds both extras.
			intent.putExtra("invoice_title","");
			setResult(RESULT_OK, intent);
			finish();			
		} else {
			// Trimming means a title made only of spaces counts as empty and is rejected.
			String title = invoice_title.getText().toString().trim();
			if(StringUtil.isEmpty(title)){
				ToastUtil.show(this, "请填写发票抬头");
			}else{
				Intent intent = new Intent();
				intent.putExtra("invoice_type", invoice_type);
				intent.putExtra("invoice_title", title);
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	}

	@Override
	protected void initData() {
		
	}


	@Override
	protected void initEvent() {
		type_radio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkId) {

				switch (checkId) {
				case R.id.btn_none:
					// Hiding the title field keeps any text already typed, but verifyData ignores
					// it while invoice_type is 0.
					invoice_title_layout.setVisibility(View.GONE);
					invoice_type = 0;
					break;
				case R.id.btn_personal:
					invoice_title_layout.setVisibility(View.VISIBLE);
					invoice_type = 1;
					break;
				case R.id.btn_company:
					invoice_title_layout.setVisibility(View.VISIBLE);
					invoice_type = 2;
					break;
				default:
					break;
				}

			}
		});
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		default:
			break;
		}
	}

}
