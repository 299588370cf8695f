/*
 * Submits orders through SubmitOrderAct as Shopper.BUYER, whose cart holds two lines and whose two
 * addresses have no default. Each form therefore needs an address chosen with chooseAddress. Forms
 * are reached by buy_now from the cart or a product page, after Shopper.marshalStarts so that the
 * started intent carries the product list as it was passed. price reads totals, and orders checks
 * what the 商圈 tab's order list shows afterwards. One test has a second account buy up the stock
 * between opening the form and submitting it.
 */
package com.elvivia.lido.shop;

import static com.elvivia.lido.Screens.waitFor;
import static com.elvivia.lido.Screens.items;
import static com.elvivia.lido.shop.Shopper.next;
import static com.elvivia.lido.shop.Shopper.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elvivia.lido.R;
import com.elvivia.lido.Screens;
import com.elvivia.lido.StandIns;
import com.elvivia.lido.ui.MainAct;
import com.elvivia.lido.ui.financial.PayResultAct;
import com.elvivia.lido.ui.supermarket.SubmitOrderAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Submitting an order with an address from the list: by WeChat (stays unpaid), cash on delivery or pick-up. */
@RunWith(RobolectricTestRunner.class)
public class SubmitTest {

    @Test
    public void wechatOrderFromTheCartStaysUnpaid() throws Exception {
        MainAct main = Shopper.business(Shopper.BUYER);
        main.findViewById(R.id.business_area_cart).performClick();
        Activity cart = next(main);
        // Both lines are listed, and the selection counts 25.90.
        waitFor(() -> cart.findViewById(R.id.cart_list) != null && Shopper.count(cart.findViewById(R.id.cart_list)) == 2);
        assertEquals("￥25.90", ((TextView) cart.findViewById(R.id.select_price)).getText().toString());
        // Set before buy_now, because the cart clears the list it put in the extras right after
        // starting the form.
        Shopper.marshalStarts(cart);
        cart.findViewById(R.id.buy_now).performClick();
        Activity submit = next(cart);
        // The form's total of 30.90 is 5.00 above the cart's selection.
        waitFor(() -> "￥30.90".equals(price(submit, R.id.order_all_price)));
        // There is no default address, so one must be chosen before submitting.
        chooseAddress(submit, "马丽");

        submit.findViewById(R.id.submit_order).performClick();
        Activity result = next(submit);
        assertTrue(result instanceof PayResultAct);
        waitFor(() -> result.findViewById(R.id.pay_result_layout).getVisibility() == View.VISIBLE);
        assertEquals("支付失败", ((TextView) result.findViewById(R.id.text_pay_result)).getText().toString());
        // WeChat payment leads to PayResultAct reporting failure, while the form still sets
        // RESULT_OK for the cart.
        assertEquals(Activity.RESULT_OK, shadowOf(submit).getResultCode());

        // Handing that result to the cart reloads it without the ordered line, leaving only the
        // other one.
        Screens.result(cart, submit);
        waitFor(() -> Shopper.count(cart.findViewById(R.id.cart_list)) == 1);
        assertTrue(items(cart.findViewById(R.id.cart_list)).contains("红富士苹果"));
        String orders = orders(main);
        // The order is listed as unpaid at the form's total.
        assertTrue(orders, orders.contains("维达抽纸") && orders.contains("待付款") && orders.contains("￥30.90"));
    }

