/*
 * Holds the shared steps of the payment tests: signing in and launching, opening 生活缴费, choosing
 * bills through the type and bill screens, declining an invoice, and reading amounts and results.
 * Every step waits through Screens.waitFor for views or text that load asynchronously. choose
 * depends on returning results in the reverse of the order the screens were started. The two phone
 * numbers pick residents whose data the tests' numbers rest on.
 */
package com.elvivia.lido.pay;

import static com.elvivia.lido.Screens.clickItem;
import static com.elvivia.lido.Screens.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.elvivia.lido.R;
import com.elvivia.lido.Screens;
import com.elvivia.lido.StandIns;
import com.elvivia.lido.ui.MainAct;
import com.elvivia.lido.ui.SplashAct;

import org.robolectric.Robolectric;

/** Steps the payment tests share: the launcher as a signed-in resident, the home menu's 生活缴费, choosing bills, taps. */
final class Payer {

    /** 孙丽, owner of 绿洲花园 2栋1单元101: bills of three items, 200 yuan balance, a saved water code. */
    static final String BILLS = "13700000001";
    /** 周明, owner of 2栋1单元102: 88.50 yuan balance, 500 points and one coupon. */
    static final String WALLET = "13700000002";

    /** Signs in on the stand-in, leaves the session as LoginAct does and starts the launcher: MainAct. */
    static MainAct launch(String phone) throws Exception {
        // The sign-in comes before the splash screen, which decides what to start from the stored
        // session.
        StandIns.signIn(phone, "123456");
        // A launcher intent makes the splash run as it does on a normal app start.
        Activity splash = Robolectric.buildActivity(SplashAct.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER))
                .setup().get();
        // The splash finishes itself once it has started MainAct, so the started screen is read
        // only after that.
        waitFor(splash::isFinishing);
        return (MainAct) Screens.next(splash);
    }

    /** The home menu's 生活缴费: PaymentHomeAct on its bill types. */
    static Activity payment(MainAct main) {
        // The home menu is filled in after layout, so the entry is awaited before it is tapped.
        waitFor(() -> main.findViewById(R.id.home_menu_2) != null);
        main.findViewById(R.id.home_menu_2).performClick();
        return Screens.next(main);
    }

    /** On the pay tab: chooses item's bills up to row upTo (PayTypeAct, BillListAct) and waits for the amount due. */
    static void choose(Activity home, String item, int upTo) {
        waitFor(() -> home.findViewById(R.id.need_pay_text) != null);
        TextView need = home.findViewById(R.id.need_pay_text);
        // Clearing the due field lets the final wait see the new amount. Without it, a second
        // choose would pass at once on the amount left from the first.
        need.setText("");
        home.findViewById(R.id.pay_type_text).performClick();
        Activity types = Screens.next(home);
        clickItem(types.findViewById(R.id.pay_type_list), item);
        Activity bills = Screens.next(types);
        AdapterView<?> rows = bills.findViewById(R.id.bill_listview);
        waitFor(() -> rows.getAdapter().getCount() > upTo);
        // The row is chosen by position with no view; picking row upTo covers every bill from row
        // 0 up to it.
        rows.performItemClick(null, upTo, upTo);
        bills.findViewById(R.id.btn_pay).performClick();
        // Results go back innermost first, bills into types and then types into home, matching the
        // order the screens were started.
        Screens.result(types, bills);
        Screens.result(home, types);
        // The due text is filled only after home has handled the returned bills.
        waitFor(() -> need.getText().length() > 0);
    }

    /** Asks for no invoice (InvoiceTypeAct). */
    static void noInvoice(Activity home) {
        home.findViewById(R.id.invoice_layout).performClick();
        Activity invoice = Screens.next(home);
        invoice.findViewById(R.id.btn_none).performClick();
        // top_text on the invoice screen closes it with the choice, and the result is then handed
        // back to home.
        invoice.findViewById(R.id.top_text).performClick();
        Screens.result(home, invoice);
    }

    /** The pay tab's balance once getBalance answered. */
    static double balance(Activity home) {
        waitFor(() -> home.findViewById(R.id.pay_amount) != null);
        TextView amount = home.findViewById(R.id.pay_amount);
        // 0元 is the text shown before the balance loads, so a resident whose balance really is
        // zero would never get past this wait.
        waitFor(() -> !"0元".equals(amount.getText().toString()));
        return yuan(home, R.id.pay_amount);
    }

    /** The yuan a text such as "164.8元" shows. */
    static double yuan(Activity a, int id) {
        // Every character except digits and dots is dropped: "164.8元" gives 164.8 and "￥30.50"
        // gives 30.5, but a minus sign would be dropped as well.
        return Double.parseDouble(((TextView) a.findViewById(id)).getText().toString().replaceAll("[^0-9.]", ""));
    }

    /** Waits until the result page shows the order's state, and gives that text. */
    static String payResult(Activity result) {
        // The layout appears only once the order's state is known, so the text read below is the
        // final one.
        waitFor(() -> result.findViewById(R.id.pay_result_layout).getVisibility() == View.VISIBLE);
        return ((TextView) result.findViewById(R.id.text_pay_result)).getText().toString();
    }

    /**
     * Collects the text of the whole window, dialogs excluded.
     */
    static String texts(Activity a) {
        return Screens.texts(a.getWindow().getDecorView());
    }
}
