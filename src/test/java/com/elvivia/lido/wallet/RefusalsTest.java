/*
 * Checks refusals against a freshly seeded gateway, each ending on the screen that refused. LI,
 * who has no trade password, is sent from recharge to set one. A phone other than LI's is refused
 * with a toast that is checked right after the click, and a wrong SMS code leaves the password
 * step showing. ZHANG cannot withdraw beyond the balance, and a scanned code of no merchant opens
 * the scan error screen.
 */
package com.elvivia.lido.wallet;

import static com.elvivia.lido.Screens.next;
import static com.elvivia.lido.Screens.texts;
import static com.elvivia.lido.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.brasadex.lidao.act.BrasadexPayMain;
import com.brasadex.lidao.swipcodewithcamera.SwipeCodeErrorActivity;
import com.elvivia.lido.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** What the wallet refuses: another phone or a wrong SMS code for the password, more than the balance, a code of no merchant. */
@RunWith(RobolectricTestRunner.class)
public class RefusalsTest {

    @Before
    public void gateway() throws Exception {
        Wallet.gateway();
    }

    @Test
    public void theTradePasswordNeedsTheWalletsPhoneAndTheRightSmsCode() {
        BrasadexPayMain main = Wallet.open(Wallet.LI);
        main.findViewById(R.id.btn_accountReCharge).performClick();
        Activity recharge = next(main);
        Wallet.dialogWith("该操作前必须先设置交易密码");
        Wallet.press("去设置");
        Activity set = next(recharge);
        EditText phone = set.findViewById(R.id.setTradePasswordEditTextOriginalPhone);
        phone.setText(Wallet.ZHANG);
        set.findViewById(R.id.setTradePasswordButtonNext).performClick();
        assertEquals("必须是注册手机号码，请确认", ShadowToast.getTextOfLatestToast());
        phone.setText(Wallet.LI);
        set.findViewById(R.id.setTradePasswordButtonNext).performClick();
        waitFor(() -> set.findViewById(R.id.setTradePasswordLinearLayoutNewPhone).getVisibility() == View.VISIBLE);
        ((EditText) set.findViewById(R.id.setTradePasswordEditTextPassWord)).setText("135790");
        ((EditText) set.findViewById(R.id.setTradePassWordEditTextRePassWord)).setText("135790");
        // For a six-digit code, adding one and wrapping at a million always gives a different
        // six-digit code: 483920 becomes 483921, and 999999 becomes 000000.
        String wrong = String.format("%06d", (Integer.parseInt(Wallet.gateway.sms(Wallet.LI)) + 1) % 1000000);
        ((EditText) set.findViewById(R.id.setTradePasswordEditTextOriginalPhoneVerificationCode)).setText(wrong);
        set.findViewById(R.id.setTradePasswordButtonNext).performClick();
        Wallet.dialogWith("短信验证码错误");
        // A refused code does not send the screen back to the phone step.
        assertEquals(View.VISIBLE, set.findViewById(R.id.setTradePasswordLinearLayoutNewPhone).getVisibility());
    }

    @Test
    public void aWithdrawalBeyondTheBalanceIsRefused() {
        BrasadexPayMain main = Wallet.open(Wallet.ZHANG);
        main.findViewById(R.id.btn_accountEnchashment).performClick();
        Activity draw = next(main);
        waitFor(() -> texts(draw.getWindow().getDecorView()).contains("尾号3445"));
        ((EditText) draw.findViewById(R.id.recharge_amt)).setText("900");
        draw.findViewById(R.id.nextBtn).performClick();
        Wallet.payPassword("123456");
        Wallet.dialogWith("可用余额不足");
        // No result screen was started, so the refusal stays a dialog on the withdrawal screen.
        assertNull(shadowOf(draw).getNextStartedActivity());
    }

    @Test
    public void aCodeOfNoMerchantShowsTheScanError() throws Exception {
        BrasadexPayMain main = Wallet.open(Wallet.ZHANG);
        // The QR code holds a plain web address rather than a merchant code; the input screen
        // still opens, and it then opens the error screen.
        Activity input = Wallet.scan(main, "http://example.com/coupon/88");
        Activity error = next(input);
        assertEquals(SwipeCodeErrorActivity.class, error.getClass());
        assertTrue(texts(error.getWindow().getDecorView()).contains("无效的收款码"));
    }
}
