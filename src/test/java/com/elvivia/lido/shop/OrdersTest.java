/*
 * Covers the 商圈 tab's order screens as Shopper.ORDERS, whose account has two product orders: 8801
 * unpaid and 8802 to evaluate. orders opens the list and waits for both. Details, payment results,
 * the evaluation form and product pages are then reached in turn with Shopper.next. Screens.result
 * hands a finishing screen's result back to the list so its rows refresh. The paid-bills test
 * first creates an order through direct requests and marks it paid, then reads it in the list's
 * pay tab.
 */
package com.elvivia.lido.shop;

import static com.elvivia.lido.Screens.waitFor;
import static com.elvivia.lido.shop.Shopper.item;
import static com.elvivia.lido.Screens.items;
import static com.elvivia.lido.shop.Shopper.next;
import static com.elvivia.lido.shop.Shopper.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.elvivia.lido.R;
import com.elvivia.lido.Screens;
import com.elvivia.lido.StandIns;
import com.elvivia.lido.ui.MainAct;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.community.PaymentApi;

/** My orders from the 商圈 tab: an unpaid one's detail, paying (unpaid) and cancelling it; evaluating a finished one; paid bills. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

    @Test
    public void unpaidOrderDetailPayAndCancel() throws Exception {
        Activity orders = orders(Shopper.business(Shopper.ORDERS));
        AdapterView<?> list = orders.findViewById(R.id.order_list);
        Screens.clickItem(list, "8801");
        Activity detail = next(orders);
        waitFor(() -> texts(detail).contains("可口可乐"));
        String shown = texts(detail);
        // The amounts are expected as consecutive label and value texts in view order, joined by
        // newlines.
        assertTrue(shown, shown.contains("待付款") && shown.contains("数量：2")
                && shown.contains("订单金额\n￥11.00\n运费\n￥5.00\n实付金额\n￥11.00"));
        assertTrue(shown, shown.contains("许静") && shown.contains("广东省 深圳市 南山区 绿洲花园1栋2单元102"));

        // Paying leads to the result screen, which reports failure, so the order stays unpaid.
        detail.findViewById(R.id.pay_order).performClick();
        Activity result = next(detail);
        waitFor(() -> result.findViewById(R.id.pay_result_layout).getVisibility() == View.VISIBLE);
        assertEquals("支付失败", ((TextView) result.findViewById(R.id.text_pay_result)).getText().toString());

        detail.findViewById(R.id.cancel_order).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        // Cancelling needs the confirm dialog's btn_ok; the detail screen then finishes and shows
        // a toast.
        waitFor(detail::isFinishing);
        assertEquals("取消订单成功", ShadowToast.getTextOfLatestToast());
        // Passing the detail's result back makes the open list show 8801 as cancelled without
        // reloading the screen.
        Screens.result(orders, detail);
        assertTrue(Screens.texts(item(list, "8801")).contains("已取消"));
        // A fresh sign-in and a fresh list show that the cancellation was stored.
        Activity again = orders(Shopper.business(Shopper.ORDERS));
        assertTrue(Screens.texts(item(again.findViewById(R.id.order_list), "8801")).contains("已取消"));
    }

    /** Both lines rated and described, a photo on the first; the evaluation then shows on the product's page. */
    @Test
    public void finishedOrderIsEvaluatedWithAPhoto() throws Exception {
        Activity orders = orders(Shopper.business(Shopper.ORDERS));
        AdapterView<?> list = orders.findViewById(R.id.order_list);
        item(list, "8802").findViewById(R.id.order_item_evaluation).performClick();
        Activity evaluation = next(orders);
        ViewGroup lines = evaluation.findViewById(R.id.order_evaluation_layout);
        // One evaluation block per product line of 8802.
        waitFor(() -> lines.getChildCount() == 2);
        ((RatingBar) lines.getChildAt(0).findViewById(R.id.evaluation_ratingBar)).setRating(4);
        ((EditText) lines.getChildAt(0).findViewById(R.id.evaluation_content)).setText("香蕉熟得刚好");
        ((EditText) lines.getChildAt(1).findViewById(R.id.evaluation_content)).setText("苹果很脆");
        // The upload control starts an activity for result; Robolectric records the start instead
        // of running it.
        lines.getChildAt(0).findViewById(R.id.upload_img_layout).performClick();
        // The intent of that start for result is kept, so the answer below can be matched to it.
        Intent pick = shadowOf(evaluation).getNextStartedActivityForResult().intent;
        // Drops the same start from the plain started-activity queue as well.
        shadowOf(evaluation).getNextStartedActivity();
        // Answers with RESULT_OK and the URI of a real PNG file; the first block must then show
        // exactly one image.
        shadowOf(evaluation).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png(evaluation))));
        assertEquals(1, ((ViewGroup) lines.getChildAt(0).findViewById(R.id.img_root)).getChildCount());

        evaluation.findViewById(R.id.btn_submit).performClick();
        waitFor(evaluation::isFinishing);
        assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
        // The evaluation's result goes back to the list, whose 8802 row must then read 已评价.
        Screens.result(orders, evaluation);
        View row = item(list, "8802");
        assertTrue(Screens.texts(row).contains("已评价"));

        ((ViewGroup) row.findViewById(R.id.order_item_img_root)).getChildAt(0).findViewById(R.id.order_item_product_img).performClick();
        // The first product image of the row opens that product's page.
        Activity product = next(orders);
        // The evaluation text loads the product's evaluations. This one must appear with its text,
        // reviewer and model, and with its single photo.
        product.findViewById(R.id.product_evaluation_text).performClick();
        waitFor(() -> texts(product).contains("香蕉熟得刚好"));
        assertTrue(texts(product).contains("静静") && texts(product).contains("型号：500g"));
        ViewGroup imgs = ((ViewGroup) product.findViewById(R.id.product_evaluation)).getChildAt(0).findViewById(R.id.img_root);
        assertEquals(1, imgs.getChildCount());
    }

    /** The paid-bills tab lists the business orders (top-ups) paid online. */
    @Test
    public void paidBillsTabListsPaidTopUps() throws Exception {
        MainAct main = Shopper.business(Shopper.ORDERS);
        // business_codes is a JSON string inside the object, not a nested object; its khbm value
        // turns up in the bill's label below.
        JSONObject business = new JSONObject().put("business_type_code", "SF0001").put("business_codes", "{\"dwbm\":\"003\",\"khbm\":\"0012345678\"}");
        // token only works because Shopper.business above has signed in. The new order's id comes
        // back under data.order_id.
        JSONObject order = Shopper.postJson("rest/payment/createOrder", new JSONObject().put("token", Shopper.token()).put("amount", "30.00")
                .put("pay_type", "WX").put("bussiness_type", "1").put("bussiness_data", business));
        // The order is marked paid before the list opens, because the list loads when it is shown.
        PaymentApi.paid(StandIns.community(), order.getJSONObject("data").getString("order_id"));

        Activity orders = orders(main);
        // The pay tab replaces the list's contents, so order_list is looked up again on each poll.
        orders.findViewById(R.id.radio_pay).performClick();
        waitFor(() -> orders.findViewById(R.id.order_list) != null && Shopper.count(orders.findViewById(R.id.order_list)) == 1);
        String paid = items(orders.findViewById(R.id.order_list));
        assertTrue(paid, paid.contains("水费-0012345678") && paid.contains("￥30.00"));
    }

    /** The 商圈 tab's orders, with the product orders listed. */
    private static Activity orders(MainAct main) {
        main.findViewById(R.id.business_area_order).performClick();
        Activity orders = next(main);
        // Waits for exactly two orders, the product orders of this account.
        waitFor(() -> orders.findViewById(R.id.order_list) != null && Shopper.count(orders.findViewById(R.id.order_list)) == 2);
        return orders;
    }

    private static File png(Activity a) throws Exception {
        // An 8×8 ARGB bitmap compressed to PNG at quality 100 in the cache dir gives a small file
        // that decodes as a real image. try-with-resources closes the stream before the file's URI
        // is handed on.
        File f = new File(a.getCacheDir(), "banana.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }
}
