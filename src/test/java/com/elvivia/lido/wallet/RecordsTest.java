/*
 * Reads ZHANG's seeded history through three home tiles, each opening a list screen. The amounts
 * tie together: 1000 recharged, 38.50 paid less a 2.00 discount so that 36.50 left the balance,
 * 1.83 cashed back and 100 withdrawn give 1000 − 36.50 + 1.83 − 100 = 865.33, the home's balance.
 */
package com.elvivia.lido.wallet;

import static com.elvivia.lido.Screens.next;
import static com.elvivia.lido.Screens.texts;
import static com.elvivia.lido.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.GridView;
import android.widget.ListView;

import com.brasadex.lidao.act.BrasadexPayMain;
import com.elvivia.lido.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 张三's records from the seed: a recharge of 1000, a scan payment of 38.50 (2.00 off, 1.83 back), a withdrawal of 100. */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest {

    BrasadexPayMain main;

    @Before
    public void openWallet() throws Exception {
        Wallet.gateway();
        main = Wallet.open(Wallet.ZHANG);
    }

    /**
     * Clicks a home tile and returns the screen it opened.
     */
    Activity tile(int id) {
        main.findViewById(id).performClick();
        return next(main);
    }

    /** Rows of an XListView (its header and footer are not rows); none before its first page came. */
    static int rows(ListView list) {
        // The adapter's count includes the header and footer, hence the minus 2: three bills count
        // 5.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - 2;
    }

    @Test
    public void billsAreFilteredByTypeAndOneShowsItsDetail() {
        Activity bills = tile(R.id.btn_absentRecords);
        ListView list = bills.findViewById(R.id.bill_listView);
        // Three bills, because the cashback appears in the balance history and the cashback list,
        // not among the bills.
        waitFor(() -> rows(list) == 3);
        bills.findViewById(R.id.accountBookLinearLayoutTop).performClick();
        GridView types = bills.findViewById(R.id.gridView);
        waitFor(() -> types.getChildCount() == 4);
        assertEquals("扫码付款", texts(types.getChildAt(3)).trim());
        // The fourth type cell, at index 3, is the scan-payment filter whose text was checked just
        // above.
        types.performItemClick(types.getChildAt(3), 3, 3);
        waitFor(() -> rows(list) == 1);
        // Position 1 is the first bill, since position 0 is the header.
        list.performItemClick(null, 1, 1);
        Activity detail = next(bills);
        waitFor(() -> texts(detail.getWindow().getDecorView()).contains("交易成功"));
        String shown = texts(detail.getWindow().getDecorView());
        assertTrue(shown, shown.contains("-36.50") && shown.contains("立到便利店") && shown.contains("38.50"));
    }

    @Test
    public void theBalanceHistoryListsEveryChange() {
        Activity history = tile(R.id.btn_accountManagement);
        ListView list = history.findViewById(R.id.accountRestDetailListView);
        // Four rows, one for each change: recharge, payment, cashback and withdrawal.
        waitFor(() -> rows(list) == 4);
        String shown = texts(list);
        assertTrue(shown, shown.contains("交易返现") && shown.contains("+1.83") && shown.contains("865.33"));
    }

    @Test
    public void cashbackListAndDetail() {
        Activity cashback = tile(R.id.btn_myReturn);
        ListView list = cashback.findViewById(R.id.returnpresent_history_listView);
        waitFor(() -> rows(list) == 1);
        assertTrue(texts(cashback.findViewById(R.id.textViewReturnPresentMoney)).contains("1.83"));
        list.performItemClick(null, 1, 1);
        Activity detail = next(cashback);
        String shown = texts(detail.getWindow().getDecorView());
        assertTrue(shown, shown.contains("1.83元") && shown.contains("36.50") && shown.contains("立到便利店"));
    }
}
