/*
 * Shows a property-fee bill and lets the user pick one of three payment methods, paying only
 * through the WeChat branch. Header fields come from the extras "xiaoqu", "huzhu" and "huhao" sent
 * by PropertyFeesAct; the ID number extra is not read here. The monthly rows come from a fixed
 * table. The pay icons' selected state, kept to one at a time by the layout clicks, decides what
 * btn_pay does.
 */
package com.elvivia.lido.ui.property;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvivia.lido.R;
import com.elvivia.lido.base.BaseAct;
import com.elvivia.lido.help.ViewHelper;
import com.elvivia.lido.help.ViewHolderHelper;
import com.elvivia.lido.pay.Business;
import com.elvivia.lido.pay.PayHelper;
import com.elvivia.lido.util.JSONUtil;
import com.elvivia.lido.util.ToastUtil;

import org.json.JSONObject;

/**
 * 物业费 详情界面
 */
public class PropertyFeesDetailAct extends BaseAct implements View.OnClickListener {

	private LinearLayout linear_layout;
	private ImageView pay_unionpay,pay_alipay,pay_wechat;
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_property_fees_detail);
		TextView top_title = (TextView)findViewById(R.id.top_title);
		top_title.setText(R.string.property_fees);
		pay_unionpay = ViewHelper.get(this, R.id.pay_unionpay);
		pay_alipay = ViewHelper.get(this, R.id.pay_alipay);
		pay_wechat = ViewHelper.get(this, R.id.pay_wechat);
		// WeChat starts selected, so paying right away takes the WeChat branch.
		pay_wechat.setSelected(true);
		linear_layout = (LinearLayout)findViewById(R.id.linear_layout);
		LayoutInflater inflater = LayoutInflater.from(this);
		
		// Display-only rows; the payment amount below is fixed and does not come from this table.
		String fees[][] = new String[][]{{"2014.7","200元"},{"2014.8","200元"},{"2014.9","200元"},
				{"2014.10","200元"},{"2014.11","200元"}};
		for(int j = 0;j<fees.length;j++){
			LinearLayout layout = (LinearLayout)inflater.inflate(R.layout.fees_detail_item, null);
			TextView item_time = (TextView)ViewHolderHelper.get(layout, R.id.item_time);
			TextView item_money = (TextView)ViewHolderHelper.get(layout, R.id.item_money);
			item_time.setText(fees[j][0]);
			item_money.setText(fees[j][1]);
			linear_layout.addView(layout);
			// Row ids follow the loop index, 0 through 4.
			layout.setId(j);
		}
		
		TextView edit_wuye = ViewHelper.get(this, R.id.edit_wuye);
		TextView edit_mingcheng = ViewHelper.get(this, R.id.edit_mingcheng);
		TextView edit_xingming = ViewHelper.get(this, R.id.edit_xingming);
		TextView edit_huhao = ViewHelper.get(this, R.id.edit_huhao);
		
		// The property name is fixed text; the other three fields come from extras.
		edit_wuye.setText("青禾服务");
		edit_mingcheng.setText(getIntent().getStringExtra("xiaoqu"));
		edit_xingming.setText(getIntent().getStringExtra("huzhu"));
		edit_huhao.setText(getIntent().getStringExtra("huhao"));
		
	}

	@Override
	protected void initData() {
		
	}

	@Override
	protected void initEvent() {
		findViewById(R.id.btn_pay).setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
		ViewHelper.get(this, R.id.pay_unionpay_layout).setOnClickListener(this);
		ViewHelper.get(this, R.id.pay_alipay_layout).setOnClickListener(this);
		ViewHelper.get(this, R.id.pay_wechat_layout).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_pay://付款
			// Only Alipay and UnionPay are tested; any other state, WeChat included, starts the
			// payment.
			if (pay_alipay.isSelected()) {//选择的是支付宝
				ToastUtil.show(this, "支付宝支付暂不支持");
			}
			else if (pay_unionpay.isSelected()) {//选择得是银联
				ToastUtil.show(this, "信用卡支付暂未开通");
			}
			else {//微信支付
				//生成业务数据
				JSONObject params = new JSONObject();
				// The payload carries only the house number, for example "3-2-501", under "hh".
				JSONUtil.putJsonString(params, "hh", getIntent().getStringExtra("huhao"));//户号
		
				// PayHelper gets the business code, the payload and a fixed amount and shows its
				// dialog; nothing here handles the outcome.
				Business b = new Business("WYF001", params.toString(), 100000L);
				PayHelper ph = new PayHelper(this, b);
				ph.showPayDialog();
			}
			break;
			//支付方式
			case R.id.pay_unionpay_layout://信用卡
				pay_unionpay.setSelected(true);
				pay_alipay.setSelected(false);
				pay_wechat.setSelected(false);
				break;
			case R.id.pay_alipay_layout://支付宝
				// The order of the three setSelected calls doesn't matter, since btn_pay reads
				// only the final state.
				pay_unionpay.setSelected(false);
				pay_wechat.setSelected(false);
				pay_alipay.setSelected(true);
				break;
			case R.id.pay_wechat_layout://微信
				pay_unionpay.setSelected(false);
				pay_wechat.setSelected(true);
				pay_alipay.setSelected(false);
				break;
		default:
			break;
		}
	}

}
