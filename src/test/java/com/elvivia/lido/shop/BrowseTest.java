/*
 * Checks MainAct's business-area tab opened through Shopper.business: the nearby-shop list with
 * its type buttons, the nearby-goods grid with its labels, and the search screen, which opens
 * SupermarketSearchAct or ProductSearchAct depending on the chosen radio. Lists are counted with
 * Shopper.count and read as text through items, and every check waits with waitFor for the list to
 * reach the expected count. The search test depends on the tab shown last, since that sets which
 * radio the search opens with.
 */
package com.elvivia.lido.shop;

import static com.elvivia.lido.Screens.waitFor;
import static com.elvivia.lido.Screens.items;
import static com.elvivia.lido.shop.Shopper.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.elvivia.lido.R;
import com.elvivia.lido.ui.MainAct;
import com.elvivia.lido.ui.supermarket.ProductSearchAct;
import com.elvivia.lido.ui.supermarket.SupermarketSearchAct;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The 商圈 tab: one list of nearby shops by type, nearby goods by label in its place; searching a shop and a product. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    @Test
    public void nearbyShopsByTypeAndGoodsByLabel() throws Exception {
        MainAct main = Shopper.business(Shopper.BROWSER);
        AdapterView<?> shops = main.findViewById(R.id.fjwd_list);
        // The unfiltered list shows all four nearby shops.
        waitFor(() -> Shopper.count(shops) == 4);
        String all = items(shops);
        // The joined row texts keep the list's order: 绿洲便利店, then 鲜果时光, then 星河超市.
        assertTrue(all, all.indexOf("绿洲便利店") < all.indexOf("鲜果时光") && all.indexOf("鲜果时光") < all.indexOf("星河超市"));
        assertTrue(all, all.contains("24小时营业") && all.contains("米"));

        // A single fjwd_list in the whole window: switching types refills this one list rather
        // than adding one per type.
        assertEquals(1, views(main.getWindow().getDecorView(), R.id.fjwd_list).size());
        RadioGroup types = main.findViewById(R.id.radio_fjwd);
        assertEquals(4, types.getChildCount());
        // Child 2 of the four type buttons narrows the list to the one shop of that type.
        types.getChildAt(2).performClick();
        waitFor(() -> Shopper.count(shops) == 1);
        assertTrue(items(shops).contains("鲜果时光"));

        main.findViewById(R.id.tab_fjhh).performClick();
        // The goods tab builds its label buttons when it is chosen, so both the group and its four
        // children are awaited.
        waitFor(() -> main.findViewById(R.id.radio_fjhh) != null && ((RadioGroup) main.findViewById(R.id.radio_fjhh)).getChildCount() == 4);
        AdapterView<?> goods = main.findViewById(R.id.fjhh_grid);
        waitFor(() -> Shopper.count(goods) == 9);
        ((RadioGroup) main.findViewById(R.id.radio_fjhh)).getChildAt(3).performClick();
        waitFor(() -> Shopper.count(goods) == 2);
        String local = items(goods);
        assertTrue(local, local.contains("海南香蕉") && local.contains("￥4.90-9.50") && local.contains("金龙鱼大米"));
        // The goods grid takes the shop list's place, so the shop list is no longer shown.
        assertFalse(shops.isShown());
    }

    /** The views with that id under v. */
    private static List<View> views(View v, int id) {
        List<View> found = new ArrayList<>();
        if (v.getId() == id) found.add(v);
        // Depth first, with the parent before its children; the instanceof test in the loop
        // condition ends the loop at once for a view that is not a group.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) found.addAll(views(((ViewGroup) v).getChildAt(i), id));
        return found;
    }

    /** The search opens on products once the goods tab was chosen (the search_product setting). */
    @Test
    public void searchAShopAndAProduct() throws Exception {
        MainAct main = Shopper.business(Shopper.BROWSER);
        main.findViewById(R.id.business_area_search).performClick();
        Activity search = next(main);
        // Shop search is chosen explicitly, since the radio the search opens with depends on the
        // tab shown last.
        search.findViewById(R.id.radio_search_supermarket).performClick();
        ((EditText) search.findViewById(R.id.search_edit)).setText("水果");
        search.findViewById(R.id.search_btn).performClick();
        Activity shops = next(search);
        assertTrue(shops instanceof SupermarketSearchAct);
        AdapterView<?> found = shops.findViewById(R.id.search_supermarket_list);
        waitFor(() -> Shopper.count(found) == 1);
        assertTrue(items(found).contains("鲜果时光"));

        // Choosing the goods tab first makes the next search open with the product radio checked.
        main.findViewById(R.id.tab_fjhh).performClick();
        main.findViewById(R.id.business_area_search).performClick();
        Activity again = next(main);
        assertEquals(R.id.radio_search_product, ((RadioGroup) again.findViewById(R.id.radio_search_group)).getCheckedRadioButtonId());
        ((EditText) again.findViewById(R.id.search_edit)).setText("可乐");
        again.findViewById(R.id.search_btn).performClick();
        Activity products = next(again);
        assertTrue(products instanceof ProductSearchAct);
        AdapterView<?> grid = products.findViewById(R.id.search_grid);
        waitFor(() -> Shopper.count(grid) == 1);
        assertTrue(items(grid).contains("可口可乐"));
        // Only matching goods are listed: 矿泉水 must be filtered out.
        assertFalse(items(grid).contains("矿泉水"));
    }
}
