/*
 * Checks CartAct as the Shopper.CART account, whose cart holds lines from two shops. The selected
 * total in select_price must follow an amount change, a change of selection and a deletion. The
 * saved cart count and the remaining lines must then survive reopening the cart. openCart is the
 * way in each time, and total reads the figure after every step.
 */
package com.elvivia.lido.shop;

import static com.elvivia.lido.Screens.waitFor;
import static com.elvivia.lido.shop.Shopper.item;
import static com.elvivia.lido.Screens.items;
import static com.elvivia.lido.shop.Shopper.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.widget.AdapterView;
import android.widget.TextView;

import com.elvivia.lido.R;
import com.elvivia.lido.ui.MainAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The cart from the 商圈 tab: one shop's lines selected, an amount changed, a line deleted; the total follows. */
@RunWith(RobolectricTestRunner.class)
public class CartTest {

    @Test
    public void selectChangeAndDeleteLinesAsTheTotalFollows() throws Exception {
        MainAct main = Shopper.business(Shopper.CART);
        Activity cart = openCart(main);
        AdapterView<?> lines = cart.findViewById(R.id.cart_list);
        String shown = items(lines);
        assertTrue(shown, shown.contains("绿洲便利店") && shown.contains("鲜果时光") && shown.contains("330ml罐装"));
        // At first only the first shop's two lines are counted.
        assertEquals("￥16.00", total(cart));

        item(lines, "可口可乐").findViewById(R.id.cart_amount_plus).performClick();
        // One more cola raises the total by 3.00, from 16.00 to 19.00.
        waitFor(() -> "￥19.00".equals(total(cart)));
        item(lines, "海南香蕉").findViewById(R.id.cart_product_check).performClick();
        // Checking the other shop's line leaves only that line counted, so the total drops to its
        // 4.90.
        waitFor(() -> "￥4.90".equals(total(cart)));

        cart.findViewById(R.id.delete_product).performClick();
        // The deletion runs only after the confirm dialog's btn_ok is clicked.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(items(lines).contains("海南香蕉"));
        assertEquals("￥0.00", total(cart));
        // Three lines less the deleted one: the saved cartCount preference must read 2.
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(cart).getInt("cartCount", 0));

        // A fresh CartAct loads its lines anew. The amount 2 and the 19.00 total there show that
        // the change and the deletion were stored, not only displayed.
        Activity again = openCart(main);
        String kept = items(again.findViewById(R.id.cart_list));
        assertFalse(kept, kept.contains("海南香蕉"));
        assertEquals("2", ((TextView) item(again.findViewById(R.id.cart_list), "可口可乐").findViewById(R.id.cart_product_amount)).getText().toString());
        assertEquals("￥19.00", total(again));
    }

    /** The cart button of the 商圈 tab: CartAct with its lines loaded. */
    private static Activity openCart(MainAct main) {
        main.findViewById(R.id.business_area_cart).performClick();
        Activity cart = next(main);
        // Waits until the list both exists and has lines, since its adapter fills asynchronously.
        waitFor(() -> cart.findViewById(R.id.cart_list) != null && Shopper.count(cart.findViewById(R.id.cart_list)) > 0);
        return cart;
    }

    private static String total(Activity cart) {
        return ((TextView) cart.findViewById(R.id.select_price)).getText().toString();
    }
}
