/*
 * Pays merchants from ZHANG's wallet against a freshly seeded gateway. The pay-code test runs the
 * screen's timer tasks by hand through tick. One run refreshes the shown code; after the gateway
 * is told a merchant charged that code, one run of the payment query opens the result. The scan
 * tests feed a merchant code to the camera through Wallet.scan, press once to get the subsidy and
 * again to pay with the trade password; the last test breaks the server address between the two
 * presses.
 */
package com.elvivia.lido.wallet;

import static com.elvivia.lido.Screens.destroyBrought;
import static com.elvivia.lido.Screens.next;
import static com.elvivia.lido.Screens.texts;
import static com.elvivia.lido.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.brasadex.lidao.act.BarCodePayResultActivity;
import com.brasadex.lidao.act.BrasadexPayMain;
import com.brasadex.lidao.swipcodewithcamera.SwipCodeWithCameraPayResultDetail;
import com.elvivia.lido.R;

import java.util.TimerTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Paying merchants: the pay code a merchant scans, and a merchant's code the user scans. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

    BrasadexPayMain main;

    /** The pay-code screen's timers stop with it, and must not tick into a later test. */
    @After
    public void closeScreens() {
        destroyBrought();
    }

    @Before
    public void openWallet() throws Exception {
        Wallet.gateway();
        main = Wallet.open(Wallet.ZHANG);
    }

    /** Runs one tick of a screen's timer task (its Timer would run it after 60 s, or 5 s). */
    static void tick(Activity a, String task) throws Exception {
        ((TimerTask) Wallet.field(a, task)).run();
    }

    @Test
    public void thePayCodeRefreshesAndAMerchantsPaymentOnItOpensTheResult() throws Exception {
        main.findViewById(R.id.btn_fuKuan).performClick();
        Activity pay = next(main);
        TextView code = pay.findViewById(R.id.barcodepay_code);
        waitFor(() -> code.getText().length() > 0);
        String first = code.getText().toString();
        tick(pay, "code_tmerTask");
        waitFor(() -> !first.equals(code.getText().toString()));
        assertTrue(texts(pay.getWindow().getDecorView()).contains("账户余额"));

        // The screen groups the digits with spaces, while the gateway is given them without,
        // charged 12.00 for merchant M0001.
        Wallet.gateway.payByCode(code.getText().toString().replace(" ", ""), "12.00", "M0001");
        tick(pay, "payquery_timerTask");
        Activity result = next(pay);
        assertEquals(BarCodePayResultActivity.class, result.getClass());
        String shown = texts(result.getWindow().getDecorView());
        // The cashback of 0.60 is 5% of the 12.00 paid.
        assertTrue(shown, shown.contains("12.00") && shown.contains("账户余额") && shown.contains("返现0.60元"));
    }

    @Test
    public void aScannedMerchantCodeIsPaidWithItsSubsidy() throws Exception {
        Activity input = Wallet.scan(main, "LDPAY0001");
        assertEquals("LDPAY0001", input.getIntent().getStringExtra("code_result"));
        waitFor(() -> texts(input.getWindow().getDecorView()).contains("立到便利店"));

        ((EditText) input.findViewById(R.id.swipcodewithmoneyinput_amountinput)).setText("25");
        input.findViewById(R.id.swipcodewithmoneyinput_okbt).performClick();
        waitFor(() -> texts(input.findViewById(R.id.swipcodewithsubtract_contentLinear)).contains("2.00"));
        input.findViewById(R.id.swipcodewithmoneyinput_okbt).performClick();
        Wallet.payPassword("123456");
        Activity result = next(input);
        assertEquals(SwipCodeWithCameraPayResultDetail.class, result.getClass());
        String shown = texts(result.getWindow().getDecorView());
        // The 25 entered, less the 2.00 subsidy, gives the 23.00 paid.
        assertTrue(shown, shown.contains("23.00") && shown.contains("立到便利店") && shown.contains("2.00"));
    }

    @Test
    public void aPaymentWhoseRequestFailsShowsTheError() throws Exception {
        Activity input = Wallet.scan(main, "LDPAY0001");
        waitFor(() -> texts(input.getWindow().getDecorView()).contains("立到便利店"));
        ((EditText) input.findViewById(R.id.swipcodewithmoneyinput_amountinput)).setText("25");
        input.findViewById(R.id.swipcodewithmoneyinput_okbt).performClick();
        waitFor(() -> texts(input.findViewById(R.id.swipcodewithsubtract_contentLinear)).contains("2.00"));
        // Normally nothing listens on port 1 of the local host, so only the pay request after this
        // fails; the next test's Wallet.gateway() points the property back at a live gateway.
        System.setProperty("lido.payServer", "http://127.0.0.1:1");
        input.findViewById(R.id.swipcodewithmoneyinput_okbt).performClick();
        Wallet.dialogWith("网络异常");
    }
}