    /** Cash on delivery from 鲜果时光, pick-up (no address, no delivery price) from 星河超市; both to be received. */
    @Test
    public void cashOnDeliveryAndPickUpAreSubmitted() throws Exception {
        MainAct main = Shopper.business(Shopper.BUYER);
        Activity banana = Shopper.product(main, "鲜果时光", "海南香蕉");
        ((RadioGroup) banana.findViewById(R.id.product_model_linearLayout)).check(1);
        Shopper.marshalStarts(banana);
        banana.findViewById(R.id.buy_now).performClick();
        SubmitOrderAct submit = (SubmitOrderAct) next(banana);
        // The form is ready once this shop's freight of 3.00 shows.
        waitFor(() -> "￥3.00".equals(price(submit, R.id.order_freight_price)));
        // This shop offers cash on delivery and no pick-up.
        assertEquals(View.VISIBLE, submit.findViewById(R.id.order_pay_cash_on_delivery_layout).getVisibility());
        assertEquals(View.GONE, submit.findViewById(R.id.order_pickup_layout).getVisibility());
        chooseAddress(submit, "马强");
        submit.findViewById(R.id.order_pay_cash_on_delivery_layout).performClick();
        submit.findViewById(R.id.submit_order).performClick();
        waitFor(submit::isFinishing);
        // Cash on delivery skips any payment screen: the form finishes with a toast.
        assertEquals("订单提交成功", ShadowToast.getTextOfLatestToast());

        Activity rice = Shopper.product(main, "星河超市", "金龙鱼大米");
        Shopper.marshalStarts(rice);
        rice.findViewById(R.id.buy_now).performClick();
        Activity pickUp = next(rice);
        // This shop's freight is 8.00; choosing pick-up removes it, leaving 39.90.
        waitFor(() -> "￥8.00".equals(price(pickUp, R.id.order_freight_price)));
        pickUp.findViewById(R.id.order_pickup_layout).performClick();
        assertEquals("￥39.90", price(pickUp, R.id.order_all_price));
        pickUp.findViewById(R.id.submit_order).performClick();
        waitFor(pickUp::isFinishing);

        String orders = orders(main);
        // The banana order totals 12.50, that is 9.50 for the goods plus the 3.00 freight.
        assertTrue(orders, orders.contains("海南香蕉") && orders.contains("￥12.50") && orders.contains("金龙鱼大米") && orders.contains("￥39.90"));
        // Neither order is waiting for payment.
        assertTrue(orders, orders.contains("待收货"));
    }

    /** The stock sold elsewhere while the form was open: the form shows what can still be had, and that is ordered. */
    @Test
    public void stockSoldMeanwhileRefreshesTheOrder() throws Exception {
        MainAct main = Shopper.business(Shopper.BUYER);
        Activity milk = Shopper.product(main, "星河超市", "伊利纯牛奶");
        milk.findViewById(R.id.product_count_add).performClick();
        // Two steps up from one make three of the milk.
        milk.findViewById(R.id.product_count_add).performClick();
        Shopper.marshalStarts(milk);
        milk.findViewById(R.id.buy_now).performClick();
        Activity submit = next(milk);
        waitFor(() -> "￥8.00".equals(price(submit, R.id.order_freight_price)));
        submit.findViewById(R.id.order_pickup_layout).performClick();
        // Pick-up means no freight: 135.00 for three, so 45.00 each.
        assertEquals("￥135.00", price(submit, R.id.order_all_price));

        // A second account signs in by a direct request and gets its own token.
        String other = StandIns.post("rest/resident/login", "mobile_no", Shopper.CART, "password", "123456").getString("token");
        String lines = "[{\"product_id\":\"30202\",\"amount\":14,\"model_index\":\"0\"}]";
        // It buys 14 of product 30202, model 0. A reply carrying business_order_id shows the sale
        // went through.
        assertTrue(StandIns.post("rest/supermarket/submitOrder", "token", other, "payType", "06", "product_list", lines).has("business_order_id"));
        submit.findViewById(R.id.submit_order).performClick();
        // The first submit is refused with a toast, and the form reloads.
        waitFor(() -> "订单状态发生变化，请确认后重新提交！".equals(ShadowToast.getTextOfLatestToast()));
        // The new total of 45.00 is one unit at 45.00, what is left after the other purchase.
        assertEquals("￥45.00", price(submit, R.id.order_all_price));
        submit.findViewById(R.id.submit_order).performClick();
        // The second submit, of the reduced order, succeeds.
        waitFor(submit::isFinishing);
        assertEquals("订单提交成功", ShadowToast.getTextOfLatestToast());
    }

    /** From the order form: the address list, one picked. */
    private static void chooseAddress(Activity submit, String shipper) {
        submit.findViewById(R.id.order_address_layout).performClick();
        Activity list = next(submit);
        AdapterView<?> addresses = list.findViewById(R.id.addr_list);
        // The list must show both addresses before one is clicked.
        waitFor(() -> Shopper.count(addresses) == 2);
        Screens.clickItem(addresses, shipper);
        // The list's result goes back to the form, which must then show the shipper's name and a
        // 广东省 address.
        Screens.result(submit, list);
        assertEquals(shipper, ((TextView) submit.findViewById(R.id.order_name_text)).getText().toString());
        assertTrue(texts(submit).contains("广东省"));
    }

    /** The 商圈 tab's orders: the texts of the product orders' tab. */
    private static String orders(MainAct main) {
        main.findViewById(R.id.business_area_order).performClick();
        Activity list = next(main);
        // Waits for at least one order, then returns the joined texts of the product orders' tab,
        // which the screen shows first.
        waitFor(() -> list.findViewById(R.id.order_list) != null && Shopper.count(list.findViewById(R.id.order_list)) > 0);
        return items(list.findViewById(R.id.order_list));
    }

    private static String price(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
