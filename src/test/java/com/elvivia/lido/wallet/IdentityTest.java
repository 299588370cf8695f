/*
 * Walks the wallet's identity gates against a freshly seeded gateway. A new phone asking for the
 * pay code is sent first to real-name verification, then to set a trade password with an SMS code,
 * and only after both does the pay-code screen open with a code. For ZHANG, a wrong trade password
 * on a recharge leads through the forgot-password button to a reset by bound card, holder check
 * and SMS code, and the same recharge then goes through with the new password.
 */
package com.elvivia.lido.wallet;

import static com.elvivia.lido.Screens.destroyBrought;
import static com.elvivia.lido.Screens.next;
import static com.elvivia.lido.Screens.result;
import static com.elvivia.lido.Screens.texts;
import static com.elvivia.lido.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brasadex.lidao.act.BarCodePayActivity;
import com.brasadex.lidao.act.BrasadexPayMain;
import com.brasadex.lidao.act.RechargeResultActivity;
import com.elvivia.lido.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Real name and the trade password: set with an SMS code, reset through a bound card. */
@RunWith(RobolectricTestRunner.class)
public class IdentityTest {

    /** The pay-code screen's timers stop with it, and must not tick into a later test. */
    @After
    public void closeScreens() {
        destroyBrought();
    }

    @Before
    public void gateway() throws Exception {
        Wallet.gateway();
    }

    @Test
    public void aNewUserIsRealNamedAndSetsTheTradePasswordBeforeThePayCode() {
        BrasadexPayMain main = Wallet.open(Wallet.NEW);
        main.findViewById(R.id.btn_fuKuan).performClick();
        // Each gate answers with a dialog before any screen opens, and pressing its button is what
        // starts the next screen.
        Wallet.dialogWith("该操作前必须先实名认证");
        Wallet.press("去实名");
        Activity realName = next(main);
        ((EditText) realName.findViewById(R.id.realNameEditTextName)).setText("王五");
        ((EditText) realName.findViewById(R.id.realNameEditTextCard)).setText("440306199206152112");
        // The check image is clicked before next is pressed. The first next submits, the attention
        // panel turning visible marks the answer, and the second next closes the screen.
        realName.findViewById(R.id.realNameImageViewCheck).performClick();
        realName.findViewById(R.id.realNameButtonNext).performClick();
        waitFor(() -> realName.findViewById(R.id.realNameLinearLayoutAttention).getVisibility() == View.VISIBLE);
        realName.findViewById(R.id.realNameButtonNext).performClick();
        assertTrue(realName.isFinishing());
        // The real-name screen's result is handed back to the home, so the home's next click on
        // the pay code meets the second gate instead of this one.
        result(main, realName);

        main.findViewById(R.id.btn_fuKuan).performClick();
        Wallet.dialogWith("该操作前必须先设置交易密码");
        Wallet.press("去设置");
        Activity set = next(main);
        ((EditText) set.findViewById(R.id.setTradePasswordEditTextOriginalPhone)).setText(Wallet.NEW);
        set.findViewById(R.id.setTradePasswordButtonNext).performClick();
        waitFor(() -> set.findViewById(R.id.setTradePasswordLinearLayoutNewPhone).getVisibility() == View.VISIBLE);
        ((EditText) set.findViewById(R.id.setTradePasswordEditTextPassWord)).setText("246810");
        ((EditText) set.findViewById(R.id.setTradePassWordEditTextRePassWord)).setText("246810");
        ((EditText) set.findViewById(R.id.setTradePasswordEditTextOriginalPhoneVerificationCode)).setText(Wallet.gateway.sms(Wallet.NEW));
        set.findViewById(R.id.setTradePasswordButtonNext).performClick();
        waitFor(() -> set.findViewById(R.id.setTradePasswordLinearLayoutAttention).getVisibility() == View.VISIBLE);
        set.findViewById(R.id.setTradePasswordButtonNext).performClick();
        result(main, set);

        main.findViewById(R.id.btn_fuKuan).performClick();
        Activity pay = next(main);
        assertEquals(BarCodePayActivity.class, pay.getClass());
        waitFor(() -> ((TextView) pay.findViewById(R.id.barcodepay_code)).length() > 0);
    }

    @Test
    public void aForgottenPasswordIsResetThroughABoundCard() {
        BrasadexPayMain main = Wallet.open(Wallet.ZHANG);
        main.findViewById(R.id.btn_accountReCharge).performClick();
        Activity recharge = next(main);
        waitFor(() -> texts(recharge.getWindow().getDecorView()).contains("尾号3445"));
        ((EditText) recharge.findViewById(R.id.recharge_amt)).setText("10");
        recharge.findViewById(R.id.nextBtn).performClick();
        // 111111 is not ZHANG's password 123456, so the wrong-password dialog appears and offers
        // the forgot-password button.
        Wallet.payPassword("111111");
        Wallet.dialogWith("交易密码错误");
        Wallet.press("忘记密码");
        Activity forget = next(recharge);
        ListView cards = forget.findViewById(R.id.forgetTradePasswordListView);
        // ZHANG has two bound cards, so the test waits until both have come before picking the
        // first.
        waitFor(() -> cards.getAdapter().getCount() == 2);
        cards.performItemClick(null, 0, 0);
        forget.findViewById(R.id.forgetTradePasswordButton).performClick();
        ((EditText) forget.findViewById(R.id.forgetTradePasswordEditTextCardHolder)).setText("张三");
        ((EditText) forget.findViewById(R.id.forgetTradePasswordEditTextCardHolderId)).setText("110101199003077571");
        forget.findViewById(R.id.forgetTradePasswordButton).performClick();
        waitFor(() -> forget.findViewById(R.id.forgetTradePasswordLinearLayoutStep3).getVisibility() == View.VISIBLE);
        ((EditText) forget.findViewById(R.id.forgetTradePasswordEditTextPassword)).setText("654321");
        ((EditText) forget.findViewById(R.id.forgetTradePasswordEditTextRePassword)).setText("654321");
        ((EditText) forget.findViewById(R.id.forgetTradePasswordEditTextVerificationCode)).setText(Wallet.gateway.sms(Wallet.ZHANG));
        forget.findViewById(R.id.forgetTradePasswordButton).performClick();
        waitFor(() -> texts(forget.getWindow().getDecorView()).contains("交易密码修改成功"));

        // The recharge screen is still open with its amount of 10, so next asks for the password
        // again, and 654321 now passes.
        recharge.findViewById(R.id.nextBtn).performClick();
        Wallet.payPassword("654321");
        assertEquals(RechargeResultActivity.class, next(recharge).getClass());
    }
}
