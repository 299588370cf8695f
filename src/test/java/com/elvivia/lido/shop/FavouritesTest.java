/*
 * Exercises 我的收藏, opened from the person tab, as the Shopper.FAVOURITES account. It checks the
 * shop list and product grid, with item counts in the category labels, and deletes one of each. It
 * also collects a classified ad on FlxxDetailAct, then finds it in the list, opens it and
 * uncollects it. collection is the only way in; reopening it after changes shows what was stored,
 * and a direct StandIns.post checks the ad itself afterwards.
 */
package com.elvivia.lido.shop;

import static com.elvivia.lido.Screens.waitFor;
import static com.elvivia.lido.shop.Shopper.item;
import static com.elvivia.lido.Screens.items;
import static com.elvivia.lido.shop.Shopper.next;
import static com.elvivia.lido.shop.Shopper.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioGroup;

import com.elvivia.lido.R;
import com.elvivia.lido.StandIns;
import com.elvivia.lido.ui.MainAct;
import com.elvivia.lido.ui.info.FlxxDetailAct;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** 我的收藏 from the person tab: the collected shops, products and classified ads; removing them. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    @Test
    public void collectedShopsAndProductsAndRemovingOne() throws Exception {
        MainAct main = Shopper.launch(Shopper.FAVOURITES);
        // collection waits for both lists to be non-empty, so the account must have both shops and
        // products collected.
        Activity mine = collection(main);
        AdapterView<?> shops = mine.findViewById(R.id.collect_supermarket_list);
        AdapterView<?> products = mine.findViewById(R.id.collect_product_grid);
        assertTrue(items(shops), items(shops).contains("绿洲便利店") && items(shops).contains("鲜果时光"));
        // The category label carries the count: two shops.
        assertTrue(texts(mine).contains("超市(2)"));
        ((RadioGroup) mine.findViewById(R.id.radio_category)).check(R.id.radio_product);
        // After switching category, the grid must hold the cola and also the banana with its price
        // range.
        assertTrue(items(products), items(products).contains("可口可乐") && items(products).contains("￥4.90-9.50"));

        // top_text is clicked before any per-item delete button is used, here and in the ad test.
        mine.findViewById(R.id.top_text).performClick();
        // item binds a fresh view through the adapter, so this click reaches the delete listener
        // the adapter attached.
        item(products, "可口可乐").findViewById(R.id.product_item_del).performClick();
        waitFor(() -> Shopper.count(products) == 1);
        // The label count follows the deletion: one product left.
        assertTrue(texts(mine).contains("商品(1)"));
        ((RadioGroup) mine.findViewById(R.id.radio_category)).check(R.id.radio_supermarket);
        item(shops, "绿洲便利店").findViewById(R.id.supermarket_item_del).performClick();
        waitFor(() -> Shopper.count(shops) == 1);

        // Reopening loads both lists anew, so only the items not deleted may remain.
        Activity again = collection(main);
        String kept = items(again.findViewById(R.id.collect_supermarket_list)) + items(again.findViewById(R.id.collect_product_grid));
        assertTrue(kept, kept.contains("鲜果时光") && kept.contains("海南香蕉"));
        assertFalse(kept, kept.contains("绿洲便利店") || kept.contains("可口可乐"));
    }

    /** An ad collected on its detail page is listed under 分类信息 and opens; deleting it there only uncollects it. */
    @Test
    public void collectedAdIsListedOpensAndIsUncollected() throws Exception {
        MainAct main = Shopper.launch(Shopper.FAVOURITES);
        // The detail page is built directly from an intent carrying info_id, without going through
        // any list.
        Activity ad = Robolectric.buildActivity(FlxxDetailAct.class, new Intent().putExtra("info_id", "9201")).setup().get();
        View collect = ad.findViewById(R.id.flxx_detail_collect);
        waitFor(() -> texts(ad).contains("九成新笔记本电脑转让"));
        collect.performClick();
        // The collect view turns selected once the collect request has succeeded.
        waitFor(collect::isSelected);

        Activity mine = collection(main);
        ((RadioGroup) mine.findViewById(R.id.radio_category)).check(R.id.radio_flxx);
        AdapterView<?> ads = mine.findViewById(R.id.my_collection_list);
        waitFor(() -> Shopper.count(ads) == 1);
        // performItemClick with position 0 and id 0, the ad being the list's only item.
        ads.performItemClick(item(ads, "九成新笔记本电脑转让"), 0, 0);
        assertTrue(next(mine) instanceof FlxxDetailAct);

        mine.findViewById(R.id.top_text).performClick();
        item(ads, "九成新笔记本电脑转让").findViewById(R.id.flxx_item_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        waitFor(() -> Shopper.count(ads) == 0);
        // Queried directly once the list is empty: the ad still exists with its title, and only
        // its is_collection flag reads 0.
        JSONObject kept = StandIns.post("rest/info/queryInfoDetail", "token", Shopper.token(), "info_id", "9201");
        assertEquals("九成新笔记本电脑转让", kept.getString("title"));
        assertEquals("0", kept.getString("is_collection"));
    }

    /** The person tab's 我的收藏, with the shops and products loaded. */
    private static Activity collection(MainAct main) {
        main.findViewById(R.id.main_mine).performClick();
        waitFor(() -> main.findViewById(R.id.btn_person_collection) != null);
        main.findViewById(R.id.btn_person_collection).performClick();
        Activity mine = next(main);
        // Both lists must have items before the caller reads them.
        waitFor(() -> Shopper.count(mine.findViewById(R.id.collect_supermarket_list)) > 0 && Shopper.count(mine.findViewById(R.id.collect_product_grid)) > 0);
        return mine;
    }
}
