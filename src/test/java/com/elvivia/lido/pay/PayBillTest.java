/*
 * Robolectric tests that drive the payment home screen opened through Payer: each test clicks its
 * tabs, reads the balance and amounts through Payer helpers, sets how much of the balance to use,
 * pays, and checks the toast, the result screen or the balance read again afterwards. Every view
 * after a tab click is looked up on the same home activity, so tab content is awaited with waitFor
 * before use. The balance is read before a bill is chosen, because it is the base for the
 * comparison after paying.
 */
package com.elvivia.lido.pay;

import static com.elvivia.lido.Screens.next;
import static com.elvivia.lido.Screens.waitFor;
import static com.elvivia.lido.Screens.items;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.elvivia.lido.R;
import com.elvivia.lido.Screens;
import com.elvivia.lido.StandIns;
import com.elvivia.lido.ui.MainAct;
import com.elvivia.lido.ui.financial.PayResultAct;
import com.elvivia.lido.ui.pay.PayHelper;
import com.elvivia.lido.ui.user.MyWalletAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.community.PaymentApi;

/** Paying bills from the balance or through WeChat (which never pays here), recharging, and the wallet. */
@RunWith(RobolectricTestRunner.class)
public class PayBillTest {

    @Test
    public void billPaidWhollyFromTheBalance() throws Exception {
        // Each bill test starts from a fresh launch, so the balance read below is not affected by
        // an earlier test.
        Activity home = Payer.payment(Payer.launch(Payer.BILLS));
        home.findViewById(R.id.home_pay).performClick();
        // Read on the pay tab before anything is paid; the check after payment subtracts the
        // amount due from this value.
        double before = Payer.balance(home);
        Payer.choose(home, "水费", 0);
        double need = Payer.yuan(home, R.id.need_pay_text);
        ((EditText) home.findViewById(R.id.use_balance_edit)).setText(String.valueOf(need));
        assertEquals("0.0元", ((TextView) home.findViewById(R.id.real_pay_text)).getText().toString());
        Payer.noInvoice(home);
        home.findViewById(R.id.btn_pay).performClick();
        // A payment the balance fully covers ends with this toast, not with a PayResultAct screen
        // as in the tests below.
        waitFor(() -> "缴费成功".equals(ShadowToast.getTextOfLatestToast()));

        waitFor(() -> home.findViewById(R.id.history_listview) != null);
        AdapterView<?> history = home.findViewById(R.id.history_listview);
        // Row 0 of the history is expected to be this payment, holding the bill name and the
        // amount with two decimals, e.g. 35.5 gives 35.50元.
        waitFor(() -> history.getAdapter() != null && history.getAdapter().getCount() > 0);
        String first = Screens.texts(history.getAdapter().getView(0, null, history));
        assertTrue(first, first.contains("水费") && first.contains(String.format("%.2f元", need)));
        // Going back to the pay tab reads the balance again, which must have dropped by exactly
        // the amount due; the 0.001 tolerance absorbs double rounding.
        home.findViewById(R.id.home_pay).performClick();
        assertEquals(before - need, Payer.balance(home), 0.001);

        home.findViewById(R.id.home_bill).performClick();
        waitFor(() -> home.findViewById(R.id.pay_type_list) != null);
        // The paid bill must be gone from the 水费 bill list, matched by its amount text, so another
        // unpaid 水费 bill with the same amount would also fail this check.
        Screens.clickItem(home.findViewById(R.id.pay_type_list), "水费");
        AdapterView<?> rows = next(home).findViewById(R.id.bill_listview);
        waitFor(() -> rows.getAdapter().getCount() > 0);
        assertTrue(items(rows), !items(rows).contains(String.format("%.2f元", need)));
    }

