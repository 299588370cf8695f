/*
 * Drives the wallet's bank card screens from the home's card button: binding a debit card, binding
 * a credit card after an unknown number is refused, and showing a card's limit before unbinding
 * it. openCards runs before each test and leaves the card list with its three seed rows. addCard,
 * cardNumber and confirm are the add-card steps, used in that order. Screens.result hands each
 * finished child's result back to its parent, so the list and the home count refresh.
 */
package com.elvivia.lido.wallet;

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

import com.brasadex.lidao.act.BrasadexPayMain;
import com.elvivia.lido.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Bank cards, from the home's 银行卡 tile: bind, limits, unbind. */
@RunWith(RobolectricTestRunner.class)
public class CardsTest {

    BrasadexPayMain main;
    Activity manager;
    ListView cards;

    @Before
    public void openCards() throws Exception {
        Wallet.gateway();
        main = Wallet.open(Wallet.ZHANG);
        main.findViewById(R.id.btn_presonalCard).performClick();
        manager = next(main);
        cards = manager.findViewById(R.id.myCardListView);
        // The three rows are two cards plus a trailing add row: addCard taps the last row, a bind
        // makes the count 4, and an unbind makes it 2.
        waitFor(() -> cards.getAdapter().getCount() == 3);
    }

    /** Opens AddBankCard from the list's last row and passes its password step. */
    Activity addCard() {
        // The last position is the add row; the click is performed by position with no view.
        cards.performItemClick(null, cards.getAdapter().getCount() - 1, 0);
        Activity add = next(manager);
        ((EditText) add.findViewById(R.id.addBankCardPassWordInputView)).setText("123456");
        // Entering the password alone moves the form on to step 2, with no button press.
        waitFor(() -> add.findViewById(R.id.addBankCardLinearLayoutStep2).getVisibility() == View.VISIBLE);
        return add;
    }

    /** Types a card number and leaves the field, which asks the gateway for the card's bank and type. */
    static void cardNumber(Activity add, String number) {
        // The bank lookup runs when the number field loses focus, which moving focus to the phone
        // field causes.
        EditText num = add.findViewById(R.id.addBankCardEditTextCardNum);
        num.requestFocus();
        num.setText(number);
        add.findViewById(R.id.addBankCardEditTextTel).requestFocus();
    }

    /** Sends the bank's phone, then the SMS code the bank sent to it, and closes the done step. */
    void confirm(Activity add, String phone) {
        ((EditText) add.findViewById(R.id.addBankCardEditTextTel)).setText(phone);
        add.findViewById(R.id.addBankCardButton).performClick();
        waitFor(() -> add.findViewById(R.id.addBankCardLinearLayoutStep3).getVisibility() == View.VISIBLE);
        ((EditText) add.findViewById(R.id.addBankCardEditTextVerificationCode)).setText(Wallet.gateway.sms(phone));
        add.findViewById(R.id.addBankCardButton).performClick();
        waitFor(() -> add.findViewById(R.id.addBankCardLinearLayoutStep4).getVisibility() == View.VISIBLE);
        // The third press closes the done step. result then delivers the add screen's result to
        // the manager.
        add.findViewById(R.id.addBankCardButton).performClick();
        result(manager, add);
    }

    @Test
    public void aDebitCardIsBound() {
        Activity add = addCard();
        cardNumber(add, "6217000012345678");
        // The lookup fills the bank field, and a debit card shows no CVV2 row.
        waitFor(() -> "建设银行".equals(((EditText) add.findViewById(R.id.addBankCardEditTextCarType)).getText().toString().trim()));
        assertEquals(View.GONE, add.findViewById(R.id.addBankCardcvv2Linear).getVisibility());
        confirm(add, "13900000001");
        waitFor(() -> cards.getAdapter().getCount() == 4);
        // The new row shows the number's last four digits.
        assertTrue(texts(cards).contains("5678"));
    }

    @Test
    public void aCreditCardNeedsValidityAndCvv2AndAnUnknownNumberIsRefused() {
        Activity add = addCard();
        cardNumber(add, "6000123412341234");
        // A number the gateway does not know brings a dialog, which is dismissed before the next
        // number is tried.
        Wallet.dialogWith("暂不支持该卡号");
        Wallet.press("确认");
        cardNumber(add, "4367420012345678");
        waitFor(() -> add.findViewById(R.id.addBankCardcvv2Linear).getVisibility() == View.VISIBLE);
        // A credit number shows both the validity and CVV2 rows, and they are filled before
        // confirming.
        assertEquals(View.VISIBLE, add.findViewById(R.id.addBankCarddatelimitLinear).getVisibility());
        ((EditText) add.findViewById(R.id.addBankCardEditTextDateLimit)).setText("1230");
        ((EditText) add.findViewById(R.id.addBankCardEditTextcvv2)).setText("321");
        confirm(add, "13900000001");
        waitFor(() -> cards.getAdapter().getCount() == 4);
    }

    @Test
    public void aCardShowsItsLimitAndIsUnboundWithThePassword() {
        cards.performItemClick(null, 0, 0);
        Activity limits = next(manager);
        assertEquals("单笔50,000元", ((TextView) limits.findViewById(R.id.limitsExplainTextViewExplain)).getText().toString());
        limits.findViewById(R.id.item_layout).performClick();
        Wallet.press("解除绑定");
        Activity release = next(limits);
        ((EditText) release.findViewById(R.id.releaseBoundPassWordInputView)).setText("123456");
        Wallet.dialogWith("确认要解绑这张银行卡");
        Wallet.press("确定");
        // Results go up one level at a time: release to limits, which then finishes itself, then
        // limits to the manager, whose list drops to 2 rows, one card plus the add row.
        waitFor(release::isFinishing);
        result(limits, release);
        assertTrue(limits.isFinishing());
        result(manager, limits);
        waitFor(() -> cards.getAdapter().getCount() == 2);
        manager.findViewById(R.id.myCardImageViewBack).performClick();
        result(main, manager);
        // Going back hands the manager's result to home, whose card count becomes 1.
        waitFor(() -> "1".equals(((TextView) main.findViewById(R.id.text_card_number)).getText().toString()));
    }
}
