package com.elvivia.lido.shop;

import static com.elvivia.lido.Screens.waitFor;
import static com.elvivia.lido.shop.Shopper.item;
import static com.elvivia.lido.Screens.items;
import static com.elvivia.lido.shop.Shopper.next;
import static com.elvivia.lido.shop.Shopper.texts;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.AdapterView;
import android.widget.RadioGroup;

import com.elvivia.lido.R;
import com.elvivia.lido.ui.MainAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 我的收藏 from the person tab: the collected shops and products; one of each removed. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    @Test
    public void collectedShopsAndProductsAndRemovingOne() throws Exception {
        MainAct main = Shopper.launch(Shopper.FAVOURITES);
        Activity mine = collection(main);
        AdapterView<?> shops = mine.findViewById(R.id.collect_supermarket_list);
        AdapterView<?> products = mine.findViewById(R.id.collect_product_grid);
        assertTrue(items(shops), items(shops).contains("绿洲便利店") && items(shops).contains("鲜果时光"));
        assertTrue(texts(mine).contains("超市(2)"));
        ((RadioGroup) mine.findViewById(R.id.radio_category)).check(R.id.radio_product);
        assertTrue(items(products), items(products).contains("可口可乐") && items(products).contains("￥4.90-9.50"));

        mine.findViewById(R.id.top_text).performClick();
        item(products, "可口可乐").findViewById(R.id.product_item_del).performClick();
        waitFor(() -> Shopper.count(products) == 1);
        assertTrue(texts(mine).contains("商品(1)"));
        ((RadioGroup) mine.findViewById(R.id.radio_category)).check(R.id.radio_supermarket);
        item(shops, "绿洲便利店").findViewById(R.id.supermarket_item_del).performClick();
        waitFor(() -> Shopper.count(shops) == 1);

        Activity again = collection(main);
        String kept = items(again.findViewById(R.id.collect_supermarket_list)) + items(again.findViewById(R.id.collect_product_grid));
        assertTrue(kept, kept.contains("鲜果时光") && kept.contains("海南香蕉"));
        assertFalse(kept, kept.contains("绿洲便利店") || kept.contains("可口可乐"));
    }

    /** The person tab's 我的收藏, with the shops and products loaded. */
    private static Activity collection(MainAct main) {
        main.findViewById(R.id.main_mine).performClick();
        waitFor(() -> main.findViewById(R.id.btn_person_collection) != null);
        main.findViewById(R.id.btn_person_collection).performClick();
        Activity mine = next(main);
        waitFor(() -> Shopper.count(mine.findViewById(R.id.collect_supermarket_list)) > 0 && Shopper.count(mine.findViewById(R.id.collect_product_grid)) > 0);
        return mine;
    }
}
