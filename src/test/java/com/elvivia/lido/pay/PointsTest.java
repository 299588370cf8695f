/*
 * Opens 我的积分 from the mine tab as the WALLET resident, who has 500 points. It exchanges one coupon
 * that the points cover and one they no longer cover, then switches to the resident's own coupons
 * to check what they now hold. The exchange helper finds a coupon's row by its merchant text and
 * taps that row's button.
 */
package com.elvivia.lido.pay;

import static com.elvivia.lido.Screens.next;
import static com.elvivia.lido.Screens.waitFor;
import static com.elvivia.lido.Screens.items;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.elvivia.lido.R;
import com.elvivia.lido.Screens;
import com.elvivia.lido.ui.MainAct;
import com.elvivia.lido.ui.point.MyPointAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** 我的积分 from the mine tab: coupons to exchange for points, one's own coupons. */
@RunWith(RobolectricTestRunner.class)
public class PointsTest {

    @Test
    public void couponExchangedWithEnoughPointsAndRefusedWithout() throws Exception {
        MainAct main = Payer.launch(Payer.WALLET);
        main.findViewById(R.id.main_mine).performClick();
        waitFor(() -> main.findViewById(R.id.btn_person_point) != null && main.findViewById(R.id.btn_person_point).isShown());
        main.findViewById(R.id.btn_person_point).performClick();
        Activity points = next(main);
        assertTrue(points instanceof MyPointAct);
        AdapterView<?> offered = points.findViewById(R.id.jfdh_list);
        // The offered coupons load asynchronously, so the test waits for a merchant name before
        // reading the requirements.
        waitFor(() -> items(offered).contains("邻里生鲜超市"));
        assertTrue(items(offered), items(offered).contains("兑换所需积分： 300") && items(offered).contains("订单满99元可使用"));

        exchange(offered, "鲜果时光");
        waitFor(() -> "优惠券兑换成功!".equals(ShadowToast.getTextOfLatestToast()));
        // The first exchange took 300 of the 500 points; the toast's 200 shows what is left, which
        // falls short of the 300 this coupon needs.
        exchange(offered, "邻里生鲜超市");
        waitFor(() -> "积分不足，当前积分200".equals(ShadowToast.getTextOfLatestToast()));

        points.findViewById(R.id.btn_yhq).performClick();
        // btn_yhq swaps in a new list under the same id, so the wait is for an instance other than
        // offered.
        waitFor(() -> points.findViewById(R.id.jfdh_list) != null && points.findViewById(R.id.jfdh_list) != offered);
        AdapterView<?> mine = points.findViewById(R.id.jfdh_list);
        waitFor(() -> items(mine).contains("鲜果时光"));
        String shown = items(mine);
        // The resident's own coupons now include the exchanged one beside the one already held,
        // but not the refused one; each carries its expiry time.
        assertTrue(shown, shown.contains("绿洲便利店") && !shown.contains("邻里生鲜超市") && shown.contains("2027-12-31 23:59:59"));
    }

    /** Taps the exchange button of the coupon's row. */
    private static void exchange(AdapterView<?> list, String merchant) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built with getView rather than taken from the list's children, so rows
            // that are off screen are found too.
            View row = list.getAdapter().getView(i, null, list);
            if (Screens.texts(row).contains(merchant)) {
                row.findViewById(R.id.exchange_btn).performClick();
                return;
            }
        }
        // A merchant with no row fails the test here instead of tapping nothing.
        throw new AssertionError("no coupon " + merchant);
    }
}