    @Test
    public void billTheBalanceDoesNotCoverAndRechargeStayUnpaid() throws Exception {
        Activity home = Payer.payment(Payer.launch(Payer.BILLS));
        home.findViewById(R.id.home_pay).performClick();
        double balance = Payer.balance(home);
        Payer.choose(home, "公摊电费", 0);
        ((EditText) home.findViewById(R.id.use_balance_edit)).setText(String.valueOf(balance));
        assertEquals(260 - balance, Payer.yuan(home, R.id.real_pay_text), 0.001);
        ((EditText) home.findViewById(R.id.use_balance_edit)).setText(String.valueOf(balance + 50));
        assertEquals(260 - balance, Payer.yuan(home, R.id.real_pay_text), 0.001);
        Payer.noInvoice(home);
        home.findViewById(R.id.btn_pay).performClick();
        // A payment the balance does not cover opens PayResultAct, which reports 支付失败.
        Activity result = next(home);
        assertTrue(result instanceof PayResultAct);
        assertEquals("支付失败", Payer.payResult(result));

        // A recharge of 100 goes the same outside route and must fail as well.
        home.findViewById(R.id.home_recharge).performClick();
        waitFor(() -> home.findViewById(R.id.btn_recharge) != null);
        ((EditText) home.findViewById(R.id.recharge_edit)).setText("100");
        home.findViewById(R.id.btn_recharge).performClick();
        assertEquals("支付失败", Payer.payResult(next(home)));
        home.findViewById(R.id.home_pay).performClick();
        // Neither the balance share of the failed payment nor the failed recharge may change the
        // balance.
        assertEquals(balance, Payer.balance(home), 0.001);
    }

    @Test
    public void aClearedBalanceLeavesTheWholeBillToPay() throws Exception {
        Activity home = Payer.payment(Payer.launch(Payer.BILLS));
        home.findViewById(R.id.home_pay).performClick();
        double balance = Payer.balance(home);
        Payer.choose(home, "公摊电费", 0);
        EditText use = home.findViewById(R.id.use_balance_edit);
        use.setText(String.valueOf(balance));
        // Clearing the field after a value must reset the balance used to zero rather than keep
        // the last value, so the full 260 is due.
        use.setText("");
        assertEquals(260, Payer.yuan(home, R.id.real_pay_text), 0.001);
        Payer.noInvoice(home);
        home.findViewById(R.id.btn_pay).performClick();
        assertEquals("支付失败", Payer.payResult(next(home)));
    }

    /** After a shop payment (PayHelper.IS_NEW set) a recharge is still the payment server's, in yuan. */
    @Test
    public void walletShowsTheBalanceARechargeAddsOncePaid() throws Exception {
        MainAct main = Payer.launch(Payer.WALLET);
        // The starting balance, read from the wallet screen before anything is recharged.
        assertEquals("88.5元", wallet(main));

        // A static flag set before the payment home opens, so the recharge below runs with it set.
        PayHelper.IS_NEW = true;
        Activity home = Payer.payment(main);
        home.findViewById(R.id.home_recharge).performClick();
        waitFor(() -> home.findViewById(R.id.btn_recharge) != null);
        ((EditText) home.findViewById(R.id.recharge_edit)).setText("50");
        home.findViewById(R.id.btn_recharge).performClick();
        assertEquals("支付失败", Payer.payResult(next(home)));
        // A failed recharge leaves the wallet at its starting amount.
        assertEquals("88.5元", wallet(main));

        // Marking the recharge order as paid on the payment server's side is what credits it: 88.5
        // plus the 50 recharged gives 138.5元.
        PaymentApi.paid(StandIns.community(), PayHelper.orderId);
        assertEquals("138.5元", wallet(main));
    }

    /** The mine tab's 我的钱包, once getBalance answered. */
    private static String wallet(MainAct main) {
        // Each call opens the wallet again from the mine tab, so the amount is fetched anew, as
        // the check after the order is paid needs.
        main.findViewById(R.id.main_mine).performClick();
        waitFor(() -> main.findViewById(R.id.btn_my_wallet) != null && main.findViewById(R.id.btn_my_wallet).isShown());
        main.findViewById(R.id.btn_my_wallet).performClick();
        Activity wallet = next(main);
        assertTrue(wallet instanceof MyWalletAct);
        TextView amount = wallet.findViewById(R.id.recharge_amount);
        // 0.00元 is taken to mean not yet loaded, so a real zero balance could not be told apart
        // from one still loading.
        waitFor(() -> !"0.00元".equals(amount.getText().toString()));
        return amount.getText().toString();
    }
}
