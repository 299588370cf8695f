/*
 * Lets the user pay a fee for a chosen item, partly or wholly from an account balance and the rest
 * through a mobile payment. The balance is loaded when data is initialised; choosing an item opens
 * PayTypeAct for a result, and its reply fetches the amount due for that item and period. A text
 * watcher then recomputes the balance deduction and the remaining amount as the user types,
 * sharing use_advance_pay_amount and real_pay_amount with the pay button. A remainder of zero is
 * settled by a direct server call, while any other amount goes through an order created by
 * PayHelper.
 */
package com.elvivia.lido.ui.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.elvivia.lido.R;
import com.elvivia.lido.base.BaseFragment;
import com.elvivia.lido.help.BusinessResponseHandler;
import com.elvivia.lido.help.RequestParamsBuilder;
import com.elvivia.lido.help.ViewHelper;
import com.elvivia.lido.ui.pay.PayHelper;
import com.elvivia.lido.util.HttpUtil;
import com.elvivia.lido.util.StringUtil;
import com.elvivia.lido.util.ToastUtil;

import java.math.BigDecimal;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 缴费
 * 
 */
public class PayFragment extends BaseFragment implements View.OnClickListener {

	private ImageView btn_back;
	private TextView pay_amount, pay_now, pay_type_text;
	private ViewGroup need_pay_layout, use_balance_layout, real_pay_layout;
	private EditText use_balance_edit;
	private TextView need_pay_text, real_pay_text;
	private ViewGroup mobile_pay_view;
	private ImageView pay_unionpay, pay_alipay, pay_wechat;
	private ViewGroup pay_unionpay_layout, pay_alipay_layout, pay_wechat_layout;
	private TextView invoice_title;
	private Button btn_pay;
	private ViewGroup invoice_layout;

