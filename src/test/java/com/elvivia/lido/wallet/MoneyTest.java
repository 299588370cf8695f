/*
 * Moves money in and out of ZHANG's wallet against a freshly seeded gateway that starts at 865.33.
 * One helper opens the recharge or withdrawal tile, whose screens share the amount field and next
 * button. Another follows the result screen back to the home and waits for the new balance: 865.33
 * + 100 = 965.33 after the recharge, and 865.33 − 65.33 = 800.00 after the withdrawal.
 */
package com.elvivia.lido.wallet;

import static com.elvivia.lido.Screens.next;
import static com.elvivia.lido.Screens.result;
import static com.elvivia.lido.Screens.texts;
import static com.elvivia.lido.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.brasadex.lidao.act.BrasadexPayMain;
import com.brasadex.lidao.act.DrawCashResultActivity;
import com.brasadex.lidao.act.RechargeResultActivity;
import com.elvivia.lido.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Recharge from a card and withdrawal to a card, each with the trade password, each changing the home's balance. */
@RunWith(RobolectricTestRunner.class)
public class MoneyTest {

    BrasadexPayMain main;

    @Before
    public void openWallet() throws Exception {
        Wallet.gateway();
        main = Wallet.open(Wallet.ZHANG);
    }

    /** Opens a money tile's screen, waits for its default card, enters the amount and presses next. */
    Activity amount(int tile, String amt) {
        main.findViewById(tile).performClick();
        Activity a = next(main);
        waitFor(() -> texts(a.getWindow().getDecorView()).contains("尾号3445"));
        ((EditText) a.findViewById(R.id.recharge_amt)).setText(amt);
        a.findViewById(R.id.nextBtn).performClick();
        return a;
    }

    /** The result screen's button leads back to the home, which, given the money screen's result, shows the new balance. */
    void backHome(Activity money, Activity done, int button, String balance) {
        done.findViewById(button).performClick();
        // The started intent is only checked, never launched. The home that is already open is
        // brought up to date through the money screen's result instead.
        Intent home = shadowOf(done).getNextStartedActivity();
        assertEquals(BrasadexPayMain.class.getName(), home.getComponent().getClassName());
        result(main, money);
        // The balance is compared exactly as the home shows it, with two decimals, so the
        // withdrawal expects 800.00, not 800.
        waitFor(() -> balance.equals(((TextView) main.findViewById(R.id.text_account_amt)).getText().toString()));
    }

    @Test
    public void rechargeRefusesAWrongPasswordThenPaysOnRetry() {
        Activity recharge = amount(R.id.btn_accountReCharge, "100");
        Wallet.payPassword("111111");
        Wallet.dialogWith("交易密码错误");
        // Retry keeps the amount already entered and brings the password entry back, which the
        // next payPassword waits for.
        Wallet.press("重试");
        Wallet.payPassword("123456");
        Activity done = next(recharge);
        assertEquals(RechargeResultActivity.class, done.getClass());
        assertTrue(texts(done.getWindow().getDecorView()).contains("账户充值成功"));
        backHome(recharge, done, R.id.traderesultButton, "965.33");
    }

    @Test
    public void withdrawalGoesToTheDebitCard() {
        Activity draw = amount(R.id.btn_accountEnchashment, "65.33");
        Wallet.payPassword("123456");
        Activity done = next(draw);
        assertEquals(DrawCashResultActivity.class, done.getClass());
        String shown = texts(done.getWindow().getDecorView());
        // The shown texts are passed as the assertion's message, so a failure reports what the
        // screen read.
        assertTrue(shown, shown.contains("成功转出65.33元") && shown.contains("24:00前"));
        backHome(draw, done, R.id.accountencashresult_okbt, "800.00");
    }
}
