/*
 * Checks wallet error paths. A bill list whose refresh hits an unreachable pay server shows the
 * error and recovers on the next pull. A payment retried after a wrong password goes through with
 * the corrected one. Unbinding with a short password stops at the local length check. Each test
 * starts from the wallet home opened in openWallet.
 */
package com.elvivia.lido.wallet;

import static com.elvivia.lido.Screens.next;
import static com.elvivia.lido.Screens.texts;
import static com.elvivia.lido.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.brasadex.lidao.act.BrasadexPayMain;
import com.brasadex.lidao.swipcodewithcamera.SwipCodeWithCameraPayResultDetail;
import com.elvivia.lido.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A failed request's error, a password re-entered after a wrong one, the unbind length check. */
@RunWith(RobolectricTestRunner.class)
public class FailuresTest {

    BrasadexPayMain main;

    @Before
    public void openWallet() throws Exception {
        Wallet.gateway();
        main = Wallet.open(Wallet.ZHANG);
    }

    /** Pulls the list down far enough to refresh it. */
    static void pull(ListView list) {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // The gesture is one down at y 100, then moves every 40 pixels from 140 up to 580 (12
        // events), and an up at 600. That is a 500-pixel drag with rising event times.
        for (int y = 140; y <= 600; y += 40) list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 600, 0));
    }

    @Test
    public void aFailedRequestShowsItsErrorAndPullToRefreshStillWorks() {
        main.findViewById(R.id.btn_absentRecords).performClick();
        Activity bills = next(main);
        ListView list = bills.findViewById(R.id.bill_listView);
        waitFor(() -> RecordsTest.rows(list) == 3);
        // With lido.payServer pointed at port 1 on the local host, the next refresh fails. The
        // saved value is put back before the second pull.
        String gateway = System.getProperty("lido.payServer");
        System.setProperty("lido.payServer", "http://127.0.0.1:1");
        pull(list);
        Wallet.dialogWith("网络异常");
        // The failed refresh empties the list rather than keeping the old rows.
        assertEquals(0, RecordsTest.rows(list));
        Wallet.press("确认");
        System.setProperty("lido.payServer", gateway);
        pull(list);
        waitFor(() -> RecordsTest.rows(list) == 3);
    }

    @Test
    public void aPasswordReEnteredAfterAWrongOneIsTheOneSent() throws Exception {
        // Scans a payment code; the merchant's name appears once the gateway answers.
        Activity input = Wallet.scan(main, "LDPAY0002");
        waitFor(() -> texts(input.getWindow().getDecorView()).contains("立到水果店"));
        ((EditText) input.findViewById(R.id.swipcodewithmoneyinput_amountinput)).setText("10");
        input.findViewById(R.id.swipcodewithmoneyinput_okbt).performClick();
        // The wrong password brings a retry dialog. The result detail screen opens only after the
        // second password, which shows the re-entered one is the password sent.
        Wallet.payPassword("111111");
        Wallet.dialogWith("交易密码错误");
        Wallet.press("重试");
        Wallet.payPassword("123456");
        assertEquals(SwipCodeWithCameraPayResultDetail.class, next(input).getClass());
    }

    @Test
    public void unbindingWithAShortPasswordSendsNothing() {
        main.findViewById(R.id.btn_presonalCard).performClick();
        Activity manager = next(main);
        ListView cards = manager.findViewById(R.id.myCardListView);
        waitFor(() -> cards.getAdapter().getCount() == 3);
        cards.performItemClick(null, 0, 0);
        Activity limits = next(manager);
        limits.findViewById(R.id.item_layout).performClick();
        Wallet.press("解除绑定");
        Activity release = next(limits);
        ((EditText) release.findViewById(R.id.releaseBoundPassWordInputView)).setText("123");
        // Three digits are too short for the length check.
        release.findViewById(R.id.releaseBoundButton).performClick();
        // the dialog is the length check's, with no password check (and its loading dialog) after it
        assertTrue(Wallet.dialog().contains("密码长度不正确"));
        assertFalse(Wallet.dialog().contains("验证中"));
    }

}
