/*
 * Runs an order-confirmation screen. It lists the products passed in, loads the default delivery
 * address and the order extras (freight, cash-on-delivery and pick-up flags), lets the user pick
 * one payment or pick-up option, and then submits the order. The fields address_id, payType,
 * freight, cash_on_delivery, pick_up_self and price are shared state: the click handlers, setPrice
 * and the submit paths all read them. The wechat path hands off to PayHelper. The unionpay path
 * chains createUnionpayOrder, getTN and the payment plugin. Every other choice goes through
 * submitOrder, whose response either closes the screen or refreshes the product list.
 */
package com.elvivia.lido.ui.supermarket;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.elvivia.lido.R;
import com.elvivia.lido.adapter.OrderProductAdapter;
import com.elvivia.lido.base.BaseAct;
import com.elvivia.lido.entity.Address;
import com.elvivia.lido.entity.Product;
import com.elvivia.lido.help.BusinessResponseHandler;
import com.elvivia.lido.help.RequestParamsBuilder;
import com.elvivia.lido.help.ViewHelper;
import com.elvivia.lido.provider.DbUtils;
import com.elvivia.lido.ui.pay.PayHelper;
import com.elvivia.lido.util.HttpUtil;
import com.elvivia.lido.util.LogUtil;
import com.elvivia.lido.util.RSAUtil;
import com.elvivia.lido.util.StringUtil;
import com.elvivia.lido.util.ToastUtil;
import com.unionpay.UPPayAssistEx;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubmitOrderAct extends BaseAct implements View.OnClickListener {
    /**
     * Id of the chosen address. It is empty until showAddress sets it, and it goes back to null
     * when the address list reports that the chosen address was deleted. Submitting needs it
     * unless payType is "06".
     */
    private String                   address_id;
    private ViewGroup                order_address_layout;
    private ViewGroup                order_address_detalis;
    private ViewGroup                order_pickup_layout;
    private View                     order_pickup_line;
    private ImageView                order_pay_unionpay;
    private ImageView                order_pay_cash_on_delivery;
    private ImageView                order_pay_alipay;
    private ImageView                order_pay_wechat;
    private ImageView                order_pickup_delivery;
    private ListView                 order_product_list;
    private OrderProductAdapter      mAdapter;
    /**
     * Freight from getOrderExtras or from a refreshed submit response. It stays 0 until those
     * arrive, and setPrice leaves it out of the total while pick-up is selected.
     */
    private int                      freight  = 0;
    /**
     * Total last computed by setPrice: goods plus freight, or goods alone for pick-up. The wechat
     * and unionpay paths send it as the order amount.
     */
    private long                     price;
    private boolean                  isDelete;
    /**
     * Server flag. Only the value 1 shows the cash-on-delivery row, and 0 (also the value before
     * the extras arrive) makes a click on that row show a toast instead of selecting it.
     */
    private int                      cash_on_delivery;
    /**
     * Same rule as cash_on_delivery, applied to the pick-up row.
     */
    private int                      pick_up_self;
    private ViewGroup                order_pay_cash_on_delivery_layout;
    private View                     order_pay_cash_on_delivery_line;
    private List<Product>            productList;
    private EditText                 order_message;
    /**
     * Code of the selected option. The rows set unionpay 01, wechat 02, alipay 03, cash on
     * delivery 05 and pick-up 06. submitOrder sends it, and parseResult uses it to decide whether
     * to finish.
     */
    private String                   payType  = "01";
    /**
     * Mode argument that the plugin-result check in onActivityResult passes to RSAUtil.verify.
     */
    public final static String       mMode    = "01";
    private PayHelper payHelper;
    private String                   fromType = null;
    /**
     * Compared with the return of UPPayAssistEx.startPay in doStartUnionPayPlugin, where -1 and 2
     * lead to the install prompt.
     */
    public static final int PLUGIN_NOT_INSTALLED = -1;
    public static final int PLUGIN_NEED_UPGRADE = 2;
    public static final int PLUGIN_VALID = 0;
    /**
     * Cart count last read by getCartCount. The local count in getOrderExtras shadows it.
     */
    private int count;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_submit_order);
        TextView top_title = (TextView) findViewById(R.id.top_title);
        top_title.setText(R.string.confirmation_order);
        order_product_list = (ListView) ViewHelper.get(this, R.id.order_product_list);
        order_address_layout = (ViewGroup) ViewHelper.get(this, R.id.order_address_layout);
        order_address_detalis = (ViewGroup) ViewHelper.get(this, R.id.order_address_detalis);
        // Starts in the no-address state: the placeholder row is shown and the details are hidden
        // until showAddress swaps them.
        order_address_layout.setVisibility(View.VISIBLE);
        order_address_detalis.setVisibility(View.GONE);
        order_pay_unionpay = (ImageView) ViewHelper.get(this, R.id.order_pay_unionpay);
        order_pay_cash_on_delivery = (ImageView) ViewHelper.get(this, R.id.order_pay_cash_on_delivery);
        order_pay_alipay = (ImageView) ViewHelper.get(this, R.id.order_pay_alipay);
        order_pay_wechat = (ImageView) ViewHelper.get(this, R.id.order_pay_wechat);
        // Wechat is preselected, so a submit without any option click takes the wechat branch.
        order_pay_wechat.setSelected(true);
        order_pickup_delivery = (ImageView) ViewHelper.get(this, R.id.order_pickup_delivery);
        order_message = (EditText) ViewHelper.get(this, R.id.order_message);
        order_pay_cash_on_delivery_layout = (ViewGroup) ViewHelper.get(this, R.id.order_pay_cash_on_delivery_layout);
        order_pay_cash_on_delivery_line = ViewHelper.get(this, R.id.order_pay_cash_on_delivery_line);
        order_pickup_layout = (ViewGroup) ViewHelper.get(this, R.id.order_pickup_layout);
        order_pickup_line = ViewHelper.get(this, R.id.order_pickup_line);
    }

    @Override
    protected void initData() {
        // A fromType of "01" makes parseResult skip the cart count update.
        fromType = getIntent().getStringExtra("fromType");
        // The intent must carry extras with a Serializable product list under "product_list".
        // getExtras returns null when there are none.
        @SuppressWarnings("unchecked")
        List<Product> list = (List<Product>) getIntent().getExtras().getSerializable("product_list");
        productList = list;
        // 直接创建适配器
        mAdapter = new OrderProductAdapter(this, 0, productList);
        order_product_list.setAdapter(mAdapter);// 把适配器添加到listview

        // Fetches freight and option flags before the address. The two requests run independently.
        getOrderExtras();
        /** 获取默认收货地址 */
        RequestParams params = RequestParamsBuilder.begin().addToken().addUserInfo().end();
        HttpUtil.post("https://203.0.113.10/community/rest/supermarket/queryDefaultAddress", params, new BusinessResponseHandler(this, true, false, false) {
            @Override
            protected void onBusinessSuccess(JSONObject response, Object extra) {
                super.onBusinessSuccess(response, extra);
                showAddress(new Gson().fromJson(response.toString(), Address.class));
            }
        });
    }

    @Override
    protected void initEvent() {
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.submit_order).setOnClickListener(this);
        findViewById(R.id.order_address_layout).setOnClickListener(this);
        findViewById(R.id.order_pay_unionpay_layout).setOnClickListener(this);
        findViewById(R.id.order_pay_cash_on_delivery_layout).setOnClickListener(this);
        findViewById(R.id.order_pay_alipay_layout).setOnClickListener(this);
        findViewById(R.id.order_pay_wechat_layout).setOnClickListener(this);
        findViewById(R.id.order_pickup_layout).setOnClickListener(this);
        // The details view gets the same listener and is handled like the placeholder row in
        // onClick.
        order_address_detalis.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_back:
            finish();
            break;
        case R.id.order_address_detalis:
        case R.id.order_address_layout:
            // Opens the address list with the current id under request code 0. The chosen or
            // deleted address comes back in onActivityResult case 0.
            Intent intent = new Intent(this, AddressListAct.class);
            intent.putExtra("address_id", address_id);
            startActivityForResult(intent, 0);
            break;
        case R.id.submit_order:
            // Checks run in order: a missing address (unless pick-up is chosen), then alipay, then
            // unionpay, each stopping with a toast. With payType "06", address_id may still be
            // null and is sent as such.
            if (StringUtil.isEmpty(address_id) && !TextUtils.equals(payType, "06")) {
                ToastUtil.show(this, R.string.empty_address);
            } else if (order_pay_alipay.isSelected()) {
                ToastUtil.show(this, "支付宝支付暂不支持");
            } else if (order_pay_unionpay.isSelected()) {
                ToastUtil.show(this, "银行卡支付暂未开通");
            } else {
                // Builds one {product_id, amount, model_index} object per product. If a put throws
                // JSONException, that product is left out of the array.
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < productList.size(); i++) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("product_id", productList.get(i).getProduct_id());
                        jsonObject.put("amount", productList.get(i).getAmount());
                        jsonObject.put("model_index", productList.get(i).getModel_index());
                        jsonArray.put(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Fields shared by the wechat and unionpay paths. Freight and price go as decimal
                // strings, e.g. a price of 1250 becomes "1250".
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("address_id", address_id);
                map.put("merchant_id",getIntent().getStringExtra("merchant_id"));
                map.put("transit_price", new StringBuilder(String.valueOf(freight)).toString());
                map.put("order_remark", order_message.getText().toString().trim());
                map.put("product_list", jsonArray.toString());
                // Sets PayHelper's static pay state before createOrder. The screen reports
                // RESULT_OK but stays open.
                if (order_pay_wechat.isSelected()) {
                    PayHelper.payType = PayHelper.PayType.WX;
                    PayHelper.IS_NEW = true;
                    PayHelper.createOrder(this, new StringBuilder(String.valueOf(price)).toString(), "2", map);
                    setResult(RESULT_OK);
                } else if (order_pay_unionpay.isSelected()) {
                    createUnionpayOrder(this, new StringBuilder(String.valueOf(price)).toString(), "2", map);
                } else {
                    // Reached for cash on delivery, pick-up, or when no option is selected. The
                    // same JSON goes to submitOrder.
                    submitOrder(jsonArray.toString());
                }
            }
            break;
        case R.id.order_pay_unionpay_layout:
            // Each option row clears all five icons and selects one, so at most one is selected.
            // setPrice then reruns because pick-up changes the freight.
            order_pay_unionpay.setSelected(true);
            order_pay_cash_on_delivery.setSelected(false);
            order_pay_alipay.setSelected(false);
            order_pay_wechat.setSelected(false);
            order_pickup_delivery.setSelected(false);
            payType = "01";
            setPrice();
            break;
        case R.id.order_pay_cash_on_delivery_layout:
            // 0 refuses the choice and keeps the current selection.
            if (cash_on_delivery == 0) {
                ToastUtil.show(this, "该商品暂不支持货到付款");
            } else {
                order_pay_unionpay.setSelected(false);
                order_pay_cash_on_delivery.setSelected(true);
                order_pay_alipay.setSelected(false);
                order_pay_wechat.setSelected(false);
                order_pickup_delivery.setSelected(false);
                payType = "05";
                setPrice();
            }
            break;
        case R.id.order_pay_alipay_layout:
            order_pay_unionpay.setSelected(false);
            order_pay_cash_on_delivery.setSelected(false);
            order_pay_alipay.setSelected(true);
            order_pay_wechat.setSelected(false);
            order_pickup_delivery.setSelected(false);
            payType = "03";
            setPrice();
            break;
        case R.id.order_pay_wechat_layout:
            order_pay_unionpay.setSelected(false);
            order_pay_cash_on_delivery.setSelected(false);
            order_pay_alipay.setSelected(false);
            order_pay_wechat.setSelected(true);
            order_pickup_delivery.setSelected(false);
            payType = "02";
            setPrice();
            break;
        case R.id.order_pickup_layout:
            // 0 refuses pick-up and leaves the selection unchanged.
            if (pick_up_self == 0) {
                ToastUtil.show(this, "该商品暂不支持上门取货");
            } else {
                order_pay_unionpay.setSelected(false);
                order_pay_cash_on_delivery.setSelected(false);
                order_pay_alipay.setSelected(false);
                order_pay_wechat.setSelected(false);
                order_pickup_delivery.setSelected(true);
                // Selecting pick-up makes setPrice drop the freight from the total.
                payType = "06";
                setPrice();
            }
            break;
        default:
            break;
        }
    }

    private void submitOrder(String product_list) {

        // Sends the product JSON, address, payType, freight, cash_on_delivery flag and trimmed
        // remark, together with the token and user info from the builder.
        RequestParams params = RequestParamsBuilder.begin().addToken().addUserInfo().add("product_list", product_list)
                .add("address_id", address_id).add("payType", payType).add("transit_price", freight)
                .add("cash_on_delivery", cash_on_delivery).add("order_remark", order_message.getText().toString().trim()).add("pick_up_self", "0")
                .end();
        HttpUtil.post("https://203.0.113.10/community/rest/supermarket/submitOrder", params, new BusinessResponseHandler(this, true, false, true) {
            @Override
            protected void onBusinessSuccess(JSONObject response, Object extra) {
                super.onBusinessSuccess(response, extra);
                // An empty business_order_id means the server did not create the order. The
                // response then carries a new product_list and new extras, which refreshOrder
                // shows so the user can check and submit again.
                String order_id = response.optString("business_order_id");
                if (StringUtil.isEmpty(order_id)) {
                    ToastUtil.show(SubmitOrderAct.this, "订单状态发生变化，请确认后重新提交！");
                    // Does not finish, so the user stays on the screen with the refreshed prices.
                    refreshOrder(response);
                } else {
                    parseResult(response);
                }
            }
        });
    }

    private void refreshOrder(JSONObject resp) {
        // Clears and refills the list the adapter holds, instead of replacing it, so the ListView
        // shows the server's list after notifyDataSetChanged.
        productList.clear();
        Type listType = new TypeToken<List<Product>>() {
        }.getType();

        List<Product> list = (List<Product>) new Gson().fromJson(resp.optString("product_list"), listType);
        productList.addAll(list);
        mAdapter.notifyDataSetChanged();
        // Re-reads freight and both flags from the same response, then recomputes the totals.
        setPrice(resp);
    }

    private void parseResult(JSONObject resp) {
        // Unless the screen was opened with fromType "01", lowers the stored cart count.
        if (!TextUtils.equals(fromType, "01")) {
            getCartCount();
        }
        // Only cash on delivery (05) and pick-up (06) close the screen with RESULT_OK. Any other
        // code leaves it open.
        if (TextUtils.equals(payType, "05")) {
            ToastUtil.show(this, "订单提交成功");
            setResult(RESULT_OK);
            finish();
        } else if (TextUtils.equals(payType, "06")) {
            ToastUtil.show(this, "订单提交成功");
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled. Request 0 comes from the address list; request 10
        // reads the payment plugin's pay_result extra.
        if (resultCode == RESULT_OK)
            switch (requestCode) {
            case 0:
                // With no address yet, only a returned address matters. With one already set, a
                // missing address plus isDelete true resets to the no-address state, so submit
                // asks for an address again.
                if (StringUtil.isEmpty(address_id)) {
                    Address address = (Address) data.getSerializableExtra("address");
                    if (address != null) {
                        showAddress(address);
                    }
                } else {
                    Address address = (Address) data.getSerializableExtra("address");
                    if (address != null) {
                        showAddress(address);
                    } else {
                        isDelete = data.getBooleanExtra("isDelete", false);
                        if (isDelete) {
                            address_id = null;
                            order_address_layout.setVisibility(View.VISIBLE);
                            order_address_detalis.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            case 10:
                String msg = "";
                // 支付控件返回字符串:success、fail、cancel
                // 分别代表支付成功，支付失败，支付取消
                String str = data.getExtras().getString("pay_result");
                // pay_result must be present. On success with result_data, the sign over the data
                // field is checked with RSAUtil.verify. A JSONException leaves msg empty, as does
                // an unrecognised result, so the dialog shows no message.
                if (str.equalsIgnoreCase("success")) {
                    if (data.hasExtra("result_data")) {
                        String result = data.getExtras().getString("result_data");
                        try {
                            JSONObject resultJson = new JSONObject(result);
                            String sign = resultJson.getString("sign");
                            String dataOrg = resultJson.getString("data");
                            boolean ret = RSAUtil.verify(dataOrg, sign, mMode);
                            if (ret) {
                                // 验证通过后，显示支付结果
                                msg = "支付成功！";
                            } else {
                                // 验证不通过后的处理
                                msg = "支付失败！";
                            }
                        } catch (JSONException e) {
                        }
                    } else {
                        // 未收到签名信息
                        msg = "支付成功！";
                    }
                } else if (str.equalsIgnoreCase("fail")) {
                    msg = "支付失败！";
                } else if (str.equalsIgnoreCase("cancel")) {
                    msg = "用户取消了支付";
                }
                // The dialog only informs the user and changes no order state.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("支付结果通知");
                builder.setMessage(msg);
                builder.setInverseBackgroundForced(true);
                builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
                break;
            default:
                break;
            }
    }

    private void getOrderExtras() {
        // Sums units rather than lines, e.g. amounts 2 and 3 give product_amount 5.
        int count = 0;
        for (int i = 0; i < productList.size(); i++) {
            count += productList.get(i).getAmount();
        }
        // Takes the supermarket id from the first product, so the list must not be empty.
        RequestParams params = RequestParamsBuilder.begin().addToken().addUserInfo()
                .add("supermarket_id", productList.get(0).getSupermarket_id()).add("product_amount", count).end();
        HttpUtil.post("https://203.0.113.10/community/rest/supermarket/getOrderExtras", params, new BusinessResponseHandler(this, false, false, false) {

            @Override
            protected void onBusinessSuccess(JSONObject response, Object extra) {
                super.onBusinessSuccess(response, extra);
                // Both the flags and the freight are applied through setPrice(JSONObject).
                setPrice(response);
            }
        });
    }

    private void setPrice(JSONObject response) {
        // optInt gives 0 for a missing key, which hides both options and treats freight as 0.
        freight = response.optInt("transit_price");
        cash_on_delivery = response.optInt("cash_on_delivery");
        pick_up_self = response.optInt("pick_up_self");
        // Exactly 1 shows the row and its separator line. Any other value hides both.
        order_pay_cash_on_delivery_layout.setVisibility(cash_on_delivery == 1 ? View.VISIBLE : View.GONE);
        order_pay_cash_on_delivery_line.setVisibility(cash_on_delivery == 1 ? View.VISIBLE : View.GONE);
        order_pickup_layout.setVisibility(pick_up_self == 1 ? View.VISIBLE : View.GONE);
        order_pickup_line.setVisibility(pick_up_self == 1 ? View.VISIBLE : View.GONE);
        setPrice();
    }

    private void setPrice() {

        // Each price string must parse as a whole number, or Long.parseLong throws
        // NumberFormatException. Example: prices 150 and 200 with amounts 2 and 1 give 500.
        long payPrice = 0;
        for (int i = 0; i < productList.size(); i++) {
            long price = Long.parseLong(productList.get(i).getPrice());
            payPrice += price * productList.get(i).getAmount();
        }
        ((TextView) findViewById(R.id.order_pay_price)).setText(ViewHelper.getDisplayPrice(payPrice));
        // With freight 100 the total shows 600, or 500 while the pick-up icon is selected, and the
        // freight line shows 0.
        boolean pickup = order_pickup_delivery.isSelected();
        ((TextView) findViewById(R.id.order_freight_price)).setText(ViewHelper.getDisplayPrice(pickup ? 0 : freight));
        ((TextView) findViewById(R.id.order_all_price)).setText(ViewHelper.getDisplayPrice(payPrice + (pickup ? 0 : freight)));
        // Kept for the wechat and unionpay submissions, so it must be refreshed after every
        // selection or response change.
        price = payPrice + (pickup ? 0 : freight);
    }

    private void showAddress(Address address) {
        // Swaps the placeholder for the details and stores the id, which lets submit pass the
        // address check.
        order_address_layout.setVisibility(View.GONE);
        order_address_detalis.setVisibility(View.VISIBLE);
        address_id = address.getAddress_id();
        ((TextView) findViewById(R.id.order_name_text)).setText(address.getShipper());
        ((TextView) findViewById(R.id.order_phone_text)).setText(address.getMobile_no());
        ((TextView) findViewById(R.id.order_address_text)).setText(getAddressDetail(address));
    }

    public String getAddressDetail(Address address) {
        // Splits zone_code on "_", looks up each part with DbUtils.getZone and appends its name
        // and a space, then the street detail. For "a_b" this gives "nameA nameB detail". An empty
        // zone_code returns "" even when a detail is present.
        String zone_code = address.getZone_code();
        if (!StringUtil.isEmpty(zone_code)) {
            String[] zones = zone_code.split("_");
            StringBuffer sb = new StringBuffer();
            for (String zone : zones) {
                sb.append(DbUtils.getZone(this, zone).getZone_name()).append(" ");
            }
            sb.append(address.getAddress_detail());
            return sb.toString();
        } else {
            return "";
        }
    }

    /**
     * 获取购物车的数量
     */
    private void getCartCount() {
        // Reads cartCount (0 if absent) and stores it minus the number of product lines, not
        // units. For example, a count of 7 with two lines of amounts 3 and 1 becomes 5.
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(this);
        count = preference.getInt("cartCount", 0);
        ViewHelper.saveCartCount(this, count - productList.size());
    }
    
    /**
     * Creates the order with the amount, pay_type UNIONPAY, the business type and the fields in
     * map. On success it chains to getTN with the same amount string.
     */
    public void createUnionpayOrder(Context context, final String recharge, final String bussiness_type, HashMap<String, String> map) {

        RequestParams params = RequestParamsBuilder.begin().addToken(true).addUserInfo(true).add("amount", recharge, true).add("pay_type", "UNIONPAY", true)
                .add("bussiness_type", bussiness_type, true).end(map);
        HttpUtil.post("https://203.0.113.10/community/rest/shoporder/createOrder", params, new BusinessResponseHandler(context, true) {

            @Override
            protected void onBusinessSuccess(JSONObject response, Object extra) {
                super.onBusinessSuccess(response, extra);
                getTN(recharge);
            }

        });
    }
    
    public void getTN(String payPrice){
      // Rounds the amount half up to a whole number, e.g. "1250" stays 1250 and "12.5" becomes 13.
      String txnAmt= String.valueOf(new BigDecimal(payPrice).setScale(0, BigDecimal.ROUND_HALF_UP).intValue());
      RequestParams params = RequestParamsBuilder.begin().addToken(true).addUserInfo(true).add("orderId", "23173249", true).add("merId", "YOUR_MERCHANT_ID", true)
              .add("txnAmt", txnAmt, true).add("txnTime", "20160623173249", true).end(true);
      HttpUtil.post("https://203.0.113.10/community/rest/shoporder/getTn", params, new BusinessResponseHandler(this, true) {
          @Override
          protected void onBusinessSuccess(JSONObject response, Object extra) {
              super.onBusinessSuccess(response, extra);
              // Takes tn from the data object of the response and starts the plugin with mode
              // "01".
              String tn = response.optJSONObject("data").optString("tn");
              doStartUnionPayPlugin(tn,"01");
          }
      });
    }
    
    public void doStartUnionPayPlugin(String tn, String mode) {
        // The plugin result arrives later in onActivityResult, where request code 10 is handled.
        int ret = UPPayAssistEx.startPay(this, null, null, tn, mode);
        // Only these two codes prompt the user. Any other return is just logged.
        if (ret == PLUGIN_NEED_UPGRADE || ret == PLUGIN_NOT_INSTALLED) {
            LogUtil.e("PayHelper", " plugin not found or need upgrade!!!");
            // 未安装银联全移动支付控件或需要升级
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示");
            builder.setMessage("完成购买需要安装银联支付控件，是否安装？");
            // The button labelled to confirm starts the plugin install, and the other one only
            // closes the prompt.
            builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    UPPayAssistEx.installUPPayPlugin(SubmitOrderAct.this);
                    dialog.dismiss();
                }
            });
            builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            
            builder.create().show();
        }
        LogUtil.e("PayHelper", ret+"");
    }
}
