/*
 * Collects a phone number, a recharge amount and a payment method, then hands a recharge order to
 * PayHelper. The number comes from the sjh extra, the stored user phone, manual entry, or the
 * contacts picker through onActivityResult. The amount is chosen in PayDialog, which calls back
 * into showPrice. showPrice updates both labels and the shared price field in fen, which the
 * recharge button later sends. The three pay_* image views act as a radio group through their
 * selected state, with WeChat selected at first.
 */
package com.elvivia.lido.ui.financial;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.elvivia.lido.R;
import com.elvivia.lido.base.App;
import com.elvivia.lido.base.BaseAct;
import com.elvivia.lido.help.ViewHelper;
import com.elvivia.lido.pay.Business;
import com.elvivia.lido.pay.PayHelper;
import com.elvivia.lido.util.JSONUtil;
import com.elvivia.lido.util.LogUtil;
import com.elvivia.lido.util.StringUtil;
import com.elvivia.lido.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class MobileRechargeAct extends BaseAct implements View.OnClickListener{

    private EditText mobile_phone_number;
    private TextView mobile_phone_operators;
    private TextView recharge_amount;
    private TextView recharge_preferential_amount;
    private ImageView pay_unionpay;
    private ImageView pay_alipay;
    private ImageView pay_wechat;
    
    /**
     * Price to charge, in fen (yuan × 100). Only showPrice writes it, and it stays 0 until
     * showPrice first parses a value.
     */
    private long price;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_mobile_recharge);
        ((TextView)findViewById(R.id.top_title)).setText(R.string.mobile_recharge);
        pay_unionpay = ViewHelper.get(this, R.id.pay_unionpay);
        pay_alipay = ViewHelper.get(this, R.id.pay_alipay);
        pay_wechat = ViewHelper.get(this, R.id.pay_wechat);
        pay_wechat.setSelected(true);
        recharge_amount = ViewHelper.get(this, R.id.recharge_amount);
        recharge_preferential_amount = ViewHelper.get(this, R.id.recharge_preferential_amount);
        mobile_phone_number = ViewHelper.get(this, R.id.mobile_phone_number);
        mobile_phone_operators = ViewHelper.get(this, R.id.mobile_phone_operators);
    }

    @Override
    protected void initData() {
        String number = getIntent().getStringExtra("sjh");
        if(StringUtil.isNotEmpty(number)) {
            mobile_phone_number.setText(number);
        } else {
            mobile_phone_number.setText(App.getInstance().appData.getTel());
        }
        // Sets a default amount, so price is already non-zero before the user ever opens
        // PayDialog.
        showPrice("50", "49.98");
        mobile_phone_operators.setText("中国联通");
    }

    @Override
    protected void initEvent() {
        ViewHelper.get(this, R.id.btn_back).setOnClickListener(this);
        ViewHelper.get(this, R.id.select_mobile_phone).setOnClickListener(this);
        ViewHelper.get(this, R.id.mobile_price_layout).setOnClickListener(this);
        ViewHelper.get(this, R.id.btn_recharge).setOnClickListener(this);
        ViewHelper.get(this, R.id.pay_unionpay_layout).setOnClickListener(this);
        ViewHelper.get(this, R.id.pay_alipay_layout).setOnClickListener(this);
        ViewHelper.get(this, R.id.pay_wechat_layout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back){// 返回
            finish();
        }else if (id ==R.id.select_mobile_phone){// 选择本机通讯录联系人
            // Request code 1 must match the case handled in onActivityResult.
            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            startActivityForResult(intent, 1);
        }else if (id == R.id.mobile_price_layout){// 选择充值金额
            PayDialog payDialog = new PayDialog(this);
            payDialog.show();
        }else if (id == R.id.btn_recharge){// 充值
            String tel = mobile_phone_number.getText().toString().trim();
            if (StringUtil.isEmpty(tel)) {
                ToastUtil.show(MobileRechargeAct.this, "请输入手机号");
                return;
            }
            // Also removes spaces inside the number before the format check, e.g. "138 0000 0000"
            // becomes "13800000000".
            tel = tel.replaceAll("\\s*", "");
            if (!ViewHelper.isMobileNO(tel)) {
                ToastUtil.show(MobileRechargeAct.this, "手机号码格式不正确");
                return;
            }
            // The checks run in order (empty number, number format, amount, then payment method),
            // and the first failure shows a toast and stops.
            if (price == 0) {
                ToastUtil.show(MobileRechargeAct.this, "请选择充值金额");
                return;
            }
            // Only the WeChat choice gets past here, because the selection handlers below keep
            // exactly one of the three views selected.
            if (pay_alipay.isSelected()) {
                ToastUtil.show(MobileRechargeAct.this, "支付宝支付暂不支持");
                return;
            } else if (pay_unionpay.isSelected()) {
                ToastUtil.show(MobileRechargeAct.this, "银行卡支付暂未开通");
                return;
            }
            JSONObject jsonObject = new JSONObject();
            JSONUtil.putJsonString(jsonObject, "sjh", tel);
            // The order carries the cleaned number as JSON under sjh, and the amount in fen taken
            // from price.
            Business business = new Business("SJ0001", jsonObject.toString(), price);
            new PayHelper(this, business).showPayDialog();
        }else if (id == R.id.pay_unionpay_layout){// 选择银联支付
            pay_unionpay.setSelected(true);
            pay_alipay.setSelected(false);
            pay_wechat.setSelected(false);
        }else if (id ==R.id.pay_alipay_layout){// 选择支付宝支付
            pay_unionpay.setSelected(false);
            pay_wechat.setSelected(false);
            pay_alipay.setSelected(true);
        }else if (id == R.id.pay_wechat_layout){// 选择微信支付
            pay_unionpay.setSelected(false);
            pay_alipay.setSelected(false);
            pay_wechat.setSelected(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 选择联系人返回
        if (resultCode == RESULT_OK) {
            // The picked contact may have no phone number. An empty result is logged and the
            // current number is kept; otherwise the first number is used.
            switch (requestCode) {
                case 1:
                    Uri contactData = intent.getData();
                    String[] contact = ViewHelper.getContactPhone(this, contactData);
                    if (contact == null || contact.length == 0) {
                        LogUtil.i(TAG,"select contact is null");
                        return;
                    }
                    String number = contact[0];
                    mobile_phone_number.setText(number);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Updates both labels with a yuan suffix and converts the charged price to fen. The cast
     * truncates toward zero, e.g. "498.00" gives 49800. If parsing fails, the labels still change
     * but price keeps its previous value.
     */
    public void showPrice(String amount, String preferentialPrice) {
        recharge_amount.setText(amount+"元");
        recharge_preferential_amount.setText(preferentialPrice+"元");
        // 将元为单位转换为分
        try {
            float pf = Float.valueOf(preferentialPrice);
            price = (long) (pf * 100);
        } catch (NumberFormatException e) {
            Log.w(TAG, e.getMessage());
        }
    }

    // 充值金额选择对话框
    public static class PayDialog extends Dialog {
        Context mContext;
        public PayDialog(Context context) {
            super(context);
            mContext = context;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.dialog_mobile_pay);
            Window window = getWindow();
            window.setBackgroundDrawableResource(R.color.transparent);
            // The dialog is 80% of the stored screen width (e.g. 1080 gives 864), and its height
            // wraps the list.
            int w = (int)Math.round(App.getInstance().appData.getWidth() * 0.8);
            window.setLayout(w, ViewGroup.LayoutParams.WRAP_CONTENT);
            more_list_view = (ListView) findViewById(R.id.more_list_view);
            final String[] amounts = {"10","20","30","50","100","200","300","500"};
            // Parallel to amounts: the same position gives the face value and the price actually
            // charged, and the click handler indexes both with it.
            final String[] prices = {"9.99","19.92","29.82","49.98","99.98","199.90","298.98","498.00"};
            ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<>();
            for (int i = 0; i < amounts.length; i++) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("more_item_icon", R.drawable.selector_cart_bg);
                map.put("more_item_text", amounts[i]+"元 (售价："+prices[i]+"元)");
                lstImageItem.add(map);
            }
            SimpleAdapter moreAdapter = new SimpleAdapter(mContext,
                    lstImageItem,// 数据来源
                    R.layout.dialog_pay_item,
                    new String[] { "more_item_icon", "more_item_text" },
                    new int[] { R.id.more_item_icon,R.id.more_item_text });

            more_list_view.setAdapter(moreAdapter);
            more_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adapterView, View view,
                        int position, long id) {
                    // The dialog reports back only when MobileRechargeAct created it. From any
                    // other context a tap just closes it.
                    if (mContext instanceof MobileRechargeAct) {
                        ((MobileRechargeAct)mContext).showPrice(amounts[position], prices[position]);
                    }
                    dismiss();
                }
            });
        }
        
        private ListView more_list_view;
    }
}
