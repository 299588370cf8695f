/*
 * Covers 便民充值 for the BILLS resident, who has a saved water code. The screen is built directly and
 * awaited until its saved codes are listed. Top-ups by customer code go through RechargeNowAct to
 * RechargePayAct, while the phone top-up picks a price from a dialog. Every path ends in
 * PayHelper's confirm dialog and a failed result. Reopening the screen shows which codes the
 * server kept, and a long press deletes one.
 */
package com.elvivia.lido.pay;

import static com.elvivia.lido.Screens.next;
import static com.elvivia.lido.Screens.waitFor;
import static com.elvivia.lido.pay.Payer.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;

import com.elvivia.lido.R;
import com.elvivia.lido.Screens;
import com.elvivia.lido.ui.financial.PublicRechargeAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * 便民充值: the saved business codes, water, electricity and gas by customer code and a phone by number, each paid
 * through pay.PayHelper (WeChat, unpaid). Only a server-given action opens the screen, so it is started by class.
 */
@RunWith(RobolectricTestRunner.class)
public class TopUpTest {

    @Test
    public void codeToppedUpWithIsSavedAndDeleted() throws Exception {
        // Only the sign-in matters here; the launched MainAct is left unused.
        Payer.launch(Payer.BILLS);
        Activity list = open("1100000001");
        assertTrue(texts(list).contains("武汉市水务公司"));
        // add_recharge_type reveals the businesses, and recharge_power_now starts the electricity
        // top-up that byCode continues.
        list.findViewById(R.id.add_recharge_type).performClick();
        list.findViewById(R.id.recharge_power_now).performClick();
        // The dialog shows the typed 100 as ￥100.00, and the unpaid order fails.
        assertEquals("支付失败", topUp(byCode(list, "3300000012"), "100", "￥100.00"));

        // A fresh screen lists the code just used, saved with its business even though the payment
        // failed.
        Activity again = open("3300000012");
        assertTrue(texts(again).contains("武汉市供电公司"));
        saved(again, "3300000012").performLongClick();
        // The long press asks for confirmation in a dialog, and btn_ok confirms the deletion.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        // After deletion the list reloads without that code, while the earlier water code stays.
        waitFor(() -> !texts(again).contains("3300000012") && texts(again).contains("1100000001"));
    }

    @Test
    public void waterGasAndPhoneTopUpsReachPaymentUnpaid() throws Exception {
        Payer.launch(Payer.BILLS);
        Activity list = open("1100000001");
        // Tapping a saved row goes straight to the pay screen with the type and code filled in,
        // skipping the code entry step.
        saved(list, "1100000001").performClick();
        Activity water = next(list);
        assertTrue(texts(water).contains("水费") && texts(water).contains("1100000001"));
        // A fractional amount is shown to two places: 30.5 becomes ￥30.50.
        assertEquals("支付失败", topUp(water, "30.5", "￥30.50"));

        list.findViewById(R.id.recharge_gas_now).performClick();
        assertEquals("支付失败", topUp(byCode(list, "4400000001"), "80", "￥80.00"));

        list.findViewById(R.id.sjcz_now).performClick();
        Activity mobile = next(list);
        ((EditText) mobile.findViewById(R.id.mobile_phone_number)).setText("13912345678");
        mobile.findViewById(R.id.mobile_price_layout).performClick();
        AdapterView<?> prices = ShadowDialog.getLatestDialog().findViewById(R.id.more_list_view);
        Screens.clickItem(prices, "100元");
        mobile.findViewById(R.id.btn_recharge).performClick();
        // The 100元 price confirms at ￥99.98, so the amount charged is the price's own figure
        // rather than its face value.
        assertEquals("支付失败", confirm(mobile, "￥99.98"));

        Activity again = open("13912345678");
        // The gas code and the phone top-up are both saved, so every top-up kind leaves an entry.
        assertTrue(texts(again), texts(again).contains("4400000001") && texts(again).contains("武汉市燃气公司") && texts(again).contains("手机话费充值"));
    }

    /** PublicRechargeAct once its saved codes (one showing text) are listed. */
    private static Activity open(String text) {
        Activity a = Robolectric.buildActivity(PublicRechargeAct.class).setup().get();
        // The saved codes arrive after setup, so the text is awaited before the screen is
        // returned.
        waitFor(() -> texts(a).contains(text));
        return a;
    }

    /** The saved code's row. */
    private static View saved(Activity list, String code) {
        ViewGroup root = list.findViewById(R.id.business_root);
        for (int i = 0; i < root.getChildCount(); i++) {
            // Rows are direct children of business_root and are matched by their text, so the
            // code's position does not matter.
            if (Screens.texts(root.getChildAt(i)).contains(code)) return root.getChildAt(i);
        }
        throw new AssertionError("no saved " + code);
    }

    /** RechargeNowAct, which the list just started: the customer code, then on to RechargePayAct. */
    private static Activity byCode(Activity list, String code) {
        Activity now = next(list);
        ((EditText) now.findViewById(R.id.edit_user_code)).setText(code);
        now.findViewById(R.id.btn_next).performClick();
        // btn_next starts RechargePayAct, which next returns for the amount step.
        return next(now);
    }

    private static String topUp(Activity pay, String yuan, String shown) {
        ((EditText) pay.findViewById(R.id.edit_price)).setText(yuan);
        // btn_now shows PayHelper's dialog rather than paying at once.
        pay.findViewById(R.id.btn_now).performClick();
        return confirm(pay, shown);
    }

    /** Confirms PayHelper's dialog, which shows the amount, and gives the result page's text. */
    private static String confirm(Activity act, String shown) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's message must show the amount as formatted, which checks the conversion
        // before anything is paid.
        assertTrue(String.valueOf(shadowOf(dialog).getMessage()).contains(shown));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return Payer.payResult(next(act));
    }
}