	/**
	 * item_id, start_time and end_time come from the item-selection result; the invoice fields
	 * come from the invoice-type result.
	 */
	private String item_id, start_time, end_time, invoice_title_text;
	/**
	 * Both are written by parseResult and the balance watcher; real_pay_amount stays null until an
	 * item's amount has loaded, which the pay button uses as its "no item chosen" test.
	 */
	private Double use_advance_pay_amount, real_pay_amount;
	/**
	 * Null until the balance request succeeds; the watcher treats null as zero.
	 */
	private Double balance;
	private int invoice_type;
	/**
	 * Kept so parseResult can detach the watcher bound to the previous item's amount before
	 * attaching a new one.
	 */
	private TextWatcher balanceWatcher;// 当前缴费项目的余额抵扣监听

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_pay, container,
				false);
		((TextView) view.findViewById(R.id.top_title)).setText("缴费");
		btn_back = ViewHelper.get(view, R.id.btn_back);
		pay_amount = ViewHelper.get(view, R.id.pay_amount);
		pay_now = ViewHelper.get(view, R.id.pay_now);
		pay_type_text = ViewHelper.get(view, R.id.pay_type_text);
		need_pay_layout = ViewHelper.get(view, R.id.need_pay_layout);
		need_pay_text = ViewHelper.get(view, R.id.need_pay_text);
		use_balance_layout = ViewHelper.get(view, R.id.use_balance_layout);
		use_balance_edit = ViewHelper.get(view, R.id.use_balance_edit);
		real_pay_layout = ViewHelper.get(view, R.id.real_pay_layout);
		real_pay_text = ViewHelper.get(view, R.id.real_pay_text);
		mobile_pay_view = ViewHelper.get(view, R.id.mobile_pay_view);
		pay_unionpay = ViewHelper.get(view, R.id.pay_unionpay);
		pay_alipay = ViewHelper.get(view, R.id.pay_alipay);
		pay_wechat = ViewHelper.get(view, R.id.pay_wechat);
		// WeChat starts as the selected payment method; the three layout clicks in onClick keep
		// exactly one of the three icons selected.
		pay_wechat.setSelected(true);
		pay_unionpay_layout = ViewHelper.get(view, R.id.pay_unionpay_layout);
		pay_alipay_layout = ViewHelper.get(view, R.id.pay_alipay_layout);
		pay_wechat_layout = ViewHelper.get(view, R.id.pay_wechat_layout);
		invoice_layout = ViewHelper.get(view, R.id.invoice_layout);
		invoice_title = ViewHelper.get(view, R.id.invoice_title);
		btn_pay = ViewHelper.get(view, R.id.btn_pay);
		return view;
	}

	@Override
	protected void initData() {
		RequestParams params = RequestParamsBuilder.begin().addToken(true)
				.addUserInfo(true).end(true);
		HttpUtil.post("https://203.0.113.10/community/rest/payment/getBalance", params,
				new BusinessResponseHandler(getActivity(), true) {
					@Override
					protected void onBusinessSuccess(JSONObject response,
							Object extra) {
						super.onBusinessSuccess(response, extra);
						// optDouble yields the value as a double, and concatenating the Double
						// below prints it, e.g. 50.0元.
						balance = response.optJSONObject("data").optDouble(
								"balance");
						pay_amount.setText(balance + "元");
					}
				});
	}

	@Override
	protected void initEvent() {
		btn_back.setOnClickListener(this);
		pay_type_text.setOnClickListener(this);
		pay_now.setOnClickListener(this);
		btn_pay.setOnClickListener(this);
		pay_unionpay_layout.setOnClickListener(this);
		pay_alipay_layout.setOnClickListener(this);
		pay_wechat_layout.setOnClickListener(this);
		invoice_layout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Request code 1 is item selection and 2 is invoice type; onActivityResult branches on the
		// same codes.
		Intent intent = null;
		int id = v.getId();
		if (id == R.id.pay_now) {
			((PaymentHomeAct) getActivity()).setTab(2);
		} else if (id == R.id.btn_back) {
			getActivity().finish();
		} else if (id == R.id.invoice_layout) {
			intent = new Intent(getActivity(), InvoiceTypeAct.class);
			startActivityForResult(intent, 2);
		} else if (id == R.id.pay_type_text) {
			intent = new Intent(getActivity(), PayTypeAct.class);
			startActivityForResult(intent, 1);
		} else if (id == R.id.btn_pay) {
			// Checks run in order: item chosen, invoice chosen, then a zero remainder is paid
			// entirely from the balance before any payment method is looked at.
			if (StringUtil.isEmpty(item_id) || real_pay_amount == null) {
				ToastUtil.show(getActivity(), "请选择缴费项目");
			} else if (StringUtil.isEmpty(invoice_title.getText().toString()
					.trim())) {
				ToastUtil.show(getActivity(), "请选择发票类型");
			} else if (real_pay_amount == 0) {
				pay();
			} else if (pay_alipay.isSelected()) {
				ToastUtil.show(getActivity(), "支付宝支付暂不支持");
			} else if (pay_unionpay.isSelected()) {
				ToastUtil.show(getActivity(), "信用卡支付暂未开通");
			} else {
				// Only the WeChat path reaches this point; the extras mirror the fields pay()
				// sends, and the remaining amount is passed separately as a string.
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("item_id", item_id);
				map.put("use_advance_pay_amount", use_advance_pay_amount + "");
				map.put("invoice_title", invoice_title_text);
				map.put("invoice_type", invoice_type + "");
				map.put("start_time", start_time);
				map.put("end_time", end_time);
				PayHelper.IS_NEW = false;
				PayHelper.createOrder(getActivity(), real_pay_amount + "", "1",
						map);
			}
		} else if (id == R.id.pay_unionpay_layout) {
			pay_unionpay.setSelected(true);
			pay_alipay.setSelected(false);
			pay_wechat.setSelected(false);
		} else if (id == R.id.pay_alipay_layout) {
			pay_unionpay.setSelected(false);
			pay_wechat.setSelected(false);
			pay_alipay.setSelected(true);
		} else if (id == R.id.pay_wechat_layout) {
			pay_unionpay.setSelected(false);
			pay_wechat.setSelected(true);
			pay_alipay.setSelected(false);
		}
	}

	/**
	 * Settles the whole amount from the balance; onClick calls it only when real_pay_amount is 0,
	 * and a successful reply switches the host activity to tab 3.
	 */
	private void pay() {
		RequestParams params = RequestParamsBuilder.begin()
				.addToken(true)
				.addUserInfo(true)
				.add("item_id", item_id, true)
				.add("use_advance_pay_amount", use_advance_pay_amount, true)
				.add("amount", real_pay_amount, true)
				.add("invoice_title", invoice_title_text, true)
				.add("invoice_type", invoice_type, true)
				.add("start_time", start_time, true)
				.add("end_time", end_time, true).end(true);
		HttpUtil.post("https://203.0.113.10/community/rest/payment/pay", params,
				new BusinessResponseHandler(getActivity(), true) {
					@Override
					protected void onBusinessSuccess(JSONObject response,
							Object extra) {
						super.onBusinessSuccess(response, extra);
						ToastUtil.show(getActivity(), "缴费成功");
						((PaymentHomeAct) getActivity()).setTab(3);
					}
				});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 1:
				// PayTypeAct relays these four extras unchanged from its own child screen.
				item_id = data.getStringExtra("type_id");
				start_time = data.getStringExtra("start_time");
				end_time = data.getStringExtra("end_time");
				pay_type_text.setText(data.getStringExtra("type_name"));
				// A new item resets the deduction, so the amount due is always fetched again here.
				getNeedPayAmount(item_id);
				break;
			case 2:
				// Defaults to 0 when the extra is absent; values outside 0 to 2 leave the label
				// unchanged.
				invoice_type = data.getIntExtra("invoice_type", 0);
				invoice_title_text = data.getStringExtra("invoice_title");
				switch (invoice_type) {
				case 0:
					invoice_title.setText("不开发票");
					break;
				case 1:
					invoice_title.setText("个人发票");
					break;
				case 2:
					invoice_title.setText("单位发票");
					break;
				}
				break;
			default:
				break;
			}
		}
	}

	private void getNeedPayAmount(String item_id) {
		RequestParams params = RequestParamsBuilder.begin()
				.addToken(true).addUserInfo(true)
				.add("item_id", item_id, true)
				.add("start_time", start_time, true)
				.add("end_time", end_time, true).end(true);
		HttpUtil.post("https://203.0.113.10/community/rest/payment/getNeedPayAmount",
				params, new BusinessResponseHandler(getActivity(), true) {
					@Override
					protected void onBusinessSuccess(JSONObject response,
							Object extra) {
						super.onBusinessSuccess(response, extra);
						parseResult(response);
					}
				});
	}

	/**
	 * Rebuilds the deduction state for the newly chosen item, then installs a watcher that
	 * captures this item's needPayAmount.
	 */
	private void parseResult(JSONObject response) {
		final Double needPayAmount = Double.parseDouble(response
				.optJSONObject("data").optString("amount"));
		mobile_pay_view.setVisibility(View.VISIBLE);
		// Detached before setText so the old watcher, bound to the previous amount, does not react
		// to the reset to 0.0.
		use_balance_edit.removeTextChangedListener(balanceWatcher);
		use_balance_edit.setText("0.0");
		use_advance_pay_amount = 0d;
		real_pay_amount = needPayAmount;
		real_pay_text.setText(real_pay_amount + "元");
		mobile_pay_view.setVisibility(View.VISIBLE);
		need_pay_layout.setVisibility(View.VISIBLE);
		use_balance_layout.setVisibility(View.VISIBLE);
		real_pay_layout.setVisibility(View.VISIBLE);
		need_pay_text.setText(needPayAmount + "元");
		// onTextChanged caps the typed value and afterTextChanged derives the remainder; calling
		// setText inside the watcher re-enters it with the capped text.
		use_balance_edit.addTextChangedListener(balanceWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Skips empty input and a lone "." so parseDouble is not given them.
				if (StringUtil.isNotEmpty(s.toString().trim())
						&& !".".equals(s.toString().trim())) {
					double cur_balance = balance == null ? 0d : balance;
					Double use_balance = Double.parseDouble(s.toString().trim());
					// The cap is the smaller of balance and amount due, e.g. balance 50, due 80:
					// typing 60 is replaced with 50.0.
					if (cur_balance > needPayAmount) {
						if (use_balance > needPayAmount) {
							s = "" + needPayAmount + "";
							use_balance_edit.setText(s);
						}
					} else {
						if (use_balance > cur_balance) {
							s = "" + cur_balance + "";
							use_balance_edit.setText(s);
						}
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				Double use_balance = 0d;
				if (StringUtil.isNotEmpty(s.toString().trim())
						&& !".".equals(s.toString().trim())) {
					double cur_balance = balance == null ? 0d : balance;
					// The deduction is also limited to the balance here, in case the text was not
					// capped.
					use_balance = Math.min(Double.parseDouble(s.toString().trim()), cur_balance);

					// In each branch a deduction below the amount due leaves a remainder to pay;
					// otherwise the deduction is pinned to the amount due and the mobile payment
					// choices are hidden.
					if (cur_balance > needPayAmount) {
						if (use_balance < needPayAmount) {
							real_pay_amount = needPayAmount - use_balance;
							// BigDecimal rounds the double difference to two decimals half-up,
							// e.g. 80 - 33.3 gives 46.7 instead of a long binary fraction.
							BigDecimal b = new BigDecimal(real_pay_amount);
							real_pay_amount = b.setScale(2,
									BigDecimal.ROUND_HALF_UP).doubleValue();

							real_pay_text.setText(real_pay_amount + "元");
							mobile_pay_view.setVisibility(View.VISIBLE);
						} else {
							use_balance = needPayAmount;

							real_pay_amount = 0d;
							BigDecimal b = new BigDecimal(real_pay_amount);
							real_pay_amount = b.setScale(2,
									BigDecimal.ROUND_HALF_UP).doubleValue();

							real_pay_text.setText(real_pay_amount + "元");
							mobile_pay_view.setVisibility(View.GONE);
						}
					} else {
						if (use_balance < needPayAmount) {
							real_pay_amount = needPayAmount - use_balance;
							BigDecimal b = new BigDecimal(real_pay_amount);
							real_pay_amount = b.setScale(2,
									BigDecimal.ROUND_HALF_UP).doubleValue();

							real_pay_text.setText(real_pay_amount + "元");
							mobile_pay_view.setVisibility(View.VISIBLE);
						} else {
							use_balance = needPayAmount;
							// Reached only when the deduction equals the amount due and that
							// equals the balance, e.g. 80 of 80, so the remainder is 0.0.
							real_pay_amount = needPayAmount - cur_balance;
							BigDecimal b = new BigDecimal(real_pay_amount);
							real_pay_amount = b.setScale(2,
									BigDecimal.ROUND_HALF_UP).doubleValue();

							real_pay_text.setText(real_pay_amount + "元");
							mobile_pay_view.setVisibility(View.GONE);
						}
					}

					// This value is what pay() and createOrder send as use_advance_pay_amount.
					use_advance_pay_amount = use_balance;
				} else {
					// Empty or "." input means no deduction, so the full amount is due again.
					real_pay_amount = needPayAmount;
					real_pay_text.setText(needPayAmount + "元");
					use_advance_pay_amount = 0d;
				}
			}
		});
	}
}
