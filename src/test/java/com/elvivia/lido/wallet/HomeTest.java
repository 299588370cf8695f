/*
 * Drives BrasadexPayMain as a host starts it, for ZHANG's seeded account, with a gateway freshly
 * started from its seed before each test. One test reads the balance and card count, then toggles
 * the eye, whose masking outlasts a reopen. The other makes the gateway forget the token and
 * checks that answering the resulting dialog finishes both the home and the screen opened over it.
 */
package com.elvivia.lido.wallet;

import static com.elvivia.lido.Screens.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.brasadex.lidao.act.BrasadexPayMain;
import com.elvivia.lido.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The wallet's home as a host opens it, and what a lost token does to its screens. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void gateway() throws Exception {
        // A fresh gateway per test means the balance starts at 865.33, whatever an earlier test
        // spent.
        Wallet.gateway();
    }

    @Test
    public void homeShowsBalanceAndCardsAndTheEyeHidesThem() {
        BrasadexPayMain main = Wallet.open(Wallet.ZHANG);
        TextView amt = main.findViewById(R.id.text_account_amt);
        assertEquals("865.33", amt.getText().toString());
        assertEquals("2", ((TextView) main.findViewById(R.id.text_card_number)).getText().toString());
        main.findViewById(R.id.btn_personalEye).performClick();
        assertEquals("****", amt.getText().toString());
        // the choice is kept: the wallet opened again stays hidden, until the eye shows the balance again
        BrasadexPayMain again = Wallet.open(Wallet.ZHANG);
        TextView amt2 = again.findViewById(R.id.text_account_amt);
        assertEquals("****", amt2.getText().toString());
        again.findViewById(R.id.btn_personalEye).performClick();
        assertEquals("865.33", amt2.getText().toString());
    }

    @Test
    public void aTokenTheGatewayForgotClosesTheWalletsScreens() {
        BrasadexPayMain main = Wallet.open(Wallet.ZHANG);
        // UserInfo still holds the token; only the gateway has forgotten it, so the refusal
        // surfaces once the recharge screen talks to the gateway.
        Wallet.gateway.expireToken(Wallet.ZHANG);
        main.findViewById(R.id.btn_accountReCharge).performClick();
        Activity recharge = next(main);
        assertTrue(Wallet.dialogWith("登录已失效").contains("确认"));
        Wallet.press("确认");
        assertTrue(main.isFinishing() && recharge.isFinishing());
    }
}
