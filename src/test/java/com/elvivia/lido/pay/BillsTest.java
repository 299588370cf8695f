/*
 * Exercises the 生活缴费 screen as the BILLS resident, going through Payer's launch and payment steps.
 * The bill tab lists bill types; each type opens its bills, and each bill opens a detail. On the
 * pay tab, Payer.choose picks bills up to a row and returns to the home screen, whose due, paid
 * and balance-used fields are checked as text.
 */
package com.elvivia.lido.pay;

import static com.elvivia.lido.Screens.clickItem;
import static com.elvivia.lido.Screens.items;
import static com.elvivia.lido.Screens.next;
import static com.elvivia.lido.Screens.waitFor;
import static com.elvivia.lido.pay.Payer.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.elvivia.lido.R;
import com.elvivia.lido.ui.payment.BillDetailAct;
import com.elvivia.lido.ui.payment.BillListAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 生活缴费 from the home menu: the house's bill types, a type's bills and a bill's detail; choosing bills up to a period. */
@RunWith(RobolectricTestRunner.class)
public class BillsTest {

    @Test
    public void typesBillsAndDetailOfTheHouse() throws Exception {
        // launch signs the resident in and passes through the splash screen; payment then opens
        // the home menu's 生活缴费.
        Activity home = Payer.payment(Payer.launch(Payer.BILLS));
        waitFor(() -> home.findViewById(R.id.pay_type_list) != null);
        AdapterView<?> types = home.findViewById(R.id.pay_type_list);
        // The types arrive asynchronously, so the test waits for all three rather than reading a
        // partly filled list.
        waitFor(() -> types.getAdapter().getCount() == 3);
        String shown = items(types);
        assertTrue(shown, shown.contains("物业费") && shown.contains("水费") && shown.contains("公摊电费"));

        // clickItem picks the entry by its shown text, so the type's position in the list does not
        // matter.
        clickItem(types, "公摊电费");
        Activity bills = next(home);
        assertTrue(bills instanceof BillListAct);
        AdapterView<?> rows = bills.findViewById(R.id.bill_listview);
        // This type has exactly one bill, of 260.00 yuan, so the later detail is bound to be that
        // bill.
        waitFor(() -> rows.getAdapter().getCount() == 1);
        assertTrue(items(rows), items(rows).contains("2024.01.01-2024.03.31") && items(rows).contains("260.00元"));

        rows.performItemClick(null, 0, 0);
        Activity detail = next(bills);
        assertTrue(detail instanceof BillDetailAct);
        waitFor(() -> texts(detail).contains("绿洲花园2栋1单元101"));
        String d = texts(detail);
        // The detail's numbers agree with the list: the readings 5600.0 minus 5200.0 give 400.0
        // units, and 400.0 units at 0.65元 each come to the 260 yuan shown.
        assertTrue(d, d.contains("0.65元") && d.contains("5200.0") && d.contains("5600.0") && d.contains("400.0") && d.contains("一季度公共照明与电梯"));
    }

    @Test
    public void billsUpToAPeriodGiveTheAmountDue() throws Exception {
        Activity home = Payer.payment(Payer.launch(Payer.BILLS));
        // home_pay switches to the pay tab, where choose needs need_pay_text to be present.
        home.findViewById(R.id.home_pay).performClick();
        // Choosing up to row 1 takes rows 0 and 1. Row 0 of 物业费 alone is 150 (see the next test),
        // so two periods make 300.
        Payer.choose(home, "物业费", 1);
        assertEquals("物业费", ((TextView) home.findViewById(R.id.pay_type_text)).getText().toString());
        assertEquals("300.0元", ((TextView) home.findViewById(R.id.need_pay_text)).getText().toString());
        // With no balance used, the amount paid equals the amount due.
        assertEquals("300.0元", ((TextView) home.findViewById(R.id.real_pay_text)).getText().toString());
    }

    /** The balance used is checked against the item chosen last, not against one chosen before. */
    @Test
    public void balanceUsedFollowsTheItemChosenLast() throws Exception {
        Activity home = Payer.payment(Payer.launch(Payer.BILLS));
        home.findViewById(R.id.home_pay).performClick();
        // This waits for the balance to load before anything is chosen, so the balance check has
        // an amount to compare against.
        Payer.balance(home);
        Payer.choose(home, "水费", 0);
        Payer.choose(home, "物业费", 0);
        assertEquals("150.0元", ((TextView) home.findViewById(R.id.need_pay_text)).getText().toString());
        EditText use = home.findViewById(R.id.use_balance_edit);
        // The 50 is kept as typed because it is checked against the 150 now due; the amount paid
        // becomes 150 - 50 = 100.
        use.setText("50");
        assertEquals("50", use.getText().toString());
        assertEquals("100.0元", ((TextView) home.findViewById(R.id.real_pay_text)).getText().toString());
    }
}
